package com.evtetro.quickmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.evtetro.drawmemo.R;
import com.evtetro.drawmemo.actionbar.EraserDialog;
import com.evtetro.drawmemo.actionbar.PenDialog;
import com.evtetro.drawmemo.brush.DrawSettings;
import com.evtetro.drawmemo.canvas.BackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The quickmemo MainActivity and QuickMemo, which run on the drawmemo canvas, dialogs and settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickMemoScreensTest {

    private static void stroke(Activity activity, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, y, 0));
        for (float x = 50; x <= 200; x += 10)
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, y, 0));
    }

    private static Bitmap back(Activity activity) {
        return ((BackView) activity.findViewById(R.id.backView)).getBitmap();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void mainActivityDrawsOnTheDrawmemoCanvasAndPostsTheNotification() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, ((Spinner) activity.findViewById(R.id.spinner_background)).getAdapter().getCount());
        assertNotNull(shadowOf(notifications()).getNotification(1));

        stroke(activity, 200);
        assertEquals(Color.RED, back(activity).getPixel(120, 200));
        shadowOf(activity).clickMenuItem(R.id.menu_undo);
        assertEquals(0, back(activity).getPixel(120, 200));

        shadowOf(activity).clickMenuItem(R.id.menu_eraser);
        assertEquals(3, DrawSettings.defaultStyle);
        shadowOf(activity).clickMenuItem(R.id.menu_eraser);
        assertTrue(ShadowDialog.getLatestDialog() instanceof EraserDialog);
    }

    @Test
    public void quickMemoListsBackgroundsDrawsAndReportsAnalytics() {
        ActivityController<QuickMemo> controller = Robolectric.buildActivity(QuickMemo.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        QuickMemo activity = controller.get();
        ActionBar bar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(6, bar.getNavigationItemCount());
        assertNotNull(shadowOf(notifications()).getNotification(1));
        assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.startsWith("Activity started"));

        bar.setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.YELLOW, ((ColorDrawable) activity.drawCanvas.getBackground()).getColor());

        int[] canvasAt = new int[2];
        activity.drawCanvas.getLocationInWindow(canvasAt);
        stroke(activity, 250);
        assertEquals(Color.RED, back(activity).getPixel(120, 250 - canvasAt[1]));
        shadowOf(activity).clickMenuItem(R.id.menu_pen);
        Dialog pen = ShadowDialog.getLatestDialog();
        assertTrue(pen instanceof PenDialog && pen.isShowing());

        controller.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("GAv4").get(1).msg.startsWith("Activity stopped"));
    }
}
