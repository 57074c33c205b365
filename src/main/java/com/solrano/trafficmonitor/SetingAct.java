/*
 * Builds the settings screen from the set preference XML and attaches listeners that act on
 * changes at once. Switching off the floating window dismisses the shared HitView instance.
 * Switching off the notification cancels it, while switching it on only records a reload flag.
 * Help and FAQ entries open their screens and close this one. createView separately adds a HitView
 * overlay to the window manager.
 */
package com.solrano.trafficmonitor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.WindowManager;

import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.view.HitView;

public class SetingAct extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be inflated before any findPreference call; otherwise each lookup
        // returns null and the listener setup throws.
        addPreferencesFromResource(R.xml.set);
        Preference window_preference = findPreference("perfer_window");
        window_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The null check covers the case where no HitView window has been created, so
                // switching off with nothing shown is harmless.
                if (!(Boolean) newValue && HitView.INSTANCE != null) {
                    HitView.INSTANCE.dismiss();
                }
                // Returning true lets the preference store the new value.
                return true;
            }
        });
        Preference notification_preference = findPreference("perfer_notification");
        notification_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                NotificationManager mNotificationManager = (NotificationManager) SetingAct.this.getSystemService(Context.NOTIFICATION_SERVICE);
                if ((Boolean) newValue) {
                    // Enabling posts nothing from this screen; it only saves reload_notification
                    // as true through UPreference.
                    UPreference.putBoolean(SetingAct.this, "reload_notification", true);
                } else {
                    // The id 22222 must match the id used when the notification was posted, or
                    // cancel removes nothing.
                    mNotificationManager.cancel(22222);
                }
                return true;
            }
        });
        Preference help_preference = findPreference("perfer_help");
        help_preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SetingAct.this.startActivity(new Intent(SetingAct.this, GalleryAct.class));
                // Finishing here means Back from the opened screen skips settings.
                SetingAct.this.finish();
                return false;
            }
        });
        Preference faq_preference = findPreference("perfer_faq");
        faq_preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SetingAct.this.startActivity(new Intent(SetingAct.this, HelpAct.class));
                SetingAct.this.finish();
                return false;
            }
        });
    }

    void createView() {
        // The application context keeps the overlay from holding a reference to this activity.
        HitView view = new HitView(getApplicationContext());
        WindowManager mWM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams mWL = new WindowManager.LayoutParams();
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus so the app below still gets input.
        mWL.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // TYPE_PHONE is a system-level window and needs overlay permission.
        mWL.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Pins the overlay to the screen's top-right corner.
        mWL.gravity = Gravity.TOP | Gravity.RIGHT;
        mWM.addView(view, mWL);
    }
}
