/*
 * A base list fragment for cloud files that extends BaseFileFragment with a title bar, a search
 * header, a multi-select bottom bar, a sort menu and the result handling for move and copy. In
 * edit mode the bottom bar's buttons and the More dialog send the selected files to mPresenter for
 * download, share, delete, move and rename, and to mShareDirectoryPresenter for copy. Folder
 * pickers and the safe box report back through onActivityResult, which calls the presenters again.
 * The sort menu saves the chosen type and calls refreshListBySort, which rebuilds mSort and
 * reloads the list. On resume, checkListSortRule compares mSort with the saved rule and posts the
 * same reload when they differ.
 */
package com.jaldevel.drive.files.ui.cloudfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.jaldevel.drive.R;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.business.widget.click.ClickThrottle;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.sort.SortRule;
import com.jaldevel.drive.files.ui.cloudfile.presenter.ShareDirectoryPresenter;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.config.AppConfigStore;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.cloudfile.IMyJaldevelFragment;
import com.jaldevel.drive.ui.cloudfile.IUpdateTitleBarListener;
import com.jaldevel.drive.ui.cloudfile.view.IHeaderView;
import com.jaldevel.drive.ui.share.ShareHelper;
import com.jaldevel.drive.ui.widget.MenuItem;
import com.jaldevel.drive.ui.widget.PopupMenu;
import com.jaldevel.drive.ui.widget.dialog.ActionDialogBuilder;
import com.jaldevel.drive.ui.widget.dialog.EditMoreDialog;
import com.jaldevel.drive.vip.VipManager;
import com.jaldevel.drive.vip.scene.BottomGuideFactory;
import com.jaldevel.drive.vip.scene.view.IBottomBusinessGuideView;
import com.jaldevel.drive.vip.strategy.DownloadGuideStrategy;
import com.jaldevel.drive.vip.strategy.VideoBackupStrategy;
import com.jaldevel.drive.vip.strategy.i.IVideoBackupSceneStrategy;
import com.jaldevel.drive.vip.ui.BusinessGuideActivity;
import com.jaldevel.drive.vip.ui.VipWebActivity;

import java.util.HashSet;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

public abstract class AbstractFileFragment extends BaseFileFragment implements View.OnClickListener, IMyJaldevelFragment,
        IHeaderView {
    protected Button buttonDelete;
    protected Button buttonDownload;
    protected Button buttonEdit;
    protected Button buttonMore;
    protected Button buttonRename;
    protected Button buttonShare;
    protected LinearLayout mHeadSearch;
    protected EditMoreDialog mMoreDialog;
    protected IUpdateTitleBarListener mUpdateTitleBarListener;
    protected TextView tvSearchText;
    /**
     * Boxed flag, true at start, and reset from mPresenter.isAudioEditable() each time the bottom
     * bar is shown. While true, the bar's delete button is hidden and showMoreAction puts a delete
     * action in the More dialog instead.
     */
    private Boolean isButtonEditShow = true;
    /**
     * Used in onClick so that taps on the search header close together open SearchActivity only
     * once.
     */
    private ClickThrottle searchBtnClick = new ClickThrottle();
    protected LinearLayout bottomBarView;
    protected View clEditContainer;
    protected boolean mAudioEnabled;
    /**
     * Registered with PerformanceTracker in initHandler, which runs from onViewCreated, and
     * removed in onDestroyView, so it stays registered only while the view exists.
     */
    protected MultiHandler mMutiHandler = new MultiHandler(this);
    protected boolean mMoveSafeBox;
    protected boolean mPushEnabled;


    /**
     * 此页面所在的位置
     */
    public int mCategoryFrom = -1;
    /**
     * Read only by onButtonShareClick; while it is 2, mCategoryFrom chooses the share source type
     * passed to the presenter.
     */
    public int mCategoryExtraFrom = 0;
    protected ShareDirectoryPresenter mShareDirectoryPresenter;
    /**
     * Main-looper handler returned by getHandler and initHandler; checkListSortRule posts its
     * deferred re-sort here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that onPause, onConfigurationChanged and onDestroy can dismiss a sort menu that is
     * still open.
     */
    private PopupMenu mSortPopupMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment and given this fragment; copy actions and the result for
        // request code 101 go through it.
        mShareDirectoryPresenter = new ShareDirectoryPresenter(this);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The host activity becomes the title bar listener only if it implements the interface;
        // otherwise the field keeps whatever setMUpdateTitleBarListener set, and updateTitleBar
        // skips every mode change while it is null.
        if (activity instanceof IUpdateTitleBarListener) {
            mUpdateTitleBarListener = (IUpdateTitleBarListener) activity;
        }

    }

    public void setMUpdateTitleBarListener(IUpdateTitleBarListener updateTitleBarListener) {
        this.mUpdateTitleBarListener = updateTitleBarListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHandler();
        DriveContext.showUserGuide(this);
    }

    /**
     * Registers mMutiHandler with PerformanceTracker and returns the main-thread handler.
     * onDestroyView removes the same instance, so every call here should be matched by one view
     * teardown.
     */
    protected Handler initHandler() {
        PerformanceTracker.instance.addHandler(mMutiHandler);
        return mHandler;
    }

    /**
     * 刷新标题栏信息
     */
    @Override
    public void updateTitleBar() {
        super.updateTitleBar();
        if (mTitleBar != null) {
            mTitleBar.setTitleVisible(true);
        }

        // Falls back to an empty title when no category name exists, so the title bar is never
        // given null.
        String titleStr = getCategoryTitleName() == null ? "" : getCategoryTitleName();
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(titleStr);
        // Three title bar modes: 0 for the root folder of category 0, 2 for any positive category,
        // and 1 for the rest, such as a subfolder in category 0 or a negative category. For
        // example, category 3 at root gives mode 2.
        if (isRootDir() && getCurrentCategory() == 0) {
            if (mUpdateTitleBarListener != null) {
                mUpdateTitleBarListener.updateTitleBarMode(0);
            }
        } else {
            if (getCurrentCategory() > 0) {
                if (mUpdateTitleBarListener != null) {
                    mUpdateTitleBarListener.updateTitleBarMode(2);
                }
            } else {
                if (mUpdateTitleBarListener != null) {
                    mUpdateTitleBarListener.updateTitleBarMode(1);
                }
            }
        }
        // The middle title is set inside a folder (history not empty) or for any category of 0 or
        // more. At root with category -1 and empty history, the old title stays.
        if (historyDir.size() > 0) {
            if (mTitleBar != null) {
                mTitleBar.setMiddleTitle(titleBuilder);
            }
        } else {
            if (getCurrentCategory() >= 0) {
                if (mTitleBar != null) {
                    mTitleBar.setMiddleTitle(titleBuilder);
                }
            }
        }
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        initBottomBar();
        // The empty view's upload action leads to onButtonUploadClick, which opens the upload
        // dialog for the current folder.
        mEmptyView.setUploadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonUploadClick();
            }
        });
        mListView.setHeaderText(getString(R.string.cloudfile_recent_modify_file));
    }

    protected void initBottomBar() {
        // The stub is replaced by the inflated layout, so this can run only once for each view.
        // setupBottomBar must come after inflate because its findViewById calls look up views that
        // exist only in the inflated layout.
        ViewStub bottomStub = (ViewStub) findViewById(R.id.bottom_bar_stub);
        bottomStub.setLayoutResource(R.layout.bottom_operate_view_layout);
        bottomStub.inflate();
        setupBottomBar();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the presenter's resume hook; a mismatched sort rule is only posted here, so
        // the re-sort happens after onResume returns.
        checkListSortRule();
        DebugLog.d("BaseFileFragment", "onResume");
        if (mPresenter != null) {
            mPresenter.onActivityResume();
        }
        DriveContext.showUserGuide(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PerformanceTracker.instance.removeHandler(mMutiHandler);
    }

    @Override
    protected void initListHeaderView() {
        initFileListHeader(getActivity());
    }

    private void initFileListHeader(Context context) {
        initSearchHeaderView(context);
    }

    private void initSearchHeaderView(Context context) {
        // Subclasses that return false from showRootHeaderView get no search header, and
        // mHeadSearch and tvSearchText stay null.
        if (!showRootHeaderView()) {
            return;
        }
        mHeadSearch = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.board_file_main_head, null);
        tvSearchText = (TextView) mHeadSearch.findViewById(R.id.tv_search_text);
        mHeadSearch.setOnClickListener(this);
        tvSearchText.setText(R.string.main_search_text);
        // Added as a header that cannot be selected, so list positions for files start after it;
        // handleCannotMoveFiles allows for this by adding the header count.
        mListView.addHeaderView(mHeadSearch, null, false);
    }

    /**
     * Returns true only if the remote switch is on, more than five days have passed since the
     * stored time, the app is not exempt from battery optimization on Android M or later, the
     * sticky battery broadcast is present, and the battery is above 50 percent or charging.
     */
    protected boolean isEnablePowerPlan(Context context) {
        if (!AppConfigStore.INSTANCE.getBoolean("key_power_blank_switch", false)) {
            return false;
        }
        Long validatedTime = AppConfig.get().getLong("guidepowerplan_appear_5day", 0l);
        // The stored time is taken as seconds, because the current time is divided by 1000 first.
        // The default of 0 makes the duration huge, so this check passes when no time has been
        // stored.
        long duration = (System.currentTimeMillis() / 1000) - validatedTime;
        // Five days is 3600 * 24 * 5 = 432000 seconds. An empty branch means the check goes on; a
        // duration of 432000 or less returns false.
        if (duration > 3600 * 24 * 5) {
            // 距上次展示已超过五天
        } else {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
            return false;
        }

        BatteryManager bManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int currentLevel = bManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and only returns the current sticky
        // ACTION_BATTERY_CHANGED intent, which holds the charging status.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        if (batteryStatus == null) {
            return false;
        }
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so a plugged-in device at 100 percent passes whatever
        // its level.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        return currentLevel > 50 || isCharging;
    }

    private void initVideoBackGuide(Context context) {

        // Gives up when the fragment is going away or the list is not built, because the guide is
        // added to a container in this fragment's layout.
        if (isDestroying() || isDetached() || mListView == null || context == null) return;
        boolean isRootPage = isRootDir() && getCurrentCategory() == 0;

        if (DriveContext.showBackupFileListGuide()) {
            return;
        }
        // Either of the other guides takes priority and stops the video backup guide from showing.
        if (new DownloadGuideStrategy().shouldSkipGuide()) {
            return;
        }

        // 备份
        IVideoBackupSceneStrategy videoStrategy = new VideoBackupStrategy();
        // The guide is shown only on the root page of category 0 while a backup is running. Both
        // callbacks clear the whole bottom container and stop the guide, so it is not shown again
        // in this visit.
        if (isRootPage && videoStrategy.isBackupRunning()) {
            FrameLayout bottomLayout = (FrameLayout) findViewById(R.id.bottom_view_container);
            IBottomBusinessGuideView view = new BottomGuideFactory().create(10008, context);
            bottomLayout.addView(view);
            view.setClickBuyListener(() -> {
                bottomLayout.removeAllViews();
                videoStrategy.stopBackupGuide();
                startActivity(VipWebActivity.Companion.buildIntent(getActivity(), 3));
                StatisticsLogger.logPageEvent("non_vip_home_bottom_video_backup_action");
                return null;
            });
            view.setClickCancelListener(() -> {
                bottomLayout.removeAllViews();
                videoStrategy.stopBackupGuide();
                return null;
            });
            StatisticsLogger.logPageEvent("non_vip_home_bottom_video_backup_view");

        }
    }

    protected void setupBottomBar() {
        bottomBarView = (LinearLayout) findViewById(R.id.bottom_operate_bar_id);
        // Hidden until changeListToEditMode shows it through showBottomOperateBarView.
        bottomBarView.setVisibility(View.GONE);
        buttonDownload = (Button) findViewById(R.id.button_download);
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsLogger.logClickEvent("multiple_choice_download");
                onButtonDownloadClick();
            }
        });

        buttonShare = (Button) findViewById(R.id.button_share);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("multiple_choice_share");
                DebugLog.d("BaseFileFragment", "share button clicked");
                // Type 9 goes to the second branch of onButtonShareClick, unless it equals
                // ShareHelper.getSourceType(2, 8), which is checked first.
                onButtonShareClick(9);
            }
        });

        buttonDelete = (Button) findViewById(R.id.button_delete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsLogger.logClickEvent("multiple_choice_delete");
                onButtonDeleteClick();
                // The bulk-delete event is logged after the delete request, and only at root with
                // every item selected.
                if (isRootDir() && isAllItemSelected()) {
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("all_select_and_delete_click");
                }
            }
        });

        buttonRename = (Button) findViewById(R.id.button_rename);
        // Category 2 has no rename button in the bar; there, showMoreAction offers rename in the
        // More dialog, but only when exactly one item is selected.
        if (mCategory != 2) {
            buttonRename.setVisibility(View.VISIBLE);
            buttonRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRenameButtonClick();
                }
            });
        } else {
            buttonRename.setVisibility(View.GONE);
        }

        buttonMore = (Button) findViewById(R.id.button_more);
        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreAction(v);
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("audio_edit_more_click");
            }
        });
        clEditContainer = findViewById(R.id.cl_button_edit_container);
        buttonEdit = (Button) findViewById(R.id.button_audio_transform);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only VIP users reach the presenter's audio edit; others are sent to a business
                // guide screen, and nothing happens when the fragment has no context.
                if (VipManager.isVip()) {
                    mPresenter.editAudio();
                } else {
                    if (getContext() != null) {
                        BusinessGuideActivity.startSceneGuide(getContext(), -1, 10025);
                    }
                }

            }
        });
    }

    protected void onButtonDownloadClick() {
        getActivity().findViewById(2131690397);
        mPresenter.downloadFiles();
    }

    protected void onButtonShareClick(int type) {
        // Types are checked in order: the type equal to getSourceType(2, 8), then 9, then any
        // other type falls back on the page position fields. For example, type 5 with
        // mCategoryExtraFrom 2 and mCategoryFrom 4 shares with getCategorySourceType(2, 4, 13).
        if (type == ShareHelper.getSourceType(2, 8)) {
            mPresenter.shareFiles(ShareHelper.getSourceType(2, 8));
        } else if (type == 9) {
            mPresenter.shareFiles(ShareHelper.getSourceType(2, 9));
        } else {
            if (mCategoryExtraFrom == 2) {
                if (mCategoryFrom == 1) {
                    mPresenter.shareFiles(ShareHelper.getCategorySourceType(2, 4, 12));
                } else if (mCategoryFrom == 4) {
                    mPresenter.shareFiles(ShareHelper.getCategorySourceType(2, 4, 13));
                }else if (mCategoryFrom == 2) {
                    mPresenter.shareFiles(ShareHelper.getCategorySourceType(2, 4, 14));
                } else if (mCategoryFrom == 5) {
                    mPresenter.shareFiles(ShareHelper.getCategorySourceType(2, 4, 15));
                }else if (mCategoryFrom == 7) {
                    mPresenter.shareFiles(ShareHelper.getCategorySourceType(2, 4, 16));
                }else if (mCategoryFrom == 6) {
                    mPresenter.shareFiles(ShareHelper.getCategorySourceType(2, 4, 17));
                } else {
                    mPresenter.shareFiles(ShareHelper.getSourceType(2, 9));
                }
            } else {
                mPresenter.shareFiles(ShareHelper.getSourceType(2, 8));
            }

        }
        StatisticsLogger.logClickEvent("share_entrance_file_list_click");
    }

    protected void onButtonDeleteClick() {
        mPresenter.deleteFiles();
    }

    protected void onButtonCopy() {
        mShareDirectoryPresenter.onButtonCopy();
    }

    /**
     * The 4 passed here differs from the 1 that the privacy space action in showMoreAction passes
     * to the same moveFiles call.
     */
    protected void onButtonMove() {
        mPresenter.moveFiles(4);
    }

    @Override
    public void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
        // A configuration change closes the More dialog and the sort menu, so neither stays open
        // with the old layout.
        release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Each field is set to null after closing, so calling this more than once, on a configuration
     * change and then on destroy, closes each object only once.
     */
    private void release() {
        if (mMoreDialog != null) {
            mMoreDialog.close();
            mMoreDialog = null;
        }
        if (mSortPopupMenu != null) {
            mSortPopupMenu.dismiss();
            mSortPopupMenu = null;
        }
    }

    @Override
    public void cancelEditMode() {
        super.cancelEditMode();
        hideBottomOperateBarView();
    }

    protected void hideBottomOperateBarView() {
        bottomBarView.setVisibility(View.GONE);
        // INVISIBLE keeps the empty bottom view's space while the bar is hidden;
        // showBottomOperateBarView sets it to GONE.
        mBottomEmptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void changeListToEditMode() {
        super.changeListToEditMode();
        showBottomOperateBarView();
    }

    protected void showBottomOperateBarView() {
        mBottomEmptyView.setVisibility(View.GONE);
        Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_bottom_operate_in);
        bottomBarView.setVisibility(View.VISIBLE);
        // Refreshed each time edit mode starts. When audio is editable, the delete button leaves
        // the bar and moves into the More dialog, so delete is always offered in one place.
        isButtonEditShow = mPresenter.isAudioEditable();
        clEditContainer.setVisibility(View.GONE);
        buttonDelete.setVisibility(isButtonEditShow ? View.GONE : View.VISIBLE);
        bottomBarView.startAnimation(inAnimation);
    }

    protected boolean showRootHeaderView() {
        return true;
    }

    protected void showMoreAction(View view) {
        ActionDialogBuilder builder = new ActionDialogBuilder(getActivity());
        builder.addAction(R.string.move, R.drawable.video_audio_action_dialog_move,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonMove();
                        StatisticsLogger.logClickEvent("multiple_choice_move");
                    }
                });

        builder.addAction(R.string.copy, R.drawable.video_audio_action_dialog_copy,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonCopy();
                        StatisticsLogger.logClickEvent("jaldevel_file_operate_copy_click");
                    }
                });

        // Rename is offered here only for category 2, where setupBottomBar hides the bar's rename
        // button, and only while setEditButtonsEnable has left mRenameEnabled true.
        if (mCategory == 2 && mRenameEnabled) {
            builder.addAction(R.string.cloudfile_rename, R.drawable.video_audio_action_dialog_rename, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.renameFile();
                    StatisticsLogger.logClickEvent("multiple_choice_rename");
                }
            });
        }
        // Moving to the privacy space is offered only after the safe box password has been set up;
        // the presenter reports completion through request code 351 in onActivityResult.
        if (AppConfig.get().getBoolean("key_safe_box_pwd_already_init", false)) {
            builder.addAction(R.string.move_to_privacy_space,
                              R.drawable.fileitem_menu_puttosafe,
                              v -> mPresenter.moveFiles(1));
        }
        if (isButtonEditShow) {
            builder.addAction(R.string.delete, R.drawable.video_audio_action_dialog_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsLogger.logDirectEvent("multiple_choice_delete");
                    onButtonDeleteClick();
                    if (isRootDir() && isAllItemSelected()) {
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("all_select_and_delete_click");
                    }
                }
            });
        }

        // Stored so that release() can close it on a configuration change or on destroy.
        mMoreDialog = builder.create();
        mMoreDialog.show();
    }

    @Override
    protected void showDirFile(CloudFile filedata) {
        super.showDirFile(filedata);
        if (mTitleBar != null) {
            // Lets the title bar switch between its root and subfolder look each time the shown
            // folder changes.
            mTitleBar.setRootDir(isRootDir());
        }
    }

    public void onTitleBarSearchClick() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("category_extra", getCurrentCategory());
        startActivity(intent);
    }

    public void onNavigationMoreClick(View view) {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("titlebar_more_click");
        // Stops here if the activity is gone or finishing, since the popup needs a live window;
        // the click event is logged before this check.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        // 排序弹窗
        mSortPopupMenu = new PopupMenu(getActivity());
        mSortPopupMenu.setDividerColor(getResources().getColor(R.color.main_creation_btn_chooser_clr));
        mSortPopupMenu.setGravity(Gravity.CENTER_VERTICAL);
        mSortPopupMenu.setScrollBackground(R.drawable.popup_menu_background);
        mSortPopupMenu.setScrollMargins(0, DeviceInfoUtils.dip2px(getActivity(), 6f),
                DeviceInfoUtils.dip2px(getActivity(), -7f), 0);
        mSortPopupMenu.setItemBackgroundResource(0);
        mSortPopupMenu.setTextAppearance(R.style.popupMenuTextView);
        mSortPopupMenu.setTextColor(2131558905);
        // The menu is at least as wide as the anchor view. For example, a screen width scale of 2
        // gives 240 * 2 / 2 = 240 px, so an anchor 180 px wide gets a 240 px menu.
        int recommendWidth = (int) (240 * DeviceInfoUtils.getScreenWidthScale() / 2);
        mSortPopupMenu.setMinWidth((view.getMeasuredWidth() >= recommendWidth ? view.getMeasuredWidth() : recommendWidth));

        SortRule sortRule = new SortRule();
        // Two items with ids 0 (name) and 1 (date); the one matching the saved sort type is drawn
        // as selected.
        if (sortRule.getSortType() == 0) {
            mSortPopupMenu.addItemSelected(new MenuItem(0, getString(R.string.main_sort_by_name),
                    getResources().getDrawable(R.drawable.main_icon_sort_name)), true, true);
            mSortPopupMenu.addItem(new MenuItem(1, getString(R.string.home_file_list_sort_date),
                    getResources().getDrawable(R.drawable.main_icon_sort_date)));
        } else {
            mSortPopupMenu.addItem(new MenuItem(0, getString(R.string.main_sort_by_name),
                    getResources().getDrawable(R.drawable.main_icon_sort_name)));
            mSortPopupMenu.addItemSelected(new MenuItem(1, getString(R.string.home_file_list_sort_date),
                    getResources().getDrawable(R.drawable.main_icon_sort_date)), true, true);
        }

        mSortPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                boolean doSort = false;
                int newSortRule = 0;
                // Tapping the sort type already in use does nothing. Tapping the other one logs an
                // event, saves the new type and reloads the list through refreshListBySort.
                switch (position) {
                    case 0:
                        if (sortRule.getSortType() == 0) {
                            break;
                        } else {
                            JaldevelStatisticsLogForMutilFields.getInstance()
                                    .logEvent("MYDUBOXACTIVITY_SORT_FILENAME_BUTTON_CLICK");
                            doSort = true;
                            newSortRule = 0;
                        }
                        break;
                    case 1:
                        if (sortRule.getSortType() == 1) {
                            break;
                        } else {
                            JaldevelStatisticsLogForMutilFields.getInstance()
                                    .logEvent("MYDUBOXACTIVITY_SORT_DATE_BUTTON_CLICK");
                            doSort = true;
                            newSortRule = 1;
                        }
                        break;
                    case 2:
                        showEditModeView(-1);
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("file_choose_click");
                        break;
                    case 3:
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("file_dirinfo_click");
                        break;
                }
                if (doSort) {
                    sortRule.saveSortType(newSortRule);
                    refreshListBySort(newSortRule);
                }
            }
        });
        mSortPopupMenu.showAt(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 110 returns a chosen folder for a move; a cancel or no data ends the
            // method without running the other cases.
            case 110:
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                if (data == null) {
                    return;
                }
                CloudFile dir = data.getParcelableExtra("SELECT_PATH");
                if (dir != null) {
                    mPresenter.moveToDirectory(dir.getFilePath(), null);
                }
                break;

            // Only RESULT_OK counts as a finished move to the safe box; other results are ignored.
            case 351:
                if (resultCode == Activity.RESULT_OK && mPresenter != null) {
                    mPresenter.onMoveToSafeBoxFinished();
                }
                break;
            // Request code 101 returns the chosen folder for a copy and passes its path to the
            // copy presenter.
            case 101:
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                if (data == null) {
                    return;
                }
                CloudFile copyDir = data.getParcelableExtra("SELECT_PATH");
                mShareDirectoryPresenter.copyToDirectory(copyDir.getFilePath());
                break;
        }

    }

    public void refreshListBySort(int newSortRule) {
        // Edit mode ends before the reload, because the selection holds positions in the old
        // order, and those would point at other files after re-sorting.
        if (!isViewMode) {
            cancelEditMode();
        }
        SortRule sortRule = new SortRule();
        // 获取按照用户选择的方式创建的排序规则
        mSort = sortRule.getSortRuleByType(newSortRule);
        reloadLoaders();
    }

    public void reloadLoaders() {
        DebugLog.d("BaseFileFragment", "reloadLoaders");

        LoaderManager loaderManager = getLoaderManager();
        int his_count = historyDir.size();
        // Each folder in the history has its own loader, whose id is the hashCode of its
        // lowercased path; all of them are destroyed so that returning to them reloads with the
        // new sort.
        for (int i = 0; i < his_count; i++) {
            String his_path = historyDir.get(i).getFilePath();
            loaderManager.destroyLoader(his_path.toLowerCase().hashCode());
        }
        // For a positive category, loader id 47 is destroyed as well, then the current folder is
        // shown again and loads with the new mSort.
        if (mCategory > 0) {
            loaderManager.destroyLoader(47);
        }
        destroyLoaderAndCursor();
        showDirFile(mCurrentDir);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only dismissed, not cleared; release() clears the reference later.
        if (mSortPopupMenu != null) {
            // 取消排序选择popupwindow
            mSortPopupMenu.dismiss();
        }
    }

    protected void onShareFinished() {
        back();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_search) {
            // Search opens only in view mode; taps on the header during multi-select are ignored.
            if (!isViewMode()) {
                return;
            }
            if (!searchBtnClick.isFastClick()) {
                onTitleBarSearchClick();
            }
        }
    }

    protected void onButtonUploadClick() {
        // At root no target folder is passed, so the upload dialog gets null; in a subfolder it
        // gets the current folder.
        DriveContext.openUploadDialog(requireActivity(), true, isRootDir() ? null : getCurrentFile());
    }

    @Override
    public void handleCannotMoveFiles(HashSet<Integer> idxSet) {
        // Indices in idxSet are data positions, while the list view's checked positions include
        // header rows. For example, with one header, index 2 is cleared at list position 3.
        int headerCnt = mListView.getHeaderViewsCount();
        for (Integer idx : idxSet) {
            mListView.clearCurrentItemChecked(idx + headerCnt);
            selectedItems.remove(idx);
            // Called once for each removed index, so the edit view is refreshed after every item,
            // not only at the end.
            updateEditView();
        }
    }

    private void checkListSortRule() {
        // Until a sort rule exists, nothing is compared, so the first load is not followed by a
        // second one.
        if (TextUtils.isEmpty(mSort)) {
            return;
        }
        SortRule sortRule = new SortRule();
        // The saved rule can change while this page is paused, for example from another page's
        // sort menu. A mismatch posts a re-sort by the saved type on the main-thread handler.
        if (!mSort.equals(sortRule.getSavedSortRule())) {
            mHandler.post(() -> refreshListBySort(sortRule.getSortType()));
        }
    }

    @Override
    public void onRightButtonClicked(View v) {
    }

    @Override
    public void showEditModeView(int category) {
        super.showEditModeView(category);
    }

    @Override
    public void addHeaderView(View view) {
        if (mListView != null) {
            mListView.addHeaderView(view);
        }
    }

    @Override
    public void removeHeaderView(View view) {
        if (mListView != null) {
            mListView.removeHeaderView(view);
        }
    }

    protected void onViewDetailClick(CloudFile file) {
        cancelEditMode();
    }

    protected void onRenameButtonClick() {
        mPresenter.renameFile();
        StatisticsLogger.logClickEvent("multiple_choice_rename");
    }


    /**
     * 设置listview是否可以fastScroll
     *
     * @param enabled
     */
    protected void setFastScrollEnabled(boolean enabled) {
        mListView.setFastScrollEnabled(enabled);
        DebugLog.d("BaseFileFragment", "setFastScrollEnabled() enabled=" + enabled);
    }

    @Override
    protected void setEditButtonsEnable(boolean enabled) {
        buttonDownload.setEnabled(enabled);
        // Rename is enabled only for exactly one selected item. For example, with three items
        // selected and enabled true, mRenameEnabled becomes false while the other buttons are
        // enabled.
        boolean location = selectedItems.size() == 1;
        if (!location) {
            mRenameEnabled = false;
        } else {
            mRenameEnabled = enabled;
        }
        mPushEnabled = enabled;
        mMoveSafeBox = enabled;
        buttonShare.setEnabled(enabled);
        buttonMore.setEnabled(enabled);
        buttonDelete.setEnabled(enabled);
        // The audio edit button also needs the presenter to report the selection as
        // audio-editable.
        buttonEdit.setEnabled(enabled && mPresenter.isAudioEditable());
        if (mCategory != 2) {
            buttonRename.setEnabled(mRenameEnabled);
        }
        mAudioEnabled = !mPresenter.getSelectedAudioFiles().isEmpty();
        // If audio becomes editable while delete is still shown in the bar, delete is hidden and
        // isButtonEditShow is set, so showMoreAction moves delete into the More dialog.
        if (buttonDelete.isShown() && mPresenter.isAudioEditable()) {
            buttonDelete.setVisibility(View.GONE);

            clEditContainer.setVisibility(View.GONE);
            isButtonEditShow = true;
        }
    }
}
