/*
 * An About screen that shows the app version and opens the user agreement or the privacy policy
 * when tapped. initView and getLayoutId override hooks of the base activity. Each lifecycle
 * callback shown here catches any Throwable and passes it to GaeaExceptionCatcher, so a failure is
 * handled there and does not end the app.
 */
package com.jaldevel.drive.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.AppConstants;
import com.jaldevel.drive.kernel.architecture.debug.DebugConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.StatisticsLogger;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {
    private TextView tvVersion;

    private TextView tvAgreement;

    private TextView tvPrivacyPolicy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The no-title feature is requested before super.onCreate, because Android accepts
            // window features only before any content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            StatisticsLogger.logEvent("enter_about");
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }


    @Override
    protected void initView() {
        tvVersion = findViewById(R.id.version);
        tvAgreement = findViewById(R.id.about_agreement);
        tvPrivacyPolicy = findViewById(R.id.about_privacy_policy);

        // In debug mode a highlight icon is drawn to the right of the version text. setBounds is
        // required because setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses
        // whatever bounds the drawable already has.
        if (DebugConfig.debugMode) {
            Drawable drawable = getResources().getDrawable(R.drawable.mew_version_update_highlight_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvVersion.setCompoundDrawablePadding(DeviceInfoUtils.dpToPx(8));
            tvVersion.setCompoundDrawables(null, null, drawable, null);
        }

        String appVersionText = getString(R.string.version_text, AppConstants.versionName);
        // With debug logging on, the text gets a suffix, so it reads as the formatted version
        // followed by " =日志=> true".
        if (DebugLog.isDebug()) {
            appVersionText += " =日志=> " + DebugLog.isDebug();
        }
        tvVersion.setText(appVersionText);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutActivity.this, AgreementActivity.class));
            }
        });
        // The privacy link goes through AgreementActivity's helper, which passes the policy title
        // and URL. The agreement link passes no extras, so that screen falls back to its defaults.
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.showPrivacyPolicy(AboutActivity.this);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return 2131951744;
    }

    /**
     * Failures after creation and after resume go to the same exception catcher as onCreate.
     */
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
