/*
 * Deletes the file at the path of a start intent's data URI when the action is "delete". On
 * success it asks the media scanner to rescan that path and cancels the notification whose id
 * arrived in the "notificationId" extra. Binding is not supported, and each start command ends by
 * stopping the service for that start id.
 */
package com.evtetro.quickmemo.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.io.File;

public class FileDeleteService extends Service {
    private static final String TAG = FileDeleteService.class.getSimpleName();

    public FileDeleteService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any action other than "delete" skips the work and goes straight to stopping the service.
        switch (intent.getAction()) {
            case "delete":
                File deleteFile = new File(intent.getData().getPath());

                Log.d(TAG, "deleteFile : " + deleteFile.getAbsolutePath());
                if(deleteFile.delete()) {
                    Log.d(TAG, "delete success");

                    // Rescanning a path that no longer exists lets the media index drop its entry
                    // for the deleted file.
                    MediaScannerConnection.scanFile(
                            getApplicationContext(),
                            new String[]{deleteFile.getAbsolutePath()},
                            null,
                            null);

                    // If the extra is absent, -1 is used, and cancel(-1) then targets a
                    // notification with id -1.
                    int notificationId = intent.getIntExtra("notificationId", -1);
                    NotificationManagerCompat.from(getApplicationContext()).cancel(notificationId);

                }
            break;
        }

        // The one job is done, so the service stops.
        stopSelf(startId);
        // START_NOT_STICKY means the system does not recreate the service if it is killed after
        // this returns.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
