/*
 * Shows a non-cancelable dialog that asks the user to enable internet backup for photos or videos.
 * Confirming stores a per-type flag chosen by the "dialog_type_photo" or "dialog_type_video"
 * string and commits it. It then starts the matching backup unless the backup was stopped by hand.
 * Either button then reports back through DialogActionListener. show builds the dialog, displays
 * it, and applies night-mode styling with 8dp corners.
 */
package com.cyviren.compass.backup.ui;

import android.app.Activity;
import android.app.Dialog;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.util.NightModeUtils;

public class InternetBackupDialog {

    /**
     * 网络备份dialog监听
     */
    interface DialogActionListener {

        /**
         * 点击确定会触发的动作
         */
        void onOkClick();

        /**
         * 点击取消触发的动作
         */
        void onCancelClick();

    }

    private static Dialog createDialog(final Activity activity, final String dialogType,
                                       final DialogActionListener listener) {

        String tips = activity.getString(R.string.internet_backup_tip);

        DialogBuilder builder = new DialogBuilder();
        Dialog dialog = builder.buildCustomDialog(activity, activity.getString(2132281237)
                , activity.getString(R.string.internet_backup_title), tips,
                null, false, null, R.drawable.internet_backup_dialog_bg, -1, false);
        builder.setOnDialogCtrListener(new DialogCtrListener() {

            @Override
            public void onOkBtnClick() {
                if ("dialog_type_photo".equals(dialogType)) {
                    ConfigManager3.getInstance().putBoolean("key_use_internet_backup_photo", true);
                    // The flag is committed before startIfEnabled runs, so it is already written
                    // when the backup manager starts.
                    ConfigManager3.getInstance().commit();
                    if (!ConfigManager3.getInstance().getBoolean("backup_stop_by_hand")) {
                        PhotoBackupManager manager = new PhotoBackupManager(BaseApplication.getInstance2());
                        manager.startIfEnabled();
                    }
                } else if ("dialog_type_video".equals(dialogType)) {
                    ConfigManager3.getInstance().putBoolean("key_use_internet_backup_video", true);
                    ConfigManager3.getInstance().commit();
                    if (!ConfigManager3.getInstance().getBoolean("backup_stop_by_hand")) {
                        VideoBackupManager manager = new VideoBackupManager(BaseApplication.getInstance2());
                        manager.startIfEnabled();
                    }
                }
                // Reached for any dialogType; an unrecognized type changes nothing but still
                // reports OK to the listener.
                listener.onOkClick();
            }

            @Override
            public void onCancelBtnClick() {
                listener.onCancelClick();
            }
        });
        // Back presses and outside taps cannot dismiss the dialog, so it ends only through its
        // buttons.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void show(Activity activity, String type, DialogActionListener listener) {
        Dialog dialog = createDialog(activity, type, listener);
        dialog.show();
        // 8dp is converted to pixels for the device's density and used for all four corners.
        float corner = DeviceInfoUtils.dip2px(activity, 8.0F);
        NightModeUtils.applyNightModeDialogForeground(dialog, corner, corner, corner, corner);
    }

}
