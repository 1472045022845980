/*
 * Abstract activity that shows a web fragment under a GeneralTitleBar. onCreate reads the finish
 * mode and activity type from intent extras, then calls the base onCreate and then the subclass's
 * initFragment. goBackPage and onNewIntent use the public fragment field, which this class does
 * not assign. The finish mode decides what the title bar buttons do. Lifecycle callbacks hand any
 * Throwable to GaeaExceptionCatcher, and instance state is neither saved nor restored.
 */
package com.cyviren.compass.business.widget.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.valnetec.drive.R;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.business.widget.webview.hybrid.HybridActionManager;
import com.cyviren.compass.business.widget.webview.hybrid.IActionManager;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.ui.view.IBaseView;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseWebViewActivity extends BaseActivity
        implements ICommonTitleBarClickListener, IBaseView {

    private static final String TAG = "BaseWebViewActivity";
    public static final String EXTRA_PAGE_TITLE = "extra_page_title";
    /**
     * Set from the FINISH_TO_OTHER_PAGE extra. Only FINISH_TO_BACK (4) changes behavior here; the
     * default 0 or any other value keeps the plain back press.
     */
    public int mFinishToOtherPage = 0;  //关闭时是否跳转到其他页面
    public static final int ACTIVITY_TYPE_BASE = 0;        //WebView原始标准支持的Activity类型
    public static final String EXTRA_ACTIVITY_TYPE = "extra_activity_type";
    public int mActivityType = 0;
    public static final String FINISH_TO_OTHER_PAGE =
            "com.cyviren.compass.business.widget.webview.BaseWebViewActivity.FINISH_TO_OTHER_PAGE";
    /**
     * Same pattern that matcherTitle compiles: an http, https, ftp or file scheme, then URL
     * characters, not ending in ?, !, :, comma, period or semicolon.
     */
    public static final String REGEX_URL =
            "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
    public BaseWebViewFragment fragment;
    public static final int FINISH_DEFAULT = 0;
    public static final int FINISH_TO_BACK = 4;
    /**
     * 标示是否需要刷新bonustab 页面
     */
    public static boolean needRefreshBonusTab;


    @Override
    protected void initParams() {
        super.initParams();
    }

    /**
     * Returns a new HybridActionManager on each call; subclasses can override it.
     */
    protected IActionManager getActionManager(){
        return new HybridActionManager();
    }

    @Override
    protected void initView() {
        mTitleBar = new GeneralTitleBar(this);
        mTitleBar.setTitle(getPageTitle());
        mTitleBar.setClickListener(this);

        // FINISH_TO_BACK puts a close icon on the left button, and a click on it then steps back
        // in web history before closing.
        if (mFinishToOtherPage == BaseWebViewActivity.FINISH_TO_BACK) {
            mTitleBar.setLeftButtonRes(R.drawable.common_titlebar_btn_close);
        }
    }


    /**
     * Falls back to the wap_title string when the intent or its EXTRA_PAGE_TITLE extra is missing
     * or empty.
     */
    public String getPageTitle() {
        final Intent intent = getIntent();
        String pageTitle = getString(R.string.wap_title);
        try {
            if (intent != null) {
                String title = intent.getStringExtra(EXTRA_PAGE_TITLE);
                if (!TextUtils.isEmpty(title)) {
                    pageTitle = title;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        String msg = "\u9875\u9762\u6807\u9898\uff1a" + pageTitle;
        return pageTitle;
    }


    /**
     * 默认点击返回按钮逻辑
     */
    protected void goBackPage(){
        // goBack is true only when the WebView had history to step back through; otherwise the
        // activity closes. fragment must be set by the time this runs.
        boolean handle = fragment.goBack();
        if(!handle) {
            finish();
        }
    }

    @Override
    public void onBackButtonClicked() {
        if (mFinishToOtherPage == FINISH_TO_BACK){
            goBackPage();
        }else {
            onBackPressed();
        }
    }

    @Override
    public void onRightButtonClicked(View view) {
        // Outside FINISH_TO_BACK the right button does nothing.
        if (mFinishToOtherPage == FINISH_TO_BACK) {
            finish();
        }
    }

    protected void onTitleChange(String url, String title) {
        String msg = "title:" + title;
        if (TextUtils.isEmpty(title)) {
            mTitleBar.setTitle(getPageTitle());
        } else if(!TextUtils.equals(mTitleBar.getTitleView().getText().toString(), title) && !matcherTitle(title)) {
            mTitleBar.setTitle(title);
        }
    }

    protected abstract void initFragment();

    /*
     * 匹配title
     */
    public boolean matcherTitle(String title) {
        String url_p_reg = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern p = Pattern.compile(url_p_reg);
        Matcher m = p.matcher(title);

        return m.matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            needRefreshBonusTab = true;
            // Window features must be requested before content is set, so this call comes before
            // super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                try {
                    // getInt yields 0 for absent keys, so missing extras mean FINISH_DEFAULT and
                    // ACTIVITY_TYPE_BASE.
                    mFinishToOtherPage = bundle.getInt(FINISH_TO_OTHER_PAGE);
                    mActivityType = bundle.getInt(EXTRA_ACTIVITY_TYPE);
                    String msg = "mActivityType: " + mActivityType;
                } catch (Exception e) {
                }
            }
            super.onCreate(savedInstanceState);
            // initFragment runs after the base onCreate. A Throwable from either goes to
            // GaeaExceptionCatcher rather than propagating.
            initFragment();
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

    /**
     * Empty and final: the base method is not called, so no view or fragment state is saved, and
     * subclasses cannot change that.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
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
    protected void onResume() {
        try {
            super.onResume();
            try {
                // A missing bundle throws here and is caught by the inner handler, so onResume
                // still completes.
                Bundle bundle = getIntent().getExtras();
                String url = bundle.getString(BaseWebViewFragment.EXTRA_URL);
                String msg = "onResume url:" + url;
            } catch (Exception e) {
                e.getMessage();
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);

            try {
                // Intents without extras are ignored; otherwise the fragment loads the new
                // EXTRA_URL. getIntent is not replaced, so getPageTitle keeps reading the first
                // intent's title.
                if (intent.getExtras() == null) {
                    return;
                }
                String newUrl = intent.getExtras().getString(BaseWebViewFragment.EXTRA_URL);
                String msg = "onNewIntent newUrl:" + newUrl;
                fragment.updateView(newUrl);
            } catch (Exception e) {
                e.getMessage();
            }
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
        return R.layout.red_bag_activity;
    }


}
