/*
 * Re-posts the app's ongoing notification after the device boots or after this app is updated, but
 * only while the "notification_preference" setting is on. onReceive checks the intent action, and
 * the matching case calls showNotification, which builds a notification that the clear-all action
 * leaves in place and that opens MainActivity when tapped. The notification always uses id 1, so
 * posting it again replaces the earlier copy instead of adding a second one.
 */
package com.evtetro.quickmemo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.evtetro.drawmemo.PrefHelper;
import com.evtetro.drawmemo.R;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // A boot intent matches none of the update branches below, so each broadcast posts the
        // notification at most once.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) &&
                PrefHelper.isEnabled(context, "notification_preference")) {

            showNotification(context, context.getString(R.string.msg_noti));
        }

        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            // show the notification again after the app is updated
            if (PrefHelper.isEnabled(context, "notification_preference")) {
                showNotification(context, context.getString(R.string.msg_noti));
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action) &&
                intent.getDataString().equals("package:" + context.getPackageName()) &&
                PrefHelper.isEnabled(context, "notification_preference")) {

            // this package was replaced
            showNotification(context, context.getString(R.string.msg_noti));
        }
    }

    private void showNotification(Context context, String msg) {
        // Open Application on notification touch
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification noti = new NotificationCompat.Builder(context).setLargeIcon(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.icon)).
                setSmallIcon(R.drawable.notification_icon).setContentTitle(context.getString(R.string.app_name)).setContentText(msg).setContentIntent(intent).setWhen(
                System.currentTimeMillis()).
                build();

        noti.flags = Notification.FLAG_NO_CLEAR;

        // Id 1 is the same id MainActivity posts with and SettingsActivity cancels, so every copy
        // of this notification is the same one.
        NotificationManagerCompat.from(context).notify(1, noti);
    }

}
