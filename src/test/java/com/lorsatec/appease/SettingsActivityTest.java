/*
 * Follows the settings round trip: open settings from the main screen, flip both switches, return,
 * and check the list that comes back. A switch click sets the shared reloadList flag, and on
 * restart the main activity finishes and starts a fresh copy, whose intent the test builds.
 */
package com.lorsatec.appease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsatec.appease.activities.MainActivity;
import com.lorsatec.appease.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesChangeTheListOnReturn() {
        Device.install("org.example.notes", "notes", false, null, "org.example.notes.Main");
        Device.install("android.system.phone", "Phone", true, null, "android.system.phone.Dialer");
        ActivityController<MainActivity> main = Device.launch();
        Device.idle();
        // The button's intent is only recorded in this host, so the settings screen is built from
        // it below.
        main.get().findViewById(R.id.settings_button).performClick();
        Intent settingsIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        Device.idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        RecyclerView switches = fragment.getListView();
        assertEquals(Arrays.asList("Include system apps", "Sort by name"), Device.texts(switches, android.R.id.title));
        // Each click toggles a switch and goes through onPreferenceTreeClick, which sets
        // reloadList.
        switches.getChildAt(0).performClick();
        switches.getChildAt(1).performClick();
        settings.finish();

        main.pause().stop().restart();
        assertTrue(main.get().isFinishing());
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        Device.idle();
        RecyclerView list = reloaded.findViewById(R.id.apps_recycler_view);
        // Phone joins the list and names sort case-sensitively, A before P before lower-case n, so
        // notes comes last.
        assertEquals(Arrays.asList("AppEase", "Phone", "notes"), Device.texts(list, R.id.app_name));
        // Row 1 is Phone, so the system marker shows.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_system_app_icon).getVisibility());
    }
}
