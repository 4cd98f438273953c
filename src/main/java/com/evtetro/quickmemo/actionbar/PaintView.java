/*
 * Shows a single circle drawn with the pen's current paint, so its color, style and radius preview
 * the pen. Each setter changes the paint or the radius and then invalidates to redraw.
 */
package com.evtetro.quickmemo.actionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Paint View
 * <p>
 * 현재 펜의 색상과 크기를 원으로 미리 보여줍니다.
 */
public class PaintView extends View {
    private int centerX;
    private int centerY;
    private int radius;
    private Paint paint;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The radius starts at 0, so nothing is visible until setSize is called.
     */
    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        centerX = rect.left + this.getWidth() / 2;
        centerY = rect.top + this.getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centered at the recorded center plus half the view size, and the value
        // passed to setSize is used directly as the radius.
        canvas.translate(centerX + getWidth() / 2, centerY + getHeight() / 2);
        canvas.drawCircle(0, 0, radius, paint);
    }

    public void setSize(int size) {
        this.radius = size;
        invalidate();
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
        invalidate();
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Returns the live Paint, so changes made through it show only at the next redraw, because
     * nothing here invalidates.
     */
    public Paint getPaint() {
        return paint;
    }
}
