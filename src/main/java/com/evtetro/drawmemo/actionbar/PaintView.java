/*
 * Draws a single circle whose radius is the chosen tool size, as a preview for the pen or eraser.
 * Its colour, fill style and size can be changed, and each setter redraws it.
 */
package com.evtetro.drawmemo.actionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 페인트 미리보기 도구
 */
public class PaintView extends View {
    /**
     * Initialised before the constructor body, which then sets its defaults: black, filled, with
     * round joins and caps.
     */
    private final Paint paint = new Paint();
    private int centerX;
    private int centerY;
    private int size;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1.0f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        // Measured at inflation, combining the view's on-screen position with half its current
        // size.
        this.centerX = rect.left + this.getWidth() / 2;
        this.centerY = rect.top + this.getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle's centre is offset by centerX and centerY plus half the width and height:
        // with both offsets at 0 and a 200 by 100 view, it sits at (100, 50).
        canvas.translate(this.centerX + this.getWidth() / 2, this.centerY + this.getHeight() / 2);
        canvas.drawCircle(0, 0, this.size, this.paint);
    }

    /**
     * 페인트 도구 사이즈 변경
     *
     * @param size 변경할 크기
     */
    public void setSize(int size) {
        this.size = size;
        this.invalidate();
    }

    public void setStyle(Paint.Style style) {
        this.paint.setStyle(style);
        this.invalidate();
    }

    public int getColor() {
        return this.paint.getColor();
    }

    /**
     * 페인트색 변경
     *
     * @param color 변경할 페인트색
     */
    public void setColor(int color) {
        this.paint.setColor(color);
        this.invalidate();
    }
}
