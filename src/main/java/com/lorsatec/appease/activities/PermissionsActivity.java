/*
 * Shows the permissions that one installed app requests, each marked as granted or only requested.
 * onCreate reads the package name from the launching intent's "packageName" extra. It then loads
 * that app's icon and its requested permissions from the package manager and hands both to a
 * PermissionListAdapter. Tapping any row opens the system app-details settings screen for that
 * same package.
 */
package com.lorsatec.appease.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsatec.appease.R;
import com.lorsatec.appease.adapters.PermissionListAdapter;
import com.lorsatec.appease.models.AppPermissions;
import com.lorsatec.appease.utilities.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends AppCompatActivity {

    Drawable appIcon;
    RecyclerView recyclerView;
    List<AppPermissions> appPermissionsList;
    private PermissionListAdapter permissionListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.title_permissions);

        Intent intentReceived = getIntent();
        String packageName = intentReceived.getStringExtra("packageName");

        // Null when the package cannot be found; that null is then passed to the adapter and set
        // on every row's icon view.
        appIcon = getAppIcon(packageName);

        recyclerView = findViewById(R.id.permissions_recycler_view);
        appPermissionsList = getAppPermissions(packageName);
        permissionListAdapter = new PermissionListAdapter(appPermissionsList, appIcon);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(permissionListAdapter);
        // The tapped position is ignored, so every row leads to the same settings screen.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        launchAppInfo(packageName);
                    }
                }));
    }

    /**
     * Pairs each name in requestedPermissions with the flag word at the same index. Any failure,
     * including an unknown package, ends the loop and returns whatever was collected, which may be
     * an empty list.
     */
    private List<AppPermissions> getAppPermissions(String packageName) {
        PackageInfo packageInfo;
        List<AppPermissions> appPermissionsArrayList = new ArrayList<>();
        try {
            packageInfo = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            // An app that requests no permissions has a null array here; the broad catch below
            // turns that into an empty list.
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                // Tests only the granted bit: with REQUESTED_PERMISSION_GRANTED = 2, flags 3 & 2 =
                // 2 gives granted, while flags 1 & 2 = 0 gives only requested.
                boolean isGranted = (packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
                appPermissionsArrayList.add(new AppPermissions(packageInfo.requestedPermissions[i], isGranted));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appPermissionsArrayList;
    }

    private Drawable getAppIcon(String packageName) {
        Drawable drawableIconApp = null;
        try {
            drawableIconApp = getApplicationContext().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawableIconApp;
    }

    private void launchAppInfo(String packageName) {
        final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI tells the settings screen which app's details to open.
        i.setData(Uri.parse("package:" + packageName));
        startActivity(i);
    }
}
