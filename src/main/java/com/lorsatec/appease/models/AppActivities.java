/*
 * Read-only pair of an activity's name and whether it is the launch activity; ActivityListAdapter
 * uses the flag to show or hide its launch marker.
 */
package com.lorsatec.appease.models;

public class AppActivities {
    private String activityName;
    private boolean isLaunchActivity;

    public AppActivities(String activityName, boolean isLaunchActivity) {
        this.activityName = activityName;
        this.isLaunchActivity = isLaunchActivity;
    }

    public String getActivityName() {
        return activityName;
    }

    public boolean getIsLaunchActivity() {
        return isLaunchActivity;
    }

}
