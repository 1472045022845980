/*
 * Turns a selection of cloud files into a share link and then delivers that link through a channel
 * chosen by an integer share type. handleShareFile either reuses a link already held in
 * shareOption or calls prepareFileShare, which builds a title and summary and asks
 * ShareServiceLauncher for a link, with shareReceiver as the callback. On success,
 * ShareResultReceiver records statistics, and ShareDialogReceiver hides the loading dialog and
 * calls dispatchShare with the service's result bundle. dispatchShare picks the clipboard, email,
 * a social-sharing fragment, a send intent bound to a package, or the chooser. These paths then
 * report through handler messages, the OnShareResultListener, or both. resultEnabled, cleared by
 * the back key, drops any result that arrives afterwards.
 */
package com.cyviren.compass.sharelink.ui.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.common.ContextManagerKt;
import com.jaldevel.drive.kernel.system.ClipboardUtils;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.R;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.base.utils.UserActionRecordUtil;
import com.cyviren.compass.login.AccountParamsKt;
import com.cyviren.compass.sharelink.domain.IShareLink;
import com.cyviren.compass.sharelink.model.ShareTarget;
import com.cyviren.compass.sharelink.model.SystemShareHelper;
import com.cyviren.compass.sharelink.service.ShareServiceLauncher;
import com.cyviren.compass.sharelink.stats.ShareLinkTask;
import com.cyviren.compass.sharelink.ui.FacebookShareFragment;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.statistics.UserFeatureReporter;
import com.cyviren.compass.ui.share.IFileShareController;
import com.cyviren.compass.ui.share.ShareOption;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;
import com.cyviren.compass.util.receiver.FailedViewManager;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Field initializers run after the ShareDialogController constructor, so the two receivers below
 * see whatever activity value that constructor left. dialogReceiver must be declared before
 * shareReceiver because shareReceiver wraps it.
 */
public class FileShareController extends ShareDialogController implements IFileShareController {
    private static final int RANDOM_CODE_LENGTH = 4;
    /**
     * Share mode of the pending request, stored by prepareFileShare. requestShareLink reads it to
     * pick the loading text and message ID, and the receivers use it for statistics, error text
     * and the final dispatchShare call.
     */
    protected int shareType2;
    /**
     * Holds the same list object as the ShareOption's selection, not a copy. Entries may be null,
     * and every loop below skips null entries.
     */
    protected final ArrayList<CloudFile> selectedFiles;
    private OnShareResultListener resultListener;
    /**
     * Filled by prepareFileShare. shareTitle overrides the email title in shareByEmail, and
     * shareSummary prefixes the message in buildShareMessage. Both stay null when a stored link is
     * dispatched without a request.
     */
    private String shareTitle = null;
    private String shareSummary = null;
    /**
     * Hides the loading dialog, formats failure messages and, on success, runs dispatchShare for
     * this controller.
     */
    final ShareDialogReceiver dialogReceiver = new ShareDialogReceiver(activity, this);
    /**
     * Callback handed to the share service. The no-argument Handler binds to the constructing
     * thread's looper, and dialogReceiver is passed to the base receiver together with it.
     */
    final ShareResultReceiver shareReceiver = new ShareResultReceiver(this,
            new Handler(), dialogReceiver);
    /**
     * Cleared by onBackKeyDownListener and never set back by this class, since the field is
     * private. A service result that arrives after a back press is therefore ignored for the rest
     * of this controller's life.
     */
    private boolean resultEnabled = true;
    /**
     * Statistics task for the current request. It is created in prepareFileShare and marked failed
     * by ShareResultReceiver.onFailed, so it stays null when a stored link is dispatched directly.
     */
    private ShareLinkTask linkTask;

    public FileShareController(Activity activity, ShareOption shareModel,
            Handler handler, int period) {
        super(activity, shareModel, handler, period);
        selectedFiles = shareModel.mSelectList;
    }

    /** With no share type yet (-1); callers set it with setShareType. */
    public FileShareController(Activity activity, ShareOption shareModel, Handler handler) {
        this(activity, shareModel, handler, -1);
    }

    /**
     * Routes a bundle to one channel: 2 copies to the clipboard, 12 sends email, 13 uses the
     * social-sharing fragment, 14 to 16 send to a fixed package, and anything else goes to the
     * system chooser. Only the 2 and fallback branches record the action and post the handler
     * message here; the other branches do so inside their own methods, if at all.
     */
    private void dispatchShare(Bundle extra, int shareType) {
        // 执行分享动作。
        if (shareType == 2) {
            copyLink(extra);
            // 进行统计。
            MessageDispatcher.ActionTracker.recordAction(111);
            UserActionRecordUtil.INSTANCE.recordShareAction();
            sendShareMessage(shareType);
        } else if (shareType == 12) {
            shareByEmail(extra, shareType);
        } else if (shareType == 13) {
            shareToFacebook(extra, shareType);
        } else if (shareType == 14) {
            // Messenger.
            shareToMessenger(extra, shareType);
        } else if (shareType == 15) {
            // WhatsApp.
            shareToWhatsApp(extra, shareType);
        } else if (shareType == 16) {
            // Telegram.
            shareToTelegram(extra, shareType);
        } else {
            shareByChooser(extra, shareType);
            // 进行统计。
            MessageDispatcher.ActionTracker.recordAction(111);
            UserActionRecordUtil.INSTANCE.recordShareAction();
            sendShareMessage(shareType);
        }
    }

    /**
     * Posts message 1092 with the share type in arg1. Without a handler, nothing is sent.
     */
    private void sendShareMessage(int shareType) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(1092);
        msg.arg1 = shareType;
        handler.sendMessage(msg);
    }

    /**
     * Always reports success, so no failure reaches the listener from this class.
     */
    private void notifyResult(String shareTextString, int shareType) {
        if (resultListener != null) {
            resultListener.onShareResult(true, shareTextString, shareType);
        }
    }

    /**
     * Needs a non-empty EXTRA_TEXT; otherwise nothing is shown and no result is reported. The
     * password defaults to "" when absent, so the fragment's arguments always carry the key.
     */
    private void shareToFacebook(Bundle extras, int shareType) {
        if (extras == null) {
            return;
        }

        final String mShareText = extras.getString(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(mShareText)) {
            return;
        }

        String password = extras.getString(
                "com.jaldevel.drive.EXTRA_PASSWORD", "");
        FacebookShareFragment shareFragment = new FacebookShareFragment();
        // Statistics, the 13 handler message and the listener all wait for onSuccess. A cancel
        // does nothing, and an error only shows a toast.
        shareFragment.setFacebookCallback(new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                MessageDispatcher.ActionTracker.recordAction(111);
                UserActionRecordUtil.INSTANCE.recordShareAction();
                sendShareMessage(13);
                notifyResult(getShareText(extras), shareType);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                ToastUtils.showToast(R.string.share_error);
            }
        });
        Bundle mBundle = new Bundle();
        mBundle.putString(Intent.EXTRA_TEXT, mShareText);
        mBundle.putString("com.jaldevel.drive.EXTRA_PASSWORD", password);
        shareFragment.setArguments(mBundle);
        // Casts the activity, so this path needs a FragmentActivity at runtime or it throws
        // ClassCastException.
        shareFragment.show((FragmentActivity) activity);
    }

    /**
     * Sends the full message from buildShareMessage (summary, link and password), not the bare
     * link. The action is recorded before the launch, so it is counted even when the target
     * package is missing.
     */
    private void shareToMessenger(Bundle extras, int shareType) {
        final String share_text = buildShareMessage(extras);
        if (TextUtils.isEmpty(share_text)) {
            return;
        }
        MessageDispatcher.ActionTracker.recordAction(111);
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.setPackage("com.facebook.orca");
        mIntent.putExtra(Intent.EXTRA_TEXT, share_text);
        // startActivity throws ActivityNotFoundException when nothing in that package accepts the
        // intent. Only then is the not-installed toast shown and the success reporting skipped.
        try {
            activity.startActivity(mIntent);
            UserActionRecordUtil.INSTANCE.recordShareAction();
            sendShareMessage(14);
            notifyResult(getShareText(extras), shareType);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(R.string.app_not_installed);
        }
    }

    /**
     * Shows the system chooser only when autoDismiss is set; otherwise it builds the in-app share
     * dialog from SystemShareHelper. Either way, the raw EXTRA_TEXT is then copied to the
     * clipboard with a toast and the listener is notified, without waiting for the user to pick a
     * target.
     */
    private void shareByChooser(final Bundle extras, int shareType) {
        final String share_text = buildShareMessage(extras);
        if (TextUtils.isEmpty(share_text)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, share_text);

        Intent mIntent = Intent.createChooser(intent, activity.getResources().getString(R.string.share));

        if (mIntent != null && autoDismiss) {
            activity.startActivity(mIntent);
        } else {
            // Passed to queryShareTargets with the MIME type and text; SystemShareHelper decides
            // how it affects the target list.
            String[] classNames = {"com.jaldevel.drive.ui.EnterShareFileActivity"};
            SystemShareHelper helper = new SystemShareHelper();
            List<ShareTarget> targets = helper.queryShareTargets(
                    activity.getApplicationContext(),
                    "text/plain", classNames,
                    share_text, "");
            helper.showShareDialog(activity,
                    R.string.share,
                    targets, intent);
        }

        ClipboardUtils.copyText(extras.getString(Intent.EXTRA_TEXT),
                activity);
        ToastUtils.showToast(R.string.share_link_copied);
        notifyResult(getShareText(extras), shareType);
    }

    // 分享到 Telegram。
    private void shareToTelegram(Bundle extras, int shareType) {
        final String share_text = buildShareMessage(extras);
        if (TextUtils.isEmpty(share_text)) {
            return;
        }
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.setPackage("org.telegram.messenger");
        mIntent.putExtra(Intent.EXTRA_TEXT, share_text);
        // Same launch-or-toast pattern as shareToMessenger, reporting handler message 16. Here the
        // action is recorded after the attempt, so it counts whether or not the app was found.
        try {
            activity.startActivity(mIntent);
            UserActionRecordUtil.INSTANCE.recordShareAction();
            sendShareMessage(16);
            notifyResult(getShareText(extras), shareType);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(R.string.app_not_installed);
        }
        MessageDispatcher.ActionTracker.recordAction(111);
    }

    /**
     * Mirrors shareToTelegram with a different package and handler message 15.
     */
    private void shareToWhatsApp(Bundle extras, int shareType) {
        final String share_text = buildShareMessage(extras);
        if (TextUtils.isEmpty(share_text)) {
            return;
        }
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.setPackage("com.whatsapp");
        mIntent.putExtra(Intent.EXTRA_TEXT, share_text);
        try {
            activity.startActivity(mIntent);
            UserActionRecordUtil.INSTANCE.recordShareAction();
            sendShareMessage(15);
            notifyResult(getShareText(extras), shareType);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(R.string.app_not_installed);
        }
        MessageDispatcher.ActionTracker.recordAction(111);
    }

    /**
     * Copies the result of getShareLinkText, which prefers the originating URI and adds the
     * password. An empty result leaves the clipboard untouched and shows nothing.
     */
    private void copyLink(Bundle extras) {
        final String share_link = getShareLinkText(extras);
        if (TextUtils.isEmpty(share_link)) {
            return;
        }
        ClipboardUtils.copyText(share_link,
                activity.getApplicationContext());
        // When the service set the RESULT boolean, one combined toast is shown. Otherwise
        // showFirstShareNotice receives the link and the password, which may be null.
        if (null != extras
                && extras.getBoolean("com.jaldevel.drive.RESULT")) {
            ToastUtils.showToast(R.string.copy_link_and_passport_success);
        } else {
            if (TextUtils.isEmpty(share_link)) {
                return;
            }
            if (null != extras) {
                String password = extras.getString(
                        "com.jaldevel.drive.EXTRA_PASSWORD");
                showFirstShareNotice(share_link, password);
            } else {
                ToastUtils.showToast(R.string.copy_link_success);
            }
        }
    }

    /**
     * Writes shareTitle into the caller's bundle before reading it back, so a title from
     * prepareFileShare replaces any EXTRA_TITLE from shareNewEmailInfo.
     */
    private void shareByEmail(Bundle extras, int shareType) {
        if (!TextUtils.isEmpty(shareTitle)) {
            extras.putString(Intent.EXTRA_TITLE, shareTitle);
        }
        final String title = extras.getString(Intent.EXTRA_TITLE);
        final String shareText = buildShareMessage(extras);
        if (TextUtils.isEmpty(shareText)) {
            return;
        }
        long id = extras.getLong("key_share_id");
        // With a stored link in shareOption, no mail app is opened, but the dialog is still
        // dismissed and the listener notified.
        if (!TextUtils.isEmpty(shareOption.shareLink)) {
            // 已有分享链接时不打开邮件选择器。
        } else {
            startEmailChooser(title, shareText);
        }
        dismissShareDialog();

        notifyResult(getShareText(extras), shareType);
    }

    /**
     * Without a valid session, the account name is formatted as "", so the title still renders
     * with an empty name slot.
     */
    private String buildShareText(String name) {
        String shareAccountName = "";
        if (Account.INSTANCE.hasValidSession()) {
            shareAccountName = Account.INSTANCE.getUserName();
        }
        return BaseApplication.getInstance().getString(R.string.share_title_appendix,
                shareAccountName, name);
    }

    /**
     * Differs from getShareText only by preferring EXTRA_ORIGINATING_URI, which dispatchShareLink
     * sets to the bare link when EXTRA_TEXT holds email content. Example: EXTRA_TEXT "body", URI
     * "L" and password "p" format share_msg_with_password with "", "L" and "p".
     */
    private String getShareLinkText(Bundle extras) {
        if (extras == null) {
            return "";
        }

        String share_text = extras.getString(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(extras.getString(Intent.EXTRA_ORIGINATING_URI))) {
            share_text = extras.getString(Intent.EXTRA_ORIGINATING_URI);
        }
        String password = extras.getString("com.jaldevel.drive.EXTRA_PASSWORD");

        String text = "";
        if (TextUtils.isEmpty(share_text)) {
            return text;
        }
        if (!TextUtils.isEmpty(password)) {
            text = activity.getResources().getString(
                    R.string.share_msg_with_password, "", share_text,
                    password);
        } else {
            text = share_text;
        }
        return text;
    }

    /**
     * Gives the listener EXTRA_TEXT, plus the password through share_msg_with_password with an
     * empty prefix; no summary is added. Null extras or empty text yield "".
     */
    private String getShareText(Bundle extras) {
        if (extras == null) {
            return "";
        }

        String share_text = extras.getString(Intent.EXTRA_TEXT);
        String password = extras.getString("com.jaldevel.drive.EXTRA_PASSWORD");

        String text = "";
        if (TextUtils.isEmpty(share_text)) {
            return text;
        }
        if (!TextUtils.isEmpty(password)) {
            text = activity.getResources().getString(
                    R.string.share_msg_with_password, "", share_text,
                    password);
        } else {
            text = share_text;
        }
        return text;
    }

    /**
     * Checks resolveActivityInfo first, so a device with no text/plain sender gets a toast instead
     * of an ActivityNotFoundException from startActivity.
     */
    @SuppressLint("IntentReset")
    private void startEmailChooser(String title, String mShareText) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, mShareText);
        if(intent.resolveActivityInfo(activity.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY) != null) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
        } else {
            ToastUtils.showText(activity.getString(R.string.err_resolve_email));
        }
    }

    /**
     * 获取网络请求的错误信息。
     *
     * @param errno 错误码
     * @return 错误信息
     */
    public static String getErrorMessage(Activity activity, int errno) {
        // Maps service error codes to messages; any unlisted code leaves msg null.
        String msg = null;
        switch (errno) {
            case -3:
                msg = activity.getString(R.string.share_invalid);
                break;
            case -6:
            case -25:
                msg = activity.getString(R.string.user_not_login);
                break;
            case -10:
                msg = activity.getString(R.string.user_share_limit);
                break;
            case -70:
                msg = activity.getString(R.string.share_send_error);
                break;
            case 2:
                msg = activity.getString(R.string.share_arg_error);
                break;
            case 108:
                msg = activity.getString(R.string.share_file_forbided);
                break;
            case 110:
                msg = activity.getString(R.string.retry_later);
                break;
            case 115:
                msg = activity.getString(R.string.share_has_forbided);
                break;
            case 443:
                msg = activity.getString(R.string.share_file_count_limit);
                break;
            default:
                break;
        }

        // The code is appended only to known messages. For example, -10 yields the
        // user_share_limit text followed by "(-10)", while an unknown code such as 1 returns null,
        // which ShareDialogReceiver replaces with a fallback chosen by mode.
        if (!TextUtils.isEmpty(msg)) {
            msg += "(" + errno + ")";
        }
        return msg;
    }

    /**
     * 准备文件分享到链接的操作。
     *
     * @param shareMode 分享方式
     * @param type      分享来源
     */
    private void prepareFileShare(int shareMode, int type) {
        // 禁用掉5百以上的分享
        if(shareMode != 6 &&
                selectedFiles.size() > 500) {
            // Reached when the mode is not 6 and more than 500 files are selected, e.g. 501 files
            // in mode 2. It stops here with a toast and a statistics event, and no request, task
            // or title is created.
            ToastUtils.showToast(R.string.share_file_more_than_max_size);
            StatisticsLogForMutilFields.getInstance().countEvent("share_file_size_limit");
            return;
        }

        // ShareResultReceiver.onSuccess reads fromWhere back to count picture (1) or video (2)
        // shares.
        this.fromWhere = type;
        ArrayList<String> filePathList = new ArrayList<>();
        ArrayList<String> fileidList = new ArrayList<>();

            // Null entries are left out of the path list, while the counts below use
            // selectedFiles.size(), which includes them.
            for (CloudFile cloudFile : selectedFiles) {
                if (cloudFile != null) {
                    filePathList.add(cloudFile.getFilePath());
                    fileidList.add(String.valueOf(cloudFile.getFileId()));
                }
            }
            // The task starts before the request so that ShareResultReceiver.onFailed can mark it
            // failed.
            linkTask = new ShareLinkTask(shareType, shareMode, selectedFiles.size(), period);
            linkTask.start();

        // The first listed file's name titles the share; with no usable files, the name stays "".
        String button_title = "";
        if (filePathList.size() > 0) {
            button_title = PathUtils.getFileName(filePathList.get(0));
        }

        int size = selectedFiles.size();

        // The summary depends on the count. With 3 files starting with "a.txt",
        // share_file_items_title is formatted with "a.txt" and 3, plus a blank line. One file uses
        // share_file_title, and zero leaves the previous summary.
        shareTitle = buildShareText(button_title);
        if (size > 1) {
            shareSummary = activity.getResources().getString(R.string.share_file_items_title,
                    button_title, size) + "\n\n";
        } else if (size == 1) {
            shareSummary = activity.getResources().getString(R.string.share_file_title,
                    button_title) + "\n\n";
        }

        // Must be set before requestShareLink, which reads it to choose the message ID.
        shareType2 = shareMode;

        requestShareLink(filePathList);
        if (secretEnabled) {
            StatisticsReporter.reportEvent("click_file_share_copy_link");
        } else {
            StatisticsReporter.reportEvent("click_file_share_to_open_link");
        }
    }

    /**
     * Skips the network request and puts the stored shareLink in EXTRA_TEXT. With
     * shareNewEmailInfo, the email title and content go in EXTRA_TITLE and EXTRA_TEXT, and the
     * link moves to EXTRA_ORIGINATING_URI so copyLink still finds it.
     */
    private void dispatchShareLink(int shareType) {
        Bundle extra = new Bundle();
        if(shareOption.shareNewEmailInfo != null) {
            extra.putString(Intent.EXTRA_TITLE, shareOption.shareNewEmailInfo.getTitle());
            extra.putString(Intent.EXTRA_TEXT, shareOption.shareNewEmailInfo.getContent());
            extra.putString(Intent.EXTRA_ORIGINATING_URI, shareOption.shareLink);
        } else {
            extra.putString(Intent.EXTRA_TEXT, shareOption.shareLink);
        }

        extra.putLong("key_share_id", shareOption.shareId);
        dispatchShare(extra, shareType);
    }

    /**
     * Builds the text sent to chat apps, the chooser and email. Without a password, summary
     * "S\n\n" and link "L" give "S\n\n L\n", and with no summary the result is " L\n". With a
     * password, the summary plus a space is the first argument of share_msg_with_password,
     * followed by the link with its newline and the password.
     */
    private String buildShareMessage(Bundle extras) {
        if (extras == null) {
            return "";
        }

        String share_text = extras.getString(Intent.EXTRA_TEXT);
        String text = "";
        if (TextUtils.isEmpty(share_text)) {
            return text;
        }
        share_text += "\n";

        if (TextUtils.isEmpty(shareSummary)) {
            text += " ";
        } else {
            text += (shareSummary + " ");
        }

        String password = extras.getString("com.jaldevel.drive.EXTRA_PASSWORD", null);
        if (!TextUtils.isEmpty(password)) {
            text = activity.getResources().getString(
                    R.string.share_msg_with_password, text, share_text,
                    password);
        } else {
            text += share_text;
        }
        return text;
    }

    /**
     * 请求分享文件接口。
     *
     * @param path 分享的全局路径。
     */
    protected void requestShareLink(ArrayList<String> path) {
        // Mode 2 shows the generating-link text and sends message ID 9. Every other mode sends 10,
        // with mode 12 showing its own loading text.
        int messageID;

        switch (shareType2) {
            case 2:
                showLoadingDialog("", activity.getResources().getString(R.string.generating_link));
                messageID = 9;
                break;
            case 12:
                showLoadingDialog("", activity.getResources().getString(R.string.prepare_share_content));
                messageID = 10;
                break;
            default:
                showLoadingDialog("", activity.getResources().getString(R.string.generating_share_link));
                messageID = 10;
                break;
        }
        // With secretEnabled, a fresh four-character code goes with the request; otherwise the
        // link is requested without a password. Both pass period and report to shareReceiver.
        if (secretEnabled) {
            ShareServiceLauncher.requestShareWithPassword(
                    activity.getApplicationContext(), shareReceiver, path,
                    period, generateRandomCode(),
                    RANDOM_CODE_LENGTH, messageID);
        } else {
            // 文件列表，有效期，创建分享
            ShareServiceLauncher.requestShare(
                    activity.getApplicationContext(), shareReceiver, path,
                    period, messageID);
        }
        // The period is appended to the event name; period 7 gives
        // "share_dialog_period_click_prefix_7".
        StatisticsReporter.reportEvent("share_dialog_period_click_prefix_" + period);
    }

    /**
     * Protected so a subclass can change how many characters generateRandomCode produces.
     */
    protected int getCodeLength() {
        return RANDOM_CODE_LENGTH;
    }

    /**
     * 随机生成4位字符或数字码。
     *
     * @return 随机码
     */
    protected final String generateRandomCode() {
        // Each position flips a coin between a lowercase letter and a digit from 0 to 9. Since 97
        // is 'a', nextInt(26)+97 spans 'a' to 'z', so four positions give strings such as "k3b9".
        String code = "";
        for (int i = 0; i < getCodeLength(); i++) {
            Random r = new SecureRandom();
            String ch;
            if (r.nextInt(2) % 2 == 0) {
                ch = "char";
            } else {
                ch = "num";
            }
            if ("char".equalsIgnoreCase(ch)) {
                code += (char) (r.nextInt(26) + 97);
            } else if ("num".equalsIgnoreCase(ch)) {

                code += String.valueOf(r.nextInt(10));
            }
        }
        return code;
    }

    /**
     * Holds a single listener, so a later call replaces it, and null turns notifications off.
     */
    public void setShareResultListener(OnShareResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Requests a plain link with message ID 10 for the given receiver, using the activity's
     * application context rather than the context argument.
     */
    @Override
    public void shareFiles(Context context, ResultReceiver shareReceiver, ArrayList<String> files) {
        ShareServiceLauncher.requestShare(activity.getApplicationContext(), shareReceiver,
                files, period, 10);
    }

    /**
     * Runs the superclass handling first. Its first argument is then used as the share type or
     * mode, and a stored link is dispatched at once without calling the service.
     */
    @Override
    public void handleShareFile(int period, int type) {
        super.handleShareFile(period, type);
        if (!TextUtils.isEmpty(shareOption.shareLink)) {
            dispatchShareLink(period);
        } else {
            prepareFileShare(period, type);
        }
    }

    /**
     * Closes the loading dialog and clears resultEnabled, so the eventual result of the pending
     * request is dropped.
     */
    @Override
    public void onBackKeyDownListener() {
        dismissLoadingDialog();
        resultEnabled = false;
    }

    /**
     * Called with success set to true whenever a share path completes. shareText is the link text
     * with the password, not the full message.
     */
    public interface OnShareResultListener {
        /**
         * 分享结果回调。
         *
         * @param success   是否成功
         * @param shareText 分享文本
         * @param shareType 分享类型
         */
        void onShareResult(boolean success, String shareText, int shareType);
    }

    /**
     * 分享回调
     *
     */
    private static class ShareResultReceiver extends
            BaseResultReceiver<FileShareController> {

        /**
         * Passes the dialog receiver to the base class together with the controller and handler.
         */
        private ShareResultReceiver(FileShareController controller, Handler handler,
                ActivityResultReceiver dialogResultReceiver) {
            super(controller, handler,
                    dialogResultReceiver);
        }

        @Override
        protected boolean onFailed(@NonNull FileShareController controller, @NonNull ErrorType errorType,
                int status,
                @NonNull Bundle resultData) {
            // Marks the statistics task failed before the base class handles the failure.
            if(controller.linkTask != null) {
                controller.linkTask.fail();
            }
            return super.onFailed(controller, errorType, status, resultData);
        }

        @Override
        protected void onSuccess(@NonNull FileShareController controller, @Nullable Bundle resultData) {
            // The base class runs first regardless of resultEnabled; everything after it is
            // skipped after a back press.
            super.onSuccess(controller, resultData);
            if (controller.resultEnabled) {
                if (controller.handler != null) {
                    controller.handler.sendMessage(controller.handler.obtainMessage(1091));
                }
                if (controller.fromWhere == 1) {
                    StatisticsLog.countEvent("share_from_pic");
                } else if (controller.fromWhere == 2) {
                    StatisticsLog.countEvent("share_from_video");
                }

                // Without EXTRA_TEXT in the result, only the 1091 message and source counting
                // happen; the mode statistics and share clearing are skipped.
                String shareText = resultData == null ? null : resultData.getString(Intent.EXTRA_TEXT);
                if (TextUtils.isEmpty(shareText)) {
                    return;
                }

                // Mode 2 counts as a link share and mode 3 as an other share, and each non-null
                // file path is also counted. Other modes log nothing here.
                if (controller.shareType2 == 2) {
                    StatisticsLog.countEvent("share_by_link");
                    for (CloudFile cloudFile : controller.selectedFiles) {
                        if (cloudFile != null) {
                            StatisticsLog.countFilePath(cloudFile.getFilePath());
                        }
                    }

                    StatisticsLogForMutilFields.getInstance().countEvent("pan_code_copy_link_text");
                } else if (controller.shareType2 == 3) {
                    StatisticsLog.countEvent("share_by_other");
                    for (CloudFile cloudFile : controller.selectedFiles) {
                        if (cloudFile != null) {
                            StatisticsLog.countFilePath(cloudFile.getFilePath());
                        }
                    }
                }

                // After a successful link, the IShareLink manager found for the activity is told
                // to clear all shares, using common parameters built from the current account.
                if(controller.activity != null) {
                    ContextManagerKt.findManager(controller.activity, IShareLink.class)
                            .clearAllShares(AccountParamsKt.buildCommonParameters(Account.INSTANCE, controller.activity));
                }
            }
        }
    }

    private static class ShareDialogReceiver
            extends ActivityResultReceiver {
        /**
         * Weak, so this receiver does not keep the controller alive, and every callback handles a
         * cleared reference.
         */
        private WeakReference<FileShareController> controllerRef;

        private ShareDialogReceiver(@NonNull Activity activity, FileShareController controller) {
            super(activity);
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        protected void hideLoading() {
            FileShareController controller = controllerRef.get();
            if (controller != null) {
                controller.dismissLoadingDialog();
            }
        }

        @Override
        protected String getFailedMessage(ErrorType errorType, int status,
                                               @NonNull Bundle resultData, @NonNull Activity activity) {
            // Network errors get a generic message even when the controller is gone; other errors
            // need the controller for the fallback.
            if (errorType.equals(ErrorType.NETWORK_ERROR)) {
                return activity.getString(R.string.network_exception_message);
            }

            FileShareController controller = controllerRef.get();
            if (controller == null) {
                return null;
            }

            // A known service code wins. Otherwise, mode 2 reports failure to get share info, mode
            // 3 failure to send, and anything else a general share error.
            String errMsg = FileShareController.getErrorMessage(activity, status);
            if (TextUtils.isEmpty(errMsg)) {
                switch (controller.shareType2) {
                    case 2:
                        errMsg = activity.getString(R.string.failed_get_share_info);
                        break;
                    case 3:
                        errMsg = activity.getString(R.string.failed_send_share_info);
                        break;
                    default:
                        errMsg = activity.getString(R.string.share_error);
                        break;
                }
            }
            return errMsg;
        }

        /**
         * Adds one default FailedViewAction to the failed view.
         */
        @Override
        protected void setupFailedView(@NonNull Activity activity, @NonNull FailedViewManager manager) {
            manager.addAction(new FailedViewManager.FailedViewAction());
        }

        @Override
        protected void onResultSuccess(@Nullable Bundle resultData) {
            // The base handling runs first; if the controller has been collected, this stops
            // before the feature event is logged.
            super.onResultSuccess(resultData);

            FileShareController controller = controllerRef.get();
            if (controller == null) {
                return;
            }

            // Hides loading, then passes the service's result bundle to dispatchShare as its
            // extras, using the mode stored by prepareFileShare.
            if (controller.resultEnabled) {
                hideLoading();

                controller.dispatchShare(resultData, controller.shareType2);
            }

            // Logged even when resultEnabled was cleared, as long as the controller still exists.
            new UserFeatureReporter("share_success").logAll();
        }
    }


}
