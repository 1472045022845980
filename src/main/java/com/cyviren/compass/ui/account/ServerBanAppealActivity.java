/*
 * Shows a web page, inside a BaseWebViewFragment, for appealing a ban placed by the server.
 * initView builds the fragment with cookie syncing and a common web client. It points the fragment
 * at the appeal URL for the intent's ban code, with the encoded user id and locale appended.
 * Instance state is neither saved nor restored. passVerifyCallback, marked for JavaScript access,
 * sets RESULT_OK for a caller that started the page with a positive request code.
 */
package com.cyviren.compass.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.business.widget.webview.BaseWebViewFragment;
import com.cyviren.compass.business.widget.webview.CookieSyncer;
import com.cyviren.compass.business.widget.webview.WebViewBuilder;
import com.cyviren.compass.business.widget.webview.client.CommonWebClient;
import com.cyviren.compass.business.widget.webview.hybrid.DefaultUrlLoader;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;

import java.util.Locale;

/**
 * 服务器端封号申述界面
 */
public class ServerBanAppealActivity extends BaseActivity implements ICommonTitleBarClickListener {
    private static final String TAG = "ServerBanAppealActivity";

    public static final String EXTRA_BAN_CODE = "extra_ban_code";

    private BaseWebViewFragment mFragment;

    private void initTitle() {
        // mTitleBar belongs to BaseActivity; a GeneralTitleBar is created only when none exists
        // yet.
        if (mTitleBar == null) {
            mTitleBar = new GeneralTitleBar(this);
        }
        mTitleBar.setTitleRes(R.string.setting_appeal);
        mTitleBar.setClickListener(this);
    }

    @Override
    protected final void onRestoreInstanceState(final Bundle savedInstanceState) {
        // do not recover the state for the FragmentActivities
    }

    @Override
    protected final void onSaveInstanceState(final Bundle outState) {
        // do not save the state for the FragmentActivities
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            initTitle();

            // Removes the PANPSC_KEY entry and commits it each time the page is created.
            ConfigManager3.getInstance().remove("PANPSC_KEY");
            ConfigManager3.getInstance().commit();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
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

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_ban_appeal;
    }

    public void initFragment() {
        WebViewBuilder builder = new WebViewBuilder();
        builder.setUrlLoader(new DefaultUrlLoader(new CookieSyncer(getApplicationContext())));
        builder.setWebViewClient(new CommonWebClient(this, null, null));
        mFragment = builder.build();

        // The bundle is sized for its single extra, the URL under "extra_url".
        Bundle bundle = new Bundle(1);
        int banCode;
        if (getIntent() != null) {
            // A missing extra or a null intent both give a ban code of -1.
            banCode = getIntent().getIntExtra(EXTRA_BAN_CODE, -1);
        } else {
            banCode = -1;
        }
        String url = AppConfig.getBanAppealUrl(banCode);
        // The parameters begin with "&", so they are appended directly to the URL from
        // getBanAppealUrl. For example, a user id and an en_US locale add "&username=<encoded
        // id>&lang=en_US".
        String urlParams = "&username="
                + Uri.encode(Account.INSTANCE.getUserId());
        Locale locale = LocaleUtils.getLocale();
        urlParams += "&lang=" + locale.getLanguage() + "_" + locale.getCountry();
        bundle.putString("extra_url", url + urlParams);
        try {
            mFragment.setArguments(bundle);
        } catch (Exception e) {
            e.getMessage();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content, mFragment, "BaseWebViewFragment");
        // commitAllowingStateLoss lets the fragment be added even if the activity's state has
        // already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initView() {
        initFragment();
    }

    @Override
    public void onRightButtonClicked(View v) {
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    public static void startServerBanAppealActivity(Activity activity, int banCode, int requestCode) {
        // Nothing is started for a null or finishing activity.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, ServerBanAppealActivity.class);
        intent.putExtra(EXTRA_BAN_CODE, banCode);
        // Only a positive request code starts the page for a result; 0 or a negative code starts
        // it plainly.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 网页端调用, 将结果设为 RESULT_OK
     */
    @JavascriptInterface
    public void passVerifyCallback() {
        setResult(RESULT_OK);
    }
}
