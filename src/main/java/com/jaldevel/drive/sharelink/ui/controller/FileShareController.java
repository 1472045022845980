/*
 * Turns a set of selected cloud files into a share link and hands that link to the chosen share
 * channel. onShare either reuses a link already held in shareInfo or, through startShare and
 * requestShareLink, asks ShareLinkService for a new one and passes it shareResultReceiver. The
 * result then reaches ShareResultReceiver, which records statistics, and ShareResultCallback,
 * which dismisses progress and calls dispatchShare. dispatchShare picks a channel from the share
 * status: clipboard, email, Facebook dialog, ACTION_SEND aimed at a fixed package, or a chooser.
 * isActive, cleared by onBackKeyDownListener, stops a late result from opening share UI.
 */
package com.jaldevel.drive.sharelink.ui.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.utils.AppConfig;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.common.ServiceLocator;
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils;
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.login.LoginUtils;
import com.jaldevel.drive.sharelink.domain.IShareLink;
import com.jaldevel.drive.sharelink.component.ShareComponent;
import com.jaldevel.drive.sharelink.model.ShareTarget;
import com.jaldevel.drive.sharelink.model.ShareTargetResolver;
import com.jaldevel.drive.sharelink.service.ShareLinkService;
import com.jaldevel.drive.sharelink.task.ShareLinkTask;
import com.jaldevel.drive.sharelink.ui.FacebookShareFragment;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.statistics.EventTracker;
import com.jaldevel.drive.ui.share.IFileShareController;
import com.jaldevel.drive.ui.share.ShareOption;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;
import com.jaldevel.drive.util.receiver.FailedViewManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 分享文件
 * 
 */
public class FileShareController extends ContentAuthority implements IFileShareController {
    /**
     * Set true in the constructor and false only in onBackKeyDownListener. Both result paths check
     * it, so a link that arrives after the user has left neither dispatches a share nor sends the
     * loading message.
     */
    private boolean isActive;
    /**
     * 分享成功回调监听
     */
    private OnShareResultListener resultListener;

    /**
     * 分享方式
     */
    protected int shareType;
    /**
     * Holds the share option's own list reference. startShare reads its size, nulls included, for
     * the 500-file limit and the title, while only non-null entries become request paths.
     */
    protected final ArrayList<CloudFile> selectedFiles;
    /**
     * Message prefix built by startShare from the first file name and the count. The reuse path
     * never sets it, so unless an earlier startShare did, buildShareMessage falls back to a single
     * space.
     */
    private String shareTitle = null;
    /**
     * Created anew by each startShare call and marked failed by onFailed. It stays null when only
     * stored links have been shared.
     */
    private ShareLinkTask shareLinkTask;

    public FileShareController(Activity activity, ShareOption shareOption, Handler handler,
        int fromType) {
        // The field initialisers for errorCallback and shareResultReceiver run right after this
        // super call and before the assignments below, so they see mActivity as the superclass set
        // it.
        super(activity, shareOption, handler, fromType);
        isActive = true;
        selectedFiles = shareOption.mSelectList;
    }

    /**
     * Passed into shareResultReceiver. Its overrides build the error text, fill the failed view,
     * dismiss the progress dialog and dispatch the share.
     */
    final ShareResultCallback errorCallback = new ShareResultCallback(mActivity, this);
    /**
     * One receiver instance serves every request from this controller. The no-argument Handler
     * binds to the looper of the thread that builds the controller.
     */
    final ShareResultReceiver shareResultReceiver = new ShareResultReceiver(this,
            new Handler(), errorCallback);
    
    /**
     * Static nested receiver that is handed the controller as outter on each callback, so it keeps
     * no implicit outer reference of its own.
     */
    private static class ShareResultReceiver extends BaseResultReceiver<FileShareController> {

        private ShareResultReceiver(FileShareController outter,
                                    Handler handler,
                                    ActivityResultReceiver errorCallback) {
            super(outter, handler, errorCallback);
        }

        /**
         * After the base class runs, an active controller gets handler message 1091 and
         * source-type statistics. If the bundle carries a link, share-type statistics follow, and
         * then IShareLink checks share validity with fresh login parameters. A missing link
         * returns early and skips both.
         */
        @Override
        protected void onSuccess(FileShareController outter, Bundle resultData) {
            super.onSuccess(outter, resultData);

            DebugLog.d("FileShareController", "get link result success");
            DebugLog.d("ShareDealTime", "recieve result");
            // 分享获取成功页面是否还存在，如果不存在则不在弹出分享框。
            if (!outter.isActive) {
                return;
            }
            // 加载完毕
            if (outter.mHandler != null) {
                outter.mHandler.sendMessage(outter.mHandler
                        .obtainMessage(1091));
            }
            // sourceType is set from fromType in startShare. Only 1 and 2 have a success event
            // here; any other value logs nothing.
            if (outter.sourceType == 1) {
                // 分享图片成功统计
                JaldevelStatisticsLog
                        .logEvent("share_from_pic");
            } else if (outter.sourceType == 2) {
                // 分享视频成功统计
                JaldevelStatisticsLog
                        .logEvent("share_from_video");
            }
            // The link travels under Intent.EXTRA_TEXT, and a null bundle is handled the same as a
            // missing link.
            String link = resultData == null ? null : resultData
                    .getString(Intent.EXTRA_TEXT);
            if (TextUtils.isEmpty(link)) {
                DebugLog.e("FileShareController", "ling is null");
                return;
            }
            if (outter.shareType == 2) { // 复制链接
                JaldevelStatisticsLog
                        .logEvent("share_by_link");
                // Logs one file event per non-null selected file, using its path.
                for (CloudFile cloudFile : outter.selectedFiles) {
                    if (cloudFile != null) {
                        JaldevelStatisticsLog.logFileEvent(cloudFile.getFilePath());
                    }
                }
                JaldevelStatisticsLogForMutilFields
                        .getInstance()
                        .logEvent("pan_code_copy_link_text");
            } else if (outter.shareType == 3) { // 调用其它应用分享
                JaldevelStatisticsLog
                        .logEvent("share_by_other");
                for (CloudFile cloudFile : outter.selectedFiles) {
                    if (cloudFile != null) {
                        JaldevelStatisticsLog.logFileEvent(cloudFile.getFilePath());
                    }
                }
            }
            // check share status
            if (outter.mActivity != null) {
                // Runs only with a non-null activity, because both the service lookup and the
                // login parameters need it as a context.
                IShareLink shareLink = ServiceLocator.getService(outter.mActivity, IShareLink.class);
                shareLink.checkShareValid(LoginUtils.buildCommonParameters(
                        AccountManager.AccountSession, outter.mActivity));
            }
        }

        /**
         * Marks the pending ShareLinkTask failed, then returns the base class result unchanged.
         */
        @Override
        protected boolean onFailed(FileShareController outter,
                                   ErrorType errorType,
                                   int errorNo, Bundle resultData) {
            DebugLog.d("FileShareController",
                    "get link return failed");
            if (outter.shareLinkTask != null) {
                outter.shareLinkTask.markFailed();
            }
            return super.onFailed(outter, errorType, errorNo, resultData);
        }
    }

    /**
     * Holds the controller only through a WeakReference. Each hook that needs it first checks it
     * and returns quietly once it has been collected.
     */
    private static class ShareResultCallback extends ActivityResultReceiver {
        private WeakReference<FileShareController> controller;
        
        private ShareResultCallback(Activity activity, FileShareController shareCallback) {
            super(activity);
            controller = new WeakReference<>(shareCallback);
        }

        @Override
        protected void fillFailedView(Activity activity, FailedViewManager mgr) {
            // Adds one FailedViewItem with no further settings.
            FailedViewManager.FailedViewItem item = new FailedViewManager.FailedViewItem();
            mgr.addItem(item);
        }

        @Override
        protected void dismissShareDialog() {
            FileShareController shareCallback = controller.get();
            if (shareCallback == null) {
                return;
            }

            // Hide progress mDialog
            shareCallback.finishShare();
        }

        /**
         * Network errors always map to one fixed string. Other errors go first through
         * getErrorMessage; when that finds nothing, shareType 2 and 3 each get their own fallback
         * and every other type shares a third. Example: a non-network error with errorNo 999 and
         * shareType 3 yields the type-3 fallback with no number suffix. A collected controller
         * yields null.
         */
        @Override
        protected String buildErrorText(ErrorType errorType, int errorNo, Bundle resultData, Activity activity) {
            String errText = null;
            if (errorType.equals(ErrorType.NETWORK_ERROR)) {
                errText = activity.getString(2132282208);
            } else {
                FileShareController shareCallback = controller.get();
                if (shareCallback == null) {
                    return null;
                }
                errText = FileShareController.getErrorMessage(activity, errorNo);
                if (TextUtils.isEmpty(errText)) {
                    if (shareCallback.shareType == 2) {
                        errText = activity.getString(2132279899);
                    } else if (shareCallback.shareType == 3) {
                        errText = activity.getString(2132282131);
                    } else {
                        errText = activity.getString(2132281128);
                    }

                }
            }
            return errText;
        }

        /**
         * For an active controller this dismisses progress and dispatches with the shareType
         * stored by startShare. The share_success event is reported even when the controller is
         * inactive, but not once it has been collected.
         */
        @Override
        protected void onResultSuccess(Bundle resultData) {
            super.onResultSuccess(resultData);

            FileShareController shareCallback = controller.get();
            if (shareCallback == null) {
                return;
            }

            if (shareCallback.isActive) {
                dismissShareDialog();
                shareCallback.dispatchShare(resultData, shareCallback.shareType);
            }
            EventTracker eventTracker = new EventTracker("share_success");
            eventTracker.report();

        }
    }

    /**
     * Code length for generateRandomCode; subclasses can override it.
     */
    protected int getCodeLength() {
        return 4;
    }
    
    /**
     * Builds the code one character at a time. A SecureRandom coin flip picks either a lowercase
     * letter (97 plus 0..25, 'a' to 'z') or a digit 0..9. Example for length 4: char, num, num,
     * char could give "k37b". The result has exactly getCodeLength characters, or is empty when
     * that is zero or less.
     */
    protected final String generateRandomCode() {
        String code = "";
        for (int i = 0; i < getCodeLength(); i++) {
            Random random = new SecureRandom();
            String charNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            
            if ("char".equalsIgnoreCase(charNum)) {
                char c = (char)(random.nextInt(26) + 97);
                code += c;
            } else if ("num".equalsIgnoreCase(charNum)) {
                String num = String.valueOf(random.nextInt(10));
                code += num;
            }
        }
        return code;
    }
    
    protected void requestShareLink(ArrayList<String> mPathList) {
        // requestType is 10 for every status except copy-link (2), which uses 9. The status also
        // picks which progress text is shown before the request goes out.
        int requestType = 10;
        if (shareType == 2) {
            requestType = 9;
            showProgressDialog("", mActivity.getResources().getString(2132280076));
        } else if (shareType == 12) { // 文件分享支持邮件
            showProgressDialog("", mActivity.getResources().getString(2132282195));
        } else {
            showProgressDialog("", mActivity.getResources().getString(2132280077));
        }

        // In copy-link mode the request also carries a freshly generated code and the value 4;
        // otherwise a plain link is requested. In both cases period is passed through and the
        // result returns via shareResultReceiver.
        if (copyLinkMode) {
            ShareLinkService.shareWithCode(mActivity.getApplicationContext(), shareResultReceiver, mPathList,
                    period, generateRandomCode(), 4, requestType);
        } else {
           ShareLinkService.shareLinks(mActivity.getApplicationContext(), shareResultReceiver, mPathList,
                    period, requestType);
        }
        // The event name ends with the period value, so period 7 logs
        // share_dialog_period_click_prefix_7.
        StatisticsLogger.logClick("share_dialog_period_click_prefix_" + period);
    }

    /**
     * 该方法在获取分享链接成功后会执行
     */
    private void dispatchShare(Bundle resultData, int shareStatus) {
        // Status 2 copies to the clipboard, 12 opens the email screen, 13 shows the Facebook
        // dialog, and 14 to 16 send to fixed packages. Any other value, such as 3, goes to a
        // chooser. Only the clipboard and chooser branches track, mark shared and send the success
        // message here; the targeted channels do so themselves, and email never does.
        if (shareStatus == 2) {
            copyLinkToClipboard(resultData);

            PerformanceTracker.INSTANCE.track(111);

            AppConfig.Companion.markShared();
            sendShareMessage(shareStatus);
        } else if (shareStatus == 12) { // 支持邮件
            shareByEmail(resultData, shareStatus);
        } else if (shareStatus == 13) {
            shareByFacebook(resultData, shareStatus);
        } else if (shareStatus == 14) {
            shareByMessenger(resultData, shareStatus);
        } else if (shareStatus == 15) {
            shareByWhatsapp(resultData, shareStatus);
        } else if (shareStatus == 16) {
            shareByTelegram(resultData, shareStatus);
        } else {
            shareByIntent(resultData, shareStatus);

            PerformanceTracker.INSTANCE.track(111);

            AppConfig.Companion.markShared();
            sendShareMessage(shareStatus);
        }
    }

    /**
     * <p>通知分享结果.</p>
     */
    private void notifyShareResult(String shareResult, int shareStatus) {
        // This class only ever reports true to the listener, so failures never reach it through
        // this path.
        if (resultListener != null) {
            resultListener.onShareResult(true, shareResult, shareStatus);
        }
    }

    /**
     * <p>发送分享成功消息.</p>
     */
    private void sendShareMessage(int shareStatus) {
        // Message 1092 carries the share status in arg1. Nothing is sent when there is no handler.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1092);
            msg.arg1 = shareStatus;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Maps a server error number to a fixed string and appends the number in parentheses. Example:
     * errorNo -3 returns that case's text followed by "(-3)". -6 and -25 share one string.
     * Unlisted numbers return null, which buildErrorText treats as a cue to use its fallback.
     */
    public static String getErrorMessage(Activity activity, int errorNo) {
        String errText = null;
        switch (errorNo) {
            case -6:
            case -25:
                errText = activity.getString(2132282201);
                break;
            case 2:
                errText = activity.getString(2132282205);
                break;
            case -3:
                errText = activity.getString(2132279900);
                break;
            case -70:
                errText = activity.getString(2132282204);
                break;
            case 108:
                errText = activity.getString(2132282207);
                break;
            case 115:
                errText = activity.getString(2132282206);
                break;
            case 110:
                errText = activity.getString(2132282314);
                break;
            case -10:
                errText = activity.getString(2132282173);
                break;
            case 443:
                errText = activity.getString(2132281042);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(errText)) {
            errText += "(" + errorNo + ")";
        }
        return errText;
    }

    /**
     * <p>复制链接到剪贴板.</p>
     */
    private void copyLinkToClipboard(Bundle resultData) {
        // Copies the full share text (the link, plus the password when present) first; the toast
        // is chosen afterwards.
        String text = buildShareText(resultData);
        if (TextUtils.isEmpty(text)) {
            DebugLog.e("FileShareController", "ling is null");
            return;
        }
        SpannableTextUtils.copyToClipboard(text, mActivity.getApplicationContext());

        // A true RESULT flag in the bundle shows one fixed toast. Otherwise the link is read again
        // and copyLinkWithPassword receives it with the password, which may be null.
        if (resultData != null && resultData.getBoolean("com.jaldevel.drive.RESULT")) {
            ToastUtils.showToast(2132279902);
        } else {
            String link = resultData == null ? null : resultData
                    .getString(Intent.EXTRA_TEXT);
            if (TextUtils.isEmpty(link)) {
                DebugLog.e("FileShareController", "ling is null");
                return;
            }
            if (resultData != null) {
                String pass = resultData.getString("com.jaldevel.drive.EXTRA_PASSWORD");
                copyLinkWithPassword(link, pass);
            } else {
                ToastUtils.showToast(2132279901);
            }
        }
    }

    /**
     * Sends the titled message as the email text and the link stored in shareInfo, or an empty
     * string, as the page URL. The share id comes from key_share_id, which Bundle.getLong reads as
     * 0 when it is absent. The listener then gets the bare share text.
     */
    private void shareByEmail(Bundle resultData, int status) {
        String lig = buildShareMessage(resultData);
        if (TextUtils.isEmpty(lig)) {
            DebugLog.e("FileShareController", "lig is null");
            return;
        }
        long shareId = resultData.getLong("key_share_id");
        String pageUrl = "";
        if (!TextUtils.isEmpty(shareInfo.shareLink)) {
            pageUrl = shareInfo.shareLink;
        }
        ShareComponent.startShareEmailActivity(mActivity,
                    shareId, lig, pageUrl);
        closePopupWindow();
        notifyShareResult(buildShareText(resultData), status);
    }

    /**
     * Builds a plain-text ACTION_SEND holding the titled message. With useChooser set, the system
     * chooser opens. Otherwise ShareTargetResolver lists text/plain targets, excluding this app's
     * own share-entry activity, and shows its own chooser for the same intent. Either way the raw
     * link is also copied with a toast, and the listener is told before the user picks a target.
     */
    private void shareByIntent(Bundle resultData, int statuts) {
        String lig = buildShareMessage(resultData);
        if (TextUtils.isEmpty(lig)) {
            DebugLog.e("FileShareController", "lig is null");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, lig);
        Intent chooserIntent = Intent.createChooser(intent,
                mActivity.getResources()
                        .getString(2132279742));
        if (chooserIntent != null && useChooser) {
            mActivity.startActivity(chooserIntent);
        } else {
            String[] blackList = { "com.jaldevel.drive.ui.EnterShareFileActivity" };
            ShareTargetResolver resolver = new ShareTargetResolver();
            List<ShareTarget> list = resolver
                    .resolveTargets(mActivity.getApplicationContext(),
                            "text/plain", blackList, lig, "");
            resolver.showChooser(mActivity, 2132279742,
                    list, intent);
        }

        SpannableTextUtils.copyToClipboard(resultData.getString(Intent.EXTRA_TEXT), mActivity);
        ToastUtils.showToast(2132280714);
        notifyShareResult(buildShareText(resultData), statuts);
    }
    
    /**
     * Hands the raw link and the password (empty when absent) to FacebookShareFragment through its
     * arguments. The share counts only in onSuccess, which tracks, marks shared, sends status 13
     * and notifies the listener. onError shows a toast; onCancel does nothing. The cast requires
     * mActivity to be a FragmentActivity.
     */
    private void shareByFacebook(Bundle resultData, int status) {
        if (resultData == null) {
            DebugLog.e("FileShareController", "ling is null");
            return;
        }
        String lig = resultData.getString(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(lig)) {
            DebugLog.e("FileShareController", "ling is null");
            return;
        }
        String pass = resultData.getString("com.jaldevel.drive.EXTRA_PASSWORD", "");
        FacebookShareFragment fragment = new FacebookShareFragment();
        fragment.setFacebookCallback(new FacebookCallback<Sharer.Result>() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                ToastUtils.showToast(2132281128);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                PerformanceTracker.INSTANCE.track(111);

                AppConfig.Companion.markShared();
                sendShareMessage(13);
                notifyShareResult(buildShareText(resultData), status);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TEXT, lig);
        bundle.putString("com.jaldevel.drive.EXTRA_PASSWORD", pass);
        fragment.setArguments(bundle);
        fragment.show((FragmentActivity)mActivity);
    }
    
    /**
     * Tracking happens before the send, so it is recorded even when the target app is missing.
     * Marking shared, the handler message and the listener run only if startActivity does not
     * throw ActivityNotFoundException; a toast replaces them when it does.
     */
    private void shareByMessenger(Bundle resultData, int status) {
        String lig = buildShareMessage(resultData);
        if (TextUtils.isEmpty(lig)) {
            DebugLog.e("FileShareController", "lig is null");
            return;
        }
        
        PerformanceTracker.INSTANCE.track(111);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.facebook.orca");
        sendIntent.putExtra(Intent.EXTRA_TEXT, lig);
        try {
            mActivity.startActivity(sendIntent);
            AppConfig.Companion.markShared();
            sendShareMessage(14);
            notifyShareResult(buildShareText(resultData), status);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(2132279472);
        }
    }

    /**
     * Same flow as shareByMessenger with its own package and status 15, except that tracking runs
     * after the attempt, whether or not the app was found.
     */
    private void shareByWhatsapp(Bundle resultData, int statuts) {
        String lig = buildShareMessage(resultData);
        if (TextUtils.isEmpty(lig)) {
            DebugLog.e("FileShareController", "lig is null");
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, lig);
        try {
            mActivity.startActivity(sendIntent);
            AppConfig.Companion.markShared();
            sendShareMessage(15);
            notifyShareResult(buildShareText(resultData), statuts);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(2132279472);
        }

        PerformanceTracker.INSTANCE.track(111);
    }

    /**
     * Same flow as shareByWhatsapp with another fixed package and status 16.
     */
    private void shareByTelegram(Bundle resultData, int statuts) {
        String lig = buildShareMessage(resultData);
        if (TextUtils.isEmpty(lig)) {
            DebugLog.e("FileShareController", "lig is null");
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("org.telegram.messenger");
        sendIntent.putExtra(Intent.EXTRA_TEXT, lig);
        try {
            mActivity.startActivity(sendIntent);
            AppConfig.Companion.markShared();
            sendShareMessage(16);
            notifyShareResult(buildShareText(resultData), statuts);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(2132279472);
        }

        PerformanceTracker.INSTANCE.track(111);
    }

    /**
     * Returns the bare link, or, when a password exists, the format string filled with an empty
     * prefix, the link and the password. Example: link L with password p gives the format result
     * for ("", L, p); without a password it gives just L. It returns empty when the bundle or the
     * link is missing.
     */
    private String buildShareText(Bundle resultData) {
        if (resultData == null) {
            return "";
        }
        String lig = resultData.getString(Intent.EXTRA_TEXT);
        String pwd = resultData
                .getString("com.jaldevel.drive.EXTRA_PASSWORD");
        if (TextUtils.isEmpty(lig)) {
            DebugLog.e("FileShareController", "ling is null");
            return "";
        }
        if (!TextUtils.isEmpty(pwd)) {
            return mActivity.getResources()
                    .getString(2132282235, "", lig, pwd);
        } else {
            return lig;
        }
    }
    
    /**
     * Like buildShareText, but the prefix is shareTitle plus a space, or a lone space when there
     * is no title. Example: title T, link L and no password give "T L"; with no title the result
     * is " L". With a password the format string gets that prefix, the link and the password.
     */
    private String buildShareMessage(Bundle resultData) {
        if (resultData == null) {
            DebugLog.e("FileShareController", "lig is null");
            return "";
        }
        String lig = resultData.getString(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(lig)) {
            DebugLog.e("FileShareController", "lig is null");
            return "";
        }
        String quota = TextUtils.isEmpty(shareTitle) ? " " : shareTitle + " ";
        String pwd = resultData
                .getString("com.jaldevel.drive.EXTRA_PASSWORD", null);
        if (!TextUtils.isEmpty(pwd)) {
            return mActivity.getResources()
                    .getString(2132282235, quota, lig, pwd);
        } else {
            return quota + lig;
        }
    }
    
    /**
     * 点击分享按钮
     */
    @Override
    public void onShare(int shareStatus, int fromType) {
        super.onShare(shareStatus, fromType);
        DebugLog.d("ShareDealTime", "handle share file");

        // 如果已经获取到了链接，则不必再次请求
        if (!TextUtils.isEmpty(shareInfo.shareLink)) {
            // just use the shareLink
            shareExistingLink(shareStatus);
        } else {
            // Only this path updates sourceType, shareTitle and shareType. The reuse path passes
            // shareStatus straight to dispatchShare.
            startShare(shareStatus, fromType);
        }
    }

    /**
     * Status 6 skips the 500-file check. Otherwise the method records the source type and collects
     * the paths of non-null files. It then starts a ShareLinkTask, builds a title from the first
     * file name (and the count when there is more than one) and stores shareType before requesting
     * the link.
     */
    private void startShare(int shareStatus, int fromType) {
        // 超过500个文件，提示用户
        if (shareStatus != 6 && selectedFiles.size() > 500) {
            ToastUtils.showToast(2132282246);

            JaldevelStatisticsLogForMutilFields
                    .getInstance().logEvent("share_file_size_limit");
            return;
        }

        sourceType = fromType;
        ArrayList<String> mPathList = new ArrayList<>();
        ArrayList<String> idList = new ArrayList<>();
        for (CloudFile cloudFile : selectedFiles) {
            if (cloudFile != null) {
                mPathList.add(cloudFile.getFilePath());
                idList.add(String.valueOf(cloudFile.getFileId()));
            }
        }

        // This count includes null entries, as does size below.
        int fileCount = selectedFiles.size();
        shareLinkTask = new ShareLinkTask(mFromType, shareStatus, fileCount, period);
        shareLinkTask.start();

        String firstFile = "";
        // firstFile stays empty when every entry is null, yet the title is still chosen by list
        // size. Example: three entries give the multi-file text with firstFile and 3.
        if (mPathList.size() > 0) {
            firstFile = AndroidFileUtils.FileNameUtils.getFileName(mPathList.get(0));
        }

        int size = selectedFiles.size();
        if (size > 1) { // 多文件
            shareTitle = mActivity.getResources().getString(2132282244, firstFile, size);
        } else if(size == 1) { // 一个文件
            shareTitle = mActivity.getResources().getString(2132282245, firstFile);
        }
        // Must come before requestShareLink, which branches on shareType.
        shareType = shareStatus;

        // 获取链接请求
        requestShareLink(mPathList);

        // 统计复制链接、分享  哪个模式被点击
        if (copyLinkMode) {
            StatisticsLogger.logClick("click_file_share_copy_link");
        } else {
            StatisticsLogger.logClick("click_file_share_to_open_link");
        }
    }
    
    /**
     * The bundle holds only the stored link and share id, so it has no password, and getBoolean
     * reads the RESULT flag as false in the clipboard branch.
     */
    private void shareExistingLink(int shareStatus) {
        Bundle resultData = new Bundle();
        resultData.putString(Intent.EXTRA_TEXT, shareInfo.shareLink);
        resultData.putLong("key_share_id", shareInfo.shareId);
        dispatchShare(resultData, shareStatus);
    }

    @Override
    public void onBackKeyDownListener() {
        // Ends the share flow, and clearing isActive makes any request still in flight be ignored
        // when its result arrives.
        finishShare();
        isActive = false;
    }

    public void setOnShareResultListener(OnShareResultListener listener) {
        // Keeps a single listener; a later call replaces it, and null turns notifications off.
        this.resultListener = listener;
    }

    /**
     * 分享成功后的回调监听
     */
    public interface OnShareResultListener {
        /**
         * This class always passes true for isSuccess.
         */
        void onShareResult(boolean isSuccess, String shareResult, int shareStatus);
    }
}
