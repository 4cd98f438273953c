package com.evtetro.drawmemo.actionbar;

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

/**
 * 그라디언트 색을 선택할 수 있는 컬러 바
 */
public class GradientColorView extends View {
    private int centerX;
    private int centerY;

    private Paint paint;
    private int[] colors;
    private ColorListener listener;

    public void setOnColorChangedListener(ColorListener listener) {
        this.listener = listener;
    }

    public GradientColorView(Context context) {
        super(context);
    }

    public GradientColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // paint is created only here, so this view relies on being inflated from XML.
        super.onFinishInflate();

        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        this.centerX = rect.left + this.getWidth() / 2;
        this.centerY = rect.top + this.getHeight() / 2;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Gradient Bar 그리기를 위한 색상 정의
     * - 검정 -> 빨강 -> 주황 -> 파랑 -> 청록 -> 녹색 -> 노랑 -> 흰색
     *
     * @param hasWindowFocus 창의 포커스 여부
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        this.colors = new int[]{Color.BLACK, Color.RED, 0xFFFFA500, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.WHITE};
        // Built here rather than in the constructor because getWidth() is 0 before layout. The
        // gradient spans 0..width and is rebuilt on each focus change.
        Shader shader = new LinearGradient(0, 0, this.getWidth(), 0, colors, null, Shader.TileMode.CLAMP);
        this.paint.setShader(shader);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeWidth(40.0f);

        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Canvas에 그리기
     *
     * @param canvas 그려지는 영역
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(this.centerX, this.centerY);
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.paint);
    }

    /**
     * 선택한 좌표에 따라 색 선정
     * - 선택시 해당 색 반환
     *
     * @param event MotionEvent
     * @return 터치스크린이 변했는지 여부
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = this.centerX + this.getWidth();
        float stopPercent = event.getX() / width;
        int selectedColor = colorAt(this.colors, stopPercent);
        if (this.listener != null)
            this.listener.onColorChanged(selectedColor);
        return true;
    }

    /**
     * 두 값사이의 상대위치에 따라 중간 값 정의
     *
     * @param a 시작값
     * @param b 종료값
     * @param p 두값사이의 상대위치
     * @return 계산된 중간값
     */
    private int interpolate(int a, int b, float p) {
        // Works for either direction (b < a too). Example: a=0, b=255, p=0.5 gives 0 +
        // round(127.5) = 128.
        return a + Math.round(p * (b - a));
    }

    /**
     * 색 배열에서 상대위치에 해당하는 색 정의
     *
     * @param colors 그라디언트 색 배열
     * @param p 상대위치 (0 ~ 1)
     * @return 계산된 색
     */
    private int colorAt(int[] colors, float p) {
        final int last = colors.length - 1;

        // Clamping both ends keeps i + 1 inside the array when p reaches 1.
        if (p <= 0)
            return colors[0];

        if (p >= 1)
            return colors[last];

        // Example with 8 colors (last = 7): p = 0.5 gives realIndex 3.5, i = 3, f = 0.5. This
        // blends blue 0xFF0000FF with cyan 0xFF00FFFF into 0xFF0080FF.
        float realIndex = p * last;
        int i = (int) realIndex;
        float f = realIndex - i;

        int c0 = colors[i];
        int c1 = colors[i + 1];

        // Each ARGB channel is blended separately, so alpha is interpolated too.
        int a = interpolate(Color.alpha(c0), Color.alpha(c1), f);
        int r = interpolate(Color.red(c0), Color.red(c1), f); // Red 색상
        int g = interpolate(Color.green(c0), Color.green(c1), f); // Green 색상
        int b = interpolate(Color.blue(c0), Color.blue(c1), f); // Blue 색상

        return Color.argb(a, r, g, b);
    }
}
