/*
 * Shows the stroke being drawn on an offscreen bitmap that is wiped and redrawn from the pen on
 * every frame, so only the active stroke appears. Touches go to the pen and trigger a redraw,
 * while clear drops the pen and recycle frees the bitmap. A height-only resize shifts the drawing
 * instead of replacing the bitmap.
 */
package com.evtetro.quickmemo.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtetro.quickmemo.pen.ImagePen;
import com.evtetro.quickmemo.pen.Pen;

public class WorkView extends View {
    private Canvas canvas;
    private Bitmap bitmap;
    private Pen pen;

    private int offsetY = 0;

    public WorkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WorkView(Context context) {
        this(context, null);
    }

    public WorkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // this.canvas is the offscreen layer and the parameter is the screen canvas. The layer is
        // wiped first so that the pen redraws its whole stroke each frame.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (pen != null) {
            if (pen instanceof ImagePen)
                ((ImagePen) pen).drawImage(this.canvas);
            else
                pen.drawTo(this.canvas);
        }

        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, offsetY, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no pen set, the touch is reported as not handled.
        boolean draw = pen != null ? pen.onTouch(event) : false;
        invalidate();
        return draw;
    }

    public void setPen(Pen pen) {
        this.pen = pen;
    }

    public void clear() {
        this.pen = null;
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 폭은 같고 높이만 변한 경우 세로 오프셋만 조정
        if (w == oldw && h != oldh) {
            // Example: the height grows from 1000 to 1200, so offsetY is 200. The old 1000-tall
            // bitmap is shown 200 lower and the canvas is moved up 200, so a touch at view y 500
            // lands on bitmap row 300, which is drawn back at 500.
            if (h > oldh) {
                offsetY = h - oldh;
            } else {
                offsetY = 0;
            }
            // Pens draw in view coordinates, so the canvas is shifted up by the same offset.
            if (canvas != null) {
                canvas.setMatrix(null);
                canvas.translate(0, -offsetY);
            }
        }
        // w, h 변화에 따른 Bitmap, Canvas 생성
        else {
            // The new bitmap fills the view, so it is shown from the top.
            offsetY = 0;
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                canvas = null;
            }

            // Any width change, and the first layout, replaces the bitmap, so its earlier contents
            // are lost.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }
    }
}
