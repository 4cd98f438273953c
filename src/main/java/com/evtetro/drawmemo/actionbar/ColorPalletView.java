/*
 * Shows a fixed grid of colour swatches in two rows and reports the colour of a tapped swatch to
 * one ColorListener. The layout is inflated at construction, but taps are wired only when
 * setOnColorChangedListener runs.
 */
package com.evtetro.drawmemo.actionbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evtetro.drawmemo.R;

/**
 * preset color selector
 */
public class ColorPalletView extends LinearLayout {
    private ColorListener listener;
    private View.OnClickListener clickListener;
    private View palette;
    private final Context context;

    public ColorPalletView(Context context) {
        this(context, null);
    }

    public ColorPalletView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPalletView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 팔레트 초기화
     */
    private void init() {
        // Inflating with this view as root attaches the layout's children to it, so palette holds
        // this view itself.
        palette = LayoutInflater.from(this.context)
                .inflate(R.layout.layout_color_pallete, this);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener passed to the setter still wires the swatches, and taps are then
                // ignored here.
                if (ColorPalletView.this.listener == null)
                    return;

                // 팔레트의 배경색은 지정된 색이므로, 배경의 리소스를 이용하여 색표현을 가져옴
                int backgroundColor = ((ColorDrawable) view.getBackground()).getColor();
                ColorPalletView.this.listener.onColorChanged(backgroundColor);
            }
        };
    }

    /**
     * 선택색상 변경이 발생한 경우 처리할 리스너
     * @param listener a class implements ColorListener interface
     */
    public void setOnColorChangedListener(ColorListener listener) {
        this.listener = listener;

        LinearLayout line1 = palette.findViewById(R.id.line1);
        LinearLayout line2 = palette.findViewById(R.id.line2);

        // Both rows are indexed with line1's count, so line2 must hold at least as many swatches;
        // each background must be a plain ColorDrawable for the click handler's cast.
        for (int index = 0; index < line1.getChildCount(); index++) {
            line1.getChildAt(index).setOnClickListener(clickListener);
            line2.getChildAt(index).setOnClickListener(clickListener);
        }
    }
}
