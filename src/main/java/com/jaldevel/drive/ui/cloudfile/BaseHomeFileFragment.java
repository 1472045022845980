/*
 * Hosts a home page's child fragments in one container and switches between a remembered main page
 * and a category page, keeping one shared title bar set up for whichever child is shown.
 * startCategoryFragment records the category and calls switchFragment, which hides the current
 * child, shows or creates the target and then calls switchTitleBar. That method builds the title
 * bar when needed, wires the child's click and selection listeners, and hands off to the subclass
 * through initTitleBarAfterSwitch. mCategory and mCurrentTag together decide which child counts as
 * current, and onPopFragment or backFragment removes the category page to return to the remembered
 * one.
 */
package com.jaldevel.drive.ui.cloudfile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.component.ComponentNavigator;
import com.jaldevel.drive.files.ui.cloudfile.CategoryFileFragment;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar;
import com.jaldevel.drive.util.DisplayUtils;
import com.jaldevel.drive.versionupdate.VersionUpdateManager;
import com.jaldevel.drive.vip.VipManager;
import com.jaldevel.drive.vip.model.VipInfo;

public abstract class BaseHomeFileFragment extends BaseFragment implements IUpdateTitleBarListener {
    private static final String TAG = "BaseHomeFileFragment";
    /**
     * -1 means no category page is open; any other value is the category last started.
     */
    private int mCategory = -1;
    /**
     * Tag of the last non-category page shown; onPopFragment returns to it.
     */
    private String mCurrentTag;
    protected TitleBar mFileTitleBar;

    /**
     * Updates the VIP state shown on the title bar avatar
     */
    private final Observer<VipInfo> mObserver = vipInfo -> {
        if (vipInfo != null && mFileTitleBar != null) {
            mFileTitleBar.getVipAvatarIconView().changeVipState(vipInfo.isVip());
            mFileTitleBar.getVipAvatarIconView().showVipState(VipManager.isVipStateShown());
        }
    };

    /**
     * Shows or hides the notice mark on the avatar according to the version update tips data.
     */
    private final Observer<Boolean> mTipsObserver = isShow -> {
        if (mFileTitleBar != null) {
            mFileTitleBar.getVipAvatarIconView().showNotice(isShow);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes the next switchTitleBar build a new title bar for the new
        // view and register the observers again.
        mFileTitleBar = null;
    }

    protected void switchTitleBar(String tag, Fragment fragment, Intent data) {
        // Built once per view. The observers use the view lifecycle owner, so they stop when this
        // fragment's view is destroyed.
        if (mFileTitleBar == null) {
            mFileTitleBar = new TitleBar(getActivity(), mLayoutView);
            mFileTitleBar.setTitleRes(R.string.jaldevel_title);
            mFileTitleBar.setBackgroundColor(R.color.white);

            FragmentActivity activity = getActivity();
            // The host activity is cast to BaseActivity, so it must be one.
            if (activity != null) {
                ((BaseActivity) activity).setTitleBar(mFileTitleBar);
            }

            ComponentNavigator.displayAvatarDecoration(getActivity(), getViewLifecycleOwner(), mFileTitleBar.getAvatarView());
            VipManager.getVipInfoLiveData().observe(getViewLifecycleOwner(), mObserver);
            VersionUpdateManager.INSTANCE.getTipsLiveData().observe(getViewLifecycleOwner(), mTipsObserver);
        }
        mFileTitleBar.setVisible(true);
        mFileTitleBar.refresh();
        initTitleBarAfterSwitch(tag, fragment);
        // Children that implement these interfaces receive the title bar's clicks and selection
        // mode events; for other children the previously set listeners stay in place.
        if (fragment instanceof ICommonTitleBarClickListener) {
            mFileTitleBar.setCommonClickListener(((ICommonTitleBarClickListener) fragment));
        }
        if (fragment instanceof ITitleBarSelectedModeListener) {
            mFileTitleBar.setSelectedModeListener(((ITitleBarSelectedModeListener) fragment));
        }

        View rootView = mFileTitleBar.getRootView();
        if (rootView != null) {
            // The cast requires the title bar root to sit in a LinearLayout. The top margin is the
            // status bar height minus 3, so a 72-pixel status bar gives 69.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.getStatusBarHeight(BaseApplication.getInstance()) - 3;
            rootView.setLayoutParams(layoutParams);
        }
    }

    public abstract void initTitleBarAfterSwitch(String tag, Fragment fragment);

    @Override
    public void updateTitleBarMode(int mode) {
        if (mFileTitleBar == null) {
            return;
        }
        mFileTitleBar.setMode(mode);
        // 0 shows normal mode and 1 or 2 shows selected mode; any other value only stores the
        // mode.
        if (mode == 0) {
            mFileTitleBar.showNormalMode();
        } else if (mode == 1 || mode == 2) {
            mFileTitleBar.showSelectedMode();
        }
    }

    /**
     * 切换二级页面
     *
     * @param tag page tag
     */
    protected Fragment switchFragment(String tag, int category, Intent intent) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Both tags map to one shared fragment, so either request shows the same page.
        if (TextUtils.equals(tag, "JaldevelFileFragment")
                || TextUtils.equals(tag, "OfflineFileFragment")) {
            tag = "HomeFileVPSwitchFragment";
        }

        Fragment lastFragment = getCurrentFragment();
        if (lastFragment != null) {
            fragmentTransaction.hide(lastFragment);
        }

        Fragment fragment = fm.findFragmentByTag(tag);
        // The category tag is not remembered, so mCurrentTag keeps pointing at the page to return
        // to.
        if (!TextUtils.equals(tag, CategoryFileFragment.class.getSimpleName())) {
            mCurrentTag = tag;
        }
        if (fragment != null) {
            fragmentTransaction.show(fragment);
            if (fragment instanceof CategoryFileFragment) {
                ((CategoryFileFragment) fragment).switchCategory(category);
            }
        } else {
            fragment = createFragmentByTag(tag, category);
            fragmentTransaction.add(R.id.container, fragment, tag);
        }
        switchTitleBar(tag, fragment, intent);
        // commitAllowingStateLoss commits even after state has been saved, so this change may be
        // lost if the fragment state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
        return fragment;
    }

    public Fragment createFragmentByTag(String tag, int category) {
        // Only the category tag builds a fragment here; any other tag yields null.
        if (!TextUtils.equals(tag, CategoryFileFragment.class.getSimpleName())) {
            return null;
        }

        // The arguments carry the chosen category and turn off the bottom empty view.
        Fragment mFragment = new CategoryFileFragment();
        Bundle args = new Bundle();
        args.putInt("category_extra_from", 2);
        args.putInt("category_extra", category);
        args.putBoolean("extra_show_bottom_empty_view", false);
        mFragment.setArguments(args);

        return mFragment;
    }

    private void initParams() {
        mCategory = -1;
    }

    protected Fragment getCurrentFragment() {
        // Returns null until a category has been started or a page tag has been remembered.
        if (mCategory == -1 && TextUtils.isEmpty(mCurrentTag)) {
            return null;
        }
        // An open category page that is still added takes priority; otherwise the remembered page
        // is current.
        if (mCategory != -1) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(
                    CategoryFileFragment.class.getSimpleName());
            if (fragment != null && fragment.isAdded()) {
                return fragment;
            }
        }
        return getChildFragmentManager().findFragmentByTag(mCurrentTag);
    }

    /**
     * start category fragment page
     *
     * @param category category type
     */
    public void startCategoryFragment(int category, Intent intent) {
        mCategory = category;
        switchFragment(CategoryFileFragment.class.getSimpleName(), category, intent);
    }

    /**
     * close secondary fragment page and return first page
     *
     * @return true for close secondary fragment page, false for no fragment page
     */
    public boolean onPopFragment(boolean isRefreshData) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        final Fragment fromFragment = fragmentManager.findFragmentByTag(CategoryFileFragment.class.getSimpleName());
        Fragment toFragment = fragmentManager.findFragmentByTag(mCurrentTag);
        // Nothing changes and false is returned unless both the category page and the remembered
        // page exist.
        if (fromFragment == null || toFragment == null) {
            return false;
        }
        // The category page is removed rather than hidden, so the next startCategoryFragment
        // creates a new one.
        ft.remove(fromFragment);
        ft.show(toFragment);
        switchTitleBar(mCurrentTag, toFragment, null);
        ft.commitAllowingStateLoss();
        // Clearing the category makes getCurrentFragment fall back to the remembered page.
        mCategory = -1;
        return true;
    }

    /**
     * 响应返回事件
     *
     * @return true为处于子页面返回主页
     */
    public boolean backFragment() {
        DebugLog.e(TAG, "backFragment");
        // The result tells the caller whether a category page was closed and the main page shown
        // again.
        return onPopFragment(true);
    }
}
