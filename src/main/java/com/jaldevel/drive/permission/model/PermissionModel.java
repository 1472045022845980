package com.jaldevel.drive.permission.model;

/**
 * How a dangerous permission is shown to the user: its group, icon, label and description.
 */
public class PermissionModel {

    private String permissionGroup;
    private int permissionIconRes;
    private String permissionLabel;
    private String permissionDes;

    public void setPermissionGroup(String permissionGroup) {
        this.permissionGroup = permissionGroup;
    }

    public void setPermissionIconRes(int permissionIconRes) {
        this.permissionIconRes = permissionIconRes;
    }

    public void setPermissionLabel(String permissionLabel) {
        this.permissionLabel = permissionLabel;
    }

    public void setPermissionDes(String permissionDes) {
        this.permissionDes = permissionDes;
    }
}
