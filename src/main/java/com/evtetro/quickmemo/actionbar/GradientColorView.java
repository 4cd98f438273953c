/*
 * Draws a horizontal gradient through eight fixed colors and, on touch, turns the touch's x
 * position into a color blended between the two nearest stops, then passes it to the listener.
 * onFinishInflate records a center point and creates the paint, and onWindowFocusChanged builds
 * the color array and the shader. onDraw and onTouchEvent both use what those two methods set, so
 * the paint must exist before a focus change arrives, and the color array must exist before the
 * first touch.
 */
package com.evtetro.quickmemo.actionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtetro.drawmemo.actionbar.ColorListener;

/**
 * Gradient Color View<br>
 * 커스텀 Color Chooser 클래스
 * <br><br>
 * <b>ColorListener 사용</b>
 * <p>
 * Colors:<br>
 * Black, Red, Orange, Blue, Cyan, Green, Yellow, White
 */
public class GradientColorView extends View {
    private int centerX;
    private int centerY;
    private Paint paint;
    private int selectedColor;
    private int[] gradientColors;

    private ColorListener colorChangedListener;

    public void setOnColorChangedListener(ColorListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }

    public GradientColorView(Context context) {
        super(context);
    }

    public GradientColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        centerX = rect.left + this.getWidth() / 2;
        centerY = rect.top + this.getHeight() / 2;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Set Paint
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        gradientColors = new int[]{Color.BLACK, Color.RED, 0xFFFFA500, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.WHITE};
        // The shader spans x from 0 to the view width, and CLAMP extends the end colors beyond
        // that span.
        Shader shader = new LinearGradient(0, 0, getWidth(), 0, gradientColors, null, Shader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(40);

        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Draw Gradient Rect.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(centerX, centerY);
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
    }

    /**
     * Gradient color about X position
     * <p>
     * Colors:<br>
     * Black, Red, Orange, Blue, Cyan, Green, Yellow, White
     *
     * @return always true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch x is divided by centerX plus the width, so p is the fraction along that span,
        // and values at or past either end are clamped in colorAt.
        int width = centerX + getWidth();
        float x = event.getX();
        float p = x / width;
        selectedColor = colorAt(gradientColors, p);

        if (colorChangedListener != null)
            colorChangedListener.onColorChanged(selectedColor);

        return true;
    }

    /**
     * Blends one 0–255 channel linearly, and rounding keeps the result an int between a and b.
     */
    private int lerp(int a, int b, float p) {
        return a + Math.round((b - a) * p);
    }

    private int colorAt(int[] colors, float p) {
        if (p <= 0) {
            return colors[0];
        } else if (p >= 1) {
            return colors[colors.length - 1];
        }

        // Example with eight colors and p = 0.5: fromIndex is 3.5, i is 3 (blue), and the local p
        // becomes 0.5. Blending toward cyan gives green round(255 × 0.5) = 128, so the result is
        // argb(255, 0, 128, 255). The earlier clamp keeps p below 1, so i + 1 stays inside the
        // array.
        float fromIndex = p * (colors.length - 1);
        int i = (int) fromIndex;
        p = fromIndex - i;

        int a0 = Color.alpha(colors[i]);
        int r0 = Color.red(colors[i]);
        int g0 = Color.green(colors[i]);
        int b0 = Color.blue(colors[i]);

        int a1 = Color.alpha(colors[i + 1]);
        int r1 = Color.red(colors[i + 1]);
        int g1 = Color.green(colors[i + 1]);
        int b1 = Color.blue(colors[i + 1]);

        a0 = lerp(a0, a1, p);
        r0 = lerp(r0, r1, p);
        g0 = lerp(g0, g1, p);
        b0 = lerp(b0, b1, p);

        return Color.argb(a0, r0, g0, b0);
    }
}
