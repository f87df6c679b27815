/*
 * Checks each action row of the app sheet by the intent it starts. The tap helper launches the
 * main screen, opens the sheet of one row and clicks one action, returning the next recorded
 * intent, or null when nothing started. Notes at row 1 has a launcher and a store installer; Tools
 * at row 2 has neither.
 */
package com.lorsatec.appease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.lorsatec.appease.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SheetActionsTest {
    /**
     * The store's web page for notes, which share sends and which replaces the market link when no
     * app handles that link.
     */
    private static final String WEB_LINK = "https://play.google.com/store/apps/details?id=org.example.notes";
    /**
     * Set by tap, so a test can read the permission request and answer it on the same activity.
     */
    private MainActivity activity;

    @Before
    public void installApps() {
        Device.install("org.example.notes", "Notes", false, "com.android.vending", "org.example.notes.Main");
        // With no activities, Tools has no launch intent, which the launch test needs.
        Device.install("org.example.tools", "Tools", false, null);
    }

    /** Opens the sheet of the row at index and taps its action row. */
    private Intent tap(int index, int action) {
        activity = Device.launch().get();
        Device.idle();
        Device.tap(activity.findViewById(R.id.apps_recycler_view), index);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchStartsTheLaunchIntentOrToastsWithoutOne() {
        Intent launch = tap(1, R.id.launch_app);
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"), launch.getComponent());

        // Nothing starts for Tools, and a toast reports it instead.
        assertNull(tap(2, R.id.launch_app));
        assertEquals("Unable to launch this application", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallAsksForThePermissionThenDeletes() {
        // Without REQUEST_DELETE_PACKAGES the action requests it, and this host records that
        // request as an ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tap(1, R.id.app_uninstall).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.UNINSTALL_PERMISSION_CODE, request.requestCode);
        assertEquals(Manifest.permission.REQUEST_DELETE_PACKAGES, request.requestedPermissions[0]);
        // A denial answered under the same request code ends in a toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission to uninstall app denied", ShadowToast.getTextOfLatestToast());

        // Below O the permission does not exist and checks as denied: the uninstall screen opens.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        assertEquals(Intent.ACTION_DELETE, tap(1, R.id.app_uninstall).getAction());
        // SDK_INT is set back so the granted case runs at the newer level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);

        // Once the permission is granted, the delete screen opens at once, addressed by a package:
        // URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REQUEST_DELETE_PACKAGES);
        Intent delete = tap(1, R.id.app_uninstall);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:org.example.notes", delete.getDataString());
    }

    @Test
    public void playStoreOpensTheMarketLinkElseTheWebLink() {
        // The market link starts here because the host does not yet check that any activity
        // handles an intent.
        Intent market = tap(1, R.id.app_play_store);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=org.example.notes", market.getDataString());

        // A device with a browser and no store: market:// finds no activity.
        Device.install("org.example.browser", "Browser", false, null, "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("org.example.browser", "org.example.browser.Main"), web);
        // From here an intent that no activity matches makes startActivity throw
        // ActivityNotFoundException, so the market link fails and the sheet falls back to the web
        // link that the browser handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(WEB_LINK, tap(1, R.id.app_play_store).getDataString());
    }

    @Test
    public void shareSendsTheWebLinkThroughAChooser() {
        // Share wraps a plain-text send intent in a titled chooser.
        Intent chooser = tap(1, R.id.share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share this app", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(WEB_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void appInfoOpensTheDetailsScreen() {
        // App info needs no launcher, so it works for Tools too.
        Intent info = tap(2, R.id.app_more_info);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:org.example.tools", info.getDataString());
    }
}
