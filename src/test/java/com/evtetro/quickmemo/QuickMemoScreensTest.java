/*
 * Drives the quickmemo MainActivity, which picks backgrounds with a spinner, and QuickMemo, which
 * uses action bar list navigation. Strokes are dispatched touch events, menu items are clicked
 * through the shadow activity, and the save-and-share popup is run through ShadowPopupMenu.
 * Results are read from the BackView bitmap, from the notification shadow (id 1 is expected on
 * start), from the GAv4 log tag, from the memo directory on mounted external storage and from the
 * activities started.
 */
package com.evtetro.quickmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.evtetro.drawmemo.R;
import com.evtetro.drawmemo.actionbar.EraserDialog;
import com.evtetro.drawmemo.actionbar.PenDialog;
import com.evtetro.drawmemo.brush.DrawSettings;
import com.evtetro.drawmemo.canvas.BackView;
import com.rentanix.adlib.AdlibAdViewContainer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The quickmemo MainActivity and QuickMemo, which run on the drawmemo canvas, dialogs and settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickMemoScreensTest {

    /**
     * Sends one horizontal stroke at window y: DOWN at x 40, a MOVE every 10 px from 50 to 200,
     * then UP at 200. All events carry the same time. The checks read x 120, which lies
     * mid-stroke.
     */
    private static void stroke(Activity activity, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, y, 0));
        for (float x = 50; x <= 200; x += 10)
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, y, 0));
    }

    /**
     * Reads the bitmap BackView draws into, so pixel coordinates are bitmap coordinates, not
     * window coordinates.
     */
    private static Bitmap back(Activity activity) {
        return ((BackView) activity.findViewById(R.id.backView)).getBitmap();
    }

    /**
     * Clicking menu_save_and_share opens a PopupMenu. The test fetches the latest popup and calls
     * its listener with the chosen item, as a tap would, then idles the main looper so work posted
     * by the item runs before any assertion.
     */
    private static void popup(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(R.id.menu_save_and_share);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Storage is marked mounted before the directory is built, so code that checks the storage
     * state writes there.
     */
    private static File memoDir() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new File(Environment.getExternalStorageDirectory(), "QuickMemo");
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void mainActivityDrawsOnTheDrawmemoCanvasAndPostsTheNotification() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Idling runs work the activity posted during setup, such as the notification, before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, ((Spinner) activity.findViewById(R.id.spinner_background)).getAdapter().getCount());
        assertNotNull(shadowOf(notifications()).getNotification(1));

        // The default pen draws red, so a stroke at y 200 leaves red at 120,200 in the bitmap.
        // Undo must return that pixel to transparent 0.
        stroke(activity, 200);
        assertEquals(Color.RED, back(activity).getPixel(120, 200));
        shadowOf(activity).clickMenuItem(R.id.menu_undo);
        assertEquals(0, back(activity).getPixel(120, 200));

        // The first eraser click selects the eraser, which sets penType to 3. A second click while
        // it is selected opens EraserDialog instead.
        shadowOf(activity).clickMenuItem(R.id.menu_eraser);
        assertEquals(3, DrawSettings.penType);
        shadowOf(activity).clickMenuItem(R.id.menu_eraser);
        assertTrue(ShadowDialog.getLatestDialog() instanceof EraserDialog);
    }

    @Test
    public void quickMemoListsBackgroundsDrawsAndReportsAnalytics() {
        // The controller is kept so the test can pause and stop the activity later.
        ActivityController<QuickMemo> controller = Robolectric.buildActivity(QuickMemo.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        QuickMemo activity = controller.get();
        ActionBar bar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(6, bar.getNavigationItemCount());
        assertNotNull(shadowOf(notifications()).getNotification(1));
        // Entry 0 under the GAv4 tag must be the start report. Entry 1, checked after stop, must
        // be the stop report.
        assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.startsWith("Activity started"));

        // Selecting navigation item 2 must set the canvas background to a yellow ColorDrawable
        // once the looper has run the selection.
        bar.setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.YELLOW, ((ColorDrawable) activity.drawCanvas.getBackground()).getColor());

        int[] canvasAt = new int[2];
        // canvasAt[1] is the canvas top in window coordinates. A stroke at that top + 20 lands at
        // bitmap y 20, which is the pixel asserted.
        activity.drawCanvas.getLocationInWindow(canvasAt);
        // Near the canvas top, where the layout's hidden toolbar would sit.
        stroke(activity, canvasAt[1] + 20);
        assertEquals(Color.RED, back(activity).getPixel(120, 20));
        shadowOf(activity).clickMenuItem(R.id.menu_pen);
        Dialog pen = ShadowDialog.getLatestDialog();
        assertTrue(pen instanceof PenDialog && pen.isShowing());

        // pause comes before stop, as the lifecycle requires, and stopping writes the second GAv4
        // entry.
        controller.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("GAv4").get(1).msg.startsWith("Activity stopped"));
    }

    @Test
    public void removeAdsWithoutBillingServiceDoesNothingOnBothScreens() {
        // With no billing service available, the subscription item must change nothing on either
        // screen. The last child of the content view still holds an AdlibAdViewContainer and is
        // shown, and no dialog appears.
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, QuickMemo.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().visible().get();
            shadowOf(activity).clickMenuItem(R.id.menu_subscription);
            ViewGroup content = activity.findViewById(android.R.id.content);
            ViewGroup ad = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
            assertTrue(ad.getChildAt(0) instanceof AdlibAdViewContainer && ad.isShown());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void mainActivitySharesOnAWhiteBackgroundWithoutSavingAMemo() {
        File dir = memoDir();
        // Granting the write permission and registering one fake target for ACTION_SEND with type
        // image/jpg gives the share something to resolve to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.share";
        target.activityInfo.name = "ShareActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpg"), target);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((Spinner) activity.findViewById(R.id.spinner_background)).setSelection(1);

        // MainActivity sends ACTION_SEND itself, not through a chooser, with a content: Uri
        // stream. The memo directory must stay absent or empty, so sharing writes no memo there.
        popup(activity, R.id.menu_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertFalse(dir.exists() && dir.list().length > 0);
    }

    @Test
    public void quickMemoPopupSavesAMemoAndShares() {
        File dir = memoDir();
        QuickMemo activity = Robolectric.buildActivity(QuickMemo.class).setup().visible().get();
        activity.getActionBar().setSelectedNavigationItem(1);

        // Save must leave exactly one file. dir.list() would be null if the directory had not been
        // created, so this also proves that it exists.
        popup(activity, R.id.menu_save);
        assertEquals(1, dir.list().length);
        popup(activity, R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // QuickMemo shares through a chooser, whose EXTRA_INTENT holds the ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
