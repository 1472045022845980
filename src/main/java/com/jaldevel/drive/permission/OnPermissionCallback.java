package com.jaldevel.drive.permission;

/**
 * What a permission request tells its screen: which permissions were granted (now or before),
 * declined, declined for good ("don't ask again") or are missing from the manifest, and when the
 * request through the system dialog or the settings screen is done.
 */
public interface OnPermissionCallback {

    void onPermissionPreGranted(String[] permissions);

    void onPermissionGranted(String[] permissions);

    void onPermissionDeclined(String[] permissions);

    void onPermissionReallyDeclined(String[] permissions);

    void onNoPermissionInManifest(String[] permissions);

    void onRequestDoneByApi();

    void onRequestDoneBySetting();

    void onClearCatch();
}
