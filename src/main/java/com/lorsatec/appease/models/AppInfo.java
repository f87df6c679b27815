/*
 * Holds the details kept for one installed app: its icon, name, package name, system and
 * store-install flags, and install and update times as longs. AppListAdapter shows the icon, name,
 * package and system flag, and its filter matches on the name alone.
 */
package com.lorsatec.appease.models;

import android.graphics.drawable.Drawable;

public class AppInfo {
    Drawable appIcon;
    private String appName;
    private String appPackage;
    private boolean isSystemApp;
    private boolean isPlayStoreApp;
    /**
     * Stored as given by the caller; no unit conversion or formatting happens here.
     */
    private long installedDate;
    private long updatedDate;

    public AppInfo(Drawable appIcon, String appName, String appPackage, boolean isSystemApp,
                   boolean isPlayStoreApp, long installedDate, long updatedDate) {
        this.appIcon = appIcon;
        this.appName = appName;
        this.appPackage = appPackage;
        this.isSystemApp = isSystemApp;
        this.isPlayStoreApp = isPlayStoreApp;
        this.installedDate = installedDate;
        this.updatedDate = updatedDate;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public boolean getIsSystemApp() {
        return isSystemApp;
    }

    public boolean getIsPlayStoreApp() {
        return isPlayStoreApp;
    }

    public long getInstalledDate() {
        return installedDate;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }
    
}
