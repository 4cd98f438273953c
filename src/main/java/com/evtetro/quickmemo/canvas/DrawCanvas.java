/*
 * Hosts two layers, a WorkView that shows the stroke in progress and a BackView that holds the
 * finished drawing, and routes each touch through a Pen chosen from CanvasState.penType. On touch
 * down a new pen is created and handed to the WorkView, and on touch up the pen is committed to
 * the BackView and pushed on the undo stack. Undo and redo move pens between the two stacks and
 * rebuild the back layer from the restored memo plus the pens still on the undo stack.
 */
package com.evtetro.quickmemo.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evtetro.drawmemo.R;
import com.evtetro.quickmemo.pen.CanvasState;
import com.evtetro.quickmemo.pen.ErasePen;
import com.evtetro.quickmemo.pen.FreehandPen;
import com.evtetro.quickmemo.pen.ImagePen;
import com.evtetro.quickmemo.pen.Pen;
import com.evtetro.quickmemo.pen.ShapePen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Stack;

public class DrawCanvas extends FrameLayout {
    private final Context context;
    private final Stack<Pen> undoStack;
    private final Stack<Pen> redoStack;
    private WorkView workView;
    private BackView backView;
    private Pen currentPen;

    public DrawCanvas(Context context) {
        this(context, null);
    }

    public DrawCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        undoStack = new Stack<Pen>();
        redoStack = new Stack<Pen>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both layers are looked up by id after inflation, so the layout must contain a WorkView
        // and a BackView with these ids.
        workView = (WorkView) findViewById(R.id.workView);
        backView = (BackView) findViewById(R.id.backView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch down starts a fresh pen, so one gesture makes one pen and one undo
                // entry.
                currentPen = createPen(CanvasState.penType);
                workView.setPen(currentPen);
                break;
        }

        // The WorkView gets the event directly, before the normal dispatch, so the pen already
        // holds the new point when the image pen is drawn below.
        workView.onTouchEvent(event);

        // Image일 경우 현재 그리는 Image를 실시간으로 BackView에 그림
        if (CanvasState.penType == 3) {
            currentPen.drawTo(backView.getCanvas());
            backView.invalidate();
        }

        // Up Action 동작시
        // image 일 경우 현재 펜을 undo stack에 쌓음
        // 그 외의 경우 터치를 떼는 지점에서 BackView에 직접 그리고 undo stack에 쌓음
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // WorkView.clear drops its pen, so the in-progress preview vanishes once the stroke is
            // committed.
            workView.clear();

            if (CanvasState.penType != 3) {
                currentPen.drawTo(backView.getCanvas());
                backView.invalidate();
            }

            // Every finished gesture, image included, becomes one undo entry, and ends the pens
            // that redo could bring back.
            undoStack.push(currentPen);
            redoStack.clear();
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Types 0 to 3 map to freehand, shape, erase and image pens, and any other value returns null.
     */
    private Pen createPen(int penType) {
        Pen pen = null;
        switch (penType) {
            case 0:
                pen = new FreehandPen();
                break;

            case 1:
                pen = new ShapePen();
                break;

            case 2:
                pen = new ErasePen();
                break;

            case 3:
                pen = new ImagePen();
                break;
        }
        return pen;
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            // Example: with A, B and C on the undo stack, undo moves C to the redo stack and
            // rebuilds the back layer from the memo plus A and B.
            Pen redoPen = undoStack.pop();
            redoStack.push(redoPen);

            // 백버퍼 클리어 후 undo stack을 순회하며 다시 그림
            backView.restore();
            // Replay starts from the restored memo, if any, so only pens still on the undo stack
            // reappear; pens must be able to draw more than once.
            for (Pen pen : undoStack) {
                pen.drawTo(backView.getCanvas());
            }
            backView.invalidate();
        }
    }

    public void redo() {
        if (!redoStack.isEmpty()) {
            Pen undoPen = redoStack.pop();
            undoStack.push(undoPen);

            // 백버퍼 클리어 후 undo stack을 순회하며 다시 그림
            backView.restore();
            // Redo replays the whole stack rather than drawing only the returned pen, so both
            // paths build the back layer the same way.
            for (Pen pen : undoStack) {
                pen.drawTo(backView.getCanvas());
            }
            backView.invalidate();
        }
    }

    public void clear() {
        // Clearing empties both stacks and drops the BackView memo, so neither undo nor a later
        // restore can bring back earlier work.
        undoStack.clear();
        redoStack.clear();
        backView.clear();
        backView.invalidate();
    }

    public File getTempFile() {
        File imgFile = null;
        // The drawing cache must be on while it is read, so the bitmap is made before the cache is
        // turned off again.
        DrawCanvas.this.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(DrawCanvas.this.getDrawingCache());
        DrawCanvas.this.setDrawingCacheEnabled(false);

        try {
            String sdcard = Environment.getExternalStorageState();
            if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
                // "temp.jpg" is only the prefix; with a null suffix the name ends in ".tmp". The
                // file goes to the app's external cache dir.
                imgFile = File.createTempFile("temp.jpg", null, context.getExternalCacheDir());
                FileOutputStream fos = new FileOutputStream(imgFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } else {
                String toast = context.getString(R.string.error_sdcard_fail);
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure is only printed, and the method then returns null, as it also does when
            // external storage is not mounted.
            e.printStackTrace();
        }
        return imgFile;
    }

    public File saveImage() throws IOException {
        File imgFile = null;
        DrawCanvas.this.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(DrawCanvas.this.getDrawingCache());
        DrawCanvas.this.setDrawingCacheEnabled(false);

        String sdcard = Environment.getExternalStorageState();
        // Unlike getTempFile, unmounted storage gives null with no message, and I/O errors
        // propagate to the caller.
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/QuickMemo";

            File rootDirectory = new File(rootPath);
            if (!rootDirectory.exists())
                rootDirectory.mkdirs();

            DecimalFormat df = new DecimalFormat("00");
            Calendar c = Calendar.getInstance();
            // Calendar months start at 0, hence the + 1, and the "00" format pads each field to
            // two digits, so 7 becomes 07.
            String fileName = "QuickMemo_" + c.get(Calendar.YEAR) + "_" + df.format(c.get(Calendar.MONTH) + 1) + "_" + df.format(c.get(Calendar.DAY_OF_MONTH)) +
                    "-" + df.format(c.get(Calendar.HOUR_OF_DAY)) + "-" + df.format(c.get(Calendar.MINUTE)) + "-" + df.format(c.get(Calendar.SECOND)) + ".jpg";

            imgFile = new File(rootPath, fileName);

            FileOutputStream fos = new FileOutputStream(imgFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        }
        return imgFile;
    }

    public Bitmap getBackgroundBitmap() {
        return backView.getBitmap();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backView.setBitmap(bitmap);
        backView.invalidate();
    }

    public void recycle() {
        // Both layers release their bitmaps, and the back layer first stores its image when memo
        // preservation is on.
        workView.recycle();
        backView.save();
    }
}
