/*
 * Hosts the home files tab: a container whose child fragments are switched by tag, under a title
 * bar with a category popup, a transfer list button and an avatar that opens the drawer.
 * onViewCreated fetches the activity-scoped tag view model, then observes it so each emitted tag
 * goes through switchFragment, which links the new child back to this fragment for title bar
 * updates. Back presses, activity results and hidden changes reach the current child first.
 * homeFileTopBgViewModel is shared state: it is set false while edit mode or the category popup is
 * active and set true again when they end.
 */
package com.cyviren.compass.ui.cloudfile;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnetec.drive.R;
import com.jaldevel.drive.component.ApisKt;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.phoenix.transfer.TransferNumMonitor;
import com.cyviren.compass.base.imageloader.ImageLoader;
import com.cyviren.compass.base.utils.SizeUtils;
import com.cyviren.compass.business.ICheckViewShow;
import com.cyviren.compass.business.widget.MainScrollStateListener;
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController;
import com.cyviren.compass.extension.ActivityViewModelKt;
import com.cyviren.compass.extension.FragmentViewModelKt;
import com.cyviren.compass.files.ui.cloudfile.AbstractFileFragment;
import com.cyviren.compass.files.ui.cloudfile.CategoryFileFragment;
import com.cyviren.compass.files.ui.cloudfile.IEditModeListener;
import com.cyviren.compass.files.ui.cloudfile.NewBaseFileFragment;
import com.cyviren.compass.files.ui.cloudfile.viewmodel.FragmentTagViewModel;
import com.cyviren.compass.files.ui.cloudfile.viewmodel.HomeFileTopBgViewModel;
import com.cyviren.compass.statistics.PageDurationTracker;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.transfer.TransferListTabActivity;
import com.cyviren.compass.ui.userguide.UserGuideManager;
import com.cyviren.compass.ui.view.IBaseView;
import com.cyviren.compass.ui.viewmodel.UserGuideViewModel;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.BasePopupMenu;
import com.cyviren.compass.ui.widget.titlebar.AbstractTitleBar;
import com.cyviren.compass.util.IRefreshable;
import com.cyviren.compass.widget.CategoryPopupMenu;

public class HomeFileFragment extends BaseHomeFileFragment implements IBaseView,
        BasePopupMenu.IPopupwindowItemClickListener, ICheckViewShow {


    public static final String TAG = "HomeFileFragment";
    /**
     * Read as dp for the category popup's offset below its button, and also passed as the last
     * argument of observeTransferNum.
     */
    public static final int MARGIN_TOP = 15;
    private FragmentTagViewModel mTabViewModel;
    private CategoryPopupMenu mCategoryPopupWindow;
    private IEditModeListener mEditModeListener;
    private HomeFileTopBgViewModel homeFileTopBgViewModel;
    private MainScrollStateListener scrollStateListener;

    /**
     * The category button ignores any tap this controller reports as a double click.
     */
    protected DoubleClickController mButtonClickCtrl = new DoubleClickController();

    /**
     * Started in onHiddenChanged when the tab is shown and ended there when it is hidden.
     */
    private final PageDurationTracker durationStatistics =
            new PageDurationTracker("TAB_FILE",
                    "main_tab_show_on_start",
                    "main_tab_show_on_end", "");
    /**
     * Entering edit mode disables the drawer, tells the activity's scroll listener when one
     * exists, and hides the top background; leaving edit mode reverses all three. It relies on
     * homeFileTopBgViewModel being assigned in onViewCreated.
     */
    private final AbstractTitleBar.EditModeListener editModeListener = new AbstractTitleBar.EditModeListener() {
        @Override
        public void onEditModeEntered() {
            ApisKt.setDrawerEnabled(HomeFileFragment.this, false);

            if (scrollStateListener != null) {
                scrollStateListener.onEditModeChange(true);
            }
            homeFileTopBgViewModel.setTopBgValue(false);
        }

        @Override
        public void onEditModeExited() {
            ApisKt.setDrawerEnabled(HomeFileFragment.this, true);

            if (scrollStateListener != null) {
                scrollStateListener.onEditModeChange(false);
            }
            homeFileTopBgViewModel.setTopBgValue(true);
        }
    };


    /**
     * Uses the view lifecycle owner, so it must run after the view exists. It starts the user
     * guide and binds transfer counts from the activity-scoped monitor to the title bar indicator
     * until the view is destroyed.
     */
    private void initGuideInIdle() {
        UserGuideViewModel userGuideViewModel =
                FragmentViewModelKt.getViewModel(this, UserGuideViewModel.class);
        userGuideViewModel.startGuide(this);

        TransferNumMonitor transferNumMonitor = ActivityViewModelKt.activityViewModel(
                requireActivity(), TransferNumMonitor.class);

        transferNumMonitor.observeTransferNum(getViewLifecycleOwner(),
                (backup, normal, download, offline) -> {
                    showIndicator(backup, normal, download, offline);
                    return null;
                }, MARGIN_TOP);
    }


    /**
     * Does nothing until mFileTitleBar exists; otherwise it loads the avatar for the account
     * email, with the default head icon passed alongside.
     */
    private void refreshAvatar() {
        if (mFileTitleBar == null) {
            return;
        }

        ImageLoader.getInstance().displayImage(Account.instance.getEmail(),
                R.drawable.default_user_head_icon,
                mFileTitleBar.getAvatarView());
    }

    /**
     * Both counters are updated before the activity check, so they count even when no popup
     * appears. Each call replaces mCategoryPopupWindow with a new popup. The top background is
     * hidden while the popup shows, and its dismiss listener unselects the anchor and restores the
     * background.
     */
    private void showFileCategoryWindow(final View v) {
        StatisticsLogForMutilFields.getInstance().updateCount("mydubox_file_category_show");
        StatisticsLogForMutilFields.getInstance().updateCount("jaldevel_file_category_show");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mCategoryPopupWindow = new CategoryPopupMenu(activity, R.layout.category_popup_layout);
        mCategoryPopupWindow.setPopupwindowItemClickListener(this);
        mCategoryPopupWindow.showAsDropDown(v, 0, SizeUtils.dip2px(MARGIN_TOP));
        mCategoryPopupWindow.setPopupWindowDismissListener(() -> {
            v.setSelected(false);
            homeFileTopBgViewModel.setTopBgValue(true);
        });
        homeFileTopBgViewModel.setTopBgValue(false);
    }

    @Override
    public void checkViewShow(boolean isShow) {
        Fragment temp = getCurrentFragment();
        if (temp instanceof ICheckViewShow) {
            ((ICheckViewShow) temp).checkViewShow(isShow);
        }
    }

    /**
     * This fragment builds the "HomeFileVPSwitchFragment" tag itself. It gets the current
     * edit-mode listener, the activity's intent extras (an empty Bundle when there are none) as
     * arguments, and this fragment as its title bar updater. Every other tag goes to the base
     * class, and a HomeFileVPSwitchFragment returned from there still gets the edit-mode listener.
     */
    @Override
    public Fragment createFragmentByTag(String tag, int params) {
        Fragment fragment;
        if (TextUtils.equals(tag, "HomeFileVPSwitchFragment")) {
            fragment = new HomeFileVPSwitchFragment();
            ((HomeFileVPSwitchFragment) fragment).setEditModeListener(mEditModeListener);
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            fragment.setArguments(bundle);
            ((HomeFileVPSwitchFragment) fragment).setUpdateTitleBarListener(this);
            return fragment;
        }
        fragment = super.createFragmentByTag(tag, params);
        if (fragment instanceof HomeFileVPSwitchFragment) {
            ((HomeFileVPSwitchFragment) fragment).setEditModeListener(mEditModeListener);
        }
        return fragment;
    }

    /**
     * Looks the child up by the tag that createFragmentByTag handles, so it returns null until
     * that fragment has been added.
     */
    protected Fragment getDefaultFragment() {
        return getChildFragmentManager().findFragmentByTag("HomeFileVPSwitchFragment");
    }

    /**
     * Each tag the view model emits becomes a switchFragment call with type 0 and no intent;
     * showOfflineTab feeds this same path.
     */
    protected void initDefaultFragment() {
        mTabViewModel.getFragmentTag().observe(getViewLifecycleOwner(), tag -> {
            switchFragment(tag, 0, null);
        });
    }

    /**
     * Rewires every title bar control. When the default fragment exists, it replaces the
     * currentFragment that was passed in, so that fragment refreshes the title bar. An exception
     * from that refresh is printed and swallowed, so the avatar and background steps still run.
     */
    @Override
    public void initTitleBarAfterSwitch(String homeFileVPSwitchFragment, Fragment currentFragment) {
        mFileTitleBar.setEditModeListener(editModeListener);
        mFileTitleBar.setCategoryButton(R.drawable.title_bar_type, v -> {
            if (mButtonClickCtrl.isDoubleClick()) {
                return;
            }
            showFileCategoryWindow(v);
        });
        mFileTitleBar.setCategoryButtonSelected(false);
        mFileTitleBar.setTransferButton(R.drawable.main_tab_icon_transfer,
                v -> startActivity(TransferListTabActivity.getTransferActivityIntent(getContext(),
                        -1)));
        mFileTitleBar.setTransferButtonSelected(false);
        Fragment fragment = getDefaultFragment();

        if (fragment != null) {
            currentFragment = fragment;
        }

        if (currentFragment instanceof HomeFileVPSwitchFragment) {
            try {
                ((HomeFileVPSwitchFragment) currentFragment).updateTitleBar();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
        mFileTitleBar.showAvatar();
        mFileTitleBar.setAvatarClickListener(v -> {
            ApisKt.openDrawer(this);
            StatisticsReporter.reportEvent("enter_user_center_by_avator_action");
        });

        // The top background shows unless the category popup is open: with no popup yet this gives
        // true, and with an open popup it gives false.
        boolean openDrawerEnable = mCategoryPopupWindow != null ? !mCategoryPopupWindow.isShowing() : true;
        homeFileTopBgViewModel.setTopBgValue(openDrawerEnable);
    }

    /**
     * The current child sees every result first. Request codes 1000 and 16 also go to the user
     * guide manager, when there is one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1000 || requestCode == 16) {
            UserGuideViewModel userGuideViewModel =
                    FragmentViewModelKt.getViewModel(this, UserGuideViewModel.class);
            UserGuideManager userGuideManager = userGuideViewModel.getGuidePresenter();
            if (userGuideManager != null) {
                userGuideManager.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Back goes first to the current child if it is a BaseFragment, then to this fragment's own
     * stack through backFragment, and only then to the base class. A child that is not a
     * BaseFragment goes straight to the base class.
     */
    @Override
    public boolean onBackKeyPressed() {
        Fragment currFragment = getCurrentFragment();
        if (!(currFragment instanceof BaseFragment)) {
            return super.onBackKeyPressed();
        }
        BaseFragment fragment = (BaseFragment) currFragment;
        if (fragment.onBackKeyPressed()) {
            return true;
        }

        final boolean isBack = backFragment();
        if (isBack) {
            return true;
        }

        return super.onBackKeyPressed();
    }

    /**
     * Closes an open category popup at once, without animation, so it is not left anchored to the
     * old layout.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCategoryPopupWindow != null) {
            mCategoryPopupWindow.closePopupWindowWithoutAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.fragment_home_file, container, false);
        return mLayoutView;
    }

    /**
     * Child fragments are not told when their parent is hidden, so the state is forwarded to the
     * current child here. Showing the tab starts the tracker and reports a page view, and hiding
     * it ends the tracker.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Fragment currentFragment = this.getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onHiddenChanged(hidden);
        }

        if (hidden) {
            durationStatistics.end();
        } else {
            durationStatistics.start();
            StatisticsReporter.reportPageView("home_file_tab_pv");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCategoryPopupWindow != null) {
            mCategoryPopupWindow.closePopupWindowWithoutAnimation();
        }
    }

    @Override
    public synchronized boolean onPopFragment(boolean isBackKey) {
        return super.onPopFragment(isBackKey);
    }

    /**
     * Type -1 only bumps a counter. Types 1 through 7 are counted and open a category fragment,
     * and any other value is ignored. For example, type 3 updates the category count for 3, opens
     * that category and bumps two extra counters, while type 1 bumps one extra counter.
     */
    @Override
    public void onPopupwindowItemClicked(View v, long id, int type, int pos) {
        if (type == -1) {
            StatisticsLogForMutilFields.getInstance().updateCount("jaldevel_file_category_recent_show");
        } else if (type > 0 && type <= 7) {
            StatisticsLog.updateCategoryCount(type);

            startCategoryFragment(type, null);
            if (type == 3) {
                StatisticsLogForMutilFields.getInstance().updateCount("my_jaldevel_category_image_click");
                StatisticsLogForMutilFields.getInstance().updateCount("enter_category_image_count_85");
            }
            if (type == 1){
                StatisticsLogForMutilFields.getInstance().updateCount("my_jaldevel_category_video_click");
            }
        }
    }

    /**
     * A page view is reported only while the tab is visible; onHiddenChanged reports the one for
     * becoming visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.refreshAvatar();

        if (!isHidden()) {
            StatisticsReporter.reportPageView("home_file_tab_pv");
        }
    }

    /**
     * Re-selecting the tab pops one level first, then asks a HomeFileVPSwitchFragment child to
     * return to its root, and either success returns true. Only if neither moved anything does a
     * refreshable child refresh, and only when it can refresh and is not already refreshing.
     * Otherwise the method returns false.
     */
    public boolean onSameTabChoose() {
        boolean isBack = onPopFragment(true);

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof HomeFileVPSwitchFragment) {
            boolean isHeadBack = ((HomeFileVPSwitchFragment) fragment).backToRoot();
            if (isHeadBack) {
                return true;
            }
        }

        if (isBack) {
            return true;
        }

        if (getCurrentFragment() instanceof IRefreshable) {
            IRefreshable iRefreshable = (IRefreshable) getCurrentFragment();
            if (iRefreshable.canRefresh() && !iRefreshable.isRefreshing()) {
                return iRefreshable.triggerRefresh();
            }
        }
        return false;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mTabViewModel must be set before initDefaultFragment, whose observer reads it; the title
        // bar callbacks use homeFileTopBgViewModel.
        mTabViewModel = ActivityViewModelKt.activityViewModel(requireActivity(), FragmentTagViewModel.class);
        homeFileTopBgViewModel = FragmentViewModelKt.findViewModel(this, HomeFileTopBgViewModel.class);

        initDefaultFragment();

        new TooMuchFileLifecycle(this);

        initGuideInIdle();

        // Stays null when the activity does not implement MainScrollStateListener, and the
        // edit-mode callbacks then skip it.
        if (getActivity() instanceof MainScrollStateListener) {
            scrollStateListener = (MainScrollStateListener) getActivity();
        }

    }

    /**
     * Only HomeFileVPSwitchFragment instances created after this call receive the listener; one
     * that already exists does not.
     */
    public void setFileModeListener(IEditModeListener listener) {
        mEditModeListener = listener;
    }

    /**
     * Acts only on the default fragment and passes -1. The two checks are independent.
     */
    public void showEditModel() {
        Fragment fragment = getDefaultFragment();

        if (fragment instanceof AbstractFileFragment) {
            ((AbstractFileFragment) fragment).showEditModeView(-1);
        }

        if (fragment instanceof NewBaseFileFragment) {
            ((NewBaseFileFragment) fragment).showEditModeView(-1);
        }
    }

    /**
     * The download count is shown on its own and the other three are summed, so backup 2, normal
     * 1, download 4, offline 0 gives showIndicator(4, 3).
     */
    public void showIndicator(int backup, int normal, int download, int offline) {
        mFileTitleBar.getTransferView().showIndicator(download, backup + normal + offline);
    }

    public void showOfflineTab() {
        mTabViewModel.setFragmentTag("OfflineFileFragment");
    }

    //处理fragment 内部切换
    @Override
    protected Fragment switchFragment(String tag, int type, Intent intent) {
        // After the base switch, file and category fragments get this fragment as their title bar
        // update listener, so every new child is registered.
        Fragment fragment = super.switchFragment(tag, type, intent);
        if (fragment instanceof AbstractFileFragment) {
            ((AbstractFileFragment) fragment).setMUpdateTitleBarListener(this);
        }
        if (fragment instanceof CategoryFileFragment) {
            ((CategoryFileFragment) fragment).setMUpdateTitleBarListener(this);
        }
        return fragment;
    }
}
