package com.cyviren.compass;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;

import com.jaldevel.drive.common.component.ComponentManager;
import com.jaldevel.drive.common.component.IBaseActivityCallback;
import com.cyviren.compass.ui.view.IView;
import com.cyviren.compass.util.NightModeUtils;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;

/**
 * The app's base activity. onCreate runs the page's steps in order: initParams, the content
 * view from getLayoutId (none when 0), initView, initEvent. Pages are portrait and get a light
 * status bar unless they say otherwise. A page that has a title bar keeps it in mTitleBar.
 */
public abstract class BaseActivity extends AppCompatActivity implements IView {

    protected GeneralTitleBar mTitleBar;

    /** Set by the start screen, which shows its own (cold-start) ad. */
    private boolean navigate;

    /** The page's layout; 0 when the page sets its content itself. */
    protected int getLayoutId() {
        return 0;
    }

    protected void initParams() {
    }

    protected void initView() {
    }

    protected void initEvent() {
    }

    protected boolean needSetStatusBar() {
        return true;
    }

    protected boolean needSetPortrait() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needSetPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (needSetStatusBar()) {
            setLightStatusBar();
        }
        initParams();
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initView();
        initEvent();
    }

    private void setLightStatusBar() {
        getWindow().setStatusBarColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * The page's own handling of the back key (e.g. going up a folder or confirming a close);
     * true when it consumed the key. By default the page just closes.
     */
    public boolean backFragment() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!backFragment()) {
            super.onBackPressed();
        }
    }

    protected void setNavigate(boolean navigate) {
        this.navigate = navigate;
    }

    public boolean isNavigate() {
        return navigate;
    }

    /** Dims the page in night mode; with force, also clears the dimming when night mode is off. */
    public void setNightOrLightMode(boolean force) {
        NightModeUtils.applyNightModeForeground(getWindow().getDecorView(), force);
    }

    public GeneralTitleBar getTitleBar() {
        return mTitleBar;
    }

    /** A page that builds its own title bar hands it to its activity, which then serves it. */
    public void setTitleBar(GeneralTitleBar titleBar) {
        mTitleBar = titleBar;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The app service registered under this name with the app's component callback, or null when
     * none is (or no callback is registered yet).
     */
    @Nullable
    public Object getService1(String name) {
        IBaseActivityCallback callback = ComponentManager.getInstance().getCallback();
        return callback == null ? null : callback.getService(name);
    }

    /** The same lookup under the name the screens call, as BaseFragment.getService. */
    @Nullable
    public Object getService(String name) {
        return getService1(name);
    }

    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    public boolean isDestroying() {
        return isFinishing() || isDestroyed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTitleBar != null) {
            mTitleBar.release();
        }
    }
}
