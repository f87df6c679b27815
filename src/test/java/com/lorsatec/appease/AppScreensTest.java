/*
 * Drives the activities and permissions screens the way a user reaches them: launch the main list,
 * tap an app's row, tap a row of the sheet that opens, then build the screen from the intent the
 * main activity recorded. installApps gives every test the same device, where the app itself is
 * row 0, Notes row 1 and Service row 2. The tests check what each screen lists, the markers and
 * colours on its rows and what a row tap starts.
 */
package com.lorsatec.appease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsatec.appease.activities.AppActivitiesActivity;
import com.lorsatec.appease.activities.MainActivity;
import com.lorsatec.appease.activities.PermissionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    @Before
    public void installApps() {
        // Device.install gives the first activity, Main, the launcher filter, so only that row
        // should carry the launch marker.
        Device.install("org.example.notes", "Notes", false, null,
                "org.example.notes.Main", "org.example.notes.Editor", "org.example.notes.About");
        Device.install("org.example.service", "Service", false, null, "org.example.service.Setup");
        // The Setup activity is not a launcher: this app has none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .clearIntentFilterForActivity(new ComponentName("org.example.service", "org.example.service.Setup"));
        // The installed PackageInfo is edited in place, and the permissions screen reads it back.
        PackageInfo notes = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("org.example.notes");
        notes.requestedPermissions = new String[]{"android.permission.CAMERA", "android.permission.INTERNET"};
        // Flags pair with names by index: CAMERA has no granted bit, while INTERNET has
        // REQUESTED_PERMISSION_GRANTED.
        notes.requestedPermissionsFlags = new int[]{0, PackageInfo.REQUESTED_PERMISSION_GRANTED};
    }

    /** Opens the screen that the sheet's row starts for the app at index, as the app does. */
    private <T extends AppCompatActivity> T open(Class<T> screen, int index, int row) {
        MainActivity main = Device.launch().get();
        // The list loads in the background, so without this idle the row at index would not exist
        // yet.
        Device.idle();
        Device.tap(main.findViewById(R.id.apps_recycler_view), index);
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        // In this host the intent is only recorded, so the screen is built from it here, extras
        // included.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Device.idle();
        return activity;
    }

    private static int markerVisibility(RecyclerView list, int index) {
        return list.getChildAt(index).findViewById(R.id.item_launch_activity_icon).getVisibility();
    }

    @Test
    public void activitiesAreListedWithTheLaunchMarkerAndShared() {
        AppActivitiesActivity activity = open(AppActivitiesActivity.class, 1, R.id.app_activities);
        RecyclerView list = activity.findViewById(R.id.app_activities_recycler_view);
        assertEquals(Arrays.asList("org.example.notes.Main", "org.example.notes.Editor", "org.example.notes.About"),
                Device.texts(list, R.id.activity_name));
        assertEquals(View.VISIBLE, markerVisibility(list, 0));
        assertEquals(View.GONE, markerVisibility(list, 1));
        // Rows carry the app's icon, which is the drawable Device.install set for the package.
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.activity_app_icon)).getDrawable());

        // A row tap shares that activity's class name through a chooser that wraps the send intent
        // as EXTRA_INTENT.
        Device.tap(list, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share activity name", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.notes.Editor", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void appWithoutLauncherHasNoMarker() {
        // Setup lost its launcher filter in installApps, so the only row gets no marker.
        RecyclerView list = open(AppActivitiesActivity.class, 2, R.id.app_activities)
                .findViewById(R.id.app_activities_recycler_view);
        assertEquals(Arrays.asList("org.example.service.Setup"), Device.texts(list, R.id.activity_name));
        assertEquals(View.GONE, markerVisibility(list, 0));
    }

    @Test
    public void permissionsAreListedGrantedOrRequestedAndOpenAppInfo() {
        PermissionsActivity activity = open(PermissionsActivity.class, 1, R.id.app_permissions);
        RecyclerView list = activity.findViewById(R.id.permissions_recycler_view);
        assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.INTERNET"),
                Device.texts(list, R.id.permission_name));
        TextView requested = list.getChildAt(0).findViewById(R.id.permission_status);
        TextView granted = list.getChildAt(1).findViewById(R.id.permission_status);
        // Status follows the flag: 0 gives requested and the granted bit gives granted, each with
        // its own text colour.
        assertEquals("requested", requested.getText().toString());
        assertEquals(Color.parseColor("#800000"), requested.getCurrentTextColor());
        assertEquals("granted", granted.getText().toString());
        assertEquals(Color.parseColor("#368276"), granted.getCurrentTextColor());

        // Any permission row opens the system details screen for the whole app, addressed by a
        // package: URI.
        Device.tap(list, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:org.example.notes", info.getDataString());
    }

    @Test
    public void unknownPackageHasNoPermissions() {
        // The screen is started directly with the packageName extra it reads, naming a package
        // that was never installed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class)
                .putExtra("packageName", "org.example.gone");
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        // An unknown package leaves the adapter empty once setup completes.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.permissions_recycler_view)).getAdapter().getItemCount());
    }
}
