package com.lorsatec.appease;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsatec.appease.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the app in its host, Robolectric, on a device with a few apps installed, and prints what
 * the main screen shows. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Device.install("org.example.notes", "Notes", false, "com.android.vending", "org.example.notes.Main");
        Device.install("org.example.camera", "Camera", false, null, "org.example.camera.Main");
        Device.install("android.system.settings", "System Settings", true, null);
        MainActivity activity = Device.launch().get();
        Device.idle();
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.apps_recycler_view);
        List<String> names = Device.texts(list, R.id.app_name);
        List<String> packages = Device.texts(list, R.id.app_package_name);
        for (int i = 0; i < names.size(); i++) {
            System.out.println(names.get(i) + "  (" + packages.get(i) + ")");
        }
    }
}
