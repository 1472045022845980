/*
 * Hosts a web page, such as a user agreement or the privacy policy, in a web view fragment under a
 * title bar. Callers either use the static launchers, which put a title and a URL into the intent,
 * or start it with no extras. initParams turns those extras into mTitle and mNetFile with
 * fallbacks and a language parameter, initView builds the fragment that loads mNetFile, and
 * onCreate puts mTitle on the title bar.
 */
package com.cyviren.compass.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.business.widget.webview.CookieSyncer;
import com.cyviren.compass.business.widget.webview.WebViewBuilder;
import com.cyviren.compass.business.widget.webview.client.CommonWebClient;
import com.cyviren.compass.business.widget.webview.client.ProgressChromeClient;
import com.cyviren.compass.business.widget.webview.hybrid.DefaultUrlLoader;
import com.cyviren.compass.business.widget.webview.hybrid.IActionManager;
import com.cyviren.compass.business.widget.webview.hybrid.HybridActionManager;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.ui.view.IBaseView;
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar;

import java.util.Locale;

/**
 * 展示协议网页的界面
 */
public class AgreementActivity extends BaseActivity implements IBaseView {
    private static final String TAG = "AgreementActivity";
    /**
     * Intent extra keys read by initParams: NET_FILE_LOCATION carries the page URL and TITLE_FLAG
     * the title bar text.
     */
    public final static String NET_FILE_LOCATION = "net_file_location";
    public final static String TITLE_FLAG = "title_flag";
    /**
     * These URLs are concatenated once, when the class is initialized, so they keep the web host
     * AppConfig returned at that moment.
     */
    private static final String ABOUT_FILE_NET = AppConfig.getWebHost() + "/html-v4/public/moder_duty.html";
    private static final String PRIVACY_FILE_NET = AppConfig.getWebHost() + "/html-v4/public/moder_privacy.html";
    private static final String AUTOMATIC_AGREEMENT = AppConfig.getWebHost() + "/wap/commercial/membershipagreement";
    private CommonTitleBar titleBar;
    private String mNetFile;
    private String mTitle;

    public static void showAutomaticPaymentAgreement(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AgreementActivity.class);
        intent.putExtra(TITLE_FLAG, context.getString(R.string.paycenter_327));
        intent.putExtra(NET_FILE_LOCATION, AUTOMATIC_AGREEMENT);
        context.startActivity(intent);
    }

    public static void showPrivacyPolicy(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AgreementActivity.class);
        intent.putExtra(TITLE_FLAG, context.getString(R.string.privacy_policy));
        intent.putExtra(NET_FILE_LOCATION, PRIVACY_FILE_NET);
        context.startActivity(intent);
    }

    /**
     * Overridable hook that supplies the action manager handed to the web client; each call
     * creates a new HybridActionManager.
     */
    protected IActionManager getActionManager() {
        return new HybridActionManager();
    }

    public void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment webFragment = null;
        WebViewBuilder mWebViewBuilder = new WebViewBuilder();
        // The builder gets keep-alive, a web client bound to this activity and the action manager,
        // a progress chrome client, and a URL loader that syncs cookies through the application
        // context.
        mWebViewBuilder.setKeepAlive(true);
        mWebViewBuilder.setWebViewClient(
                new CommonWebClient(this, null, getActionManager())
        );
        mWebViewBuilder.setChromeClient(new ProgressChromeClient());
        mWebViewBuilder.setUrlLoader(new DefaultUrlLoader(new CookieSyncer(getApplicationContext())));
        webFragment = mWebViewBuilder.build();
        Bundle bundle = new Bundle();
        // The URL reaches the fragment only through the "extra_url" argument; if setting the
        // arguments throws, the exception is swallowed and the fragment is still added, without
        // that URL.
        try {
            bundle.putString("extra_url", mNetFile);
            webFragment.setArguments(bundle);
        } catch (Exception e) {
            e.getMessage();
        }
        transaction.add(R.id.content, webFragment, "BaseWebViewFragment");
        // commitAllowingStateLoss lets the transaction commit even after the activity's state has
        // been saved, at the cost of this change not being kept in that saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Both state callbacks are final and empty, so neither this activity nor a subclass saves or
     * restores any instance state through them.
     */
    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void initParams() {
        super.initParams();
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra(TITLE_FLAG);
            if (mTitle == null) {
                mTitle = getString(R.string.app_title);
            }
            mNetFile = intent.getStringExtra(NET_FILE_LOCATION);
            if (mNetFile == null) {
                mNetFile = ABOUT_FILE_NET;
            }
            Locale locale = LocaleUtils.getLocale();
            // Only the branch with an intent adds the language suffix; for language en and country
            // US the privacy URL ends in moder_privacy.html?lang=en_US, and an empty country
            // leaves a trailing underscore.
            mNetFile += "?lang=" + locale.getLanguage() + "_" + locale.getCountry();
        } else {
            mTitle = getString(R.string.app_title);
            mNetFile = ABOUT_FILE_NET;
        }
    }

    @Override
    protected void initView() {
        initFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
            // mTitle is assigned only in initParams, so this text is whatever that method stored.
            titleBar.setTitleTxt(mTitle);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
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
