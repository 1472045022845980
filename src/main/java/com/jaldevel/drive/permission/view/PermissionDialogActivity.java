/*
 * Runs one permission request round as its own activity, started for a result by
 * startPermissionDialogActivity with the permissions, a request type and a from-type. onCreate
 * stores these and marks them pending in the helper; the first onResume either asks the system
 * directly or, for types 11, 2 and 6, first shows an explanation dialog whose OK button asks. When
 * the helper reports the API round done, a clean result finishes the activity, while any declined,
 * really declined or missing-from-manifest permission opens a result dialog whose OK restarts the
 * request and whose cancel finishes. finishDialogActivity always returns RESULT_OK carrying an
 * all-granted flag and the request type.
 */
package com.jaldevel.drive.permission.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.permission.IPermission;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rubik.generate.context.jaldevel_com_jaldevel_drive_base_module.BaseModuleContext;
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * 真实权限检查的Activity
 * 1、 权限请求
 * 2、 结果展示
 * 3、 设置跳转
 */
public class PermissionDialogActivity extends PermissionBaseActivity {
    private static final String TAG = "PermissionDialogActivity";
    private Dialog mPermissionRequestDialog;
    private Dialog mPermissionResultDialog;
    /**
     * Passed to initDialogSubContext to tell which dialog it fills; the request dialog uses
     * FIRST_DIALOG.
     */
    private static final int FIRST_DIALOG = 1;
    private static final int SECOND_DIALOG = 2;

    private LinearLayout subContextLayout;
    /**
     * From-type read from the launch intent, -1 when absent; the value 100 selects the request
     * dialog with the sub-context layout.
     */
    private int mComeType = -1;
    /** 标识onResume中是否已发起过权限请求 */
    private boolean hasRequestPermission = false;


    private void finishDialogActivity() {
        Intent data = new Intent();
        // True only when the really-declined, declined and not-in-manifest lists are all empty;
        // granted and pre-granted entries do not matter. One declined permission makes it false.
        data.putExtra(KEY_ALL_PERMISSION_GRANTED,
                mReallyDeniedPermissions.size() <= 0
                        && mDeclinedPermissions.size() <= 0
                        && mNotInManifestPermissions.size() <= 0);
        if (!TextUtils.isEmpty(mFrom)) {
            Map<String, Integer> permissionState = getPermissonState();

        }
        // The request type is echoed back so one caller can tell several requests apart.
        data.putExtra(KEY_REQUEST_PERMISSION_TYPE, mType);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Maps each requested permission to a state code, checking really declined first, then
     * declined, then not in manifest; a permission in none of these lists, pre-granted ones
     * included, gets GRANTED.
     */
    private Map<String, Integer> getPermissonState() {
        Map<String, Integer> permissionGrantMap = new HashMap<>();
        for (String permission : mRequestPermissions) {
            if (mReallyDeniedPermissions.contains(permission)) {
                permissionGrantMap.put(permission, REALLY_DECLINED);
            } else if (mDeclinedPermissions.contains(permission)) {
                permissionGrantMap.put(permission, DECLINED);
            } else if (mNotInManifestPermissions.contains(permission)) {
                permissionGrantMap.put(permission, NOT_IN_MANIFEST);
            } else {
                permissionGrantMap.put(permission, GRANTED);
            }
        }
        return permissionGrantMap;
    }

    /**
     * 子UI弹窗逻辑
     * @param dialog
     * @param permissions
     * @param curDialog
     */
    private void initDialogSubContext(Dialog dialog, String[] permissions, int curDialog) {
        // A set makes the membership checks below independent of order and duplicates.
        Set<String> perset = new HashSet<>(Arrays.asList(permissions));
        LinearLayout storageDesc = subContextLayout.findViewById(R.id.storage_desc);
        LinearLayout callLogDesc = subContextLayout.findViewById(R.id.call_log_desc);
        LinearLayout smsDesc = subContextLayout.findViewById(R.id.sms_desc);
        LinearLayout cameraDesc = subContextLayout.findViewById(R.id.camera_desc);
        LinearLayout contactDesc = subContextLayout.findViewById(R.id.contract_desc);
        TextView subtext1 = subContextLayout.findViewById(R.id.subtext_first);
        // Storage counts only when every entry of STORAGE_PERMISSIONS is in the denied set.
        boolean storageTrue = perset.containsAll(Arrays.asList(IPermission.STORAGE_PERMISSIONS));
        boolean calllogTrue = perset.contains(Manifest.permission.READ_CALL_LOG);
        boolean contractTrue = perset.contains(Manifest.permission.READ_CONTACTS);
        boolean contractWriteTrue = perset.contains(Manifest.permission.WRITE_CONTACTS);
        // SMS counts only when both READ_SMS and SEND_SMS are present.
        boolean smsTrue = perset.contains(Manifest.permission.READ_SMS)
                && perset.contains(Manifest.permission.SEND_SMS);
        boolean cameraTrue = perset.contains(Manifest.permission.CAMERA);
        // For FIRST_DIALOG or SECOND_DIALOG the subtext gets permission_photo_video, and the
        // storage row is shown either way.
        if (storageTrue) {
            if (curDialog == FIRST_DIALOG) {
                subtext1.setText(R.string.permission_photo_video);
            } else if (curDialog == SECOND_DIALOG) {
                subtext1.setText(R.string.permission_photo_video);
            }
            storageDesc.setVisibility(View.VISIBLE);
        }
        if (calllogTrue) {
            callLogDesc.setVisibility(View.VISIBLE);
        }
        // The contacts row shows with the SMS pair plus either contacts permission, or with both
        // contacts permissions without SMS; {READ_CONTACTS} alone shows neither row.
        if (smsTrue && contractWriteTrue) {
            smsDesc.setVisibility(View.VISIBLE);
            contactDesc.setVisibility(View.VISIBLE);
        } else if (smsTrue && contractTrue) {
            smsDesc.setVisibility(View.VISIBLE);
            contactDesc.setVisibility(View.VISIBLE);
        } else if (contractTrue && contractWriteTrue) {
            contactDesc.setVisibility(View.VISIBLE);
        }
        if (cameraTrue) {
            cameraDesc.setVisibility(View.VISIBLE);
        }
    }

    private void onRequestDialogOkClicked() {
        // Asks the system for the whole requested set; the answer returns through
        // onRequestPermissionsResult in the base class.
        mPermissionHelper.requestPermissions(this, mRequestPermissions);
        BaseModuleContext.statOnRequestDialogOkClicked(mType);
    }

    private void onResultDialogCancelClicked() {
        BaseModuleContext.statOnResultDialogCancelClicked(mType);
        finishDialogActivity();
    }

    private void onResultDialogOkClicked() {
        // Unlike the request dialog's OK, this goes through startRequest with the request type.
        mPermissionHelper.startRequest(this, mRequestPermissions, mType);
        DriveContext.ignoreNextOneAd();
        BaseModuleContext.statsMultiFieldsUpdateCount(BaseModuleContext.statKeyIgnoreHotOpenAdPv(),
                new String[]{"showPermissionResultDialog"});
        BaseModuleContext.statOnResultDialogOkClicked(mType);
    }

    private void showPermissionRequestDialog() {
        // Nothing is built for an activity that is finishing or destroyed, nor while the request
        // dialog is already showing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mPermissionRequestDialog != null && mPermissionRequestDialog.isShowing()) {
            return;
        }
        // 筛选出处于deny状态的item
        String[] deniedPermission = mPermissionHelper.getDeniedPermissions(this, mRequestPermissions);
        // With nothing denied there is nothing to explain, so the activity finishes with its
        // result at once.
        if (deniedPermission == null || deniedPermission.length == 0) {
            finishDialogActivity();
            return;
        }

        // From-type 100 uses a layout with per-permission rows: pair.first is the dialog,
        // pair.second the row container that initDialogSubContext fills.
        if (mComeType == 100) {
            // 带子说明布局的弹窗
            Pair pair = DriveContext.buildRequestDialogTypeCam(this,
                    R.layout.permission_layout_authorization_sub_context, () -> {
                        onRequestDialogOkClicked();
                        return null;
                    });
            mPermissionRequestDialog = (Dialog) pair.first;
            subContextLayout = (LinearLayout) pair.second;
            initDialogSubContext(mPermissionRequestDialog, deniedPermission, FIRST_DIALOG);
        } else {
            // Title and hint come from the text helper for the denied subset and the request type.
            mPermissionRequestDialog = DriveContext.buildRequestDialogNormal(this, null,
                    mPermissionContentHelper.getTitle(deniedPermission, mType),
                    mPermissionContentHelper.getSettingsHint(deniedPermission, mType),
                    false, null, R.drawable.permission_dialog_background,
                    false,
                    () -> {
                        onRequestDialogOkClicked();
                        return null;
                    });
        }
        // Back press and outside taps can't dismiss it.
        mPermissionRequestDialog.setCancelable(false);
        // Checked again just before show(), because showing a dialog on a finishing or destroyed
        // activity's window throws.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mPermissionRequestDialog.show();
        // 9 dp is converted to pixels for this device before being passed on.
        float dp9 = DeviceInfoUtils.dpToPx(this, 9.0F);
        DriveContext.setDayornightmodeForDialog(mPermissionRequestDialog, dp9);
        BaseModuleContext.statShowPermissionRequestDialog(mType);
    }

    private void showPermissionResultDialog() {
        if (mPermissionResultDialog != null && mPermissionResultDialog.isShowing()) {
            return;
        }


        // Without a permission array no dialog is built and the activity stays open.
        if (mRequestPermissions == null) {
            return;
        }
        // Only the permissions still denied are described, so the tip and message match the
        // current state.
        String[] deniedPermission =
                mPermissionHelper.getDeniedPermissions(PermissionDialogActivity.this, mRequestPermissions);

        if (deniedPermission == null || deniedPermission.length == 0) {
            finishDialogActivity();
            return;
        }
        String tip = mPermissionContentHelper.getTip(deniedPermission,
                mType);

        String content1 = mPermissionContentHelper.getMessage(deniedPermission, mType);

        mPermissionResultDialog = DriveContext.buildResultDialog(this, tip, content1,
                false, null, R.drawable.permission_dialog_background,
                false, () -> {
                    onResultDialogOkClicked();
                    return null;
                }, () -> {
                    onResultDialogCancelClicked();
                    return null;
                });
        mPermissionResultDialog.setCancelable(false);
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mPermissionResultDialog.show();
        BaseModuleContext.statShowPermissionResultDialog(mType);
    }

    /**
     * try to request a certain series of permission
     * @param activity context
     * @param permissions series of permission
     */
    public static void startPermissionDialogActivity(@NonNull Activity activity,
                                                     @NonNull String[] permissions, int requestType) {
        // Uses from-type 0, so the plain request dialog is chosen.
        startPermissionDialogActivity(activity, permissions, requestType, 0);
    }

    private void uploadGrantedPermissions(String[] mRequestPermissions) {
        // Only the granted subset of the requested set is uploaded.
        String[] grantedPermissions = mPermissionHelper.getGrantedPermissions(this, mRequestPermissions);
        DriveContext.uploadGrantedPermissions(grantedPermissions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }
            if (!intent.hasExtra(KEY_PERMISSION_ARRAY)) {
                finish();
                return;
            }
            // A recreated instance finishes instead of requesting, since hasRequestPermission
            // starts false again and would trigger a second request.
            if (savedInstanceState != null) {
                // 被系统重建时直接结束，不重复发起请求
                finish();
                return;
            }
            // Missing extras default to -1 for the from-type and 0 for the request type.
            mComeType = intent.getIntExtra(KEY_PERMISSION_FROM, -1);
            mRequestPermissions = intent.getStringArrayExtra(KEY_PERMISSION_ARRAY);
            DriveContext.uploadRequestPermissions(mRequestPermissions);
            mType = intent.getIntExtra(KEY_REQUEST_PERMISSION_TYPE, 0);
            // 设置待请求的权限
            mPermissionHelper.setPendingPermissions(mRequestPermissions);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * PermissionHelper回调的权限申请接口结束处理
     */
    @Override
    public void onRequestDoneByApi() {
        // super runs the base class's handling first; the lists are then read to choose the next
        // step.
        super.onRequestDoneByApi();
        uploadGrantedPermissions(mRequestPermissions);
        // Same test as the all-granted flag: all three failure lists empty finishes, anything else
        // opens the result dialog.
        if (mReallyDeniedPermissions.size() <= 0
                && mDeclinedPermissions.size() <= 0
                && mNotInManifestPermissions.size() <= 0) {
            // 用户对所有权限开启 ， 结束权限检查
            finishDialogActivity();
        } else {
            showPermissionResultDialog();
        }
    }

    /**
     * PermissionHelper回调的系统设置结果返回
     */
    @Override
    public void onRequestDoneBySetting() {
        // After the settings screen the activity finishes whatever the outcome; the flag in the
        // result tells the caller.
        super.onRequestDoneBySetting();
        uploadGrantedPermissions(mRequestPermissions);
        finishDialogActivity();
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // 只在首次onResume时发起权限请求
            if (!hasRequestPermission) {
                hasRequestPermission = true;
                // Types 11, 2 and 6 show the explanation dialog first; any other type asks the
                // system directly, e.g. type 5 skips the dialog.
                if (mType != 11
                        && mType != 2 && mType != 6) {
                    mPermissionHelper.requestPermissions(PermissionDialogActivity.this, mRequestPermissions);
                } else {
                    showPermissionRequestDialog();
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    public static void startPermissionDialogActivity(@NonNull Activity activity,
                                                     @NonNull String[] permissions, int requestType, int fromType) {
        // Returns without starting anything when the caller is finishing, the array is empty or
        // the type is 0 or below.
        if (activity.isFinishing()) {
            return;
        }

        if (permissions.length == 0 || requestType <= 0) {
            return;
        }

        Intent intent = new Intent(activity, PermissionDialogActivity.class);
        intent.putExtra(KEY_PERMISSION_ARRAY, permissions);
        intent.putExtra(KEY_REQUEST_PERMISSION_TYPE, requestType);
        intent.putExtra(KEY_PERMISSION_FROM, fromType);
        // The answer reaches the caller's onActivityResult with ACTIVITY_REQUEST_CODE.
        activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    /**
     * 当权限检查弹窗使用
     * @return 弹窗布局的资源
     */
    @LayoutRes
    protected int getLayoutId() {
        // Same empty layout that the base class's onCreate sets.
        return R.layout.permission_empty_layout_activity;
    }

    protected void initView() {
        return ;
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
