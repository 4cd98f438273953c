package com.evtetro.drawmemo.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * 일반 펜 도구
 */
public class PathBrush implements Brush {

    private final Path path;//현재 그리고있는 그림
    Paint paint;
    private float lastX;
    private float lastY;

    public PathBrush() {
        path = new Path();
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is twice the base width: 3 gives 6 px.
        paint.setStrokeWidth(DrawSettings.penSize*2);
        paint.setColor(DrawSettings.penColor);
    }

    /**
     * path를 이용하여 draw하는 method
     * @param canvas 그려지는 영역
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (paint != null) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Touch 시에 그려지는 경우
     * @param event MotionEvent
     * @return redraw가 필요한지여부
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x,y);
                lastX=x;
                lastY=y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x-lastX);
                float dy = Math.abs(y-lastY);
                // Moves under 4 px on both axes are dropped, and lastX/lastY keep the older point.
                // Small jitters then add no segments.
                if (dx>= 4 || dy>=4) {
                    x = event.getX();
                    y = event.getY();
                    //모든 x, y좌표의 중간점을 구하고
                    //Bezir 곡선을 그려서 실제 드로잉될 때 꺽이는 현상을 제거.
                    path.quadTo(lastX,lastY,(x+lastX)/2,(y+lastY)/2);
                    lastX = x;
                    lastY = y;

                }
                break;
            case MotionEvent.ACTION_UP:
                path.setLastPoint(lastX,lastY);
                // add up point
                lastX = lastX + 0.1f;
                path.lineTo(lastX,lastY);
                break;
        }

        // Always true: every event asks for a redraw, whatever the action.
        return true;
    }
}
