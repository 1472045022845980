/*
 * Takes a share link, either as a short URL or as a share id plus uk, asks ShareLinkService for
 * the share's info, and shows the answer in one of three stacked views: an error message, an
 * extraction-code input fragment or a file list fragment. The static factories build the intent
 * and start it for a result, and onCreate reads the extras, sends the query and shows a loading
 * dialog. LocalResultReceiver gets the service reply on a Handler and keeps the share id and uk. A
 * success is shown as a public share, result code -9 opens ChainVerifyFragment, whose onSuccess
 * callback then shows the file list, and any other code shows an error. The isFromOutside,
 * isPublicChain and mPassword fields decide the toasts, the logged events and when the loading
 * dialog closes.
 */
package com.jaldevel.drive.module.sharelink;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldevel.drive.ActivityLifecycleManager;
import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.ads.AdManager;
import com.jaldevel.drive.base.utils.ActivityUtils;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.sharelink.service.ShareLinkService;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.Navigate;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;
import com.google.gson.JsonObject;

public class ChainVerifyActivity extends BaseActivity
        implements ChainVerifyFragment.VerifyResultListener, LoadingDialog.DialogOnBackKeyDownListener {
    /**
     * Source tags a caller may pass as chainFrom; this class only checks whether the source is
     * empty, not which tag it is.
     */
    public static final String CHAIN_FROM_OUTSIDE = "chain_from_outside";
    public static final String CHAIN_FROM_RADAR = "chain_from_radar";
    public static final String CHAIN_FROM_RESOURCE = "chain_from_resource";
    public static final String CHAIN_FROM_TASK = "chain_from_task";
    /**
     * Chooses the branch in onCreate; a missing extra reads as -1, falls to the default case and
     * closes the activity.
     */
    public static final String EXTRA_CHAIN_TYPE = "chain_type";
    public static final String EXTRA_CHAIN_SHARE_FROM = "chain_share_from";
    public static final String EXTRA_CHAIN_SHARE_EXTRA_PARAMS = "chain_share_extra_params";
    public static final String SHARE_BASE_URL = "https://share.example/s/";
    /**
     * These four keys are private, so only the factory methods below can put these extras into an
     * intent.
     */
    private static final String EXTRA_CHAIN_SHORT_URL = "chain_short_url";
    private static final String EXTRA_CHAIN_SHARE_ID = "chain_share_id";
    private static final String EXTRA_CHAIN_SHARE_UK = "chain_share_uk";
    private static final String EXTRA_CHAIN_SHARE_PASSWORD = "chain_share_password";
    /**
     * Public so callers can put a long array of selected file ids into extraBundle; it is read in
     * onCreate and passed to FileListInfoFragment, and may be null.
     */
    public static final String EXTRA_FILEID_ARRAY_SELECTED = "fileId_array_selected";

    /**
     * 分享链接页面的请求码与结果码
     */
    public static final int EXTRA_CHAIN_SHARE_RESULT_CODE = 1001;
    private static final String TAG = "ChainVerifyActivity";
    /**
     * The switch in onCreate handles only the first two types; CHAIN_TYPE_PMALL lands in the
     * default branch, so paramsOk stays false and the activity finishes.
     */
    public static final int CHAIN_TYPE_SHORT_URL = 0;
    public static final int CHAIN_TYPE_WITH_SHARE_INFO = 1;
    public static final int CHAIN_TYPE_PMALL = 2;
    private String mPassword;
    private String mFrom;
    /**
     * True whenever a non-empty source was passed; it decides the verify-success toast and whether
     * the receiver keeps the loading dialog open.
     */
    private boolean isFromOutside = false;
    /**
     * Set only in LocalResultReceiver.onSuccess. After a share is unlocked through the
     * extraction-code fragment it stays false, so an outside-source user sees the verify-success
     * toast.
     */
    private boolean isPublicChain = false;
    /**
     * Passed on to FileListInfoFragment; it stays null when the activity was opened with a share
     * id and uk.
     */
    private String chainShortUrl;
    private long []fileIdArray;

    /**
     * Containers for the error, code input and file list; each show method makes one of them
     * visible and hides the other two.
     */
    private View mChainErrView;
    private View mChainInfoView;
    private View mChainDetailView;
    private TextView mChainErrMsg;
    /**
     * Reused while it is showing; showLoadingDialog replaces it only when it is null or already
     * dismissed.
     */
    private Dialog mLoadingDialog;

    /**
     * Extras from extraBundle are merged last with Intent.putExtras, so a bundle key equal to one
     * set above replaces that value.
     */
    public static Intent getShortShareLinkIntent(Context context, String shortUrl, String chainFrom,
                                                 String password, Bundle extraBundle) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHAIN_TYPE, CHAIN_TYPE_SHORT_URL);
        intent.putExtra(EXTRA_CHAIN_SHORT_URL, shortUrl);
        intent.putExtra(EXTRA_CHAIN_SHARE_FROM, chainFrom);
        intent.putExtra(EXTRA_CHAIN_SHARE_PASSWORD, password);
        if (extraBundle != null) {
            intent.putExtras(extraBundle);
        }
        intent.setClass(context, ChainVerifyActivity.class);
        return intent;
    }

    /**
     * onCreate accepts this form only when both shareId and shareUk are non-empty; otherwise the
     * activity finishes at once.
     */
    public static Intent getLongShareLinkIntent(Context context, String shareId, String shareUk, String chainFrom,
                                                String password, Bundle extraBundle) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHAIN_TYPE, CHAIN_TYPE_WITH_SHARE_INFO);
        intent.putExtra(EXTRA_CHAIN_SHARE_ID, shareId);
        intent.putExtra(EXTRA_CHAIN_SHARE_UK, shareUk);
        intent.putExtra(EXTRA_CHAIN_SHARE_FROM, chainFrom);
        intent.putExtra(EXTRA_CHAIN_SHARE_PASSWORD, password);
        if (extraBundle != null) {
            intent.putExtras(extraBundle);
        }
        intent.setClass(context, ChainVerifyActivity.class);
        return intent;
    }

    @Override
    protected void initParams() {
        super.initParams();
    }

    /**
     * Makes the status bar transparent here and answers false to the base class's status-bar
     * check.
     */
    @Override
    protected boolean needSetStatusBar() {
        ActivityUtils.setStatusBarColor(this, Color.TRANSPARENT);
        return false;
    }

    /**
     * Both overloads use EXTRA_CHAIN_SHARE_RESULT_CODE as the request code, and finish() sets the
     * same value as the result code for the caller.
     */
    public static void startActivity(Activity activity, String shortUrl,
                                     String chainFrom, String password, Bundle extraBundle) {
        Intent intent = getShortShareLinkIntent(activity, shortUrl, chainFrom, password, extraBundle);
        activity.startActivityForResult(intent, EXTRA_CHAIN_SHARE_RESULT_CODE);
    }

    public static void startActivity(Activity activity, String shareID, String uk,
                                     String chainFrom, String password, Bundle extraBundle) {
        Intent intent = getLongShareLinkIntent(activity, shareID, uk, chainFrom, password, extraBundle);
        activity.startActivityForResult(intent, EXTRA_CHAIN_SHARE_RESULT_CODE);
    }

    /**
     * All three content views start hidden until the query answers; the back button and the right
     * close image both just finish.
     */
    @Override
    protected void initView() {
        mTitleBar = new TitleBar2(this);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setMiddleTitle(R.string.chain_share_title);
        mTitleBar.setRightTextVisible(false);
        mTitleBar.setRightImage(R.drawable.floatwindow_close);
        mTitleBar.setTopTitleBarClickListener(new ICommonTitleBarClickListener() {
            @Override
            public void onBackButtonClicked() {
                finish();
            }

            @Override
            public void onRightButtonClicked(View view) {
                finish();
            }
        });
        mChainErrMsg = findViewById(R.id.chain_error_msg);
        mChainErrView = findViewById(R.id.chain_error_view);
        mChainErrView.setVisibility(View.GONE);
        mChainInfoView = findViewById(R.id.chain_info_view);
        mChainInfoView.setVisibility(View.GONE);
        mChainDetailView = findViewById(R.id.chain_detail_view);
        mChainDetailView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chain_share_verify;
    }

    /**
     * requestWindowFeature must run before any content is set, so it comes ahead of
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            // 提取码
            mPassword = intent.getStringExtra(EXTRA_CHAIN_SHARE_PASSWORD);
            // 分享来源
            mFrom = intent.getStringExtra(EXTRA_CHAIN_SHARE_FROM);
            // 选中的文件id
            fileIdArray  = intent.getLongArrayExtra(EXTRA_FILEID_ARRAY_SELECTED);
            // 有来源即视为从外部进入
            isFromOutside = !TextUtils.isEmpty(mFrom);
            boolean paramsOk = false;
            // Example: an intent from getShortShareLinkIntent with short URL "abc" has type 0, so
            // the query is sent and paramsOk becomes true.
            switch (intent.getIntExtra(EXTRA_CHAIN_TYPE, -1)) {
                case CHAIN_TYPE_SHORT_URL: // 短链接
                    chainShortUrl = intent.getStringExtra(EXTRA_CHAIN_SHORT_URL);
                    if (!TextUtils.isEmpty(chainShortUrl)) {
                        paramsOk = true;
                        queryChainShareInfo(chainShortUrl);
                    }
                    // 上报链接详情页展示
                    String shareUrl = SHARE_BASE_URL + chainShortUrl;
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("url", shareUrl);
                    StatisticsLogger.reportEvent("chain_detail_info_page_show", "null", "null", "null",
                            jsonObject.toString());
                    break;

                case CHAIN_TYPE_WITH_SHARE_INFO: // 长链接
                    String shareID = intent.getStringExtra(EXTRA_CHAIN_SHARE_ID);
                    String shareUk = intent.getStringExtra(EXTRA_CHAIN_SHARE_UK);
                    if (!TextUtils.isEmpty(shareID) && !TextUtils.isEmpty(shareUk)) {
                        paramsOk = true;
                        queryChainShareInfo(shareID, shareUk);
                    }
                    break;

                default:
                    // 其他情况
                    break;
            }
            // Leaving early skips the ad flag, the open animation and the page-show event for a
            // bad intent.
            if (!paramsOk) {
                DebugLog.d(TAG, "param err");
                finish();
                return;
            }
            AdManager.Companion.getInstance().setFromShareLink(true);
            overridePendingTransition(R.anim.bottom_translate_up, 0);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("chain_verify_page_show");
            // A logged-out user gets the Navigate activity launched; this activity is not
            // finished, and the query already sent keeps running.
            if (!AccountManager.INSTANCE.isLogin()) {
                ActivityLifecycleManager.launchActivity(Navigate.class);
            }
        } catch (Throwable e) {
            // Any Throwable thrown during creation, including from super.onCreate, is passed to
            // the exception catcher instead of crashing the app.
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * new Handler() binds to the looper of the calling thread, here the main thread from onCreate,
     * so the receiver's callbacks can touch views directly.
     */
    private void queryChainShareInfo(String shortUrl) {
        final ChainVerifyActivity context = this;
        // The request goes out first and the dialog is shown after it; the receiver decides later
        // whether to close it.
        LocalResultReceiver receiver = new LocalResultReceiver(context, new Handler());
        ShareLinkService.queryShortUrlShareInfo(context, receiver, shortUrl);
        // 展示loading dialog
        showLoadingDialog();
    }

    private void queryChainShareInfo(String shareID, String uk) {
        final ChainVerifyActivity context = this;
        LocalResultReceiver receiver = new LocalResultReceiver(context, new Handler());
        ShareLinkService.queryShareInfo(context, receiver, shareID, uk);
        // 展示loading dialog
        showLoadingDialog();
    }

    /**
     * The guard stops a second dialog stacking on a visible one; passing this as the listener
     * routes the dialog's back key to onBackKeyDownListener.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = LoadingDialog.show(this, this);
            DebugLog.d(TAG, "开始chainVerifyActivity的loading");
        }
    }

    public void disMissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            DebugLog.d(TAG, "结束chainVerifyActivity的loading");
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The dialog is dismissed before the activity is torn down so that no window is still
            // showing on a destroyed activity.
            disMissDialog();
            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Convenience overload for callers with no secKey; it passes null on.
     */
    public void startShareDetailActivity(String shareID, String uk, String chainSlaveJson) {
        startShareDetailActivity(shareID, uk, null, chainSlaveJson);
    }

    /**
     * Opens ChainInfoActivity instead of the fragment in this activity and then finishes. The
     * toast and event choice matches showShareDetailFragment: outside and not public shows the
     * toast, outside and public only logs, and no source does neither.
     */
    public void startShareDetailActivity(String shareID, String uk, String secKey, String chainSlaveJson) {
        DebugLog.d(TAG, "start share detail Activity shareId:" + shareID);
        DebugLog.d(TAG, "start share detail Activity shareUk:" + uk);
        DebugLog.d(TAG, "start share detail Activity secKey empty:" + TextUtils.isEmpty(secKey));
        if (isFromOutside && !isPublicChain) {
            ToastUtils.showToast(getApplicationContext(), R.string.chain_verify_success);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("verify_succeed_text_show");
        } else if (isFromOutside) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("enter_share_info_page_from_chain_recognize");
        }
        disMissDialog();
        Intent intent = ChainInfoActivity.getIntent(this, shareID, uk, secKey,
                isFromOutside, mFrom, null, chainSlaveJson);
        startActivity(intent);
        // Suppresses the open animation for the new page; finish() below still plays
        // bottom_translate_down.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Reached from the receiver for a public share and from the fragment's onSuccess after a code
     * check, so each view is null-checked before use.
     */
    private void showShareDetailFragment(String shareID, String uk, String secKey) {
        if (mChainErrView != null) {
            mChainErrView.setVisibility(View.GONE);
        }
        if (mChainInfoView != null) {
            mChainInfoView.setVisibility(View.GONE);
        }
        if (mChainDetailView != null) {
            mChainDetailView.setVisibility(View.VISIBLE);
        }
        disMissDialog();
        DebugLog.d(TAG, "showShareDetailFragment");
        // The tag "FileListInfoFragment" must match the lookup in onBackPressed, which sends the
        // back key to that fragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!TextUtils.isEmpty(mFrom)) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("chain_info_page_show", mFrom);
        }
        transaction.replace(R.id.chain_detail_view, FileListInfoFragment.getInstance(shareID, uk, secKey,
                isFromOutside, mFrom, null, chainShortUrl, fileIdArray), "FileListInfoFragment");
        // commitAllowingStateLoss lets the commit go through even if the service reply arrives
        // after the state has been saved, where commit() would throw.
        transaction.commitAllowingStateLoss();
        if (isFromOutside && !isPublicChain) {
            ToastUtils.showToast(getApplicationContext(), R.string.chain_verify_success);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("verify_succeed_text_show");
        } else if (isFromOutside) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("enter_share_info_page_from_chain_recognize");
        }
    }

    public void showInputExtractionCode(String shareID, String uk) {
        mChainErrView.setVisibility(View.GONE);
        mChainInfoView.setVisibility(View.VISIBLE);
        mChainDetailView.setVisibility(View.GONE);
        DebugLog.d(TAG, "mPassword is empty : " + TextUtils.isEmpty(mPassword));
        // Passing mPassword lets the fragment try the code on its own; it reports back through
        // onSuccess or onAutoVerifyFail.
        ChainVerifyFragment chainVerifyFragment = ChainVerifyFragment.getInstance(shareID, uk, mPassword);
        chainVerifyFragment.setVerifyResultListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.chain_info_view, chainVerifyFragment, "ChainVerifyFragment");
        transaction.commitAllowingStateLoss();
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("share_chain_show_input_extraction_code_page");
    }

    /**
     * The error view is shown only when all four views are bound; otherwise the call does nothing.
     */
    public void showChainShareErr(String errMsg) {
        if (mChainErrView != null && mChainErrMsg != null
                && mChainInfoView != null && mChainDetailView != null) {
            mChainErrView.setVisibility(View.VISIBLE);
            mChainErrMsg.setText(errMsg);
            mChainInfoView.setVisibility(View.GONE);
            mChainDetailView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String shareId, String shareUk, String secKey) {
        showShareDetailFragment(shareId, shareUk, secKey);
    }

    @Override
    public void onAutoVerifyFail() {
        disMissDialog();
    }

    @Override
    public void onBackKeyDownListener() {
        DebugLog.d(TAG, "响应按下返回键");
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            disMissDialog();
        }
    }

    /**
     * Static so it holds no implicit reference to the activity and reaches it only as host.
     * mShareId and mShareUk are filled in onInterceptResult, so onSuccess and onFailed rely on
     * that call coming first.
     */
    private static class LocalResultReceiver extends BaseResultReceiver<ChainVerifyActivity> {

        private String mShareId;
        private String mShareUk;

        private LocalResultReceiver(ChainVerifyActivity host, Handler handler) {
            super(host, handler, null);
        }

        @Override
        protected boolean onInterceptResult(ChainVerifyActivity host,
                                            int resultCode, Bundle resultData) {
            // When the host is already finishing, nothing is read and the dialog is left for
            // onDestroy to close.
            if (host.isFinishing()) {
                return !super.onInterceptResult(host, resultCode, resultData);
            }
            // A null result becomes Bundle.EMPTY, so the getString calls give null ids instead of
            // throwing.
            Bundle b = resultData == null ? Bundle.EMPTY : resultData;
            mShareId = b.getString("com.jaldevel.drive.share.extra.SHARE_ID");
            mShareUk = b.getString("com.jaldevel.drive.share.extra.SHARE_UK");
            // The dialog stays open only when the source is set and a password came with the link,
            // since the code fragment will then try that password automatically and its result
            // closes the dialog.
            if (!host.isFromOutside || TextUtils.isEmpty(host.mPassword)) {
                host.disMissDialog();
            }
            return super.onInterceptResult(host, resultCode, b);
        }

        @Override
        protected void onSuccess(ChainVerifyActivity host, Bundle resultData) {
            super.onSuccess(host, resultData);
            // 展示分享详情
            host.isPublicChain = true;
            host.showShareDetailFragment(mShareId, mShareUk, null);
            DebugLog.d("ChainRecognize", "本次是公开分享");

        }

        @Override
        protected boolean onFailed(ChainVerifyActivity host,
                                   ErrorType errorType, int resultCode, Bundle resultData) {
            DebugLog.d("ChainRecognize", "本次onfailed");
            // Code -9 leads to the code input; in the else branch the dialog is closed before the
            // error shows. Example: -8 closes the dialog and shows the chain_share_invalid text.
            if (resultCode == -9) { // 需要输入提取码
                DebugLog.d("ChainRecognize", "私密链接，密码错误");
                host.showInputExtractionCode(mShareId, mShareUk);
            } else { // 出错了
                host.disMissDialog();
                host.showChainShareErr(getErrMsg(host, resultCode));
            }
            return !super.onFailed(host, errorType, resultCode, resultData);
        }

        /**
         * Maps -3, -8, -21 and -4 to the chain_share_del, chain_share_invalid, chain_share_cancel
         * and chain_share_bann strings; every other code, -9 included, gives chain_share_err.
         */
        private String getErrMsg(ChainVerifyActivity host, int resultCode) {
            switch (resultCode) {
                case -3:
                    DebugLog.d("ChainRecognize", "分享文件已删除");
                    return host.getString(R.string.chain_share_del);
                case -8:
                    DebugLog.d("ChainRecognize", "分享文件过期");
                    return host.getString(R.string.chain_share_invalid);
                case -21:
                    DebugLog.d("ChainRecognize", "分享文件已取消");
                    return host.getString(R.string.chain_share_cancel);
                case -4:
                    DebugLog.d("ChainRecognize", "分享文件违法");
                    return host.getString(R.string.chain_share_bann);
                default:
                    DebugLog.d("ChainRecognize", "分享链接不正确");
                    return host.getString(R.string.chain_share_err);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the file list fragment is attached it handles the back key itself, so it decides
        // whether the activity closes.
        Fragment fileListFragment = getSupportFragmentManager().findFragmentByTag("FileListInfoFragment");
        if (fileListFragment instanceof FileListInfoFragment) {
            FileListInfoFragment infoFragment = (FileListInfoFragment) fileListFragment;
            infoFragment.onBackButtonClicked();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The result code is always EXTRA_CHAIN_SHARE_RESULT_CODE, whatever the outcome; the exit
        // animation must follow super.finish() to take effect.
        setResult(EXTRA_CHAIN_SHARE_RESULT_CODE);
        super.finish();
        overridePendingTransition(0, R.anim.bottom_translate_down);
    }

    @Override
    protected boolean needSetPortrait() {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Like onCreate and onDestroy, the post-create and post-resume hooks pass any Throwable to
        // the exception catcher instead of letting it crash the app.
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
