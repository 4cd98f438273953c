/*
 * Follows the saved-memo notification from end to end. NotificationHelper.notifySaved posts
 * notification id 2 for an image, and the test replays the Intent inside its second action against
 * FileDeleteService. It then checks that the file is deleted, that a media-scan broadcast carries
 * the same Uri and that notification 2 is cancelled.
 */
package com.evtetro.drawmemo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.evtetro.drawmemo.actionbar.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileDeleteServiceTest {

    @Test
    public void deleteActionOfTheSaveNotificationDeletesScansAndCancels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // createNewFile needs the QuickMemo directory on external storage to exist, hence the
        // mkdirs.
        File dir = new File(Environment.getExternalStorageDirectory(), "QuickMemo");
        dir.mkdirs();
        File image = new File(dir, "QuickMemo_2026_12_16-10-00-00.jpg");
        image.createNewFile();

        NotificationHelper.notifySaved(app, image);
        Notification saved = shadowOf(notifications).getNotification(2);
        // actions[1] is taken to be the delete action. getSavedIntent unwraps the PendingIntent so
        // its Intent can start the service directly.
        Intent delete = shadowOf(saved.actions[1].actionIntent).getSavedIntent();
        assertEquals(FileDeleteService.class.getName(), delete.getComponent().getClassName());

        // create followed by startCommand(0, 1) imitates the system starting the service with
        // flags 0 and start id 1.
        Robolectric.buildService(FileDeleteService.class, delete).create().startCommand(0, 1);
        assertFalse(image.exists());
        // get(0) relies on the scan being the first broadcast the app sends in this test.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(delete.getData(), scan.getData());
        assertNull(shadowOf(notifications).getNotification(2));
    }
}
