/*
 * Manages one share-link recognition dialog through static state: the current dialog, the builder
 * that made it, and the caller's close listener. showChainDialog replaces any earlier dialog,
 * builds a public or private variant, and binds OK and close actions whose target depends on how
 * many keys were passed. The OK, close and back-key paths each end in dismissDialog, which clears
 * all three fields, so the next show starts with a new builder. The listener receives true when
 * the user goes on to the verification page, and false on close or back.
 */
package com.jaldevel.drive.util.sharechain;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;

import com.jaldevel.drive.R;
import com.jaldevel.drive.base.network.NetworkUtils;
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.module.sharelink.ChainVerifyActivity;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.manager.DialogCtrListener;

/**
 * 识别链接对话框管理类
 *
 */
public class ChainDialog {

    /**
     * The three static fields describe at most one dialog at a time; they are set by
     * showChainDialog and reset together by dismissDialog.
     */
    private static Dialog dialog;

    private static ShareChainRecognizeDialogBuilder dialogBuilder;
    private static OnShareDialogShowThenCloseListener closeListener;

    /**
     * 显示对话框
     *
     * @param isPublic 是否为公开文件夹
     * @param activity the activity
     * @param name     分享名字
     * @param keys     识别链接需要的key
     */
    public static Dialog showChainDialog(boolean isPublic, Activity activity, String name, String[] keys,
                                         boolean needSetMargin, OnShareDialogShowThenCloseListener listener) {
        // The earlier dialog is dismissed first, which also resets the builder and listener. When
        // the activity is finishing, this step is skipped and the old reference is simply
        // overwritten below.
        if (dialog != null && !activity.isFinishing()) {
            dismissDialog();
        }
        if (dialogBuilder == null) {
            dialogBuilder = new ShareChainRecognizeDialogBuilder();
        }
        // Both variants assign the static dialog field, which the rest of this method relies on.
        if (isPublic) {
            showPublicChainDialog(activity, keys, needSetMargin);
        } else {
            showPrivateChainDialog(activity, name, keys, needSetMargin);
        }
        // It is fine that this is set after the dialog is built, because the bound actions read
        // closeListener only when they are clicked.
        closeListener = listener;
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
        }

        // The back key tells the listener false and then tears everything down. Key-down and
        // key-up may both arrive, but after the first one closeListener is null, so the listener
        // is told only once.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (closeListener != null) {
                        closeListener.onDialogClose(false);
                    }
                    dismissDialog();
                }
                // Returning false leaves the event unconsumed, so the dialog's own back handling
                // still runs.
                return false;
            }
        });
        return dialog;
    }

    /**
     * 关闭对话框
     */
    public static void dismissDialog() {
        // dismiss() runs only for a showing dialog, and any exception from it is logged rather
        // than thrown. The fields below are cleared either way, so calling this twice is harmless.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                DebugLog.e("ChainDialog", e.getMessage(), e);
            } catch (Exception e) {
                DebugLog.e("ChainDialog", e.getMessage(), e);
            }
        }
        dialogBuilder = null;
        closeListener = null;
        dialog = null;
    }

    /**
     * 显示私密文件夹识别链接对话框
     *
     * @param name          分享名字
     * @param keys          identify链接需要的key
     * @param needSetMargin 是否需要margin
     */
    private static void showPrivateChainDialog(Activity activity, String name, String[] keys, boolean needSetMargin) {
        // With a null name the message stays null, and the builder then hides the message view.
        // Otherwise the name is highlighted where it appears inside the formatted text.
        SpannableStringBuilder builder = null;
        if (name != null) {
            String text = activity.getString(R.string.private_chain_dialog_message_text, name);
            builder = SpannableTextUtils.highlightText(text, Color.parseColor("#151515"), false, true, name);
        }

        dialog = dialogBuilder.createSimpleDialog(activity,
                R.string.check_chain,
                -1,
                true,
                2131559949,
                false,
                activity.getString(R.string.private_chain_dialog_message_name), builder, null, needSetMargin);

        // The key layout decides the target. With two keys, keys[1] is the short link. With three,
        // keys[1] and keys[2] are the uk and share id, so {a, b, c} gives uk=b and shareId=c.
        // keys[0] is not read in either case. For other lengths no actions are bound, so OK only
        // closes the dialog.
        if (keys != null && keys.length == 2) {//identific chain
            bindDialogActions(activity, keys[1], null, null, name);
        } else if (keys != null && keys.length == 3) {//normal from page
            bindDialogActions(activity, null, keys[1], keys[2], name);
        }
    }

    /**
     * 显示公开文件夹识别链接对话框
     *
     * @param keys          identify链接需要的key
     * @param needSetMargin 是否需要margin
     */
    private static void showPublicChainDialog(Activity activity, String[] keys, boolean needSetMargin) {
        dialog = dialogBuilder.createSimpleDialog(activity,
                R.string.check_chain,
                -1,
                true,
                2131559948,
                false,
                activity.getString(R.string.public_chain_dialog_message_name), null, null, needSetMargin);

        if (keys != null && keys.length == 2) {    //identific chain
            bindDialogActions(activity, keys[1], null, null, null);
        } else if (keys != null && keys.length == 3) {//normal from page
            bindDialogActions(activity, null, keys[1], keys[2], null);
        } else if (keys != null && keys.length == 1) {//special, from ShareChainVerifyActivity
            bindDialogActions(activity, keys[0], null, null, null);
        }
    }

    /**
     * 绑定监听
     *
     * @param surl
     * @param uk
     * @param shareId
     * @param name    分享名字，为null时为公开分享
     */
    private static void bindDialogActions(Activity activity, String surl, String uk, String shareId, String name) {
        // A null name marks a public share, and it selects both the launch arguments and the
        // statistics event. A non-empty surl takes priority over uk and shareId.
        dialogBuilder.setOkListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                // When offline, the user sees a toast and the dialog closes, but the listener is
                // not told.
                if (!NetworkUtils.isConnectedToAnyNetwork(activity.getBaseContext())) {
                    ToastUtils.showToast(R.string.no_net);
                } else {
                    if (name == null) {
                        if (!TextUtils.isEmpty(surl)) {
                            ChainVerifyActivity.startActivity(activity, surl, "chain_from_outside", null, null);
                        } else {
                            ChainVerifyActivity.startActivity(activity, uk, shareId, "chain_from_outside", null, null);
                        }
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("public_share_chain_dialog_click_immediately_view");
                    } else {
                        if (!TextUtils.isEmpty(surl)) {
                            ChainVerifyActivity.startActivity(activity, surl, "chain_from_outside", name, null);
                        } else {
                            ChainVerifyActivity.startActivity(activity, uk, shareId, "chain_from_outside", name, null);
                        }
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("private_share_chain_dialog_click_immediately_view");
                    }
                    if (closeListener != null) {
                        closeListener.onDialogClose(true);
                    }
                }
                // Both the offline and online branches close the dialog and log the click.
                dismissDialog();
                StatisticsLogger.logEvent("chain_recognize_dialog_check_click");
            }

            @Override
            public void onCancelBtnClick() {
                dismissDialog();
            }
        });

        // The builder calls this before its own dismiss.
        dialogBuilder.setCloseListener(new ShareChainRecognizeDialogBuilder.DialogCloseBtnClickListener() {
            @Override
            public void onCloseBtnClick() {
                if (name == null) {
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("public_share_chain_dialog_click_close");
                } else {
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("private_share_chain_dialog_click_close");
                }
                StatisticsLogger.logEvent("chain_recognize_dialog_close_click");
                if (closeListener != null) {
                    closeListener.onDialogClose(false);
                }
                dismissDialog();
            }
        });
    }

    /**
     * 关闭弹框的监听
     */
    public interface OnShareDialogShowThenCloseListener {
        /**
         * isCheckAndView is true only after the OK path has launched the verification page.
         */
        void onDialogClose(boolean isCheckAndView);
    }
}
