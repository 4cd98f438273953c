/*
 * Draws a memo on two stacked child views: WorkView previews the stroke in progress and BackView
 * holds the committed pixels. On each ACTION_DOWN a new brush is created from DrawSettings.penType
 * and handed to WorkView, which receives every touch event. At ACTION_UP the brush is drawn onto
 * BackView's canvas and pushed onto the undo stack. Undo and redo move brushes between the two
 * stacks and rebuild the back layer by replaying them. onFinishInflate must look up both child
 * views before any touch is dispatched or any method here is used.
 */
package com.evtetro.drawmemo.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evtetro.drawmemo.R;
import com.evtetro.drawmemo.brush.BlurBrush;
import com.evtetro.drawmemo.brush.Brush;
import com.evtetro.drawmemo.brush.DrawSettings;
import com.evtetro.drawmemo.brush.EraserBrush;
import com.evtetro.drawmemo.brush.HighlighterBrush;
import com.evtetro.drawmemo.brush.PathBrush;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Stack;

public class DrawCanvas extends FrameLayout {

    /**
     * Committed strokes, oldest at the bottom; replays iterate them in push order.
     */
    private final Stack<Brush> undoStack;
    /**
     * Strokes removed by undo, the latest undone on top; emptied by any new stroke and by clear().
     */
    private final Stack<Brush> redoStack;

    /**
     * Brush of the stroke being drawn, replaced on each ACTION_DOWN.
     */
    private Brush currentPen;

    private WorkView workView;
    private BackView backView;

    private final Context context;

    public DrawCanvas(Context context) {
        this(context, null);
    }

    public DrawCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        this.undoStack = new Stack<>();
        this.redoStack = new Stack<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        workView = this.findViewById(R.id.workView);
        backView = this.findViewById(R.id.backView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //if new stroke start
        final int action = ev.getActionMasked();
        if(action == MotionEvent.ACTION_DOWN) {
            // Each stroke gets its own Brush object, so every pushed entry keeps its own data for
            // later replay.
            currentPen = createPen(DrawSettings.penType);

            workView.setPen(currentPen);
        }

        workView.onTouchEvent(ev);

        //draw on background layer if is eraser
        if(DrawSettings.penType == 3) {
            // The eraser must remove committed pixels, so it draws on the back layer at every
            // event; WorkView shows only its cursor.
            currentPen.onDraw(backView.getCanvas());
            backView.invalidate();
        }

        if(action == MotionEvent.ACTION_UP) {
            // The preview is dropped before the stroke is committed below, so it is not shown
            // twice.
            workView.clear();

            if(DrawSettings.penType != 3) {
                // Eraser strokes were already applied move by move, so only other pens are
                // committed here.
                currentPen.onDraw(backView.getCanvas());
                backView.invalidate();
            }

            // Eraser strokes are pushed too, so replaying the stack erases again in the same
            // order.
            undoStack.push(currentPen);
            // A new stroke ends the strokes that redo could bring back.
            redoStack.clear();
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps pen type 0 to path, 1 to blur, 2 to highlighter and 3 to eraser; any other value
     * returns null.
     */
    private Brush createPen(int style) {
        Brush pen = null;
        switch (style) {
            case 0:
                pen = new PathBrush();
                break;
            case 1:
                pen = new BlurBrush();
                break;
            case 2:
                pen = new HighlighterBrush();
                break;
            case 3:
                pen = new EraserBrush();
                break;
            default:
                break;
        }

        return pen;
    }

    /**
     * Pixels cannot be un-drawn, so the background is reset to the restored memo, if any, and the
     * remaining strokes are replayed oldest first.
     */
    public void undo() {
        if (!undoStack.isEmpty()) {
            redoStack.push(undoStack.pop());

            //re-create background image
            backView.restore();
            // Stack iterates from bottom to top; with strokes A, B, C, undo moves C to redo and
            // replays A then B.
            for (Brush pen : undoStack)
                pen.onDraw(backView.getCanvas());

            backView.invalidate();
        }
    }

    public void redo() {
        if (!redoStack.isEmpty()) {
            // After undoing C, redo pushes C back and the loop replays A, B, C on the reset
            // background.
            undoStack.push(redoStack.pop());

            //re-create background image
            backView.restore();

            for (Brush pen : undoStack)
                pen.onDraw(backView.getCanvas());

            backView.invalidate();
        }
    }

    public void clear() {
        // Both histories are dropped, and backView.clear also forgets the restored memo, so undo
        // cannot bring it back.
        undoStack.clear();
        redoStack.clear();

        backView.clear();
        backView.invalidate();
    }

    public File saveToGallery() throws IOException {
        // The snapshot covers this whole layout, both layers, taken while the drawing cache is on.
        this.setDrawingCacheEnabled(true);
        Bitmap bm = Bitmap.createBitmap(this.getDrawingCache());
        this.setDrawingCacheEnabled(false);

        File imageFile = null;

        //if external storage is mounted
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String directory = Environment.getExternalStorageDirectory().toString() + "/QuickMemo";

            File fileDirectory = new File(directory);

            //if directory is not exist, then create
            if(!fileDirectory.exists())
                fileDirectory.mkdirs();

            //create file
            DecimalFormat df = new DecimalFormat("00");
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from zero, so 1 is added; DecimalFormat "00" pads, e.g. month
            // index 2 becomes "03".
            String imageName = "QuickMemo_" + cal.get(Calendar.YEAR) + "_" + df.format(cal.get(Calendar.MONTH) + 1) + "_" + df.format(cal.get(Calendar.DAY_OF_MONTH)) +
                    "-" + df.format(cal.get(Calendar.HOUR_OF_DAY)) + "-" + df.format(cal.get(Calendar.MINUTE)) + "-" + df.format(cal.get(Calendar.SECOND)) + ".jpg";
            imageFile = new File(directory, imageName);

            //write image file
            FileOutputStream fos = new FileOutputStream(imageFile);

            // The stream is closed even when compress or flush throws; the IOException still
            // reaches the caller.
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.flush();
            } finally {
                fos.close();
            }
        }

        return imageFile;
    }

    public File saveTempFile() throws IOException {
        this.setDrawingCacheEnabled(true);
        Bitmap bm = Bitmap.createBitmap(this.getDrawingCache());
        this.setDrawingCacheEnabled(false);

        // The name is fixed, so each call overwrites the previous temp file in the app's external
        // cache directory.
        File imageFile = new File(context.getExternalCacheDir(), "temp.jpg");

        //write image file
        FileOutputStream fos = new FileOutputStream(imageFile);

        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
        } finally {
            fos.close();
        }

        return imageFile;
    }

    /**
     * BackView saves its bitmap first when memo preservation is on; both layers then have no
     * bitmap until their size changes again.
     */
    public void releaseBitmaps() {
        workView.release();
        backView.release();
    }
}
