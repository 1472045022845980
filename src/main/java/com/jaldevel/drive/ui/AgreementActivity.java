/*
 * Shows an agreement or policy page inside a web view fragment. Callers choose the page through
 * two extras, a title and a URL; the static show helpers fill these in. initParams reads them,
 * falls back to the user agreement's title and page when one is missing, and appends the locale to
 * the URL. initView then builds the fragment that loads that URL. onCreate sets the title bar text
 * from mTitle after super.onCreate, so the title appears only if initParams has already run by
 * then.
 */
package com.jaldevel.drive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.biometric.R;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.business.common.BanCodeFormatter;
import com.jaldevel.drive.business.widget.webview.BaseWebViewFragment;
import com.jaldevel.drive.business.widget.webview.CookiesSyncer;
import com.jaldevel.drive.business.widget.webview.WebViewFragmentBuilder;
import com.jaldevel.drive.business.widget.webview.client.ChromeClient;
import com.jaldevel.drive.business.widget.webview.client.WebClient;
import com.jaldevel.drive.business.widget.webview.hybrid.ActionManagerBuilder;
import com.jaldevel.drive.business.widget.webview.hybrid.IActionManager;
import com.jaldevel.drive.business.widget.webview.hybrid.JsBridge;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.jaldevel.drive.ui.view.IBaseView;
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar;

import java.util.Locale;

/**
 * 关于中协议条款
 */
public class AgreementActivity extends BaseActivity implements IBaseView {
    private static final String TAG = "AgreementActivity";
    public static final String TITLE_FLAG = "title_flag";
    public static final String NET_FILE_LOCATION = "net_file_location";

    private static String ABOUT_FILE_NET;
    private static String PRIVACY_FILE_NET;
    private static String AUTOMATIC_AGREEMENT;

    static {
        // The page URLs are built from domain values supplied by BanCodeFormatter. If building
        // them throws, the error goes to the catcher and the fields stay null.
        try {
            ABOUT_FILE_NET = "https://s2."+ BanCodeFormatter.getDomainSuffix() + "/html-v4/public/wap_duty.html";
            PRIVACY_FILE_NET = "https://s2."+BanCodeFormatter.getDomainSuffix()+"/html-v4/public/wap_privacy.html";
            AUTOMATIC_AGREEMENT = "https://"+ BanCodeFormatter.getDomain() +"/wap/commercial/membershipagreement";
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private CommonTitleBar titleBar;
    private String mNetFile;
    private String mTitle;

    public AgreementActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before super.onCreate adds content. The title bar
        // is looked up only after super.onCreate, once the layout exists.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            titleBar = findViewById(com.jaldevel.drive.R.id.common_titlebar);
            titleBar.setTitleTxt(mTitle);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Opens this screen with the privacy policy title and URL; initParams adds the lang parameter
     * later.
     */
    public static void showPrivacyPolicy(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AgreementActivity.class);
        intent.putExtra(TITLE_FLAG, context.getString(com.jaldevel.drive.R.string.privacy_policy));
        intent.putExtra(NET_FILE_LOCATION, PRIVACY_FILE_NET);
        context.startActivity(intent);
    }

    /**
     * Same as showPrivacyPolicy, but for the automatic payment agreement title and URL.
     */
    public static void showAutomaticPaymentAgreement(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AgreementActivity.class);
        intent.putExtra(TITLE_FLAG, context.getString(com.jaldevel.drive.R.string.automatic_payment_agreement));
        intent.putExtra(NET_FILE_LOCATION, AUTOMATIC_AGREEMENT);
        context.startActivity(intent);
    }

    @Override
    protected void initParams() {
        super.initParams();
        Intent intent = getIntent();
        // Each missing extra falls back on its own, to the user agreement title or page. Example:
        // with an English locale for the United States, ".../wap_privacy.html" becomes
        // ".../wap_privacy.html?lang=en_US". A locale with no country gives "lang=en_".
        if (null != intent) {
            mTitle = intent.getStringExtra(TITLE_FLAG);
            if (null == mTitle) {
                mTitle = getString(com.jaldevel.drive.R.string.about_user_agreement);
            }
            mNetFile = intent.getStringExtra(NET_FILE_LOCATION);
            if (null == mNetFile) {
                mNetFile = ABOUT_FILE_NET;
            }
            Locale locale = LocaleUtils.getLocale();
            mNetFile = mNetFile + "?lang=" + locale.getLanguage() + "_" + locale.getCountry();
        } else {
            mTitle = getString(com.jaldevel.drive.R.string.about_user_agreement);
            mNetFile = ABOUT_FILE_NET;
        }

    }

    @Override
    protected void initView() {
        initFragment();
    }

    /**
     * A hook subclasses can override to supply the web client's action manager; each call returns
     * a new builder.
     */
    protected IActionManager getActionManager() {
        return new ActionManagerBuilder();
    }

    /**
     * Builds a web view fragment with a visible title bar, a web client that uses
     * getActionManager, a chrome client and a JS bridge with a cookie syncer. The fragment
     * receives the prepared URL under the key "extra_url".
     */
    public void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BaseWebViewFragment mBaseWebViewFragment = new WebViewFragmentBuilder()
                .setTitleBarVisible(true)
                .setWebClient(new WebClient(this, null, getActionManager()))
                .setChromeClient(new ChromeClient())
                .setJsBridge(new JsBridge(new CookiesSyncer(getApplicationContext())))
                .build();

        Bundle mBundle = new Bundle();
        // A failure while setting the arguments is only logged, and the fragment is still added
        // below.
        try {
            DebugLog.d(TAG, "加载云端文件");
            mBundle.putString("extra_url", mNetFile);
            mBaseWebViewFragment.setArguments(mBundle);
        } catch (Exception e) {
            DebugLog.e("AboutActivity", e.getMessage(), e);
        }
        ft.add(R.id.content, mBaseWebViewFragment, "BaseWebViewFragment");
        // commitAllowingStateLoss lets the add go through even if the activity's state has already
        // been saved, instead of throwing.
        ft.commitAllowingStateLoss();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return 2131951644;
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

    /**
     * Final and empty, and super is not called, so neither this class nor any subclass saves view
     * or fragment state.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        // 不保存页面状态
    }

    /**
     * Likewise final and without a super call, so no view state is restored from the bundle.
     */
    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        // 不恢复页面状态
    }
}
