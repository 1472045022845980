/*
 * Abstract activity that hosts a web page fragment under a title bar and is set up from intent
 * extras. onCreate reads the finish mode and activity type, then calls the subclass's
 * initFragment. goBackPage and onNewIntent both use the fragment field, which this class never
 * assigns, so subclasses must set it first. In back mode, the right button closes the activity and
 * the back button walks the page history first. In other modes, back acts as a normal back press.
 * Lifecycle callbacks pass any Throwable to a shared exception handler instead of letting it
 * propagate.
 */
package com.jaldevel.drive.business.widget.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.business.widget.webview.hybrid.ActionManagerBuilder;
import com.jaldevel.drive.business.widget.webview.hybrid.IActionManager;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.ui.view.IBaseView;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基础Webview的Activity
 */
public abstract class BaseWebViewActivity extends BaseActivity implements IBaseView,
        ICommonTitleBarClickListener {

    public static final String EXTRA_PAGE_TITLE = "extra_page_title";

    public static final String EXTRA_ACTIVITY_TYPE = "extra_activity_type";

    public static final int ACTIVITY_TYPE_BASE = 0;

    /**
     * A title matches when it starts with http, https, ftp or file plus ://, contains only URL
     * characters, and does not end on ? ! : , . or ;.
     */
    public static final String REGEX_URL = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

    private static final String TAG = "BaseWebViewActivity";

    /**
     * This flag is static, so all instances share it. It is set to true each time one of these
     * activities is created.
     */
    public static boolean needRefreshBonusTab;

    /**
     * 跳转到其他页面
     */
    public static final String FINISH_TO_OTHER_PAGE
            = "com.jaldevel.drive.business.widget.webview.BaseWebViewActivity.FINISH_TO_OTHER_PAGE";

    /**
     * 默认 finish 操作
     */
    public static final int FINISH_DEFAULT = 0;

    /**
     * 直接 finish 操作，变成返回按钮
     */
    public static final int FINISH_TO_BACK = 4;

    public BaseWebViewFragment fragment;

    /**
     * Read from the FINISH_TO_OTHER_PAGE extra. Only FINISH_TO_BACK (4) changes title bar and back
     * behavior.
     */
    public int mFinishToOtherPage = 0;

    public int mActivityType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            needRefreshBonusTab = true;
            // Window features must be requested before any content is set, so this call comes
            // before super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                try {
                    // Bundle.getInt returns 0 for a missing key, so absent extras give
                    // FINISH_DEFAULT and ACTIVITY_TYPE_BASE.
                    mFinishToOtherPage = bundle.getInt(FINISH_TO_OTHER_PAGE);
                    mActivityType = bundle.getInt(EXTRA_ACTIVITY_TYPE);
                    DebugLog.d(TAG, "mActivityType: " + mActivityType);
                } catch (Exception e) {
                    DebugLog.w(TAG, "onCreate", e);
                }
            }
            super.onCreate(savedInstanceState);
            initFragment();
        } catch (Throwable e) {
            // Any failure here, including one from the subclass's initFragment, goes to the shared
            // handler instead of propagating.
            GaeaExceptionCatcher.handler(e);
        }
    }

    protected abstract void initFragment();

    protected IActionManager getActionManager() {
        return new ActionManagerBuilder();
    }

    @Override
    protected void initView() {
        mTitleBar = new TitleBar2(this);
        mTitleBar.setTitle(getPageTitle());
        mTitleBar.setClickListener(this);

        // In back mode (4), the right button gets a back label, which matches onRightButtonClicked
        // finishing the activity.
        if (mFinishToOtherPage == FINISH_TO_BACK) {
            mTitleBar.setRightButtonText(R.string.webview_back_funcname);
        }
    }

    @Override
    protected void initParams() {
        super.initParams();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_with_customview;
    }

    public String getPageTitle() {
        Intent intent = getIntent();
        // Falls back to the app name string when there is no intent or when the title extra is
        // null or empty.
        String pageTitle = getString(R.string.jaldevel2_app);
        if (intent != null) {
            try {
                String title = intent.getStringExtra(EXTRA_PAGE_TITLE);
                if (!TextUtils.isEmpty(title)) {
                    pageTitle = title;
                }
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage(), e);
            }
        }
        DebugLog.i(TAG, "页面标题：" + pageTitle);
        return pageTitle;
    }

    @Override
    public void onRightButtonClicked(View view) {
        if (mFinishToOtherPage == FINISH_TO_BACK) {
            finish();
        }
    }

    @Override
    public void onBackButtonClicked() {
        if (mFinishToOtherPage == FINISH_TO_BACK) {
            // Back mode walks the web history before closing. Other modes use the activity's
            // normal back-press handling.
            goBackPage();
        } else {
            onBackPressed();
        }
    }

    protected void goBackPage() {
        // The fragment must be set. When fragment.goBack() returns false, the activity closes.
        if (!fragment.goBack()) {
            finish();
        }
    }

    protected void onTitleChange(String url, String title) {
        DebugLog.d(TAG, "title:" + title);
        if (TextUtils.isEmpty(title)) {
            mTitleBar.setTitle(getPageTitle());
        } else if (!TextUtils.equals(mTitleBar.getTitleView().getText().toString(), title)) {
            if (!matcherTitle(title)) {
                mTitleBar.setTitle(title);
            }
        }
    }

    public boolean matcherTitle(String title) {
        // The pattern is compiled on every call. matches() requires the whole title, not a
        // substring, to fit REGEX_URL.
        Pattern pattern = Pattern.compile(REGEX_URL);
        Matcher matcher = pattern.matcher(title);
        return matcher.matches();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }


    /**
     * This override is final and empty, and super is never called, so no state is restored here
     * and subclasses cannot change that.
     */
    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Likewise, this saves no state and cannot be overridden.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            try {
                // When the intent has no extras, getExtras() returns null. The resulting exception
                // is caught and logged by the inner catch.
                DebugLog.i(TAG, "onResume url:" + getIntent().getExtras().getString("extra_url"));
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage(), e);
            }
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
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            try {
                // An intent without extras leaves the current page unchanged. Otherwise the
                // fragment is updated with the extra_url value, which is null if that key is
                // absent.
                if (intent.getExtras() == null) {
                    DebugLog.e(TAG, "onNewIntent Extras empty");
                    return;
                }
                String newUrl = intent.getExtras().getString("extra_url");
                DebugLog.i(TAG, "onNewIntent newUrl:" + newUrl);
                fragment.updateView(newUrl);
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage(), e);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public Activity getActivity() {
        // Meets IBaseView by returning this activity itself.
        return this;
    }
}
