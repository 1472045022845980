/*
 * Drives the home files tab. Each tab tag emitted by the activity-scoped TabHeaderViewModel swaps
 * the child fragment through switchFragment, and initTitleBarAfterSwitch then rebinds the shared
 * title bar: category popup, transfer button, avatar and edit-mode callbacks. Entering or leaving
 * edit mode toggles the home drawer, tells the activity's scroll listener and hides or shows the
 * top background through OfflineFileTitleViewModel; an open category popup also hides that
 * background. Back presses, activity results, hidden changes and checkViewShow are passed on to
 * the current child fragment, and TransferViewModel counts feed the title-bar badge.
 * homeFileTopBgViewModel is assigned in onViewCreated before the tab observer is registered, and
 * the title-bar and edit-mode code relies on that order.
 */
package com.jaldevel.drive.ui.cloudfile;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.backup.phoenix.transfer.TransferViewModel;
import com.jaldevel.drive.base.imageloader.ImageLoader;
import com.jaldevel.drive.base.utils.SizeUtils;
import com.jaldevel.drive.business.ICheckViewShow;
import com.jaldevel.drive.business.widget.ClickWidgets;
import com.jaldevel.drive.business.widget.MainScrollStateListener;
import com.jaldevel.drive.component.ComponentNavigator;
import com.jaldevel.drive.extension.ActivityExtensions;
import com.jaldevel.drive.extension.FragmentExtensions;
import com.jaldevel.drive.files.ui.cloudfile.AbstractFileFragment;
import com.jaldevel.drive.files.ui.cloudfile.CategoryFileFragment;
import com.jaldevel.drive.files.ui.cloudfile.IEditModeListener;
import com.jaldevel.drive.files.ui.cloudfile.NewBaseFileFragment;
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.OfflineFileTitleViewModel;
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.TabHeaderViewModel;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.DurationStatistics;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.transfer.TransferListTabActivity;
import com.jaldevel.drive.ui.userguide.UserGuideController;
import com.jaldevel.drive.ui.view.IBaseView;
import com.jaldevel.drive.ui.viewmodel.UserGuideViewModel;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.BasePopupMenu;
import com.jaldevel.drive.ui.widget.titlebar.AbstractTitleBar;
import com.jaldevel.drive.util.IRefreshable;
import com.jaldevel.drive.widget.CategoryPopupMenu;

/**
 * 首页的文件Fragment
 */
public class HomeFileFragment extends BaseHomeFileFragment implements ICheckViewShow, IBaseView, BasePopupMenu.IPopupwindowItemClickListener {

    public static final String TAG = "HomeFileFragment";
    public static final int MARGIN_TOP = 15;
    /**
     * Throttle for title-bar clicks; the category button ignores any click that isFastClick
     * reports as too soon after the last one.
     */
    protected ClickWidgets.ClickThrottle mButtonClickCtrl = new ClickWidgets.ClickThrottle();

    /**
     * Set through setFileModeListener and handed to every HomeFileVPSwitchFragment built in
     * createFragmentByTag, so it only reaches fragments created after it was set.
     */
    private IEditModeListener mEditModeListener;
    /**
     * Non-null only when the hosting activity implements MainScrollStateListener, which is why the
     * edit-mode callbacks check it first.
     */
    private MainScrollStateListener scrollStateListener;
    /**
     * Kept so onPause and onConfigurationChanged can close it, and so initTitleBarAfterSwitch can
     * tell whether it is showing.
     */
    private CategoryPopupMenu mCategoryPopupWindow;
    private TabHeaderViewModel mTabViewModel;
    private OfflineFileTitleViewModel homeFileTopBgViewModel;
    /**
     * Times how long the tab is visible: onHiddenChanged starts it when the tab is shown and ends
     * it when the tab is hidden.
     */
    private final DurationStatistics durationStatistics =
            new DurationStatistics("TAB_FILE",
                    "main_tab_show_on_start",
                    "main_tab_show_on_end",
                    "");

    /**
     * Installed on the title bar in initTitleBarAfterSwitch; the two callbacks set the drawer, the
     * scroll listener and the top background to opposite states.
     */
    private final AbstractTitleBar.EditModeListener editModeListener = new AbstractTitleBar.EditModeListener() {
        @Override
        public void switchToEditMode() {
            // The home drawer is disabled while editing so it cannot be opened over the selection.
            ComponentNavigator.enableHomeDrawer(HomeFileFragment.this, false);
            if (scrollStateListener != null) {
                scrollStateListener.onEditModeChange(true);
            }
            homeFileTopBgViewModel.setBackgroundVisible(false);
        }

        @Override
        public void exitEditMode() {
            ComponentNavigator.enableHomeDrawer(HomeFileFragment.this, true);
            if (scrollStateListener != null) {
                scrollStateListener.onEditModeChange(false);
            }
            homeFileTopBgViewModel.setBackgroundVisible(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited mLayoutView field as well as returned.
        mLayoutView = inflater.inflate(R.layout.home_tab_my_jaldevel, container, false);
        return mLayoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the selected tab is shared with other parts of the same
        // activity; the background model below is scoped to this fragment.
        mTabViewModel = ActivityExtensions.getViewModel(requireActivity(), TabHeaderViewModel.class);
        homeFileTopBgViewModel = FragmentExtensions.getViewModel(this, OfflineFileTitleViewModel.class);
        // Registers the tab observer, so it must run after mTabViewModel is assigned on the line
        // above.
        initDefaultFragment();
        // Built only for what its constructor does with this fragment; the instance is not kept in
        // a field.
        new TooMuchFileLifecycle(this);
        initGuideInIdle();
        if (getActivity() instanceof MainScrollStateListener) {
            scrollStateListener = (MainScrollStateListener) getActivity();
        }
    }

    private void initGuideInIdle() {
        FragmentExtensions.obtainViewModel(this, UserGuideViewModel.class).bind(this);
        // Tied to the view lifecycle, so badge updates stop when the view is destroyed; the
        // callback must return a value, and null is returned because none is used.
        ActivityExtensions.getViewModel(requireActivity(), TransferViewModel.class).observeIndicator(getViewLifecycleOwner(),
                (tab, total, transferring, waiting) -> {
                    showIndicator(tab, total, transferring, waiting);
                    return null;
                },
                15);
    }

    protected void initDefaultFragment() {
        // Every tag the view model emits switches the child fragment with mode 0 and no extra
        // intent.
        mTabViewModel.getSelectedTab().observe(getViewLifecycleOwner(), tag -> switchFragment(tag, 0, null));
    }

    /**
     * Looks up the child added under the same tag that createFragmentByTag builds by hand; returns
     * null until that child exists.
     */
    protected Fragment getDefaultFragment() {
        return getChildFragmentManager().findFragmentByTag("HomeFileVPSwitchFragment");
    }

    @Override
    protected Fragment switchFragment(String tag, int mode, Intent extra) {
        // After the base switch, file fragments get this fragment as their title-bar listener so
        // they can update the shared title bar.
        Fragment fragment = super.switchFragment(tag, mode, extra);
        if (fragment instanceof AbstractFileFragment) {
            ((AbstractFileFragment) fragment).setMUpdateTitleBarListener(this);
        }
        if (fragment instanceof CategoryFileFragment) {
            ((CategoryFileFragment) fragment).setMUpdateTitleBarListener(this);
        }

        return fragment;
    }

    @Override
    public Fragment createFragmentByTag(String tag, int mode) {
        // The view-pager child is built here and not by the base class: it gets the activity's
        // launch extras as arguments, or an empty Bundle when there are none.
        if (TextUtils.equals(tag, "HomeFileVPSwitchFragment")) {
            HomeFileVPSwitchFragment fragment = new HomeFileVPSwitchFragment();
            fragment.setEditModeListener(mEditModeListener);
            Bundle arg = getActivity().getIntent().getExtras();
            if (arg == null) {
                arg = new Bundle();
            }
            fragment.setArguments(arg);
            fragment.setUpdateTitleBarListener(this);
            return fragment;
        } else {
            // Other tags go to the base class; if that still returns a HomeFileVPSwitchFragment,
            // the edit-mode listener is attached as well.
            Fragment fragment = super.createFragmentByTag(tag, mode);
            if (fragment instanceof HomeFileVPSwitchFragment) {
                ((HomeFileVPSwitchFragment) fragment).setEditModeListener(mEditModeListener);
            }
            return fragment;
        }
    }

    @Override
    public void initTitleBarAfterSwitch(String tag, Fragment currentFragment) {
        // Runs after every switch, so all title-bar handlers are rebound each time.
        mFileTitleBar.setEditModeListener(editModeListener);

        // The category and transfer buttons are both configured but left hidden.
        mFileTitleBar.setCategoryButton(R.drawable.selector_file_category_icon, view -> {
            if (mButtonClickCtrl.isFastClick()) {
                return;
            }
            showFileCategoryWindow(view);
        });
        mFileTitleBar.setCategoryButtonVisible(false);
        // Opens the transfer list screen, passing -1 to getTransferActivityIntent.
        mFileTitleBar.setTransferButton(R.drawable.selector_transfer_icon, view ->
                startActivity(TransferListTabActivity.getTransferActivityIntent(getContext(), -1)));
        mFileTitleBar.setTransferButtonVisible(false);

        // The view-pager child is used whenever it exists, even if another fragment is current;
        // any exception from its updateTitleBar is printed so the rest of this setup still runs.
        Fragment fragment = getDefaultFragment() != null ? getDefaultFragment() : currentFragment;
        if (fragment instanceof HomeFileVPSwitchFragment) {
            try {
                ((HomeFileVPSwitchFragment) fragment).updateTitleBar();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Called after the child has had the chance to change the title bar.
        mFileTitleBar.updateTitleBarState();

        mFileTitleBar.setAvatarClickListener(view -> {
            ComponentNavigator.openHomeDrawer(this);
            StatisticsLogger.logClickEvent("enter_user_center_by_avator_action");
        });
        // The background is shown unless the category popup is open; if no popup was ever created
        // the result is true.
        boolean shouldShowTitle = mCategoryPopupWindow != null ? !mCategoryPopupWindow.isShowing() : true;
        homeFileTopBgViewModel.setBackgroundVisible(shouldShowTitle);
    }

    @Override
    public boolean onBackKeyPressed() {
        // Order of handling: the child first, then popping this fragment's own stack through
        // backFragment, then the base class. A child that is not a BaseFragment goes straight to
        // the base class.
        Fragment current = getCurrentFragment();
        if (!(current instanceof BaseFragment)) {
            return super.onBackKeyPressed();
        }

        if (((BaseFragment) current).onBackKeyPressed()) {
            return true;
        }

        if (backFragment()) {
            return true;
        }
        return super.onBackKeyPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result always reaches the current child; only request codes 1000 and 16 also go to
        // the user guide controller, and only if one exists.
        Fragment current = getCurrentFragment();
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1000 ||
                requestCode == 16) {
            UserGuideController controller =
                    FragmentExtensions.obtainViewModel(this, UserGuideViewModel.class).getUserGuideController();
            if (controller != null) {
                controller.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar is reloaded on every resume, but the page view is logged only when the tab is
        // visible; onHiddenChanged logs the case where it becomes visible later.
        refreshAvatar();
        if (!isHidden()) {
            StatisticsLogger.logPageView("home_file_tab_pv");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closed without animation so the popup is not left anchored to a layout that has changed.
        if (null != mCategoryPopupWindow) {
            mCategoryPopupWindow.closePopupWindowWithoutAnimation();
        }
    }

    @Override
    public synchronized boolean onPopFragment(boolean mayPop) {
        return super.onPopFragment(mayPop);
    }

    public boolean onSameTabChoose() {
        // Re-selecting the tab first tries to pop; the current fragment is read after the pop,
        // because the pop may change it.
        boolean isEntireExit = onPopFragment(true);
        Fragment fragment = getCurrentFragment();
        boolean isSuccess = fragment instanceof HomeFileVPSwitchFragment
                && ((HomeFileVPSwitchFragment) fragment).backToRoot();
        if (isEntireExit || isSuccess) {
            return true;
        }
        // If neither pop nor backToRoot did anything, a refreshable child that can refresh and is
        // not already refreshing is refreshed, and its triggerRefresh result is returned; in every
        // other case the method returns false.
        if (getCurrentFragment() instanceof IRefreshable) {
            IRefreshable refreshable = (IRefreshable) getCurrentFragment();
            if (refreshable.canRefresh() && !refreshable.isRefreshing()) {
                return refreshable.triggerRefresh();
            }
        }
        return false;
    }

    /**
     * 更新标题栏上的任务数角标
     */
    public void showIndicator(int tab, int total, int running, int unfinished) {
        // The observer passes transferring as running and waiting as unfinished; the badge gets
        // the running count plus the sum of the other three, e.g. tab 1, total 2, waiting 3 gives
        // 6.
        mFileTitleBar.getIndicatorView().showIndicator(running, total + tab + unfinished);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closed on pause so the popup does not stay open over whatever screen comes next.
        if (null != mCategoryPopupWindow) {
            mCategoryPopupWindow.closePopupWindowWithoutAnimation();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The child is told about the hidden change first; then the duration timer ends when the
        // tab is hidden, or starts and logs a page view when it is shown.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onHiddenChanged(hidden);
        }
        if (hidden) {
            durationStatistics.end();
        } else {
            durationStatistics.start();
            StatisticsLogger.logPageView("home_file_tab_pv");
        }

    }

    /**
     * 选择文件类型弹窗
     *
     * @param anchor 锚点
     */
    private void showFileCategoryWindow(final View anchor) {
        // Both events are logged before the activity check, so they are recorded even if no popup
        // appears.
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("mydubox_file_category_show");
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("jaldevel_file_category_show");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A new popup is built on every open and replaces the one held in the field.
        mCategoryPopupWindow = new CategoryPopupMenu(activity, R.style.titlebar_menu_dropdown_common);
        mCategoryPopupWindow.setPopupwindowItemClickListener(this);
        // Dropped below the anchor, offset by MARGIN_TOP dp converted to pixels.
        mCategoryPopupWindow.showAsDropDown(anchor, 0, SizeUtils.dp2px(MARGIN_TOP));
        // On dismiss the anchor is deselected and the background comes back; opening hides the
        // background on the last line.
        mCategoryPopupWindow.setPopupWindowDismissListener(() -> {
            anchor.setSelected(false);
            homeFileTopBgViewModel.setBackgroundVisible(true);
        });
        homeFileTopBgViewModel.setBackgroundVisible(false);
    }

    @Override
    public void onPopupwindowItemClicked(View v, long id, int position, int positionInAdapter) {
        // Position -1 only logs an event; positions 1 to 7 open a category fragment for that
        // position, with extra events for 3 and 1; 0 and any other value do nothing.
        if (position == -1) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("jaldevel_file_category_recent_show");
        } else if (position > 0 && position <= 7) {
            JaldevelStatisticsLog.logCategory(position);
            startCategoryFragment(position, null);
            if (position == 3) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("my_jaldevel_category_image_click");
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("enter_category_image_count_85");
            }
            if (position == 1) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("my_jaldevel_category_video_click");
            }
        }
    }

    /**
     * 刷新用户头像
     */
    private void refreshAvatar() {
        // Returns early if the title bar does not exist yet; otherwise the account avatar URL is
        // loaded into it, with a default drawable as the placeholder.
        if (null == mFileTitleBar) {
            return;
        }
        String avatarUrl = AccountManager.INSTANCE.getAvatarUrl();
        ImageLoader.getInstance().display(avatarUrl, R.drawable.account_avatar_large, mFileTitleBar.getAvatarView());
    }


    /**
     * Must be called before the view-pager child is created, because the listener is only handed
     * over at creation.
     */
    public void setFileModeListener(IEditModeListener mEditModeListener) {
        this.mEditModeListener = mEditModeListener;
    }

    public void showEditModel() {
        // The two type checks are independent; each type found gets showEditModeView(-1).
        if (getDefaultFragment() instanceof AbstractFileFragment) {
            AbstractFileFragment fileFragment = (AbstractFileFragment) getDefaultFragment();
            fileFragment.showEditModeView(-1);
        }
        if (getDefaultFragment() instanceof NewBaseFileFragment) {
            NewBaseFileFragment fileFragment = (NewBaseFileFragment) getDefaultFragment();
            fileFragment.showEditModeView(-1);
        }
    }

    public void showOfflineTab() {
        // Selecting the tab in the shared view model triggers the observer from
        // initDefaultFragment, which performs the switch.
        mTabViewModel.selectTab("OfflineFileFragment");
    }

    @Override
    public void checkViewShow(boolean hidden) {
        // Passed on only if the current child implements ICheckViewShow.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ICheckViewShow) {
            ((ICheckViewShow) fragment).checkViewShow(hidden);
        }
    }
}
