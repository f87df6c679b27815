package com.lorsatec.appease.models;

/**
 * An immutable pair: a requested permission's name and whether it is granted.
 */
public class AppPermissions {
    private String permissionName;
    private boolean isGranted;

    public AppPermissions(String permissionName, boolean isGranted) {
        this.permissionName = permissionName;
        this.isGranted = isGranted;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public boolean getIsGranted() {
        return isGranted;
    }

}
