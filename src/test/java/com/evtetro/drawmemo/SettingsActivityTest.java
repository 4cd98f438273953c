/*
 * Checks both preference screens, drawmemo's and quickmemo's, through one shared routine. The
 * routine clicks list rows by position, so both screens must put the notification preference at
 * position 0 and the preserve-memo preference at position 1. The test also checks that turning the
 * notification preference off cancels notification id 1 and turning it back on posts it again.
 */
package com.evtetro.drawmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.evtetro.drawmemo.brush.DrawSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both settings screens: the drawmemo one and the quickmemo one. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * setup() takes the screen through create, start and resume before any click. Each click flips
     * one preference, so two clicks on the same row return it to where it began. The first
     * assertions assume the notification preference starts enabled.
     */
    private void toggleBoth(Class<? extends PreferenceActivity> screen) {
        PreferenceActivity settings = Robolectric.buildActivity(screen).setup().get();
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ListView list = settings.getListView();

        list.performItemClick(null, 0, 0);
        assertFalse(PrefHelper.isEnabled(settings, "notification_preference"));
        assertNull(shadowOf(notifications).getNotification(1));
        list.performItemClick(null, 0, 0);
        assertNotNull(shadowOf(notifications).getNotification(1));

        // preserveMemo is a static field that outlives a single test, so it is reset here. The two
        // clicks that follow then prove off-to-on and on-to-off whatever an earlier test left
        // behind.
        DrawSettings.preserveMemo = false;
        list.performItemClick(null, 1, 1);
        assertTrue(DrawSettings.preserveMemo);
        list.performItemClick(null, 1, 1);
        assertFalse(DrawSettings.preserveMemo);
    }

    @Test
    public void drawmemoSettingsToggleNotificationAndPreserveMemoAtOnce() {
        toggleBoth(SettingsActivity.class);
    }

    @Test
    public void quickmemoSettingsToggleNotificationAndPreserveMemoAtOnce() {
        toggleBoth(com.evtetro.quickmemo.SettingsActivity.class);
    }
}
