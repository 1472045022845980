/*
 * Hosts child fragments inside R.id.ll_file_list_root and switches between them with hide, show
 * and add transactions. mCurrentTag names the base fragment, and mCategory (-1 means none) records
 * whether a CategoryFileFragment is shown over it. onPopFragment removes the category layer and
 * brings the base fragment back. Each switch goes through switchTitleBar, which builds the shared
 * title bar lazily for the current view and then hands it to the subclass through
 * initTitleBarAfterSwitch.
 */
package com.cyviren.compass.ui.cloudfile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.valnetec.drive.R;
import com.jaldevel.drive.component.ApisKt;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.files.ui.cloudfile.CategoryFileFragment;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.cyviren.compass.util.StatusBarUtils;
import com.cyviren.compass.versionupdate.UpgradeStateHolder;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.model.VipInfo;

/**
 * 主页面 文件模块片段
 */
public abstract class BaseHomeFileFragment extends BaseFragment implements IUpdateTitleBarListener {
    private static final String TAG = "BaseHomeFileFragment";
    protected FileListTitleBar mFileTitleBar;
    private int mCategory = -1;
    private String mCurrentTag;

    /**
     * Updates the VIP badge whenever VIP info changes. Null info and a missing title bar are
     * ignored.
     */
    private final Observer<VipInfo> mObserver = info -> {
        if (info != null && mFileTitleBar != null) {
            mFileTitleBar.getHeaderLayout().changeVipState(info.isVip());
            mFileTitleBar.getHeaderLayout().showVipState(VipInfoManager.isVipDisabled());
        }
    };

    /**
     * Shows or hides the upgrade notice in the title bar header.
     */
    private final Observer<Boolean> mTipsObserver = upgradeAvailable -> {
        if (mFileTitleBar != null) {
            mFileTitleBar.getHeaderLayout().showNotice(upgradeAvailable);
        }
    };

    private void initParams() {
        // Only the category state is reset. mCurrentTag keeps its value.
        mCategory = -1;
    }

    public boolean backFragment() {
        return onPopFragment(true);
    }

    /**
     * 根据Tag创建Fragment
     *
     * @param tag Fragment的标识
     * @param category 分类
     */
    public Fragment createFragmentByTag(String tag, int category) {
        // Only "CategoryFileFragment" produces a fragment; any other tag returns null. The
        // arguments set the source to 2, the requested category, and no bottom empty view.
        Fragment newFragment = null;
        if (TextUtils.equals(tag, "CategoryFileFragment")) {
            newFragment = new CategoryFileFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category_extra_from", 2);
            bundle.putInt("category_extra", category);
            bundle.putBoolean("extra_show_bottom_empty_view", false);
            newFragment.setArguments(bundle);
        }
        return newFragment;
    }

    protected Fragment getCurrentFragment() {
        // Returns null before any switch. An added category fragment takes priority, otherwise the
        // base fragment under mCurrentTag is returned.
        if (mCategory == -1 && TextUtils.isEmpty(mCurrentTag)) {
            return null;
        }
        Fragment fragment;
        if (mCategory != -1) {
            fragment = getChildFragmentManager().findFragmentByTag("CategoryFileFragment");
            if (fragment != null && fragment.isAdded()) {
                return fragment;
            }
        }
        fragment = getChildFragmentManager().findFragmentByTag(mCurrentTag);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
    }

    public boolean onPopFragment(boolean animation) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 找出当前要显示的片段
        Fragment fragment = fragmentManager.findFragmentByTag("CategoryFileFragment");
        Fragment currentFragment = fragmentManager.findFragmentByTag(mCurrentTag);
        // With no category layer or no base fragment, nothing changes and false is returned, so
        // callers can handle back themselves.
        if (fragment == null || currentFragment == null) {
            return false;
        }
        fragmentTransaction.remove(fragment);
        fragmentTransaction.show(currentFragment);
        // The title bar is reset for the base fragment before the commit. Commit with state loss
        // does not throw after the state is saved, but the change may not survive a restore.
        switchTitleBar(mCurrentTag, currentFragment, null);
        fragmentTransaction.commitAllowingStateLoss();
        // The category state is cleared, so getCurrentFragment looks up mCurrentTag again.
        mCategory = -1;
        return true;
    }

    /**
     * 跳转分类页面
     *
     * @param category 文件类型
     */
    public void startCategoryFragment(int category, Intent intent) {
        // Must be set before the switch, so getCurrentFragment hides the base fragment and not a
        // stale category one.
        mCategory = category;
        switchFragment("CategoryFileFragment", category, intent);
    }

    /**
     * 切换片段
     *
     * @param tag 要切换至的片段tag
     * @return 切换后显示的片段
     */
    protected Fragment switchFragment(String tag, int category, Intent intent) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 这两个tag都映射到HomeFileVPSwitchFragment
        if (TextUtils.equals(tag, "JaldevelFileFragment") || TextUtils.equals(tag, "OfflineFileFragment")) {
            // For example, "OfflineFileFragment" becomes "HomeFileVPSwitchFragment" for both the
            // lookup and mCurrentTag.
            tag = "HomeFileVPSwitchFragment";
        }
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }

        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // The category tag is never stored as mCurrentTag, so onPopFragment can always go back to
        // the base fragment below it.
        if (!TextUtils.equals(tag, "CategoryFileFragment")) {
            mCurrentTag = tag;
        }

        if (fragment != null) { // 片段存在，直接显示即可
            fragmentTransaction.show(fragment);
            // An existing category fragment is reused and only switched to the new category.
            if (fragment instanceof CategoryFileFragment) {
                ((CategoryFileFragment) fragment).switchCategory(category);
            }
        } else {
            fragment = createFragmentByTag(tag, category);
            fragmentTransaction.add(R.id.ll_file_list_root, fragment, tag);
        }

        switchTitleBar(tag, fragment, intent);

        fragmentTransaction.commitAllowingStateLoss();

        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped here so that the next switchTitleBar builds a new bar bound to the new view and
        // its lifecycle owner.
        mFileTitleBar = null;
    }

    protected void switchTitleBar(String tag, Fragment fragment, Intent intent) {
        // Built once per view. The observers use the view lifecycle owner, so this must first run
        // after the view exists.
        if (mFileTitleBar == null) {
            // The host activity must be a BaseActivity, because of the cast below.
            mFileTitleBar = new FileListTitleBar(getActivity(), mLayoutView);
            mFileTitleBar.setBackgroundResource(R.color.bg_dn_home_page);
            mFileTitleBar.setTitleBackgroundResource(R.color.transparent);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((BaseActivity) activity).setTitleBar(mFileTitleBar);
            }
            ApisKt.observeDecoration(getActivity(), getViewLifecycleOwner(),
                    mFileTitleBar.getDecorationView());
            VipInfoManager.getVipInfoLiveData().observe(getViewLifecycleOwner(), mObserver);
            UpgradeStateHolder.upgradeAvailable.getUpgradeAvailable().observe(getViewLifecycleOwner(),
                    mTipsObserver);
        }
        mFileTitleBar.setTitleBarVisible(true);
        mFileTitleBar.resetState();
        initTitleBarAfterSwitch(tag, fragment);
        // A listener is replaced only when the fragment implements the interface. Otherwise the
        // listener from an earlier fragment stays in place.
        if (fragment instanceof ICommonTitleBarClickListener) {
            mFileTitleBar.setTopTitleBarClickListener((ICommonTitleBarClickListener) fragment);
        }

        if (fragment instanceof ITitleBarSelectedModeListener) {
            mFileTitleBar.setSelectedModeListener((ITitleBarSelectedModeListener) fragment);
        }

        View rootView = mFileTitleBar.getRootView();
        if (rootView != null) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            // The root view's parent must use LinearLayout params. The margin is the status bar
            // height minus 3, for example 72 gives 69.
            linearLayoutParams.topMargin = StatusBarUtils.getStatusBarHeight(BaseShellApplication.getInstance()) - 3;
            rootView.setLayoutParams(linearLayoutParams);
        }
    }

    @Override
    public void updateTitleBarMode(int mode) {
        // Calls made before the first switch have no effect.
        if (mFileTitleBar == null) {
            return;
        }
        mFileTitleBar.setMode(mode);
        // Mode 0 is normal; modes 1 and 2 both switch to edit mode. Any other value only goes to
        // setMode.
        if (mode == 0) {
            mFileTitleBar.switchToNormalMode();
        } else if (mode == 1) {
            mFileTitleBar.switchToEditMode();
        } else if (mode == 2) {
            mFileTitleBar.switchToEditMode();
        }
    }

    /**
     * Called on every switch, after the title bar has been reset, so subclasses can set it up for
     * the fragment now shown.
     */
    public abstract void initTitleBarAfterSwitch(String tag, Fragment fragment);
}
