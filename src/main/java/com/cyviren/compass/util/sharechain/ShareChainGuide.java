/*
 * Finds share links in clipboard text or in a string passed in, extracts an optional 4- or
 * 6-character alphanumeric password, and shows the matching ChainDialog variant. As a user guide,
 * show3 runs checkClipboardLink, while checkAndHandleClipboard goes straight to
 * handleExternalLink. Both paths end in handleShareLink, which skips a link equal to the stored
 * last one and otherwise calls showChainDialog. The static checkPending flag is raised by
 * checkAndHandleClipboard and lowered on each checkClipboardLink call, which stops unless it is
 * set. Outcomes go back through notifyGuideResult, which reports only while the current activity
 * is a MainActivity.
 */
package com.cyviren.compass.util.sharechain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.config.ConfigStore;
import com.jaldevel.drive.kernel.system.ClipboardUtils;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.module.sharelink.ChainInfoActivity;
import com.cyviren.compass.sharelink.ShareLinkParser;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.MainActivity;
import com.cyviren.compass.ui.userguide.IGuideResultListener;
import com.cyviren.compass.ui.userguide.IUserGuide;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareChainGuide implements IUserGuide, ChainDialog.OnShareDialogShowThenCloseListener {

    /**
     * Matches http(s), ftp or file links to the configured host (with its port) with one of the
     * listed share path prefixes, then any non-whitespace tail.
     */
    public static final String sharePattern = "(https?|ftp|file)://(www.)?(" + AppConfig.getHost()
            + "/)("
            + "s/1|share/link|share/init|wap/init|wap/link)+[^\\s]*";
    /**
     * Shared across instances; read and reset by checkClipboardLink.
     */
    public static boolean checkPending = false;

    /**
     * Replaced by the top activity when null or finishing, and by the activity passed to
     * checkClipboardLink.
     */
    private Activity currentActivity;
    private IGuideResultListener resultListener;
    private int priority;
    /**
     * When null, showChainDialog falls back to this guide itself as the dialog's close listener.
     */
    private ChainDialog.OnShareDialogShowThenCloseListener closeListener;


    public ShareChainGuide(Activity activity) {
        this.currentActivity = activity;
    }

    // 检查当前Activity是否可以显示弹窗
    private Boolean shouldShowForActivity(Activity activity) {
        String className = activity.getLocalClassName();
        String message = "get current activity is : " + className;
        // ChainInfoActivity is refused without a report, while the lock screen and a missing
        // session report not handled. With a session, the three named screens also return false
        // but report nothing; other activities return true.
        if(activity instanceof ChainInfoActivity) {
            return false;
        } else if ("ui.account.VerifyCodedLockActivity".equals(className)) {
            notifyGuideResult(false, true);  // 未处理
        } else if (!Account.instance.hasValidSession()) {
            notifyGuideResult(false, true);  // 未处理
            StatisticsLogForMutilFields.getInstance().logEvent("unlogin_state_share_chain_exist");
        } else if (Account.instance.hasValidSession() &&
                !"ui.Navigate".equals(className) &&
                !"ui.account.LoginRegisterActivity".equals(className) &&
                !"ui.BuckupSettingGuideActivity".equals(className)) {
            return true;
        }
        return false;
    }

    // 处理分享链接，解析分享链接和密码，并在满足条件时显示弹窗
    private boolean handleShareLink(Context context, String sharelink, String pwd) {
        // shareDetail may be null or of any length; ChainDialog binds actions only for lengths it
        // handles.
        String[] shareDetail = ShareLinkParser.parseShareLink(sharelink);

        String currentSharelink = ConfigManager2.getInstance().getString("last_share_link");
        // A link equal to the stored one is not shown. Once its stored time is over 600000 ms old
        // (11 minutes gives 660000 > 600000), the stored link is blanked and the clipboard
        // cleared, yet this still returns false.
        if (TextUtils.equals(sharelink, currentSharelink)) {
            ConfigStore sharedGlobal = ConfigManager2.getInstance();
            long time = ConfigManager2.getInstance().getLong("last_share_link_time");
            if (System.currentTimeMillis() - time > 10 * 60 * 1000) {
                sharedGlobal.putString("last_share_link", "");
                ClipboardUtils.clearClipboard(context);
            }
            return false;
        }

        // Without a usable activity, the top one is adopted only if shouldShowForActivity allows
        // it, which may itself report a result.
        if (this.currentActivity == null || this.currentActivity.isFinishing()) {
            Activity topActivity = ActivityLifecycleManager.getTopActivity();
            if (topActivity != null && shouldShowForActivity(topActivity)) {
                this.currentActivity = topActivity;
            } else {
                return false;
            }
        }

        if (!TextUtils.isEmpty(pwd)) {
            return showChainDialog(this.currentActivity, false, pwd, shareDetail);
        } else {
            return showChainDialog(this.currentActivity, true, null, shareDetail);
        }
    }

    // 验证提取的密码是否为 4 位或 6 位的字母数字组合
    public static String validatePassword(String pwd) {
        // Extraction allows 4 to 6 characters; this narrows it to exactly 4 or 6, so "ab12" is
        // kept and "ab12c" becomes null.
        if (pwd != null && (pwd.length() == 4 || pwd.length() == 6)
                && pwd.matches("^[a-z0-9A-Z]+$")) {
            return pwd;
        }
        return null;
    }

    // 检查剪切板中的链接，并决定是否显示分享链接对话框
    private void checkClipboardLink(Activity activity) {
        String linkStr = ClipboardUtils.getClipboardText();
        // Proceeds only while checkPending is set, as checkAndHandleClipboard does.
        if (TextUtils.isEmpty(linkStr) || !checkPending) {
            notifyGuideResult(false, true);  // 未处理
            checkPending = false;
            return;
        }

        //    如果含有分享链接，先判断分享链接是否重复 -> 再判断是否含有分享链接的密码 -> 展示弹窗
        String message = "get current activity is : " + activity.getLocalClassName();
        // With a valid session the three excluded screens fall through silently; only the
        // no-session case reports not handled and logs.
        if (!Account.instance.hasValidSession() ||
                "ui.Navigate".equals(activity.getLocalClassName()) ||
                "ui.account.LoginRegisterActivity".equals(activity.getLocalClassName()) ||
                "ui.BuckupSettingGuideActivity".equals(activity.getLocalClassName())) {
            if(!Account.instance.hasValidSession()) {
                notifyGuideResult(false, true);  // 未处理
                StatisticsLogForMutilFields.getInstance().logEvent("unlogin_state_share_chain_exist");
            }
        } else {
            String[] linkAndPwd;
            currentActivity = activity;
            linkAndPwd = parseLinkAndPassword(linkStr);
            // A password of the wrong length or characters becomes null, so the link is then
            // handled as public.
            linkAndPwd[1] = validatePassword(linkAndPwd[1]);
            if (linkAndPwd[0] != null) {  // 检查分享链接，如果分享链接有效，则处理分享链接
                if (!handleShareLink(currentActivity.getBaseContext(), linkAndPwd[0], linkAndPwd[1])) {
                    notifyGuideResult(false, true);  // 未处理
                }
            } else {
                notifyGuideResult(false, true);  // 未处理
            }
        }

        // Lowered here too, so a later show3 skips the clipboard until the flag is raised again.
        checkPending = false;
    }


    private void dismissDialog() {
        ChainDialog.dismissDialog();
    }

    private boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String[] parseLinkAndPassword(String linkStr) {
        return extractLinkAndPassword(linkStr);
    }

    private static String[] extractLinkAndPassword(String content) {
        String message = "content is : " + content;
        // 分享链接pattern
        Pattern patternLink = Pattern.compile(sharePattern);
        Matcher matcherLink = patternLink.matcher(content);
        String shareLink = null;
        if (matcherLink.find()) {
            shareLink = matcherLink.group();
        }
        message = "url is : " + shareLink;

        // 密码pattern
        Pattern patternPwd = Pattern
                .compile("^(https?|ftp|file)://\\S*\\s*(.*[:：]\\s*([a-zA-Z0-9]{4,6}))$");
        Matcher matcherPwd = patternPwd.matcher(content);
        String pwd = null;
        if (matcherPwd.find()) {
            message = "password content is : " + matcherPwd.group(2);
            pwd = matcherPwd.group(3);
        }
        message = "password is : " + pwd;
        // Either element may be null.
        return new String[] {shareLink, pwd};
    }

    // 显示分享链接弹窗
    private boolean showChainDialog(Activity activity, boolean isPublic, String password, String[] shareDetail) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Clearing first means the same copied text is empty on the next clipboard check and is
        // not offered again.
        ClipboardUtils.clearClipboard(BaseApplication.getInstance2());
        boolean isLandscape = isLandscape(activity);
        ChainDialog.OnShareDialogShowThenCloseListener verifyListener = closeListener;
        if(verifyListener == null) {
            verifyListener = this;
        }
        // showDialog 判断当前是否已经有弹窗在显示，如果有，会关闭当前弹窗，显示新的弹窗
        Dialog dialog = ChainDialog.showDialog(isPublic, activity, password, shareDetail, isLandscape, verifyListener);
        dialog.show();

        if (password != null) {
            StatisticsLogForMutilFields.getInstance().logEvent("login_state_private_share_chain_dialog_show");
        } else {
            StatisticsLogForMutilFields.getInstance().logEvent("login_state_public_share_chain_dialog_show");
        }
        StatisticsReporter.reportEvent("chain_recognize_dialog_show");
        return true;
    }

    @Override
    public IUserGuide setResultListener(IGuideResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    @Override
    public void cleanup() {
        dismissDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * The stored priority is sent with each result from notifyGuideResult.
     */
    public IUserGuide setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public void show3() {
        if (currentActivity != null) {
            checkClipboardLink(currentActivity);
        } else {
            notifyGuideResult(false, true);
        }
    }

    /**
     * Returns true only when a dialog was shown. The whole raw text, not just the extracted link,
     * is stored under last_share_link_from_other before handling.
     */
    public boolean handleExternalLink(String linkStr) {
        if (TextUtils.isEmpty(linkStr)) {
            return false;
        }

        String[] linkAndPwd = parseLinkAndPassword(linkStr);
        linkAndPwd[1] = validatePassword(linkAndPwd[1]);  // 校验从内容中提取的密码
        // 确保有有效的分享链接和当前的Activity
        if (linkAndPwd[0] != null && currentActivity != null) {
            ConfigManager2.getInstance().putString("last_share_link_from_other", linkStr);
            // 现在调用handleShareLink方法处理链接和可能的密码
            return handleShareLink(currentActivity.getBaseContext(), linkAndPwd[0], linkAndPwd[1]);
        }
        return false;
    }

    public boolean checkAndHandleClipboard() {
        // Raised before the empty check, so it stays set for the next checkClipboardLink call even
        // when this returns early.
        checkPending = true;
        // 直接检查并处理剪切板中的内容
        String clipboardContent = ClipboardUtils.getClipboardText();
        if (TextUtils.isEmpty(clipboardContent)) {
            return false;
        }

        // 尝试获取当前的Activity，并使用它来决定是否显示弹窗
        Activity activity = ActivityLifecycleManager.getTopActivity();
        // shouldShowForActivity may report not handled itself while this returns false.
        if (activity != null && this.shouldShowForActivity(activity)) {

            this.currentActivity = activity;  // 更新当前Activity
            return handleExternalLink(clipboardContent);  // 处理剪切板中的链接和密码
        }
        return false;
    }

    /**
     * Reports only for a MainActivity with a listener attached, naming the guide "ChainRecognize"
     * with its priority.
     */
    public void notifyGuideResult(boolean isDealed, boolean shouldNext) {
        if (currentActivity != null && currentActivity instanceof MainActivity &&
                resultListener != null) {
            resultListener.onGuideResult("ChainRecognize", priority,
                    isDealed, shouldNext);
        }
    }

    // 回调接口的实现
    @Override
    public void onDialogClose(boolean isDover) {
        // Any close counts as handled; isDover is not passed on.
        notifyGuideResult(true, true);  // 已处理
    }
}
