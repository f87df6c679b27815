package com.lorsatec.appease.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lorsatec.appease.R;
import com.lorsatec.appease.utilities.AppEase;

/**
 * The two switches that MainActivity reads from the default shared preferences: "SYS" (include
 * system apps) and "SORT_NAME" (sort by name).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // A toggled switch changes what MainActivity lists, so it reloads in onRestart.
            AppEase.getInstance().reloadList = true;
            return super.onPreferenceTreeClick(preference);
        }
    }
}
