/*
 * Shows the preference screen and acts on clicks on two items at once, without waiting for another
 * screen to restart. Toggling "notification_preference" posts or cancels the ongoing notification
 * under id 1, the id that BootReceiver and MainActivity also use. Toggling "pref_preserve_memo"
 * copies the stored value into the static DrawSettings field that the drawing code reads.
 */
package com.evtetro.quickmemo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.Window;

import com.evtetro.drawmemo.R;
import com.evtetro.drawmemo.PrefHelper;
import com.evtetro.drawmemo.brush.DrawSettings;

public class SettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceClickListener {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    private NotificationManagerCompat notificationManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Must be requested before super.onCreate and before the content is built. It removes the
        // title bar from this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);


        Preference notificationPreference = findPreference("notification_preference");
        notificationPreference.setOnPreferenceClickListener(this);
        findPreference("pref_preserve_memo").setOnPreferenceClickListener(this);

        notificationManager = NotificationManagerCompat.from(getApplicationContext());
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Log.d(TAG, "onPreferenceClick : " + preference.getKey());
        if (preference.getKey().equals("notification_preference")) {
            // When this listener runs, the preference has already stored its new value, so this
            // reads the state the user just picked.
            if (PrefHelper.isEnabled(this, "notification_preference")) {

                // Open Application on notification touch
                Intent notificationIntent = new Intent(this, MainActivity.class);
                PendingIntent intent =
                        PendingIntent.getActivity(this, 0, notificationIntent, 0);

                Notification noti = new NotificationCompat.Builder(getApplicationContext()).setLargeIcon(
                        BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon)).setSmallIcon(R.drawable.notification_icon).setContentTitle(getApplicationContext().getString(R.string.app_name)).setContentText(getString(R.string.msg_noti)).setContentIntent(intent).setWhen(System.currentTimeMillis()
                ).build();

                noti.flags = Notification.FLAG_NO_CLEAR;

                // The same id 1 replaces any copy already posted by MainActivity or BootReceiver,
                // so there is never a duplicate.
                notificationManager.notify(1, noti);

            } else {
                // Cancelling id 1 removes the notification no matter which of the three places
                // posted it.
                notificationManager.cancel(1);
            }
        } else if (preference.getKey().equals("pref_preserve_memo")) {
            // DrawSettings is updated at once, so the change applies without restarting the drawing
            // screen.
            DrawSettings.preserveMemo = preference.getSharedPreferences().getBoolean("pref_preserve_memo", false);
        }

        // Returning false reports the click as not handled by this listener.
        return false;
    }
}
