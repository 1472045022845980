/*
 * Shows one share-link recognition dialog at a time, built by ShareChainRecognizeDialogBuilder and
 * held in static fields, so a new showDialog call first tears down any dialog still open.
 * showDialog picks the public or private variant. That variant builds the dialog and then binds OK
 * and close actions through bindDialogActions, which open ChainVerifyActivity, log statistics and
 * report to the caller's listener. dismissDialog closes the window and clears builder, listener
 * and dialog together, so the next showDialog starts from a fresh builder.
 */
package com.cyviren.compass.util.sharechain;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.network.NetworkUtils;
import com.jaldevel.drive.kernel.system.ClipboardUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.module.sharelink.ChainVerifyActivity;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.manager.DialogCtrListener;

public class ChainDialog {
    /**
     * Shared by the calls below; dismissDialog nulls it, which is why showDialog recreates it
     * before building.
     */
    private static ShareChainRecognizeDialogBuilder builder;
    private static Dialog dialog;
    // 回调接口，用于通知弹窗关闭事件
    private static OnShareDialogShowThenCloseListener closeListener;

    // 回调接口定义，供外部监听弹窗关闭事件
    public interface OnShareDialogShowThenCloseListener {
        void onDialogClose(boolean isDover);  // isDover指示是否完成了查看操作
    }

    /**
     * Dismisses only while the dialog is showing, but clears all three static fields in every
     * case, so it can run again after the window is gone. Exceptions from dismiss are caught and
     * dropped so the reset still happens.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        builder = null;
        closeListener = null;
        dialog = null;
    }

    /**
     * Returns the dialog the builder created, which the builder has already shown unless the
     * activity was finishing. The value passed as murl is highlighted in the private dialog's text
     * and forwarded as the password argument of bindDialogActions, whose null check picks public
     * or private handling.
     */
    public static Dialog showDialog(boolean isPublicShare, Activity activity, String murl, String[] shareDetail,
                                    boolean isHorizontalScreen, OnShareDialogShowThenCloseListener listener) {
        // The old dialog is torn down only when the new activity is not finishing; otherwise the
        // static fields are simply overwritten below.
        if (dialog != null) {
            if (!activity.isFinishing()) {
                dismissDialog();
            }
        }

        if (builder == null) {
            builder = new ShareChainRecognizeDialogBuilder();
        }
        if (isPublicShare) {
            showPublicDialog(activity, shareDetail, isHorizontalScreen);
        } else {
            showPrivateDialog(activity, murl, shareDetail, isHorizontalScreen);
        }
        // Assigned after building; the bound actions read closeListener at click time, so they
        // still see it.
        closeListener = listener;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
            }
        }
        // Back counts as a close without viewing: it reports false and dismisses, and returning
        // false lets the system handle the key as well. Because dismissDialog clears
        // closeListener, a second event for the same key does not notify again.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (closeListener != null) {
                        closeListener.onDialogClose(false);
                    }
                    dismissDialog();
                }
                return false;
            }
        });
        return dialog;
    }

    private static void showPrivateDialog(Activity activity, String murl, String[] shareDetail,
                                          boolean isHorizontalScreen) {
        // Stays null when murl is null, and the builder then hides the second text line.
        SpannableStringBuilder ssb = null;
        if (murl != null) {
            ssb = ClipboardUtils.buildHighlightText(activity.getString(R.string.share_chain_recognize_dialog_tips, murl),
                    Color.parseColor("#151515"), false, true, murl);
        }
        // Passes -1 as the title id, shows the close button and turns the icon animation off.
        dialog = builder.createDialog(activity, R.string.share_chain_recognize_dialog_yes_button_text, -1, true,
                R.drawable.icon_sharelink_secret, false, activity.getString(R.string.share_chain_recognize_dialog_title),
                ssb, null, isHorizontalScreen);
        // Two elements give a link at index 1; three give an id and uk at indexes 1 and 2. Any
        // other length, or null, binds no actions.
        if (shareDetail != null && shareDetail.length == 2) {
            bindDialogActions(activity, shareDetail[1], null, null, murl);
        } else if (shareDetail != null && shareDetail.length == 3) {
            bindDialogActions(activity, null, shareDetail[1], shareDetail[2], murl);
        }
    }

    private static void showPublicDialog(Activity activity, String[] shareDetail,
                                         boolean isHorizontalScreen) {
        dialog = builder.createDialog(activity, R.string.share_chain_recognize_dialog_yes_button_text, -1, true,
                R.drawable.icon_sharelink, false, activity.getString(R.string.share_chain_recognize_dialog_content),
                null, null, isHorizontalScreen);
        // Unlike the private variant, a single element is also accepted as the link; password is
        // null, so the public path is taken.
        if (shareDetail != null && shareDetail.length == 2) {
            bindDialogActions(activity, shareDetail[1], null, null, null);
        } else if (shareDetail != null && shareDetail.length == 3) {
            bindDialogActions(activity, null, shareDetail[1], shareDetail[2], null);
        } else if (shareDetail != null && shareDetail.length == 1) {
            bindDialogActions(activity, shareDetail[0], null, null, null);
        }
    }

    /**
     * A non-empty murl wins over shareId and shareUk when opening ChainVerifyActivity; a null
     * password selects the public branch and its event names.
     */
    private static void bindDialogActions(Activity activity, String murl, String shareId, String shareUk, String password) {
        builder.setDialogCtrListener(new DialogCtrListener() {
            @Override
            public void onCancelBtnClick() {
                dismissDialog();
            }

            @Override
            public void onOkBtnClick() {
                // Offline, only a toast appears and the listener is not told; the dialog is still
                // dismissed below.
                if (!NetworkUtils.isConnected(activity.getBaseContext())) {
                    ToastUtils.showToast(R.string.network_exception_message);
                } else {
                    if (password == null) {
                        if (!TextUtils.isEmpty(murl)) {
                            ChainVerifyActivity.startActivity(activity, murl, "chain_from_outside", null, null);
                        } else {
                            ChainVerifyActivity.startActivity(activity, shareId, shareUk, "chain_from_outside", null, null);
                        }
                        StatisticsLogForMutilFields.getInstance().logEvent("public_share_chain_dialog_click_immediately_view");
                    } else {
                        if (!TextUtils.isEmpty(murl)) {
                            ChainVerifyActivity.startActivity(activity, murl, "chain_from_outside", password, null);
                        } else {
                            ChainVerifyActivity.startActivity(activity, shareId, shareUk, "chain_from_outside", password, null);
                        }
                        StatisticsLogForMutilFields.getInstance().logEvent("private_share_chain_dialog_click_immediately_view");
                    }
                    if (closeListener != null) {
                        closeListener.onDialogClose(true);
                    }
                }
                // Runs after the listener call because dismissDialog clears closeListener.
                dismissDialog();
                StatisticsReporter.reportEvent("chain_recognize_dialog_check_click");
            }
        });

        builder.setCloseBtnClickListener(new ShareChainRecognizeDialogBuilder.DialogCloseBtnClickListener() {
            @Override
            public void onCloseClick() {
                if (password == null) {
                    StatisticsLogForMutilFields.getInstance().logEvent("public_share_chain_dialog_click_close");
                } else {
                    StatisticsLogForMutilFields.getInstance().logEvent("private_share_chain_dialog_click_close");
                }
                StatisticsReporter.reportEvent("chain_recognize_dialog_close_click");
                // Reported as not viewed; the builder's own click handler dismisses its window
                // again after this returns.
                if (closeListener != null) {
                    closeListener.onDialogClose(false);
                }
                dismissDialog();
            }
        });
    }
}
