/*
 * Inflates a palette of color chips into this layout and, once a listener is set, reports the
 * background color of whichever chip is tapped. init builds one shared click handler, and
 * setOnColorChangedListener stores the listener and attaches that handler to the chips of two
 * rows, so taps do nothing before it is called.
 */
package com.evtetro.quickmemo.actionbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evtetro.drawmemo.R;
import com.evtetro.drawmemo.actionbar.ColorListener;

/**
 * <b>ColorListener 사용</b>
 * <p>
 * 두 줄로 배치된 색상 칩 중 하나를 누르면 그 배경 색상을 리스너에 전달한다.
 */
public class ColorPalletView extends LinearLayout{
    private final Context context;
    private View palletLayout;
    private View.OnClickListener colorClickListener;
    private ColorListener colorChangedListener;

    public ColorPalletView(Context context) {
        this(context, null);
    }

    public ColorPalletView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPalletView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // With this as root, the inflated views are attached here and inflate returns this layout
        // itself, so palletLayout is the view whose children are searched.
        palletLayout = LayoutInflater.from(context).inflate(R.layout.layout_color_pallete, this);
        colorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorChangedListener != null) {
                    // Each chip's background must be a ColorDrawable, since any other drawable
                    // makes this cast throw.
                    ColorDrawable colorDrawable = (ColorDrawable) v.getBackground();
                    colorChangedListener.onColorChanged(colorDrawable.getColor());
                }
            }
        };
    }

    /**
     * Sets the listener and attaches the click listener to every color swatch.
     */
    public void setOnColorChangedListener(ColorListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;

        LinearLayout line1 = palletLayout.findViewById(R.id.line1);
        LinearLayout line2 = palletLayout.findViewById(R.id.line2);

        // Both rows are indexed by line1's child count, so line2 needs at least as many chips as
        // line1.
        for (int i = 0; i < line1.getChildCount(); i++) {
            line1.getChildAt(i).setOnClickListener(colorClickListener);
            line2.getChildAt(i).setOnClickListener(colorClickListener);
        }
    }
}
