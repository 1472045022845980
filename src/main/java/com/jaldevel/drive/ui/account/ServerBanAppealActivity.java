/*
 * Shows a ban appeal web page inside a WebView fragment. The page URL is built from the ban code
 * passed in EXTRA_BAN_CODE, the account's display name and the current locale.
 * startServerBanAppealActivity launches the screen, optionally for a result, and
 * passVerifyCallback sets RESULT_OK for that caller. Instance state is neither saved nor restored,
 * and the PANPSC_KEY config entry is removed on each creation.
 */
package com.jaldevel.drive.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;

import androidx.biometric.R;
import androidx.fragment.app.FragmentTransaction;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.business.ban.BanCodeFormatter;
import com.jaldevel.drive.business.widget.webview.BaseWebViewFragment;
import com.jaldevel.drive.business.widget.webview.CookiesSyncer;
import com.jaldevel.drive.business.widget.webview.WebViewFragmentBuilder;
import com.jaldevel.drive.business.widget.webview.client.WebClient;
import com.jaldevel.drive.business.widget.webview.hybrid.JsBridge;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.jaldevel.drive.ui.widget.titlebar.ActivityTitleBar;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;

import java.util.Locale;

public class ServerBanAppealActivity extends BaseActivity implements
        ICommonTitleBarClickListener {
    private static final String TAG = "ServerBanAppealActivity";

    /**
     * Intent extra key for the ban code; -1 is used when it is absent.
     */
    public static final String EXTRA_BAN_CODE = "extra_ban_code";

    private BaseWebViewFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            initTitle();
            // Saving right after the removal persists it.
            AppConfig.getInstance().remove("PANPSC_KEY");
            AppConfig.getInstance().save();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }

    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        // 禁止掉activity状态恢复
    }

    @Override
    protected final void onSaveInstanceState(final Bundle outState) {
        // 禁止掉activity状态记忆
    }

    private void initTitle() {
        // mTitleBar is an inherited field and is created here only if it is still null.
        if (mTitleBar == null) {
            mTitleBar = new ActivityTitleBar(this);
        }
        mTitleBar.setTitle(2132282133);
        mTitleBar.setClickListener(this);
    }

    @Override
    protected void initView() {
        initFragment();
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    public void onRightButtonClicked(View rightView) {
    }

    public void initFragment() {
        JsBridge bridge = new JsBridge(new CookiesSyncer(getApplicationContext()));
        WebClient client = new WebClient(this, null, null);
        // The bridge and the web client are handed to the builder before build, so the fragment is
        // created with both.
        mFragment = new WebViewFragmentBuilder()
                .setBridge(bridge)
                .setWebClient(client)
                .build();
        Bundle arguments = new Bundle(1);

        // Stays -1 when there is no intent or no extra; BanCodeFormatter.format turns the code
        // into the base URL.
        int banCode = -1;
        if (getIntent() != null) {
            banCode = getIntent().getIntExtra(EXTRA_BAN_CODE, -1);
        }
        String url = BanCodeFormatter.format(banCode);

        // The display name is URI-encoded and lang is language_country, so locale en-US appends
        // "&lang=en_US".
        url += "&username=" + Uri.encode(AccountManager.AccountSession.getDisplayName());
        Locale sLocale = LocaleUtils.getLocale();
        url += ("&lang=" + sLocale.getLanguage() + "_" + sLocale.getCountry());

        arguments.putString("extra_url", url);

        try {
            // A failure here is only logged, and the fragment is then added without its URL
            // argument.
            mFragment.setArguments(arguments);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content, mFragment, "BaseWebViewFragment");
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
        ft.commitAllowingStateLoss();
    }

    @JavascriptInterface
    public void passVerifyCallback() {
        DebugLog.d(TAG, " BAN DBG  passVerifyCallback ");
        setResult(RESULT_OK);
    }


    /**
     * 启动ServerBanAppealActivity
     */
    public static void startServerBanAppealActivity(final Activity activity, int banCode, int reqCode) {
        // Does nothing for a null or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, ServerBanAppealActivity.class);
        intent.putExtra(EXTRA_BAN_CODE, banCode);
        // Only a positive request code starts for a result; zero or a negative code starts the
        // screen plainly.
        if (reqCode > 0) {
            activity.startActivityForResult(intent, reqCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131951710;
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
