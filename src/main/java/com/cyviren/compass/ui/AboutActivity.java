/*
 * Shows the about screen: a version line built from the app name, with a beta badge in beta builds
 * and a debug marker in debug builds, plus two links that open AgreementActivity. initView wires
 * the views and listeners, while the lifecycle overrides pass any Throwable to
 * GaeaExceptionCatcher.handler instead of letting it escape.
 */
package com.cyviren.compass.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.jaldevel.drive.kernel.config.build.BetaConfig;
import com.jaldevel.drive.kernel.config.build.BuildConfig;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.StatisticsReporter;

/**
 * 应用内关于界面
 */
public class AboutActivity extends BaseActivity {
    private TextView tvVersion;

    private TextView tvAgreement;

    private TextView tvPrivacyPolicy;

    @Override
    protected void initView() {
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);

        // setCompoundDrawables draws the drawable at its current bounds, so the bounds are first
        // set to its minimum width and height; without this the badge would have no size to draw
        // at. The 8 dp gap is converted to pixels for the padding.
        if (BetaConfig.isBeta) {
            Drawable beta = getResources().getDrawable(R.drawable.beta);
            beta.setBounds(0, 0, beta.getMinimumWidth(), beta.getMinimumHeight());
            tvVersion.setCompoundDrawablePadding(DeviceInfoUtils.dpToPx(8));
            tvVersion.setCompoundDrawables(null, null, beta, null);
        }

        String version = getString(R.string.about_version_name, AppConstants.APP_NAME);
        // In debug builds the text becomes the version followed by " =日志=> true"; otherwise it is
        // the plain version string.
        String versionString = BuildConfig.isDebug() ? version + " =日志=> " + BuildConfig.isDebug() : version;
        tvVersion.setText(versionString);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, so AgreementActivity.initParams falls back to the
                // app_title string and the duty page URL.
                Intent intent = new Intent(AboutActivity.this, AgreementActivity.class);
                startActivity(intent);
            }
        });

        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.showPrivacyPolicy(AboutActivity.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The no-title feature is requested before super.onCreate, because window features
            // must be requested before any content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            StatisticsReporter.reportEnter("enter_about");
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.agreement_activity;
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
