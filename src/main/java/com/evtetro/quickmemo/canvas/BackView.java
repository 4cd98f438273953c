package com.evtetro.quickmemo.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.evtetro.quickmemo.PreferenceHelper;
import com.evtetro.quickmemo.pen.CanvasState;
import com.evtetro.quickmemo.storage.bitmap.BitmapStorage;

public class BackView extends View {
    private Canvas canvas;
    private Bitmap bitmap;
    // A copy of the restored memo, which undo and redo replay the pens on.
    private Bitmap memo;
    private Context context;

    private int offsetY = 0;

    public BackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Each BackView overwrites the shared static flag with the stored preference.
        CanvasState.preserveMemo = PreferenceHelper.getBoolean(this.context, "pref_preserve_memo", false);
    }

    public BackView(Context context) {
        this(context, null);
    }

    public BackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 폭은 같고 높이만 변한 경우 세로 오프셋만 조정
        if (w == oldw && h != oldh) {
            if (h > oldh) {
                // Only the height changed, so the bitmap is kept and shifted. E.g. 800 to 1000
                // gives offsetY 200; a shrink resets it to 0 without cropping.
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
            // The old bitmap is recycled before the new one is allocated.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                canvas = null;
            }

            // 메모 보존 모드일 경우 기존 Bitmap 로딩 후 변화한 크기에 맞게 변환
            if (CanvasState.preserveMemo) {
                bitmap = BitmapStorage.load(context);
                memo = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
                // When nothing is stored, start from a blank bitmap.
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                } else if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
                    // The stored bitmap is copied at the top-left; anything past the new size is
                    // cut off and the extra area stays transparent.
                    Bitmap originBmp = bitmap;
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = null;
                    canvas.drawBitmap(originBmp, 0, 0, paint);
                    originBmp.recycle();
                }
            } else {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                memo = null;
            }

            canvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, offsetY, null);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void clear() {
        // Needs a canvas, which exists only between onSizeChanged and save.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        memo = null;
    }

    /**
     * Clears to the restored memo, if any. offsetY undoes the canvas shift, so the memo lands at
     * the bitmap's top-left.
     */
    public void restore() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (memo != null)
            canvas.drawBitmap(memo, 0, offsetY, null);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // The canvas follows the bitmap, so getCanvas draws into the one shown.
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
    }

    public void save() {
        // The bitmap is stored before recycling. Afterwards bitmap and canvas are null until the
        // next size change.
        if (CanvasState.preserveMemo)
            BitmapStorage.store(context, bitmap);

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }
    }
}
