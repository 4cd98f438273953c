/*
 * A started service that deletes the content URI carried by a "delete" intent. When at least one
 * row is removed, it broadcasts a media scan for that URI and cancels the notification whose id is
 * in the "notificationId" extra. The service stops itself after each start, whatever the outcome.
 */
package com.evtetro.drawmemo.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

public class FileDeleteService extends Service {

    private static final String tag = FileDeleteService.class.getSimpleName();

    public FileDeleteService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions other than "delete" do nothing, but the service still stops.
        switch (intent.getAction()) {
            case "delete":
                Uri uri = intent.getData();

                ContentResolver contentResolver = getContentResolver();
                // The number of rows removed; 0 leaves the notification in place.
                int count = contentResolver.delete(uri, null, null);
                Log.d(tag, "deleteFile : " + uri.toString());

                //if success
                if(count > 0) {
                    Log.d(tag, "delete success");
                    //update gallery
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    sendBroadcast(mediaScanIntent);

                    //remove notification
                    int notificationId = intent.getIntExtra("notificationId", -1);
                    NotificationManagerCompat.from(getApplicationContext()).cancel(notificationId);
                }

                break;
        }

        // The one job is done, so the service stops; it is not restarted after being killed.
        stopSelf(startId);
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
