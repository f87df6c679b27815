/*
 * Shows the device's installed apps and a per-app action sheet. onCreate reads the SYS and
 * SORT_NAME preferences, then starts GetInstalledAppsAsync. That task builds appList off the main
 * thread with getInstalledAppsInfo, then attaches the adapter and a tap listener back on the main
 * thread. A tap opens bindAndShowDialog, whose rows call the launch, uninstall, store, info,
 * share, activities and permissions helpers with the tapped package name. The search box filters
 * the adapter, and onRestart recreates the activity when the shared AppEase reloadList flag is
 * set.
 */
package com.lorsatec.appease.activities;

import android.Manifest;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.agrawalsuneet.dotsloader.loaders.AllianceLoader;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorsatec.appease.R;
import com.lorsatec.appease.adapters.AppListAdapter;
import com.lorsatec.appease.models.AppInfo;
import com.lorsatec.appease.utilities.AppEase;
import com.lorsatec.appease.utilities.RecyclerTouchListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions for the delete-packages permission and matched
     * again in onRequestPermissionsResult.
     */
    public static final int UNINSTALL_PERMISSION_CODE = 100;
    private SearchView searchView;
    private AppListAdapter appListAdapter;
    RecyclerView recyclerView;
    AllianceLoader loader;
    FloatingActionButton settingsButton;
    /**
     * Both are read from the default shared preferences only in onCreate, before the loading task
     * starts, so a changed setting takes effect only after the activity is created again.
     */
    Boolean includeSystemApps, sortByName;
    /**
     * Replaced as a whole by the background task; the dialog and the tap handler index into it by
     * adapter position.
     */
    List<AppInfo> appList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle(R.string.title_installed_apps);
        }

        recyclerView = findViewById(R.id.apps_recycler_view);
        loader = findViewById(R.id.loader);
        settingsButton = findViewById(R.id.settings_button);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        includeSystemApps = preferences.getBoolean("SYS", false);
        sortByName = preferences.getBoolean("SORT_NAME", false);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        // Runs after the preference fields are set, because doInBackground and
        // getInstalledAppsInfo read them.
        new GetInstalledAppsAsync().execute();
    }

    /**
     * Fills the bottom sheet from appList at the given position and wires each action row to a
     * helper with that entry's package name. Rows that do not apply are hidden rather than left
     * inert: uninstall for system apps, and store and share for apps whose installer was not the
     * Play Store.
     */
    private void bindAndShowDialog(final int position, boolean isSystemApp) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.BottomSheetDialogTheme);
        View bottomSheetDialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_bottom_sheet,
                findViewById(R.id.bottomSheetContainer));

        RoundedImageView icon = bottomSheetDialogView.findViewById(R.id.dialog_app_icon);
        icon.setImageDrawable(appList.get(position).getAppIcon());

        TextView name = bottomSheetDialogView.findViewById(R.id.dialog_app_name);
        name.setText(appList.get(position).getAppName());

        TextView packageName = bottomSheetDialogView.findViewById(R.id.dialog_package_name);
        packageName.setText(appList.get(position).getAppPackage());

        TextView installedDate = bottomSheetDialogView.findViewById(R.id.dialog_app_installed_date);
        // Zero is what getInstalledDate returns when its lookup fails, so the row is hidden
        // instead of showing the epoch start.
        if (appList.get(position).getInstalledDate() == 0) {
            installedDate.setVisibility(View.GONE);
        } else {
            installedDate.setVisibility(View.VISIBLE);
            installedDate.setText(formatInstalledDate(appList.get(position).getInstalledDate()));
        }

        TextView updatedDate = bottomSheetDialogView.findViewById(R.id.dialog_app_updated_date);
        // Same zero check for the last update time, which comes from getLastUpdatedDate.
        if (appList.get(position).getUpdatedDate() == 0) {
            updatedDate.setVisibility(View.GONE);
        } else {
            updatedDate.setVisibility(View.VISIBLE);
            updatedDate.setText(formatUpdatedDate(appList.get(position).getUpdatedDate()));
        }

        TextView versionName = bottomSheetDialogView.findViewById(R.id.dialog_app_version_name);
        // Looks the version up again from the package manager each time the sheet opens, since
        // AppInfo does not hold it.
        versionName.setText(getAppVersion(appList.get(position).getAppPackage()));

        LinearLayout launchApp = bottomSheetDialogView.findViewById(R.id.launch_app);
        LinearLayout activitiesActivity = bottomSheetDialogView.findViewById(R.id.app_activities);
        LinearLayout permissionsActivity = bottomSheetDialogView.findViewById(R.id.app_permissions);
        LinearLayout shareLayout = bottomSheetDialogView.findViewById(R.id.share_app);
        LinearLayout uninstallApp = bottomSheetDialogView.findViewById(R.id.app_uninstall);
        LinearLayout playStoreLaunch = bottomSheetDialogView.findViewById(R.id.app_play_store);
        LinearLayout appInfo = bottomSheetDialogView.findViewById(R.id.app_more_info);

        launchApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchApp(appList.get(position).getAppPackage());
            }
        });

        // isSystemApp comes from the tapped AppInfo, and it is false for every entry when system
        // apps are excluded from the list.
        if (!isSystemApp) {
            uninstallApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUninstall(appList.get(position).getAppPackage());
                }
            });
        } else {
            uninstallApp.setVisibility(View.GONE);
        }

        // True only when getPlayStoreStatus found the store as installer; the same flag gates the
        // share row below, since sharing sends a store link.
        if (appList.get(position).getIsPlayStoreApp()) {
            playStoreLaunch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGooglePlayStore(appList.get(position).getAppPackage());
                }
            });
        } else {
            playStoreLaunch.setVisibility(View.GONE);
        }

        appInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAppInfo(appList.get(position).getAppPackage());
            }
        });

        if (appList.get(position).getIsPlayStoreApp()) {
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareAppAction(appList.get(position).getAppPackage());
                }
            });
        } else {
            shareLayout.setVisibility(View.GONE);
        }

        activitiesActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppActivitiesActivity(appList.get(position).getAppPackage());
            }
        });

        permissionsActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPermissionsActivity(appList.get(position).getAppPackage());
            }
        });

        bottomSheetDialog.setContentView(bottomSheetDialogView);
        bottomSheetDialog.show();
    }

    /**
     * Loads the list off the main thread, while onPreExecute and onPostExecute run on the main
     * thread and swap the loader and the list, so views are touched only there.
     */
    private class GetInstalledAppsAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recyclerView.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Replaces the field with a new list; the adapter is created from it only in
            // onPostExecute.
            appList = getInstalledAppsInfo(includeSystemApps);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            appListAdapter = new AppListAdapter(appList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(appListAdapter);
            loader.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // The tap listener is attached only after loading, so no tap is handled before appList
            // holds the loaded entries.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), new RecyclerTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    bindAndShowDialog(position, appList.get(position).getIsSystemApp());
                }
            }));
        }
    }

    /**
     * Walks every installed package and builds one AppInfo for each, with icon, label, installer
     * check and both timestamps. With showSysApps false, packages with FLAG_SYSTEM are skipped and
     * the kept ones are marked non-system without a second check. With it true, every package is
     * kept and the flag is computed per entry. Each entry costs three more package manager
     * lookups, which is why this runs in the background task.
     */
    private List<AppInfo> getInstalledAppsInfo(boolean showSysApps) {
        List<AppInfo> appList = new ArrayList<>();
        // Maps the boolean preference onto the numeric option the switch below uses.
        int appSortOption = sortByName ? 1 : 0;
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (!showSysApps) {
                if (!isSystemPackage(p)) {
                    Drawable drawable = p.applicationInfo
                            .loadIcon(getPackageManager());
                    String appName = p.applicationInfo.loadLabel(
                            getPackageManager()).toString();
                    String packageName = p.applicationInfo.packageName;
                    boolean isPlayStoreApp = getPlayStoreStatus(packageName);
                    long installedDate = getInstalledDate(packageName);
                    long updatedDate = getLastUpdatedDate(packageName);
                    appList.add(new AppInfo(drawable, appName, packageName,
                            false, isPlayStoreApp, installedDate, updatedDate));
                }
            } else {
                Drawable drawable = p.applicationInfo
                        .loadIcon(getPackageManager());
                String appName = p.applicationInfo.loadLabel(
                        getPackageManager()).toString();
                String packageName = p.applicationInfo.packageName;
                boolean isPlayStoreApp = getPlayStoreStatus(packageName);
                long installedDate = getInstalledDate(packageName);
                long updatedDate = getLastUpdatedDate(packageName);
                boolean isSystemApp = isSystemPackage(p);
                appList.add(new AppInfo(drawable, appName, packageName,
                        isSystemApp,isPlayStoreApp, installedDate, updatedDate));
            }
        }

        // Sort option: 1 by app name, 2 by install date, 3 by updated date; otherwise unsorted
        switch (appSortOption) {
            case 1:
                // String.compareTo is case-sensitive and compares UTF-16 values, so "Zoom" sorts
                // before "apple" because 'Z' (90) is less than 'a' (97).
                Collections.sort(appList, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo a1, AppInfo a2) {
                        return a1.getAppName().compareTo(a2.getAppName());
                    }
                });
                break;
            case 2:
                Collections.sort(appList, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo a1, AppInfo a2) {
                        return (int) a2.getInstalledDate() - (int) a1.getInstalledDate();
                    }
                });
                break;
            case 3:
                Collections.sort(appList, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo a1, AppInfo a2) {
                        return (int) a2.getUpdatedDate() - (int) a1.getUpdatedDate();
                    }
                });
                break;
        }

        // Clears the shared flag once a fresh list exists, so onRestart does not recreate the
        // activity again for the same change.
        AppEase.getInstance().reloadList = false;
        return appList;
    }

    /**
     * Tests the FLAG_SYSTEM bit; for example, flags 0x81 AND 0x1 gives 1, so that package counts
     * as a system app.
     */
    private Boolean isSystemPackage(PackageInfo p) {
        return (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Requests REQUEST_DELETE_PACKAGES only when it is denied and the device runs O or newer; the
     * answer arrives in onRequestPermissionsResult under UNINSTALL_PERMISSION_CODE.
     */
    private void handleUninstallPermission() {
        int canDelete = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.REQUEST_DELETE_PACKAGES);
        if (canDelete == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.REQUEST_DELETE_PACKAGES}, UNINSTALL_PERMISSION_CODE);
            }
        }
    }

    /**
     * ACTION_DELETE is started once the permission is granted, or at once below O where it does
     * not exist. Otherwise the method only requests it, and the user has to tap uninstall again.
     */
    private void startUninstall(String packagename) {
        int canDelete = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.REQUEST_DELETE_PACKAGES);
        if (canDelete == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handleUninstallPermission();
        } else {
            // The URI takes the form package:com.example.app, which ACTION_DELETE uses to pick the
            // app to remove.
            Uri packageUri = Uri.parse("package:" + packagename);
            Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
            startActivity(intent);
        }
    }

    /**
     * Tries the market scheme first, which an installed store app handles. If no activity accepts
     * it, the ActivityNotFoundException branch opens the store's web page for the same package id.
     */
    public void openGooglePlayStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void launchApp(String packageName) {
        // Null means the package has no launcher entry; a toast is shown instead of starting
        // anything.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            Toast.makeText(getApplicationContext(), "Unable to launch this application",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the system settings page for the package, addressed by a package: URI.
     */
    public void launchAppInfo(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    /**
     * Shares the public store web link rather than the market scheme, so the receiver can open it
     * without the store app.
     */
    public void shareAppAction(String packageName) {
        String appPlayStoreWebUrl = "https://play.google.com/store/apps/details?id=";
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, appPlayStoreWebUrl + packageName);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, getResources()
                .getText(R.string.share_this_app)));
    }

    /**
     * The extra keys packageName and launchActivity must match the ones AppActivitiesActivity
     * reads, and the launch name lets that screen mark the launcher entry.
     */
    public void startAppActivitiesActivity(String packageName) {
        String launchActivityName = getLaunchActivityName(packageName);
        Intent activitiesActivity = new Intent(this, AppActivitiesActivity.class);
        activitiesActivity.putExtra("packageName", packageName);
        activitiesActivity.putExtra("launchActivity", launchActivityName);
        startActivity(activitiesActivity);
    }

    /**
     * Passes the package under the packageName extra for PermissionsActivity to read.
     */
    public void startPermissionsActivity(String packageName) {
        Intent permissionsActivity = new Intent(this, PermissionsActivity.class);
        permissionsActivity.putExtra("packageName", packageName);
        startActivity(permissionsActivity);
    }

    /**
     * Compares the recorded installer against the Play Store's package name; a null installer
     * gives false, because equals is called on the literal.
     */
    public boolean getPlayStoreStatus(String packageName) {
        String installer = getApplicationContext().getPackageManager().getInstallerPackageName(packageName);
        return "com.android.vending".equals(installer);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == UNINSTALL_PERMISSION_CODE) {
            // Checks the length first because a cancelled request delivers empty arrays; a grant
            // shows nothing here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getApplicationContext(), "Permission to uninstall app denied",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Links the search view to this activity's searchable configuration and lets it widen
        // across the whole action bar.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Both callbacks filter the adapter. Until the loading task finishes, appListAdapter is
        // still null, so the call throws and the exception is caught and printed. Returning false
        // leaves the SearchView's own handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    appListAdapter.getFilter().filter(query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    appListAdapter.getFilter().filter(newText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item expands its action view by itself, so the event is simply consumed here.
        if (id == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an open search box, and only a later press leaves the
        // activity.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the shared AppEase reloadList flag is set, the activity finishes and restarts with
        // its own intent, so onCreate rereads the preferences and reloads the list.
        if (AppEase.getInstance().reloadList) {
            final Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * Resolves the package's launch intent and returns the class name of the first activity that
     * matches it. A NullPointerException along the way is caught and the empty default is
     * returned.
     */
    private String getLaunchActivityName(String packageName) {
        String launchActivityName = "";
        try {
            final PackageManager pm = getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

            if (resolveInfos != null)
                launchActivityName = resolveInfos.get(0).activityInfo.name;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return launchActivityName;
    }

    /**
     * Returns the first-install time in milliseconds since the epoch, or zero when the package is
     * not found.
     */
    private long getInstalledDate(String packageName) {
        long installDate = 0;
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            installDate = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installDate;
    }

    /**
     * Same lookup as getInstalledDate but reads lastUpdateTime, again returning zero on failure.
     */
    private long getLastUpdatedDate(String packageName) {
        long updatedDate = 0;
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            updatedDate = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return updatedDate;
    }

    private String formatInstalledDate(long installedDate) {
        // Uses the default locale's date style, without a time.
        String installDate = DateFormat.getDateInstance().format(new Date(installedDate));
        return "Installed Date: " + installDate;
    }

    /**
     * Formats with the default locale's date style, like formatInstalledDate, only under a
     * different label.
     */
    private String formatUpdatedDate(long updatedDate) {
        String updateDate = DateFormat.getDateInstance().format(new Date(updatedDate));
        return "Updated Date: " + updateDate;
    }

    /**
     * Prefixes versionName with the word version; when the lookup fails, only the prefix and its
     * trailing space remain.
     */
    private String getAppVersion(String packageName) {
        String versionName = "";
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "version " + versionName;
    }
}
