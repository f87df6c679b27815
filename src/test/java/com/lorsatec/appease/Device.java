package com.lorsatec.appease;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsatec.appease.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part: the Robolectric device's package manager holding installed apps, a launcher
 * that starts MainActivity, and a finger that taps rows.
 */
public final class Device {
    private static final PausedExecutorService BACKGROUND = new PausedExecutorService();

    /** Installs an app; its first activity, if any, is its launcher. A null installer means none. */
    public static void install(String packageName, String label, boolean system, String installer,
                               String... activities) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        p.versionName = "2.1";
        p.firstInstallTime = 1600000000000L;
        p.lastUpdateTime = 1700000000000L;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = packageName;
        p.applicationInfo.nonLocalizedLabel = label;
        p.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(pm).installPackage(p);
        shadowOf(pm).setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
        for (String activity : activities) {
            shadowOf(pm).addActivityIfNotPresent(new ComponentName(packageName, activity));
        }
        if (installer != null) {
            pm.setInstallerPackageName(packageName, installer);
        }
        if (activities.length > 0) {
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(new ComponentName(packageName, activities[0]), launcher);
        }
    }

    /** Starts MainActivity as the launcher does; its list loads at the next idle(). */
    public static ActivityController<MainActivity> launch() {
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lorsatec.appease", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the pending work of the background threads, then what they post to the UI thread. */
    public static void idle() {
        BACKGROUND.runAll();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with the given id in each row on the screen. */
    public static List<String> texts(RecyclerView recyclerView, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            texts.add(((TextView) recyclerView.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the row at index on the screen, as a finger does. */
    public static void tap(RecyclerView recyclerView, int index) {
        View row = recyclerView.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
