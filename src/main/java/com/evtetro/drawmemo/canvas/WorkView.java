/*
 * Shows the stroke still being drawn as a transparent overlay. It owns an offscreen bitmap the
 * size of the view; each onDraw clears it, lets the current pen paint onto it, then draws it at
 * offsetY. Touch events go to the pen and trigger a redraw. DrawCanvas sets the pen at stroke
 * start and calls clear at stroke end.
 */
package com.evtetro.drawmemo.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtetro.drawmemo.brush.Brush;
import com.evtetro.drawmemo.brush.EraserBrush;

public class WorkView extends View {

    private Canvas canvas;
    private Bitmap bitmap;
    private Brush pen;
    /**
     * When only the height grows, the bitmap is drawn lower by the growth, e.g. 800 to 1000 gives
     * 200.
     */
    private int offsetY = 0;

    public WorkView(Context context) {
        this(context, null);
    }

    public WorkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The pen repaints its whole stroke each frame, so the old frame is wiped first.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if(pen != null) {
            // The eraser's pixels go to the back layer, so here it only shows its cursor.
            if(pen instanceof EraserBrush)
                ((EraserBrush) pen).drawCursor(this.canvas);
            else
                pen.onDraw(this.canvas);
        }

        if(bitmap != null)
            canvas.drawBitmap(bitmap, 0, offsetY, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouched = false;
        if(pen != null)
            isTouched = pen.onTouch(event);

        // Redraws even when the pen ignores the event, so the preview stays current.
        invalidate();

        return isTouched;
    }

    public void setPen(Brush pen) {
        this.pen = pen;
    }

    public void clear() {
        pen = null;
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(w == oldw && h != oldh) {//only height changed
            // A shrink resets the offset to 0 and keeps the bitmap.
            if(h > oldh)
                offsetY = h - oldh;
            else
                offsetY = 0;
            // Strokes come in view coordinates, so the canvas is shifted up by the same offset.
            if(canvas != null) {
                canvas.setMatrix(null);
                canvas.translate(0, -offsetY);
            }
        } else {
            // The new bitmap fills the view, so it is shown from the top.
            offsetY = 0;
            //clear previous bitmap
            if(bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                canvas = null;
            }

            // Any other size change, including first layout, gets a fresh bitmap sized to the
            // view.
            this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
        }
    }

    public void release() {
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }
    }
}
