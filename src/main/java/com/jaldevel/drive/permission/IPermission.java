package com.jaldevel.drive.permission;

public interface IPermission {
    /**
     * The storage pair and the per-media-type set are each matched as a whole group by
     * PermissionTextHelper.
     */
    String[] STORAGE_PERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    String[] MEDIA_PERMISSIONS = new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
    /** Video alone, for playing local videos on API 33 and up. */
    String[] MEDIA_VIDEO_PERMISSIONS = new String[]{"android.permission.READ_MEDIA_VIDEO"};
}
