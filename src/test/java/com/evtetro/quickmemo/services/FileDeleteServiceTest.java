/*
 * Checks the quickmemo FileDeleteService with an intent built by hand: action "delete", the file's
 * Uri as data and extra notificationId 5. On success the file is removed, its path goes to the
 * media scanner and notification 5 is cancelled. When the delete fails, the notification stays.
 */
package com.evtetro.quickmemo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileDeleteServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Notification 5 is posted on the "save" channel first so there is something to cancel. The
     * service is then started as the system would, with flags 0 and start id 1.
     */
    private void delete(File file) {
        notifications.notify(5, new Notification.Builder(app, "save").build());
        Intent intent = new Intent(app, FileDeleteService.class).setAction("delete")
                .setData(Uri.fromFile(file)).putExtra("notificationId", 5);
        Robolectric.buildService(FileDeleteService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void deleteRemovesTheFileScansAndCancelsTheNotification() throws Exception {
        File file = new File(app.getExternalCacheDir(), "memo.jpg");
        file.createNewFile();
        delete(file);
        assertFalse(file.exists());
        // The scan is checked through MediaScannerConnection's shadow, which records the scanned
        // paths. The first path recorded must be the file's absolute path, whereas the drawmemo
        // service test checks a scan broadcast.
        assertEquals(file.getAbsolutePath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertNull(shadowOf(notifications).getNotification(5));
    }

    @Test
    public void aFileThatCannotBeDeletedLeavesTheNotification() {
        // missing.jpg is never created, so the delete fails and notification 5 must still be
        // posted.
        delete(new File(app.getExternalCacheDir(), "missing.jpg"));
        assertNotNull(shadowOf(notifications).getNotification(5));
    }
}
