/*
 * Checks that BootReceiver reposts notification id 1 in three cases: after boot, after
 * ACTION_MY_PACKAGE_REPLACED, and after ACTION_PACKAGE_REPLACED whose data names this package.
 * Nothing is posted for another package's update or when notification_preference is false. receive
 * calls onReceive directly, so no broadcast delivery or intent filter is involved.
 */
package com.evtetro.quickmemo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    /**
     * JUnit builds a new test instance for each test, so these fields are fresh per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void receive(Intent intent) {
        new BootReceiver().onReceive(app, intent);
    }

    @Test
    public void bootAndUpdatesOfThisPackageRepostTheNotification() {
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(notifications).getNotification(1));

        // Clearing between cases makes each assertion see only what the preceding receive posted.
        notifications.cancelAll();
        receive(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNotNull(shadowOf(notifications).getNotification(1));

        notifications.cancelAll();
        receive(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void nothingForAnotherPackageOrWithThePreferenceOff() {
        // The preference is still at its default here, under which the first test shows that a
        // boot posts. A null result therefore comes from the package check alone.
        receive(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertNull(shadowOf(notifications).getNotification(1));

        // commit writes synchronously, so the receiver reads false on the very next call.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_preference", false).commit();
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        receive(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(notifications).getNotification(1));
    }
}
