/*
 * Sorts the outcome of a permission request into five lists (granted, pre-granted, declined,
 * really declined, not in manifest) as the permission helper reports each group through the
 * OnPermissionCallback methods. onCreate builds the helper with this activity and the text helper;
 * the system's permission answer and the return from a settings screen are forwarded to that
 * helper. Subclasses read the lists once onRequestDoneByApi or onRequestDoneBySetting fires, and
 * onClearCatch empties them before a new round. Lifecycle overrides wrap the super call in
 * try/catch and hand any throwable to GaeaExceptionCatcher.
 */
package com.jaldevel.drive.permission.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.valnetec.drive.R;
import com.jaldevel.drive.permission.IPermissionHelper;
import com.jaldevel.drive.permission.OnPermissionCallback;
import com.jaldevel.drive.permission.PermissionHelperFactory;
import com.jaldevel.drive.permission.PermissionTextHelper;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限检查父类
 */
public abstract class PermissionBaseActivity extends AppCompatActivity
        implements OnPermissionCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Intent extra keys shared by the launcher and the result intent: the permission array, the
     * from-type and the request type go in, and the all-granted flag and type come back.
     */
    public static final String KEY_PERMISSION_ARRAY = "key_permission_array";
    public static final String KEY_PERMISSION_FROM = "key_permission_from";
    public static final String KEY_ALL_PERMISSION_GRANTED = "key_all_permission_granted";
    public static final String KEY_REQUEST_PERMISSION_TYPE = "key_request_permission_type";
    /**
     * Request code passed to startActivityForResult, so the caller's onActivityResult can match
     * the answer.
     */
    public static final int ACTIVITY_REQUEST_CODE = 1000;
    /**
     * Request state read from the launch intent by the subclass; it stays null or 0 until then.
     */
    public String[] mRequestPermissions;
    public String mFrom;
    public int mType;
    /**
     * Per-permission state codes that getPermissonState assigns from the lists.
     */
    public static final int GRANTED = 1;
    public static final int DECLINED = 2;
    public static final int REALLY_DECLINED = 3;
    public static final int NOT_IN_MANIFEST = 4;

    /**
     * 权限检查的结果存在不同的容器中
     */
    protected List<String> mReallyDeniedPermissions = new ArrayList<>();
    /**
     * Lists are ArrayLists, so a permission reported twice appears twice.
     */
    protected List<String> mGrantedPermissions = new ArrayList<>();
    protected List<String> mDeclinedPermissions = new ArrayList<>();
    private static final String TAG = "PermissionBaseActivity";

    protected List<String> mPreGrantedPermissions = new ArrayList<>();

    protected List<String> mNotInManifestPermissions = new ArrayList<>();

    protected IPermissionHelper mPermissionHelper;

    /**
     * 权限中文文字辅助
     */
    protected PermissionTextHelper mPermissionContentHelper;

    /**
     * super runs first, then the helper gets the request code through handleSettingResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            mPermissionHelper.handleSettingResult(this, requestCode);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Empties every list so a new round does not count answers left from the previous one.
     */
    private void clearCatchList() {
        mReallyDeniedPermissions.clear();
        mGrantedPermissions.clear();
        mDeclinedPermissions.clear();
        mNotInManifestPermissions.clear();
        mPreGrantedPermissions.clear();
    }

    /**
     * cold start
     * @param savedInstanceState save data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // init view
            setContentView(R.layout.permission_empty_layout_activity);
            // The helper is created with this activity, which implements the callback interface it
            // reports through.
            mPermissionHelper = PermissionHelperFactory.createHelper(this);
            mPermissionContentHelper = new PermissionTextHelper(this);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Called through the callback interface, so the helper can reset the lists before it reports
     * again.
     */
    @Override
    public void onClearCatch() {
        clearCatchList();
    }

    @Override
    public void onNoPermissionInManifest(String[] permissions) {
        mNotInManifestPermissions.addAll(Arrays.asList(permissions));
        String msg = "Permissions " + Arrays.toString(permissions) + " not in Manifest";
    }

    @Override
    public void onPermissionDeclined(String[] permissions) {
        mDeclinedPermissions.addAll(Arrays.asList(permissions));
        String msg = "Permissions " + Arrays.toString(permissions) + " Declined";
    }

    @Override
    public void onPermissionGranted(String[] permissions) {
        mGrantedPermissions.addAll(Arrays.asList(permissions));
        String msg = "Permissions " + Arrays.toString(permissions) + " Granted";
    }

    @Override
    public void onPermissionPreGranted(String[] permissions) {
        mPreGrantedPermissions.addAll(Arrays.asList(permissions));
        String msg = "Permissions " + Arrays.toString(permissions) + " PreGranted";
    }

    @Override
    public void onPermissionReallyDeclined(String[] permissions) {
        mReallyDeniedPermissions.addAll(Arrays.asList(permissions));
        String msg = "Permissions " + Arrays.toString(permissions) + " can only be granted from settingsScreen";
    }


    /**
     * log the result
     */
    private void writeCatchList() {
        String ReallyDenied = "ReallyDeniedPermissions: " + mReallyDeniedPermissions.toString();
        String Granted = "mGrantedPermissions: " + mGrantedPermissions.toString();
        String Declined = "mDeclinedPermissions: " + mDeclinedPermissions.toString();
        String Manifest = "mNotInManifestPermissions: " + mNotInManifestPermissions.toString();
        String PreGranted = "mPreGrantedPermissions: " + mPreGrantedPermissions.toString();

        // for now , there are no recording logic here.
    }

    @Override
    public void onRequestDoneByApi() {
        writeCatchList();
    }

    @Override
    public void onRequestDoneBySetting() {
        writeCatchList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The grant results go to the helper, which turns them into the grouped callbacks above.
        mPermissionHelper.onRequestPermissionsResult(this,
                requestCode, permissions, grantResults);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }
}
