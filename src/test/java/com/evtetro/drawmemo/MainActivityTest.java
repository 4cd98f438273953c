/*
 * Drives MainActivity end to end under Robolectric with native graphics, so pixels drawn on the
 * back layer's bitmap can be read back. Helpers send touch strokes through the window and click
 * options-menu and popup items, idling the main looper so posted work runs before the assertions.
 * The tests cover drawing, undo and redo, the eraser and pen dialogs, the background spinner,
 * saving, sharing, the capture prompt, hidden bars, stored preferences and the no-ad purchase.
 * DrawSettings fields are static and are shared by every test in the run, which is why setUp
 * resets one of them.
 */
package com.evtetro.drawmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.evtetro.drawmemo.actionbar.EraserDialog;
import com.evtetro.drawmemo.actionbar.GradientColorView;
import com.evtetro.drawmemo.actionbar.PenDialog;
import com.evtetro.drawmemo.brush.DrawSettings;
import com.evtetro.drawmemo.canvas.BackView;
import com.evtetro.drawmemo.canvas.DrawCanvas;
import com.evtetro.drawmemo.util.file.MemoImageFile;
import com.rentanix.adlib.AdlibAdViewContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets the previous pen type so every test starts from the same value, whatever an
        // earlier test left behind.
        DrawSettings.previousPenType = 0;
        // Storage is mounted by default, and only the unmounted-save test changes that.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private MainActivity start() {
        // Takes the activity through its start-up callbacks with a visible window, so its views
        // are laid out and touch events reach them.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        return activity;
    }

    private DrawCanvas canvas() {
        return activity.findViewById(R.id.drawCanvas);
    }

    private Bitmap back() {
        // Strokes are checked on the back layer's bitmap, which a transparent pixel leaves at 0.
        return ((BackView) activity.findViewById(R.id.backView)).getBitmap();
    }

    private MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A horizontal stroke at y through the activity's window, as a finger draws it. */
    private void stroke(float x1, float x2, float y) {
        // Dispatches to the activity rather than the canvas, so the activity's own touch handling,
        // such as restoring hidden bars, sees the stroke.
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x1, y));
        // Moves every 10 px. For example, 40 to 200 gives moves at 50, 60 and so on up to 200,
        // then an up at 200, so the line covers x 40 to 200.
        for (float x = x1 + 10; x <= x2; x += 10)
            activity.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y));
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x2, y));
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void popup(int id) {
        // Save and share live in a popup opened by this item. The latest popup's click listener is
        // called directly with the chosen item.
        menu(R.id.menu_save_and_share);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Depth-first search of the view tree for the first ad container. Returns null when the
     * activity never added one.
     */
    private AdlibAdViewContainer findAd(View view) {
        if (view instanceof AdlibAdViewContainer) return (AdlibAdViewContainer) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdlibAdViewContainer ad = findAd(((ViewGroup) view).getChildAt(i));
                if (ad != null) return ad;
            }
        }
        return null;
    }

    /**
     * A view counts as shown only if it and every ancestor that is a View are VISIBLE, so a hidden
     * parent hides the ad too.
     */
    private boolean shown(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    @Test
    public void startShowsToolbarSpinnerCanvasAdAndNotification() {
        // Written before start so that start-up reads them: a blue pen, pen size 7, eraser size
        // 25, pen type 1 and background 2, which the spinner and the yellow canvas then reflect.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("pref_color", Color.BLUE).putInt("pref_stroke_paint_size", 7)
                .putInt("pref_stroke_erase_size", 25).putInt("pref_pentype", 1).putInt("pref_background", 2).commit();
        start();

        assertTrue(activity.getActionBar().isShowing());
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_pen));
        Spinner spinner = activity.findViewById(R.id.spinner_background);
        // Six entries, one for each case of the background switch.
        assertEquals(6, spinner.getAdapter().getCount());
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals(Color.YELLOW, ((ColorDrawable) canvas().getBackground()).getColor());
        assertTrue(back().getWidth() > 0);
        assertTrue(shown(findAd(activity.getWindow().getDecorView())));
        assertEquals(Color.BLUE, DrawSettings.penColor);
        assertEquals(7, DrawSettings.penSize);
        assertEquals(25, DrawSettings.eraserSize);
        assertEquals(1, DrawSettings.penType);
        // Start-up posts notification id 1.
        assertNotNull(shadowOf(notifications()).getNotification(1));
    }

    @Test
    public void strokePaintsBackLayerInColourSizeAndPenType() {
        start();
        // The default pen is red. Pixels at y 200 and 202 are painted but 206 is not, so the
        // stroke reaches at least 2 px and less than 6 px from its line.
        stroke(40, 200, 200);
        assertEquals(Color.RED, back().getPixel(120, 200));
        assertEquals(Color.RED, back().getPixel(120, 202));
        assertEquals(0, back().getPixel(120, 206));

        activity.onPenColorChanged(Color.BLUE);
        activity.onPenSizeChanged(10);
        // Type 2 at size 10 still colours the pixel 8 px off the line, at alpha 0x70 with full
        // blue, so this type paints translucent.
        activity.onPenTypeChanged(2);
        stroke(40, 200, 300);
        int highlighted = back().getPixel(120, 308);
        assertEquals(0x70, Color.alpha(highlighted));
        assertEquals(0xFF, Color.blue(highlighted));

        // Type 1 blurs: the centre pixel is only partly opaque, and colour still shows 17 px off
        // the line.
        activity.onPenTypeChanged(1);
        stroke(40, 200, 400);
        int blurred = back().getPixel(120, 400);
        assertTrue(Color.alpha(blurred) > 0 && Color.alpha(blurred) < 0xFF);
        assertTrue(Color.alpha(back().getPixel(120, 417)) > 0);
    }

    @Test
    public void undoTakesLastStrokeOffAndRedoPutsItBack() {
        start();
        stroke(40, 200, 150);
        stroke(40, 200, 250);

        // Undo removes only the newer stroke at 250; the one at 150 stays.
        menu(R.id.menu_undo);
        assertEquals(Color.RED, back().getPixel(120, 150));
        assertEquals(0, back().getPixel(120, 250));

        menu(R.id.menu_redo);
        assertEquals(Color.RED, back().getPixel(120, 250));

        // A new stroke after an undo drops the redo history, so redo then brings nothing back at
        // 250.
        menu(R.id.menu_undo);
        stroke(40, 200, 350);
        menu(R.id.menu_redo);
        assertEquals(0, back().getPixel(120, 250));
        assertEquals(Color.RED, back().getPixel(120, 350));
    }

    @Test
    public void eraserErasesItsDialogSetsSizeAndCleansAndPenSwitchesBack() {
        start();
        // Pen type 2 is the type the eraser has to remember and restore later.
        activity.onPenTypeChanged(2);
        stroke(20, 300, 200);
        stroke(20, 300, 300);

        // The first eraser press only switches to type 3 and opens no dialog.
        menu(R.id.menu_eraser);
        assertEquals(3, DrawSettings.penType);
        assertNull(ShadowDialog.getLatestDialog());
        // Erasing x 100 to 140 at y 200 clears pixel 120 but leaves pixel 250 of the same stroke.
        stroke(100, 140, 200);
        assertEquals(0, back().getPixel(120, 200));
        assertTrue(Color.alpha(back().getPixel(250, 200)) > 0);

        // A second press while already erasing opens the eraser dialog.
        menu(R.id.menu_eraser);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EraserDialog && dialog.isShowing());
        ((SeekBar) dialog.findViewById(R.id.seekBar2)).setProgress(18);
        // Progress 18 gives an eraser size of 20, so the size is progress plus 2.
        assertEquals(20, DrawSettings.eraserSize);
        // Clean wipes the whole layer, including the stroke at 300, and closes the dialog.
        dialog.findViewById(R.id.btn_clean).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, back().getPixel(250, 300));

        // Pen switches back to type 2, the type used before the eraser, without opening the pen
        // dialog.
        menu(R.id.menu_pen);
        assertEquals(2, DrawSettings.penType);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PenDialog);
    }

    @Test
    public void penDialogSetsSizeColourAndTypeAndReportsThemOnClose() {
        start();
        menu(R.id.menu_pen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PenDialog && dialog.isShowing());

        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(10);
        // Progress 10 gives a pen size of 12, the same offset of 2 as the eraser.
        assertEquals(12, DrawSettings.penSize);

        GradientColorView gradient = dialog.findViewById(R.id.gradientColorView);
        gradient.onWindowFocusChanged(true);
        // A touch at the left edge picks black, and a touch at the middle picks 0xFF0080FF.
        gradient.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 5));
        assertEquals(Color.BLACK, ((PenDialog) dialog).preview.getColor());
        gradient.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, gradient.getWidth() / 2f, 5));
        assertEquals(0xFF0080FF, ((PenDialog) dialog).preview.getColor());

        ViewGroup line2 = dialog.findViewById(R.id.line2);
        // The first preset in line2 sets the colour and the highlighter radio sets type 2. Both
        // reach DrawSettings once the dialog is dismissed.
        line2.getChildAt(0).performClick();
        ((RadioButton) dialog.findViewById(R.id.radio_highlighter)).setChecked(true);
        dialog.dismiss();

        assertEquals(((ColorDrawable) line2.getChildAt(0).getBackground()).getColor(), DrawSettings.penColor);
        assertEquals(2, DrawSettings.penType);
    }

    @Test
    public void eachSpinnerEntrySetsTheCanvasBackground() {
        start();
        Spinner spinner = activity.findViewById(R.id.spinner_background);
        // Expected colours by position. Entries 3 and 4 are tiled bitmaps checked by resource id
        // instead, so their zeros are never compared.
        int[] colours = {Color.TRANSPARENT, Color.WHITE, Color.YELLOW, 0, 0, Color.BLACK};
        for (int i = 0; i < 6; i++) {
            spinner.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 3 || i == 4) {
                BitmapDrawable tiled = (BitmapDrawable) canvas().getBackground();
                int expected = i == 3 ? R.drawable.tilexml : R.drawable.graphxml;
                // REPEAT tile mode shows that the drawable is tiled across the canvas.
                assertEquals(android.graphics.Shader.TileMode.REPEAT, tiled.getTileModeX());
                assertEquals(expected, shadowOf(tiled).getCreatedFromResId());
            } else {
                assertEquals(colours[i], ((ColorDrawable) canvas().getBackground()).getColor());
            }
        }
    }

    @Test
    public void saveWritesTheImageScansToastsAndNotifiesOnlyWithPermission() {
        start();
        ((Spinner) activity.findViewById(R.id.spinner_background)).setSelection(1);
        File dir = new File(Environment.getExternalStorageDirectory(), "QuickMemo");

        // Without the storage permission, nothing is written and the denial toast shows.
        popup(R.id.menu_save);
        assertFalse(dir.exists() && dir.list().length > 0);
        assertEquals(activity.getString(R.string.msg_permission_denied), ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the second save writes exactly one file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        popup(R.id.menu_save);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The name is QuickMemo_ followed by a four-digit group and five two-digit groups, then
        // .jpg.
        assertTrue(saved[0].getName().matches("QuickMemo_\\d{4}_\\d\\d_\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        assertTrue(saved[0].length() > 0);
        // The first broadcast is the media scan of the saved file's URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals(activity.getString(R.string.toast_saved), ShadowToast.getTextOfLatestToast());
        // The save notice uses id 2 and has two actions, the second titled delete.
        Notification saveNotice = shadowOf(notifications()).getNotification(2);
        assertEquals(2, saveNotice.actions.length);
        assertEquals(activity.getString(R.string.delete), saveNotice.actions[1].title.toString());
    }

    @Test
    public void saveWithoutMountedStorageWritesAndNotifiesNothing() {
        start();
        ((Spinner) activity.findViewById(R.id.spinner_background)).setSelection(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Unmounted after the permission is granted, so only the storage state stops the save.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        popup(R.id.menu_save);
        // No folder, no toast and no notification id 2.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "QuickMemo").exists());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void memoImageFileReportsAnImageItCannotWrite() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Writing into a missing subfolder returns false, while writing into the cache dir itself
        // returns true.
        assertFalse(MemoImageFile.saveBitmapToFile(new File(app.getCacheDir(), "missing/memo.jpg"), bitmap));
        assertTrue(MemoImageFile.saveBitmapToFile(new File(app.getCacheDir(), "memo.jpg"), bitmap));
    }

    @Test
    public void shareWritesTempImageAndSendsItsContentUri() {
        start();
        ((Spinner) activity.findViewById(R.id.spinner_background)).setSelection(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a target for image/jpg sends so the share intent resolves.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.share";
        target.activityInfo.name = "ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpg"), target);

        popup(R.id.menu_share);

        // Share writes temp.jpg in the external cache before sending it.
        File temp = new File(app.getExternalCacheDir(), "temp.jpg");
        assertTrue(temp.length() > 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the fileprovider authority and its external_cache
        // path, not a file URI.
        assertEquals("content://com.evtetro.drawmemo.fileprovider/external_cache/temp.jpg", uri.toString());
    }

    @Test
    public void transparentBackgroundAsksForCaptureAndRefusalBringsBarsBack() {
        start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View ad = findAd(activity.getWindow().getDecorView());

        // With the default transparent background, save hides the action bar and the ad and starts
        // a capture activity for its result instead of writing a file.
        popup(R.id.menu_save);
        assertFalse(activity.getActionBar().isShowing());
        assertFalse(shown(ad));
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;

        // Refusing the capture shows the user_cancelled toast, brings both bars back and writes
        // nothing.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.user_cancelled), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getActionBar().isShowing());
        assertTrue(shown(ad));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "QuickMemo").exists());
    }

    @Test
    public void touchWhileBarsHiddenBringsThemBackInsteadOfDrawing() {
        start();
        View ad = findAd(activity.getWindow().getDecorView());
        // Hides both bars by hand, the state that the capture path leaves.
        activity.getActionBar().hide();
        activity.setAdVisibility(View.INVISIBLE);

        // The stroke only restores the bars; nothing is painted at y 200.
        stroke(40, 200, 200);
        assertTrue(activity.getActionBar().isShowing());
        assertTrue(shown(ad));
        assertEquals(0, back().getPixel(120, 200));
    }

    @Test
    public void destroyStoresPreferencesButNeverTheEraserAndNextStartRestoresThem() {
        start();
        activity.onPenColorChanged(Color.GREEN);
        activity.onPenTypeChanged(1);
        activity.onPenSizeChanged(8);
        // Eraser size 33 is stored even though the eraser as the current type is not.
        activity.onEraserSizeChanged(33);
        ((Spinner) activity.findViewById(R.id.spinner_background)).setSelection(4);
        // The eraser is the active type at destroy, yet type 1 comes back after restart, so the
        // eraser type is never stored.
        menu(R.id.menu_eraser);
        controller.pause().stop().destroy();

        // Overwriting the statics shows that the values come back from the stored preferences, not
        // from memory.
        DrawSettings.penColor = Color.RED;
        DrawSettings.penType = 0;
        start();
        assertEquals(Color.GREEN, DrawSettings.penColor);
        assertEquals(1, DrawSettings.penType);
        assertEquals(8, DrawSettings.penSize);
        assertEquals(33, DrawSettings.eraserSize);
        assertEquals(4, ((Spinner) activity.findViewById(R.id.spinner_background)).getSelectedItemPosition());
    }

    @Test
    public void preservedMemoComesBackAtNextStartAndIsBlankWithoutIt() {
        // With pref_preserve_memo true, the drawing survives destroy and the next start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_preserve_memo", true).commit();
        start();
        stroke(40, 200, 200);
        controller.pause().stop().destroy();
        start();
        assertEquals(Color.RED, back().getPixel(120, 200));
        stroke(40, 200, 300);
        // Undo after the restart removes only the new stroke; the restored drawing is not undone
        // by it.
        menu(R.id.menu_undo);
        assertEquals(Color.RED, back().getPixel(120, 200));
        assertEquals(0, back().getPixel(120, 300));
        controller.pause().stop().destroy();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_preserve_memo", false).commit();
        start();
        // With the flag off, the next start shows a blank layer.
        assertEquals(0, back().getPixel(120, 200));
    }

    @Test
    public void noAdPurchaseLeavesTheBannerOut() {
        // With no_ad_preference true before start, no ad container is added at all.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("no_ad_preference", true).commit();
        start();
        assertNull(findAd(activity.getWindow().getDecorView()));
    }
}
