/*
 * Opens a shared link from either a short URL or a share id and uk, checks it with the share
 * service, and then shows the link's files or an error. onCreate picks the query from the intent's
 * chain type and finishes at once if the extras it needs are missing. A LocalResultReceiver
 * handles the reply: success opens FileListInfoFragment, code -9 brings up ChainVerifyFragment to
 * enter an extraction code, and other failures show an error text. ChainVerifyFragment reports
 * back through onSuccess and onAutoVerifyFail. The layout holds three areas (error, code entry and
 * file detail), and each method that changes them leaves at most one visible.
 */
package com.cyviren.compass.module.sharelink;

import android.app.Activity;
import com.cyviren.compass.business.paths.AppConfig;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.google.gson.JsonObject;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.base.utils.StatusBarUtils;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.sharelink.service.ShareServiceLauncher;
import com.cyviren.compass.statistics.EventTraceReporter;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.Navigate;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

public class ChainVerifyActivity extends BaseActivity implements LoadingDialog.DialogOnBackKeyDownListener,
        ChainVerifyFragment.VerifyResultListener {

    private static final String TAG = "ChainVerifyActivity";

    public static final String CHAIN_FROM_RESOURCE = "chain_from_resource";

    public static final String CHAIN_FROM_RADAR = "chain_from_radar";

    public static final String CHAIN_FROM_TASK = "chain_from_task";

    public static final String CHAIN_FROM_OUTSIDE = "chain_from_outside";

    /**
     * Used both as the request code in the static startActivity methods and as the result code set
     * in finish.
     */
    public static final int EXTRA_CHAIN_SHARE_RESULT_CODE = 1001;

    private static final String EXTRA_CHAIN_SHORT_URL = "chain_short_url";

    private static final String EXTRA_CHAIN_SHARE_PASSWORD = "chain_share_password";

    private static final String EXTRA_CHAIN_SHARE_ID = "chain_share_id";

    private static final String EXTRA_CHAIN_SHARE_UK = "chain_share_uk";

    public static final String EXTRA_CHAIN_SHARE_FROM = "chain_share_from";

    /**
     * A short URL is appended to this to build the url logged when the page shows.
     */
    public static final String SHARE_BASE_URL = AppConfig.getWebHost() + "/s/";

    public static final String EXTRA_CHAIN_TYPE = "chain_type";

    public static final String EXTRA_CHAIN_SHARE_EXTRA_PARAMS = "chain_share_extra_params";

    public static final String EXTRA_FILEID_ARRAY_SELECTED = "fileId_array_selected";

    /**
     * These are the values of EXTRA_CHAIN_TYPE; onCreate handles only the first two and finishes
     * for any other, including CHAIN_TYPE_PMALL and the -1 default.
     */
    public static final int CHAIN_TYPE_SHORT_URL = 0;

    public static final int CHAIN_TYPE_WITH_SHARE_INFO = 1;

    public static final int CHAIN_TYPE_PMALL = 2;

    private Dialog mLoadingDialog;

    private String mPassword;

    private String mFrom;

    private long[] fileIdArray;

    /**
     * True when the from extra is non-empty; it affects whether the loading dialog is closed and
     * which message follows verification.
     */
    private boolean isFromOutside = false;

    /**
     * Set only when the first query itself succeeds, before any extraction code is entered.
     */
    private boolean isPublicChain = false;

    private String chainShortUrl;

    private View mChainErrView;

    private TextView mChainErrMsg;

    private View mChainInfoView;

    private View mChainDetailView;

    /**
     * Receives the reply to either queryChainShareInfo call, with a new instance made for each
     * query.
     */
    private static class LocalResultReceiver extends BaseResultReceiver<ChainVerifyActivity> {

        /**
         * Both fields are set from the result bundle in onInterceptResult and read by onFailed and
         * onSuccess.
         */
        private String mShareId;

        private String mShareUk;

        private LocalResultReceiver(@NonNull final ChainVerifyActivity owner, @NonNull final Handler handler) {
            super(owner, handler, null);
        }

        @Override
        protected boolean onFailed(@NonNull ChainVerifyActivity owner, @NonNull ErrorType errorType, int requestCode,
                @NonNull Bundle errorData) {
            // -9: the link needs an extraction code
            if (requestCode == -9) {
                // The loading dialog is not closed here, and the extraction-code fragment takes
                // over the screen.
                owner.showInputExtractionCode(mShareId, mShareUk);
            } else {
                owner.disMissDialog();
                owner.showChainShareErr(getErrMsg(owner, requestCode));
            }

            // The base class's answer is inverted before it is returned.
            return !super.onFailed(owner, errorType, requestCode, errorData);
        }

        private String getErrMsg(@NonNull ChainVerifyActivity owner, int requestCode) {
            // The known codes -21, -8, -4 and -3 each map to their own string resource, and any
            // other code, for example -5, gets the default one.
            switch (requestCode) {
                case -21:
                    return owner.getString(2132279770);
                case -8:
                    return owner.getString(2132279772);
                case -4:
                    return owner.getString(2132279773);
                case -3:
                    return owner.getString(2132279771);
                default:
                    return owner.getString(2132279769);
            }
        }

        @Override
        protected boolean onInterceptResult(@NonNull ChainVerifyActivity owner, int requestCode,
                @Nullable Bundle resultData) {
            // For a finishing activity the fields and the dialog are left alone, and the base
            // answer is inverted.
            if (owner.isFinishing()) {
                return !super.onInterceptResult(owner, requestCode, resultData);
            }

            // Swapping in Bundle.EMPTY lets the getString calls below return null rather than fail
            // on a null bundle.
            if (resultData == null) {
                resultData = Bundle.EMPTY;
            }
            mShareId = resultData.getString("com.jaldevel.drive.share.extra.SHARE_ID");
            mShareUk = resultData.getString("com.jaldevel.drive.share.extra.SHARE_UK");

            // An outside launch that carried a password keeps the loading dialog up past this
            // reply. showShareDetailFragment, startShareDetailActivity or onAutoVerifyFail close
            // it later.
            boolean isHide = owner.isFromOutside && !TextUtils.isEmpty(owner.mPassword);
            if (!isHide) {
                owner.disMissDialog();
            }

            return super.onInterceptResult(owner, requestCode, resultData);
        }

        @Override
        protected void onSuccess(@NonNull ChainVerifyActivity owner, @Nullable Bundle resultData) {
            super.onSuccess(owner, resultData);
            // A success here marks the link public, and the detail opens with a null secKey.
            owner.isPublicChain = true;
            owner.showShareDetailFragment(mShareId, mShareUk, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any throwable from setup, including one from super.onCreate, is handed to
        // GaeaExceptionCatcher.
        try {
            // A window feature has to be requested before content is added, so this comes before
            // super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            mPassword = intent.getStringExtra(EXTRA_CHAIN_SHARE_PASSWORD);
            mFrom = intent.getStringExtra(EXTRA_CHAIN_SHARE_FROM);
            fileIdArray = intent.getLongArrayExtra(EXTRA_FILEID_ARRAY_SELECTED);
            // Any non-empty from value counts as an outside launch.
            isFromOutside = !TextUtils.isEmpty(mFrom);
            int type = intent.getIntExtra(EXTRA_CHAIN_TYPE, -1);
            boolean success = false;
            switch (type) {
                case CHAIN_TYPE_SHORT_URL:
                    chainShortUrl = intent.getStringExtra(EXTRA_CHAIN_SHORT_URL);
                    if (!TextUtils.isEmpty(chainShortUrl)) {
                        success = true;
                        queryChainShareInfo(chainShortUrl);
                    }

                    // The trace event is logged whether or not a short URL was present.
                    String url = SHARE_BASE_URL + chainShortUrl;
                    JsonObject paramsObject = new JsonObject();
                    paramsObject.addProperty("url", url);
                    EventTraceReporter.logViewWithJson("chain_detail_info_page_show", "", "", "", paramsObject.toString());
                    break;
                case CHAIN_TYPE_WITH_SHARE_INFO:
                    String shareId = intent.getStringExtra(EXTRA_CHAIN_SHARE_ID);
                    String shareUk = intent.getStringExtra(EXTRA_CHAIN_SHARE_UK);
                    if (!TextUtils.isEmpty(shareId) && !TextUtils.isEmpty(shareUk)) {
                        success = true;
                        queryChainShareInfo(shareId, shareUk);
                    }
                    break;
                default:
            }

            // Missing extras or an unknown type close the activity before the ad, the transition
            // and the logging below.
            if (!success) {
                finish();
                return;
            }
            AdManager.INSTANCE.getShareLinkNativeAd().setAdEnabled(true);
            overridePendingTransition(R.anim.activity_bottom_enter_anim, 0);
            StatisticsLogForMutilFields.getInstance().logEvent("chain_verify_page_show");
            if (!Account.INSTANCE.hasValidSession()) {
                ActivityLifecycleManager.ensureActivity(Navigate.class);
            }
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * Builds the intent for the share id and uk. Extras in extraBundle are copied last, so a key
     * they share with the ones above replaces it.
     */
    @NonNull
    public static Intent getLongShareLinkIntent(Context context, String shareId, String uk, String from,
            String password, Bundle extraBundle) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHAIN_TYPE, CHAIN_TYPE_WITH_SHARE_INFO);
        intent.putExtra(EXTRA_CHAIN_SHARE_ID, shareId);
        intent.putExtra(EXTRA_CHAIN_SHARE_UK, uk);
        intent.putExtra(EXTRA_CHAIN_SHARE_FROM, from);
        intent.putExtra(EXTRA_CHAIN_SHARE_PASSWORD, password);
        if (extraBundle != null) {
            intent.putExtras(extraBundle);
        }
        intent.setClass(context, ChainVerifyActivity.class);
        return intent;
    }

    /**
     * Builds the intent for a short URL, and the same overwrite rule applies to extraBundle.
     */
    @NonNull
    public static Intent getShortShareLinkIntent(Context context, String shortUrl, String from, String password,
            Bundle extraBundle) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHAIN_TYPE, CHAIN_TYPE_SHORT_URL);
        intent.putExtra(EXTRA_CHAIN_SHORT_URL, shortUrl);
        intent.putExtra(EXTRA_CHAIN_SHARE_FROM, from);
        intent.putExtra(EXTRA_CHAIN_SHARE_PASSWORD, password);
        if (extraBundle != null) {
            intent.putExtras(extraBundle);
        }
        intent.setClass(context, ChainVerifyActivity.class);
        return intent;
    }

    /**
     * new Handler() binds to the calling thread's looper, which here is the main thread because
     * this runs from onCreate.
     */
    private void queryChainShareInfo(String shareId, String shareUk) {
        ShareServiceLauncher
                .requestChainShareInfo(this, new LocalResultReceiver(this, new Handler()), shareId, shareUk);
        showLoadingDialog();
    }

    private void queryChainShareInfo(String shortUrl) {
        ShareServiceLauncher
                .requestChainShareInfoByShortUrl(this, new LocalResultReceiver(this, new Handler()), shortUrl);
        showLoadingDialog();
    }

    /**
     * Shows only the detail area, closes the dialog and puts FileListInfoFragment there under the
     * tag that onBackPressed looks up. secKey is null for a public link and is the verified key
     * after an extraction code.
     */
    private void showShareDetailFragment(String shareId, String shareUk, String secKey) {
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
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!TextUtils.isEmpty(mFrom)) {
            StatisticsLogForMutilFields.getInstance().logEvent("chain_info_page_show", mFrom);
        }
        fragmentTransaction.replace(R.id.chain_detail, FileListInfoFragment
                .getInstance(shareId, shareUk, secKey, isFromOutside, mFrom, null, chainShortUrl, fileIdArray),
                "FileListInfoFragment");
        // commitAllowingStateLoss lets the replace go ahead even if the reply arrives after the
        // activity's state was saved, where a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();

        // An outside launch gets a toast only when a code had to be verified; a public link opened
        // from outside only logs an event.
        if (isFromOutside && !isPublicChain) {
            ToastUtils.showToast(getApplicationContext(), 2132279768);
            StatisticsLogForMutilFields.getInstance().logEvent("verify_succeed_text_show");
        } else if (isFromOutside) {
            StatisticsLogForMutilFields.getInstance().logEvent("enter_share_info_page_from_chain_recognize");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    @Override
    protected boolean needSetPortrait() {
        return true;
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chain_verify;
    }

    @Override
    protected void initView() {
        mTitleBar = new GeneralTitleBar(this);
        mTitleBar.setBackButtonVisible(true);
        mTitleBar.setLeftButtonIcon(R.drawable.common_titlebar_btn_close);
        mTitleBar.setRightButtonVisible(false);
        mTitleBar.setTitle(2132281038);
        mTitleBar.setTitleBarClickListener(new ICommonTitleBarClickListener() {
            @Override
            public void onBackButtonClicked() {
                finish();
            }

            @Override
            public void onRightButtonClicked(View v) {
                finish();
            }
        });
        mChainErrMsg = (TextView) findViewById(R.id.tv_chain_share_err_msg);
        mChainErrView = findViewById(R.id.chain_err);
        mChainErrView.setVisibility(View.GONE);
        mChainInfoView = findViewById(R.id.chain_info);
        mChainInfoView.setVisibility(View.GONE);
        mChainDetailView = findViewById(R.id.chain_detail);
        mChainDetailView.setVisibility(View.GONE);
    }

    @Override
    protected void initParams() {
        super.initParams();
    }

    /**
     * If a dialog is still showing it is kept, so repeated queries don't stack dialogs.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        mLoadingDialog = LoadingDialog.show(this, this);
    }

    public void disMissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Does nothing until initView has found all four views.
     */
    public void showChainShareErr(String errMsg) {
        if (mChainErrView == null || mChainErrMsg == null || mChainInfoView == null || mChainDetailView == null) {
            return;
        }
        mChainErrView.setVisibility(View.VISIBLE);
        mChainErrMsg.setText(errMsg);
        mChainInfoView.setVisibility(View.GONE);
        mChainDetailView.setVisibility(View.GONE);
    }

    /**
     * Unlike showChainShareErr, this reads the views without a null check. The fragment gets the
     * launch password and reports back to this activity as its VerifyResultListener.
     */
    public void showInputExtractionCode(String shareId, String shareuk) {
        mChainErrView.setVisibility(View.GONE);
        mChainInfoView.setVisibility(View.VISIBLE);
        mChainDetailView.setVisibility(View.GONE);
        String log = "mPassword is : " + mPassword;
        ChainVerifyFragment chainVerifyFragment = ChainVerifyFragment.getInstance(shareId, shareuk, mPassword);
        chainVerifyFragment.setVerifyResultListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.chain_info, chainVerifyFragment, "ChainVerifyFragment");
        fragmentTransaction.commitAllowingStateLoss();
        StatisticsLogForMutilFields.getInstance().logEvent("share_chain_show_input_extraction_code_page");
    }

    @Override
    protected boolean needSetStatusBar() {
        StatusBarUtils.setStatusBarColor(this, 0);
        return false;
    }

    @Override
    public void onSuccess(@NonNull String shareId, @NonNull String shareUk, @NonNull String secKey) {
        showShareDetailFragment(shareId, shareUk, secKey);
    }

    /**
     * LoadingDialog calls this on the back key; it closes the dialog but leaves the activity open
     * and calls nothing to stop the query.
     */
    @Override
    public void onBackKeyDownListener() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            disMissDialog();
        }
    }

    /**
     * While the file list is shown, back goes to FileListInfoFragment.onBackButtonClicked;
     * otherwise the default behavior runs.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FileListInfoFragment");
        if (fragment instanceof FileListInfoFragment) {
            ((FileListInfoFragment) fragment).onBackButtonClicked();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every close sets EXTRA_CHAIN_SHARE_RESULT_CODE as the result, and the exit animation is set
     * after super.finish so it is the one used.
     */
    @Override
    public void finish() {
        setResult(EXTRA_CHAIN_SHARE_RESULT_CODE);
        super.finish();
        overridePendingTransition(0, R.anim.activity_bottom_exit_anim);
    }

    public void startShareDetailActivity(String shareId, String shareUk, String secKey) {
        startShareDetailActivity(shareId, shareUk, secKey, null);
    }

    /**
     * Hands off to ChainInfoActivity with the same outside-launch toast or event as
     * showShareDetailFragment, then closes this activity without a transition.
     */
    public void startShareDetailActivity(String shareId, String shareUk, String secKey, String metaInfo) {
        String log1 = "start share detail Activity shareId:" + shareId;
        String log2 = "start share detail Activity shareUk:" + shareUk;

        String log = "start share detail Activity secKey:" + secKey;

        if (isFromOutside && !isPublicChain) {
            ToastUtils.showToast(getApplicationContext(), 2132279768);
            StatisticsLogForMutilFields.getInstance().logEvent("verify_succeed_text_show");
        } else if (isFromOutside) {
            StatisticsLogForMutilFields.getInstance().logEvent("enter_share_info_page_from_chain_recognize");
        }
        disMissDialog();
        startActivity(ChainInfoActivity
                .getIntent(this, shareId, shareUk, secKey, isFromOutside, mFrom, null, metaInfo));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Only the loading dialog closes, and the code-entry area stays on screen.
     */
    @Override
    public void onAutoVerifyFail() {
        disMissDialog();
    }

    /**
     * Both starters use EXTRA_CHAIN_SHARE_RESULT_CODE as the request code, the same value finish
     * sets as the result.
     */
    public static void startActivity(Activity activity, String shareId, String uk, String from, String password,
            Bundle extraBundle) {
        activity.startActivityForResult(
                getLongShareLinkIntent(activity, shareId, uk, from, password, extraBundle),
                EXTRA_CHAIN_SHARE_RESULT_CODE);
    }

    public static void startActivity(Activity activity, String shortUrl, String from, String password,
            Bundle extraBundle) {
        activity.startActivityForResult(
                getShortShareLinkIntent(activity, shortUrl, from, password, extraBundle),
                EXTRA_CHAIN_SHARE_RESULT_CODE);
    }

    @Override
    protected void onDestroy() {
        try {
            // The dialog is dismissed before destruction so its window does not outlive the
            // activity.
            disMissDialog();
            super.onDestroy();
        } catch (Throwable th1) {
            GaeaExceptionCatcher.handler(th1);
        }
    }
}
