package com.evtetro.drawmemo.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.evtetro.drawmemo.PrefHelper;
import com.evtetro.drawmemo.brush.DrawSettings;
import com.evtetro.drawmemo.util.cache.TempImageCache;

/**
 * custom view for draw background image
 */

public class BackView extends View {

    private final Context context;
    private Canvas canvas;
    private Bitmap bitmap;
    // A copy of the restored memo, which undo and redo replay the strokes on.
    private Bitmap memo;
    private int offsetY = 0;

    public BackView(Context context) {
        this(context, null);
    }

    public BackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each construction overwrites the shared static flag from the preference.
        this.context = context;

        //whether the last memo image is preserved
        DrawSettings.preserveMemo = PrefHelper.getBoolean(this.context, "pref_preserve_memo", false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the height changed, so the bitmap is kept and drawn lower by the height gained,
        // keeping its bottom edge at the view's bottom. For example, 800 to 1000 gives offsetY
        // 200. A shrink resets offsetY to 0, so the bitmap's lower part falls outside the view.
        if(w == oldw && h != oldh) {//only height changed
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

            // With preserving on, the last saved image is restored. One of another size is copied
            // to the top-left of a new w x h bitmap, cropped or padded with transparent pixels.
            if(DrawSettings.preserveMemo) {
                bitmap = TempImageCache.loadTempImage(context);
                memo = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
                if(bitmap == null)
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                else if(bitmap.getWidth() != w || bitmap.getHeight() != h) {
                    //copy old bitmap to another bitmap with a different size
                    Bitmap resized = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resized);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    bitmap.recycle();

                    bitmap = resized;
                }
            } else {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                memo = null;
            }

            // The canvas always wraps the current bitmap, so strokes drawn through getCanvas
            // appear in onDraw.
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(bitmap != null)
            canvas.drawBitmap(bitmap, 0, offsetY, null);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void clear() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        memo = null;
    }

    /**
     * Clears to the restored memo, if any. offsetY undoes the canvas shift, so the memo lands at
     * the bitmap's top-left.
     */
    public void restore() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if(memo != null)
            canvas.drawBitmap(memo, 0, offsetY, null);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
    }

    /**
     * Saves before recycling, because a recycled bitmap can no longer be written. getCanvas
     * returns null until the next full size change.
     */
    public void release() {
        if(DrawSettings.preserveMemo)
            TempImageCache.saveTempImage(context, bitmap);

        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }
    }
}
