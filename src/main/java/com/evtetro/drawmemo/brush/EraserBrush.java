package com.evtetro.drawmemo.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

/**
 * 선택한 영역을 지우기 위한 브러시도구
 */
public class EraserBrush extends PathBrush {


    private final Paint cursorPaint;
    private float touchX;
    private float touchY;


    /**
     * Replaces the paint made by the PathBrush constructor, so no color is set. The CLEAR mode
     * ignores color anyway.
     */
    public EraserBrush() {
       // 지우기 효과를 위한 페인트객체의 설정
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // eraserSize is a radius, so the stroke width is the diameter (40 gives 80). This keeps
        // the erased band the same size as the cursor circle drawn in drawCursor.
        paint.setStrokeWidth(DrawSettings.eraserSize*2);
        // CLEAR turns every pixel under the stroke transparent instead of painting over it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // 지우개 커서 설정
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setDither(true);
        cursorPaint.setColor(Color.BLACK);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        cursorPaint.setStrokeWidth(2f);
    }

    /**
     * Eraser 커서를 그리는 메소드
     * @param canvas 그려지는 영역
     */
    public void drawCursor(Canvas canvas)
    {
        // 캔버스를 비운 뒤 좌표를 중심으로 eraser 반경만큼 원을 그림
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Wipes the whole target canvas first, so the caller must pass a canvas used only for the
        // cursor. Otherwise the drawing itself is erased.
        canvas.drawCircle(touchX,touchY, DrawSettings.eraserSize,cursorPaint);
    }

    /**
     * 선택한 좌표에 현재위치를 지우는 메소드
     * @param event MotionEvent
     * @return 터치스크린이 변했는지 여부
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        // 터치된 좌표 설정, view를 invalidate하기 위해 true반환
        touchX = event.getX();
        // Recorded before delegating, so the cursor follows every event, including moves under
        // PathBrush's 4 px threshold.
        touchY = event.getY();
        return super.onTouch(event);
    }
}
