/*
 * Checks the main screen: its app list, search, the back key and the sheet a row tap opens. The
 * list loads in the background, so each test idles the host after launch before reading rows. With
 * the default settings system apps are left out and the rows come as the app itself, notes and
 * Camera; one test sets SYS to bring Phone in at row 3.
 */
package com.lorsatec.appease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsatec.appease.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void installApps() {
        // notes has a launcher and a store installer, so every action row of its sheet applies.
        Device.install("org.example.notes", "notes", false, "com.android.vending", "org.example.notes.Main");
        Device.install("org.example.camera", "Camera", false, null, "org.example.camera.Main");
        // Phone carries FLAG_SYSTEM and stays off the list while SYS is unset.
        Device.install("android.system.phone", "Phone", true, null, "android.system.phone.Dialer");
    }

    @Test
    public void listsInstalledAppsAfterLoadingWithoutSystemApps() {
        MainActivity activity = Device.launch().get();
        RecyclerView list = activity.findViewById(R.id.apps_recycler_view);
        // Until the background load runs, the loader shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loader).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        Device.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
        // The app under test is installed on the device too, so it is row 0; Phone is missing
        // because SYS is off by default.
        assertEquals(Arrays.asList("AppEase", "notes", "Camera"), Device.texts(list, R.id.app_name));
        assertEquals(Arrays.asList("com.lorsatec.appease", "org.example.notes", "org.example.camera"),
                Device.texts(list, R.id.app_package_name));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_system_app_icon).getVisibility());
    }

    @Test
    public void searchFiltersByNameAndBackCollapsesItFirst() {
        MainActivity activity = Device.launch().get();
        Device.idle();
        RecyclerView list = activity.findViewById(R.id.apps_recycler_view);
        Toolbar actionBar = activity.findViewById(R.id.action_bar);
        SearchView search = (SearchView) actionBar.getMenu().findItem(R.id.action_search).getActionView();

        search.setIconified(false);
        // Matching ignores case: CAM finds Camera and nothing else.
        search.setQuery("CAM", false);
        Device.idle();
        assertEquals(Arrays.asList("Camera"), Device.texts(list, R.id.app_name));
        // An empty query brings back all three rows.
        search.setQuery("", false);
        Device.idle();
        assertEquals(3, list.getChildCount());

        search.setIconified(false);
        // The first back press only collapses the open search; the second one finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(search.isIconified());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensTheAppSheet() {
        MainActivity activity = Device.launch().get();
        Device.idle();
        Device.tap(activity.findViewById(R.id.apps_recycler_view), 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("notes", text(sheet, R.id.dialog_app_name));
        assertEquals("org.example.notes", text(sheet, R.id.dialog_package_name));
        assertTrue(text(sheet, R.id.dialog_app_installed_date).startsWith("Installed Date: "));
        assertTrue(text(sheet, R.id.dialog_app_updated_date).startsWith("Updated Date: "));
        // The version row prefixes versionName, which Device.install sets to 2.1.
        assertEquals("version 2.1", text(sheet, R.id.dialog_app_version_name));
        for (int id : new int[]{R.id.launch_app, R.id.app_activities, R.id.app_permissions, R.id.share_app,
                R.id.app_uninstall, R.id.app_play_store, R.id.app_more_info}) {
            assertEquals(View.VISIBLE, sheet.findViewById(id).getVisibility());
        }
    }

    @Test
    public void sheetHidesRowsThatDoNotApply() {
        // A zero first-install time makes the sheet hide the installed date, while the update date
        // still shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("android.system.phone").firstInstallTime = 0;
        // commit writes synchronously, so SYS is stored before MainActivity reads it at launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SYS", true).commit();
        MainActivity activity = Device.launch().get();
        Device.idle();
        RecyclerView list = activity.findViewById(R.id.apps_recycler_view);
        // With SYS on, Phone follows the three rows of the default list.
        assertEquals("Phone", Device.texts(list, R.id.app_name).get(3));
        Device.tap(list, 3);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.dialog_app_installed_date).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.dialog_app_updated_date).getVisibility());
        // For this system app with no installer, the uninstall, store and share rows are all
        // hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.app_uninstall).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.app_play_store).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.share_app).getVisibility());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
