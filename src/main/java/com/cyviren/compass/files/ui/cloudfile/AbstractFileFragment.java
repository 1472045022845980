/*
 * Adds the shared behaviour of cloud-file list screens on top of BaseFileFragment: a search
 * header, a bottom bar of batch-operation buttons shown only in edit mode, a "more" action dialog,
 * a sort popup and title-bar mode updates. Button taps mostly forward to mPresenter, and copying
 * goes through mShareDirectoryPresenter. Folder choices come back through onActivityResult and are
 * handed to the same presenters. A sort choice is stored in CloudFileSortHelper, turned into the
 * mSort rule by refreshListBySort, and applied by reloadLoaders, which destroys the directory
 * loaders and shows the current directory again. The lifecycle pairs registering mMutiHandler in
 * onViewCreated with unregistering it in onDestroyView, and release() closes the dialog and popup
 * on configuration change and destroy.
 */
package com.cyviren.compass.files.ui.cloudfile;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.config.ServerConfig;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController;
import com.cyviren.compass.files.ui.cloudfile.presenter.ShareDirectoryPresenter;
import com.cyviren.compass.GlobalSettingsHolder;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.cloudfile.IMyJaldevelFragment;
import com.cyviren.compass.ui.cloudfile.IUpdateTitleBarListener;
import com.cyviren.compass.ui.cloudfile.view.IHeaderView;
import com.cyviren.compass.ui.share.bitpack.IntPacker;
import com.cyviren.compass.ui.widget.MenuItem;
import com.cyviren.compass.ui.widget.PopupMenu;
import com.cyviren.compass.ui.widget.dialog.EditMoreDialog;
import com.cyviren.compass.ui.widget.dialog.MoreActionDialogBuilder;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.scene2.DownloadSceneStrategyImpl;
import com.cyviren.compass.vip.scene2.VideoBackupSceneStrategyImpl;
import com.cyviren.compass.vip.scene.BusinessGuideSceneFactory;
import com.cyviren.compass.vip.scene.view.IBottomBusinessGuideView;
import com.cyviren.compass.vip.strategy.i.IVideoBackupSceneStrategy;
import com.cyviren.compass.vip.ui.BusinessGuideActivity;
import com.cyviren.compass.vip.ui.VipWebActivity;

import cloudfile.sort.CloudFileSortHelper;

import java.util.HashSet;
import java.util.Iterator;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 *            文件file界面
 */
public abstract class AbstractFileFragment extends BaseFileFragment implements View.OnClickListener,
        IMyJaldevelFragment, IHeaderView {

    /**
     * Bottom operation bar; setupBottomBar hides it, showBottomOperateBarView shows it when edit
     * mode opens, and hideBottomOperateBarView hides it again when edit mode ends.
     */
    protected LinearLayout bottomBarView;
    protected Button buttonDownload;
    protected View buttonShare;
    protected View shareEarnRed;
    protected Button buttonDelete;
    protected Button buttonRename;
    protected Button buttonMore;
    protected Button buttonEdit;
    /**
     * 搜索按钮
     */
    protected LinearLayout mHeadSearch;
    protected TextView tvSearchText;
    protected ShareDirectoryPresenter mShareDirectoryPresenter;
    /**
     * 选中项中是否包含音频文件
     */
    protected boolean mAudioEnabled;
    /**
     * 是否可以推送
     */
    protected boolean mPushEnabled;
    /**
     * 是否可以移动到保险箱
     */
    protected boolean mMoveSafeBox;

    protected IUpdateTitleBarListener mUpdateTitleBarListener;

    private PopupMenu mSortPopupMenu;

    /**
     * 更多文件编辑操作
     */
    protected EditMoreDialog mMoreDialog;

    /**
     * 编辑模式 “删除”按钮 & 编辑图片按钮
     */
    protected View clEditContainer;
    /**
     * When true, delete is offered inside the more dialog instead of on the bottom bar. It is
     * boxed and starts true, is reset to false each time the bar is shown, and becomes true in
     * setEditButtonsEnable once a multi-selection hides the bar's delete button.
     */
    private Boolean isButtonEditShow = true;

    /**
     * Debounces taps on the search header so one quick double tap opens the search screen only
     * once.
     */
    private DoubleClickController searchBtnClick = new DoubleClickController();

    /**
     * 信息快速处理的Handler。
     */
    protected FileFragmentHandler mMutiHandler = new FileFragmentHandler(this);
    /**
     * 主线程Handler: the share controller and the sort check send their messages here (1091 ends the selection).
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), message -> {
        mMutiHandler.handleMessage(message);
        return true;
    });

    /**
     * Read only by onButtonShareClick, and only when mCategoryExtraFrom is 2. The value there
     * selects one of six packed share codes.
     */
    public int mCategoryFrom = -1;
    /**
     * With the default 0, any share that is neither 9 nor packTwo(2, 8) falls through to
     * packTwo(2, 8).
     */
    public int mCategoryExtraFrom = 0;


    /**
     * super.initView runs first so mEmptyView and mListView exist before the bottom stub is
     * inflated and the upload listener and header text are attached.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        initBottomBar();
        mEmptyView.setUploadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonUploadClick();
            }
        });
        mListView.setHeaderText(getString(R.string.clear_disk_title));
    }

    @Override
    protected void initListHeaderView() {
        initFileListHeader(getActivity());

    }

    private void initFileListHeader(Context context) {
        initSearchHeaderView(context);
    }

    /**
     * If a subclass returns false from showRootHeaderView, mHeadSearch and tvSearchText stay null.
     * The header is added as non-selectable, but it still shifts list positions, which
     * handleCannotMoveFiles has to account for.
     */
    private void initSearchHeaderView(Context context) {
        if (!showRootHeaderView()) {
            return;
        }
        mHeadSearch = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.filelist_search_header, null);
        tvSearchText = mHeadSearch.findViewById(R.id.tv_search_text);
        mHeadSearch.setOnClickListener(this);
        tvSearchText.setText(R.string.wall_input_keyword);
        mListView.addHeaderView(mHeadSearch, null, false);
    }

    /**
     * 根目录的全部文件列表底部显示视频备份引导
     */
    private void initVideoBackGuide(Context context) {
        if (!isDestroying() && !isDetached() && mListView != null && context != null) {
            boolean isRootAll = isRootDir() && getCurrentCategory() == 0;
            if (DriveContext.showBackupFileListGuide()) {
                return;
            }
            if (new DownloadSceneStrategyImpl().isGuideShowing()) {
                return;
            }
            IVideoBackupSceneStrategy strategy = new VideoBackupSceneStrategyImpl();
            if (isRootAll && strategy.shouldShowGuide()) {
                FrameLayout layout = (FrameLayout) findViewById(R.id.fl_guide_bottom_container);
                IBottomBusinessGuideView guideView = new BusinessGuideSceneFactory().createBottomGuideView(10008, context);
                layout.addView(guideView);
                guideView.setClickBuyListener(() -> {
                    layout.removeAllViews();
                    strategy.onGuideClosed();
                    startActivity(VipWebActivity.Companion.getStartIntent(getActivity(), 3));
                    StatisticsReporter.reportGuideEvent("non_vip_home_bottom_video_backup_action");
                    return null;
                });
                guideView.setClickCancelListener(() -> {
                    layout.removeAllViews();
                    strategy.onGuideClosed();
                    return null;
                });
                StatisticsReporter.reportGuideEvent("non_vip_home_bottom_video_backup_view");
            }
        }
    }

    // 是否显示根目录HeaderView
    protected boolean showRootHeaderView() {
        return true;
    }

    @Override
    public void onRightButtonClicked(View view) {

    }

    /**
     * 初始化底部的文件操作按钮。
     */
    protected void initBottomBar() {
        // A ViewStub can be inflated only once, so this must run once per created view.
        // setupBottomBar can only find the bar's buttons after the inflation.
        ViewStub bar = (ViewStub) findViewById(R.id.bottom_view_stub);
        bar.setLayoutResource(R.layout.my_jaldevel_bottom_bar);
        bar.inflate();
        setupBottomBar();
    }

    @Override
    protected void changeListToEditMode() {
        super.changeListToEditMode();
        showBottomOperateBarView();
    }

    @Override
    public void cancelEditMode() {
        super.cancelEditMode();
        hideBottomOperateBarView();
    }

    /**
     * Finds every bar button in the freshly inflated layout and wires its click handler. The bar
     * starts GONE until edit mode opens.
     */
    protected void setupBottomBar() {
        bottomBarView = (LinearLayout) findViewById(R.id.root_bottom_bar);
        bottomBarView.setVisibility(View.GONE);
        buttonDownload = (Button) findViewById(R.id.btn_to_download);
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent("multiple_choice_download");
                onButtonDownloadClick();
            }
        });
        buttonShare = findViewById(R.id.btn_to_share);
        shareEarnRed = findViewById(R.id.share_earn_red);
        // The red dot on the share button is shown only when the global setting says so; this is
        // decided once, when the bar is set up.
        boolean showRed = GlobalSettingsHolder.ShareEarnRedDot.shouldShow();
        shareEarnRed.setVisibility(showRed ? View.VISIBLE : View.GONE);
        buttonShare.setOnClickListener(view -> {
            StatisticsLogForMutilFields.getInstance().recordEvent("multiple_choice_share");
            // Share method 9 is turned into packTwo(2, 9) by onButtonShareClick.
            onButtonShareClick(9);
        });
        buttonDelete = (Button) findViewById(R.id.btn_to_delete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent("multiple_choice_delete");
                onButtonDeleteClick();
                // The extra event is recorded only when deleting with every item selected at the
                // root directory.
                if (isRootDir() && isAllItemSelected()) {
                    StatisticsLogForMutilFields.getInstance().recordEvent("all_select_and_delete_click");
                }
            }
        });
        buttonRename = (Button) findViewById(R.id.btn_to_rename);
        // In category 2 the rename button is hidden and gets no listener. There, rename is offered
        // from the more dialog instead, when mRenameEnabled is true.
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
        buttonMore = (Button) findViewById(R.id.btn_more);
        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreAction(v);
                StatisticsLogForMutilFields.getInstance().recordEvent("audio_edit_more_click");
            }
        });
        clEditContainer = findViewById(R.id.cl_edit_container);
        buttonEdit = (Button) findViewById(R.id.btn_to_edit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-VIP users are sent to the guide screen with scene 10025 instead of editing.
                // That launch is skipped if the fragment has no context.
                if (VipInfoManager.isVip()) {
                    mPresenter.editPicture();
                } else {
                    if (getContext() != null) {
                        BusinessGuideActivity.startSceneGuide(getContext(), -1, 10025);
                    }
                }
            }
        });
    }

    /**
     * mBottomEmptyView is hidden and the bar is made visible before the slide-in animation starts,
     * so the animation runs on a visible view. isButtonEditShow is reset each time, so the delete
     * button starts out on the bar.
     */
    protected void showBottomOperateBarView() {
        mBottomEmptyView.setVisibility(View.GONE);
        Animation slideInAni = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_bar_show);
        bottomBarView.setVisibility(View.VISIBLE);
        boolean hasMultiSelection = mPresenter.hasMultiSelection();
        isButtonEditShow = false;
        clEditContainer.setVisibility(View.GONE);
        buttonDelete.setVisibility(isButtonEditShow ? View.GONE : View.VISIBLE);
        bottomBarView.startAnimation(slideInAni);
    }

    /**
     * The bottom filler view is set INVISIBLE rather than GONE, so it keeps its layout space while
     * the bar is gone.
     */
    protected void hideBottomOperateBarView() {
        bottomBarView.setVisibility(View.GONE);
        mBottomEmptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setEditButtonsEnable(boolean enable) {
        buttonDownload.setEnabled(enable);
        if (selectedItems.size() == 1) {
            mRenameEnabled = enable;
        } else {
            mRenameEnabled = false;
        }
        // 只要有选项，就可以推送
        mPushEnabled = enable;
        // 只要有选项，就可移动到保险箱
        mMoveSafeBox = enable;
        buttonShare.setEnabled(enable);
        buttonMore.setEnabled(enable);
        buttonDelete.setEnabled(enable);

        // Edit needs both a selection and the presenter's multi-selection flag.
        buttonEdit.setEnabled(enable && mPresenter.hasMultiSelection());
        // The rename button is left untouched in category 2 because it is hidden there.
        if (mCategory != 2) {
            buttonRename.setEnabled(mRenameEnabled);
        }
        mAudioEnabled = !mPresenter.getSelectedMusic().isEmpty();
        // isShown needs the button and all its ancestors to be visible. Once a multi-selection
        // hides delete here, isButtonEditShow stays true until the bar is shown again, and
        // showMoreAction then adds delete to the dialog.
        if (buttonDelete.isShown() && mPresenter.hasMultiSelection()) {
            buttonDelete.setVisibility(View.GONE);
            clEditContainer.setVisibility(View.GONE);
            isButtonEditShow = true;
        }
    }

    /**
     * Builds a new dialog on every tap and keeps it in mMoreDialog so release() can close it. Move
     * and copy are always offered. Rename (category 2 with exactly one selection), safe box
     * (config flag set) and delete (isButtonEditShow) are conditional.
     */
    protected void showMoreAction(View view) {
        MoreActionDialogBuilder builder = new MoreActionDialogBuilder(getActivity());
        builder.addAction(R.string.move_file, R.drawable.edit_tools_move_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonMove();
                StatisticsReporter.reportEvent("multiple_choice_move");
            }
        });
        builder.addAction(R.string.copy_file, R.drawable.edit_tools_copy_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonCopy();
                StatisticsReporter.reportEvent("jaldevel_file_operate_copy_click");
            }
        });

        if (mCategory == 2 && mRenameEnabled) {
            builder.addAction(R.string.rename, R.drawable.photo_edit_more_changename, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.onRenameClick();
                    StatisticsReporter.reportEvent("multiple_choice_rename");
                }
            });
        }

        //是否显示保险箱
        if (ConfigManager3.getInstance().getBoolean("key_safe_box_pwd_already_init", false)) {
            // Moves to the safe box with moveSelected(1), while the plain move action uses
            // moveSelected(4).
            builder.addAction(R.string.to_safe_box, R.drawable.edit_tools_safe_box, v -> mPresenter.moveSelected(1));
        }

        if (isButtonEditShow) {
            builder.addAction(R.string.delete_file, R.drawable.edit_tools_delete_box, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsReporter.reportEventNow("multiple_choice_delete");
                    onButtonDeleteClick();
                    if (isRootDir() && isAllItemSelected()) {
                        StatisticsLogForMutilFields.getInstance().recordEvent("all_select_and_delete_click");
                    }
                }
            });
        }

        mMoreDialog = builder.create();
        mMoreDialog.show();
    }

    protected void setFastScrollEnabled(boolean enabled) {
        mListView.setFastScrollEnabled(enabled);
        String message = "setFastScrollEnabled() enabled=" + enabled;
    }

    /**
     * Maps the requested method to a packed share code. 9 becomes packTwo(2, 9), and packTwo(2, 8)
     * is passed through. Any other value depends on the category fields. For example,
     * mCategoryExtraFrom 2 with mCategoryFrom 5 gives packThree(2, 4, 15), an unlisted
     * mCategoryFrom gives packTwo(2, 9), and mCategoryExtraFrom other than 2 gives packTwo(2, 8).
     */
    protected void onButtonShareClick(int share_method) {
        if (share_method == IntPacker.packTwo(2, 8)) {
            mPresenter.shareSelected(IntPacker.packTwo(2, 8));
        } else if (share_method == 9) {
            mPresenter.shareSelected(IntPacker.packTwo(2, 9));
        } else {
            if (mCategoryExtraFrom == 2) {
                if (mCategoryFrom == 1) {
                    mPresenter.shareSelected(IntPacker.packThree(2, 4, 12));
                } else if (mCategoryFrom == 4) {
                    mPresenter.shareSelected(IntPacker.packThree(2, 4, 13));
                } else if (mCategoryFrom == 2) {
                    mPresenter.shareSelected(IntPacker.packThree(2, 4, 14));
                } else if (mCategoryFrom == 5) {
                    mPresenter.shareSelected(IntPacker.packThree(2, 4, 15));
                } else if (mCategoryFrom == 7) {
                    mPresenter.shareSelected(IntPacker.packThree(2, 4, 16));
                } else if (mCategoryFrom == 6) {
                    mPresenter.shareSelected(IntPacker.packThree(2, 4, 17));
                } else {
                    mPresenter.shareSelected(IntPacker.packTwo(2, 9));
                }
            } else {
                mPresenter.shareSelected(IntPacker.packTwo(2, 8));
            }
        }
        // Reported on every path, after the share request has been handed to the presenter.
        StatisticsReporter.reportEvent("share_entrance_file_list_click");
    }

    protected void onButtonUploadClick() {
        // Uploads into the current folder, or passes null at the root. requireActivity throws
        // IllegalStateException if the fragment is not attached.
        DriveContext.openUploadDialog(requireActivity(), true, isRootDir() ? null : getCurrentFile());
    }

    protected void onButtonDownloadClick() {
        View sourceView = getActivity().findViewById(R.id.file_list_title_right_two);
        mPresenter.onDownloadClick();
    }

    protected void onButtonDeleteClick() {
        mPresenter.onDeleteClick();
    }

    // 重命名
    protected void onRenameButtonClick() {
        mPresenter.onRenameClick();
        StatisticsReporter.reportEvent("multiple_choice_rename");
    }

    // 移动
    protected void onButtonMove() {
        mPresenter.moveSelected(4);
    }

    // 复制
    protected void onButtonCopy() {
        // Copy goes through the share-directory presenter rather than mPresenter. A folder picked
        // with request code 101 comes back to mShareDirectoryPresenter.copyFiles in
        // onActivityResult.
        mShareDirectoryPresenter.onMoveClicked();
    }

    public void setMUpdateTitleBarListener(IUpdateTitleBarListener mUpdateTitleBarListener) {
        this.mUpdateTitleBarListener = mUpdateTitleBarListener;
    }

    /**
     * Hands out the main-thread handler, which passes every message it receives to mMutiHandler.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }


    // 分享完成后的后续操作。
    protected void onShareFinished() {
        back();
    }

    /**
     * Called from onViewCreated. The registration lasts until onDestroyView unregisters the same
     * handler, so each created view gets one register/unregister pair.
     */
    protected Handler initHandler() {
        MessageDispatcher.ActionTracker.register(mMutiHandler);
        return mHandler;
    }

    /**
     * 查看详情时退出编辑模式
     */
    protected void onViewDetailClick(CloudFile file) {
        // Viewing a file's details ends edit mode, which also hides the bottom bar.
        cancelEditMode();
    }

    /**
     * 根据不同的sort创建或重启loader
     */
    public void refreshListBySort(int sortMode) {
        // Edit mode is cancelled before the reload so the selection does not outlive the list it
        // refers to.
        if (!isViewMode) {
            cancelEditMode();
        }
        CloudFileSortHelper sortHelper = new CloudFileSortHelper();
        // The mode number is turned into the rule string stored in mSort, which checkListSortRule
        // later compares against the helper's stored order.
        mSort = sortHelper.getSortRuleByMode(sortMode);
        reloadLoaders();
    }

    /**
     * Loader ids for history directories are the hashCode of the lower-cased path, so "/Docs" and
     * "/docs" share one id. Category views use the fixed id 47. Every old loader is destroyed
     * before showDirFile(mCurrentDir) loads the current folder again with the current mSort.
     */
    public void reloadLoaders() {
        LoaderManager manager = getLoaderManager();
        int size = historyDir.size();
        for (int i = 0; i < size; i++) {
            CloudFile dir = historyDir.get(i);
            int id = dir.getFilePath().toLowerCase().hashCode();
            manager.destroyLoader(id);
        }
        if (mCategory > 0) {
            manager.destroyLoader(47);
        }
        destroyLoaderAndCursor();
        showDirFile(mCurrentDir);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareDirectoryPresenter = new ShareDirectoryPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    /**
     * Both references are nulled, so repeated calls (a configuration change followed by destroy)
     * do nothing the second time.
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
    public void onDestroyView() {
        super.onDestroyView();
        MessageDispatcher.ActionTracker.unregister(mMutiHandler);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 110) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }

            if (data == null) {
                return;
            }

            CloudFile currentFile = data.getParcelableExtra("SELECT_PATH");
            if (currentFile != null) {
                mPresenter.moveToPath(currentFile.getFilePath(), null);
            }
        } else if (requestCode == 351) {
            if (resultCode == Activity.RESULT_OK && mPresenter != null) {
                mPresenter.retryDeleteFiles();
            }
        } else if (requestCode == 101) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }

            if (data == null) {
                return;
            }

            CloudFile currentFile = data.getParcelableExtra("SELECT_PATH");
            if (currentFile != null) {
                mShareDirectoryPresenter.copyFiles(currentFile.getFilePath());
            }
        }
    }

    /**
     * Returns true only when all of these hold: the server switch is on; more than 5 days (432000
     * seconds) have passed since the stored time, which is compared in seconds; on API 23+ the app
     * is not ignoring battery optimizations; the sticky battery intent exists; and the level is
     * above 50 or the status is charging or full. For example, 40% and discharging gives false. A
     * stored time exactly 432000 seconds ago also gives false, because the check uses <=.
     */
    protected boolean isEnablePowerPlan(Context context) {
        if (!ServerConfig.INSTANCE.getBoolean("key_power_blank_switch", false)) {
            return false;
        }
        Long time = ConfigManager3.getInstance().getLong("guidepowerplan_appear_5day", 0L);
        if ((System.currentTimeMillis() / 1000 - time) <= 5 * 24 * 60 * 60) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
            return false;
        }
        int batteryLevel;
        int status;
        boolean statusCharging;
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // Registering with a null receiver only returns the current sticky battery broadcast and
        // registers nothing; a null result means no battery data, so the method returns false.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return false;
        }
        status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        statusCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        return (batteryLevel > 50) || statusCharging;
    }

    /**
     * Posts message 5008 when the list's sort rule no longer matches the order stored in
     * CloudFileSortHelper, for example after the sort was changed on another screen. The message
     * goes through mHandler to mMutiHandler, and nothing is posted when mSort is empty.
     */
    private void checkListSortRule() {
        if (!TextUtils.isEmpty(mSort) && !mSort.equals(new CloudFileSortHelper().getSortOrder())) {
            mHandler.sendMessage(mHandler.obtainMessage(5008));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkListSortRule();
        DriveContext.showUserGuide(this);
    }

    @Override
    public void showEditModeView(int fromType) {
        super.showEditModeView(fromType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IUpdateTitleBarListener) {
            mUpdateTitleBarListener = (IUpdateTitleBarListener) context;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_search) {
            if (!isViewMode()) {
                return;
            }
            // 防止快速重复点击
            if (!searchBtnClick.isDoubleClick()) {
                onTitleBarSearchClick();
            }
        }
    }

    public void onTitleBarSearchClick() {
        // Passes the current category under "category_extra" so the search screen knows which
        // category it was opened from.
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("category_extra", getCurrentCategory());
        startActivity(intent);
    }

    @SuppressLint("RestrictedApi")
    public void onNavigationMoreClick(View view) {
        StatisticsLogForMutilFields.getInstance().recordEvent("titlebar_more_click");
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        mSortPopupMenu = new PopupMenu(getActivity());
        mSortPopupMenu.setDividerColor(getResources().getColor(R.color.bg_dn_popmenu_divider_color));
        mSortPopupMenu.setGravity(Gravity.CENTER_VERTICAL);
        mSortPopupMenu.setScrollBackground(R.drawable.bg_dn_file_classify_more);
        mSortPopupMenu.setScrollMargins(0, DeviceInfoUtils.dip2px(getActivity(), 6.0f), DeviceInfoUtils.dip2px(
                getActivity(), -7.0f), 0);
        mSortPopupMenu.setItemBackground(0);
        mSortPopupMenu.setItemTextAppearance(R.style.Moder_TextAppearance_Small_Bold);
        mSortPopupMenu.setItemTextColor(R.drawable.bg_dn_btn_popup_menu_item);
        int tempWidth = (int) (DeviceInfoUtils.getDensity() / 2.0f * 240.0f);
        mSortPopupMenu.setMinWidth(view.getMeasuredWidth() >= tempWidth ? view.getMeasuredWidth() : tempWidth);
        CloudFileSortHelper sortHelper = new CloudFileSortHelper();
        // The item for the current sort mode is added with a checked state, so the active order is
        // marked in the popup.
        if (sortHelper.getSortMode() == 0) {
            mSortPopupMenu.addItemWithState(new MenuItem(
                            0, getString(R.string.sort_file_name), getResources()
                            .getDrawable(R.drawable.bg_dn_file_sort_popup_name)),
                    true, true);
            mSortPopupMenu.addItem(new MenuItem(
                    1, getString(R.string.sort_file_time),
                    getResources().getDrawable(R.drawable.bg_dn_file_popup_time_sort)));
        } else {
            mSortPopupMenu.addItem(new MenuItem(
                    0, getString(R.string.sort_file_name), getResources()
                    .getDrawable(R.drawable.bg_dn_file_sort_popup_name)));
            mSortPopupMenu.addItemWithState(new MenuItem(
                            1, getString(R.string.sort_file_time),
                            getResources().getDrawable(R.drawable.bg_dn_file_popup_time_sort)), true,
                    true);
        }
        mSortPopupMenu.setOnMenuItemClickListener(new com.cyviren.compass.ui.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int id) {
                int sortMode = 0;
                boolean refresh = false;
                // Ids 0 and 1 change the sort only if it differs from the stored mode, so choosing
                // the current order returns without reloading. Id 2 opens edit mode, and id 3 only
                // records an event.
                switch (id) {
                    case 0:
                        if (sortHelper.getSortMode() == 0) {
                            return;
                        }
                        StatisticsLogForMutilFields.getInstance().recordEvent("MYDUBOXACTIVITY_SORT_FILENAME_BUTTON_CLICK");
                        refresh = true;
                        sortMode = 0;
                        break;
                    case 1:
                        if (sortHelper.getSortMode() == 1) {
                            return;
                        }
                        StatisticsLogForMutilFields.getInstance().recordEvent("MYDUBOXACTIVITY_SORT_DATE_BUTTON_CLICK");
                        refresh = true;
                        sortMode = 1;
                        break;
                    case 2:
                        showEditModeView(-1);
                        StatisticsLogForMutilFields.getInstance().recordEvent("file_choose_click");
                        break;
                    case 3:
                        StatisticsLogForMutilFields.getInstance().recordEvent("file_dirinfo_click");
                        break;
                    default:
                        break;
                }
                if (refresh) {
                    // The new mode is stored in the helper before the reload, so the stored order
                    // and mSort agree afterwards.
                    sortHelper.setSortMode(sortMode);
                    refreshListBySort(sortMode);
                }
            }
        });
        mSortPopupMenu.showAtView(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler is registered once the view exists. The user guide is also requested here
        // and again on every resume.
        initHandler();
        DriveContext.showUserGuide(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only dismisses the popup; the reference is nulled later by release().
        if (mSortPopupMenu != null) {
            mSortPopupMenu.dismiss();
        }
    }


    @Override
    public void handleCannotMoveFiles(HashSet<Integer> cannotMoveFiles) {
        int headerCounts = mListView.getHeaderViewsCount();
        Iterator<Integer> it = cannotMoveFiles.iterator();
        while (it.hasNext()) {
            Integer index = it.next();
            mListView.clearCurrentItemChecked(index + headerCounts);
            selectedItems.remove(index);
            updateEditView();
        }
    }

    @Override
    public void removeHeaderView(@NonNull View headerView) {
        if (mListView != null) {
            mListView.removeHeaderView(headerView);
        }
    }

    @Override
    public void addHeaderView(@NonNull View headerView) {
        if (mListView != null) {
            mListView.addHeaderView(headerView);
        }
    }

    @Override
    protected void showDirFile(CloudFile file) {
        super.showDirFile(file);
        if (mTitleBar != null) {
            mTitleBar.setRootDirMode(isRootDir());
        }
    }

    @Override
    public void updateTitleBar() {
        super.updateTitleBar();
        if (mTitleBar != null) {
            mTitleBar.setTitleBarVisible(true);
        }
        String titleName = getCategoryTitleName() == null ? "" : getCategoryTitleName();
        SpannableStringBuilder bufferF = new SpannableStringBuilder(titleName);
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

        // The centre title is set when there is folder history or the category is 0 or more. With
        // no history and a negative category, the title is left as it was.
        if (historyDir.size() > 0) {
            if (mTitleBar != null) {
                mTitleBar.setCenterTitle(bufferF);
            }
        } else if (getCurrentCategory() >= 0) {
            if (mTitleBar != null) {
                mTitleBar.setCenterTitle(bufferF);
            }
        }
    }
}
