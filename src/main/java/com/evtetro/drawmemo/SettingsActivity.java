/*
 * Shows the preference screen from R.xml.preferences and reacts to clicks on the notification and
 * memo-keeping entries. A checkbox preference stores its toggled value before the click listener
 * runs, so reading the value back gives the state just chosen.
 */
package com.evtetro.drawmemo;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Window;

import com.evtetro.drawmemo.actionbar.NotificationHelper;
import com.evtetro.drawmemo.brush.DrawSettings;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
    private static final String logTag = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        Preference notificationPref = findPreference("notification_preference");
        notificationPref.setOnPreferenceClickListener(this);
        findPreference("pref_preserve_memo").setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        Log.d(logTag, "onPreferenceClick : "+preference.getKey());

        if (preference.getKey().equals("notification_preference"))
        {
            // Uses notification id 1, the same id MainActivity shows at startup, so this toggles
            // that one notification.
            if (PrefHelper.isEnabled(this, "notification_preference"))
                NotificationHelper.showNotification(this, 1);
            else
                NotificationHelper.cancelNotification(this, 1);
        }
        else if (preference.getKey().equals("pref_preserve_memo"))
        {
            // Copies the stored choice into the static DrawSettings field shared with the drawing
            // code.
            DrawSettings.preserveMemo = preference.getSharedPreferences().getBoolean("pref_preserve_memo", false);
        }

        // Returning false leaves the default click handling in place.
        return false;
    }
}
