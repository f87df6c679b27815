/*
 * Lists every activity declared by the package named in the launching intent, and lets the user
 * share an activity's class name. onCreate reads the package and launch-activity extras, builds
 * the list with listAllActivities, loads the icon with getAppIcon, and hands both to
 * ActivityListAdapter. A tap on a row looks up the same list by position and passes that name to
 * shareActivityName. The launch-activity field must be set before listAllActivities runs, since
 * each entry is compared against it.
 */
package com.lorsatec.appease.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsatec.appease.R;
import com.lorsatec.appease.adapters.ActivityListAdapter;
import com.lorsatec.appease.models.AppActivities;
import com.lorsatec.appease.utilities.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class AppActivitiesActivity extends AppCompatActivity {

    /**
     * Shared by the adapter and the tap handler, so a tapped position indexes the same entries
     * that were drawn.
     */
    List<AppActivities> appActivities = new ArrayList<>();
    RecyclerView recyclerView;
    String launchActivityName;
    Drawable appIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_activities);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activities);
        }

        recyclerView = findViewById(R.id.app_activities_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        Intent intent = getIntent();
        final String packageName = intent.getStringExtra("packageName");
        launchActivityName = intent.getStringExtra("launchActivity");
        appActivities = listAllActivities(packageName);
        appIcon = getAppIcon(packageName);

        ActivityListAdapter adapter = new ActivityListAdapter(appActivities, appIcon);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                shareActivityName(appActivities.get(position).getActivityName());
            }
        }));
    }

    /**
     * Asks the package manager with GET_ACTIVITIES and flags each entry whose name equals the
     * launch activity name, with both sides trimmed. If the package is unknown, or the activity
     * array or launchActivityName is null, the exception is caught and the entries gathered so far
     * are returned, which can be an empty list.
     */
    private List<AppActivities> listAllActivities(String packageName) {

        List<AppActivities> activities = new ArrayList<>();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activityInfos = packageInfo.activities;
            for (ActivityInfo activityInfo: activityInfos) {
                final String name = activityInfo.name;
                boolean isLaunchActivity = name.trim().equals(launchActivityName.trim());
                activities.add(new AppActivities(name, isLaunchActivity));
            }
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }

        return activities;
    }

    /**
     * Returns null when the package is not found, and that null is what the adapter receives.
     */
    private Drawable getAppIcon(String packageName) {
        Drawable appIcon = null;
        try {
            appIcon = getApplicationContext().getPackageManager()
                    .getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    /**
     * Sends the class name as plain text through a system chooser titled with share_activity_name,
     * so the user picks the receiving app.
     */
    private void shareActivityName(String activityName) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, activityName);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, getResources()
                .getText(R.string.share_activity_name)));
    }
}
