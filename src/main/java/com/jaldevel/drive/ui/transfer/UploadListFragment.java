/*
 * Shows upload tasks in the transfer list by giving the base list fragment upload-specific content
 * URIs, projections, a layout and an UploadTaskAdapter, and by mapping bulk operation codes to
 * calls on the upload task manager service. A nested handler, registered with PerformanceTracker
 * in onCreateView and removed in onDestroy, forwards message 5015 to onNoNet, which redraws the
 * adapter's rows. A ViewPageMonitor is started when the view is created and finished when the
 * loader delivers data, so onCreateView must run before onLoadFinished. The fragment also owns a
 * bottom tip dialog about backup and a banner ad that is set up at most once.
 */
package com.jaldevel.drive.ui.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.ads.AdManager;
import com.jaldevel.drive.backup.ui.BackupGuideSettings;
import com.jaldevel.drive.backup.ui.CommonBackupSettingActivity;
import com.jaldevel.drive.base.utils.HostMessageHandler;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.extension.FragmentExtensions;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.task.IUploadTaskManager;
import com.jaldevel.drive.ui.viewmodel.SpeedUploadViewModel;
import com.jaldevel.drive.util.AppUtils;
import com.jaldevel.drive.util.BackupNavigator;
import com.jaldevel.drive.vip.VipManager;
import com.jaldevel.drive.vip.scene.BottomGuideFactory;
import com.jaldevel.drive.vip.scene.view.IBottomBusinessGuideView;
import com.jaldevel.drive.vip.strategy.LargeFileGuideStrategy;
import com.jaldevel.drive.vip.ui.VipWebActivity;
import com.torsavio.united.clientmonitor.core.ViewPageMonitor;
import com.torsavio.united.widget.ViewVisibilityUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 已上传tab下的列表
 */
public class UploadListFragment extends TransferListFragment {

    private static final String TAG = "UploadListFragment";

    /**
     * Created on the first showAdsView call; once it is non-null, later calls skip all banner
     * setup.
     */
    private TransferAdController mTransferAd;

    /**
     * Created on the first onCreateView and reused when the view is recreated; onLoadFinished
     * calls it without a null check, so it must exist by then.
     */
    private ViewPageMonitor viewPageMonitor = null;

    /**
     * Forwards PerformanceTracker messages to the fragment, holding it as the host passed to
     * HostMessageHandler rather than as an inner-class reference.
     */
    private static class NoNetHandler extends HostMessageHandler<UploadListFragment> {

        public NoNetHandler(final UploadListFragment host) {
            super(host);
        }

        @Override
        public void handleMessage(final UploadListFragment host, final Message message) {
            // Messages that arrive after the fragment is detached or while it is being destroyed
            // are dropped, so onNoNet only runs while the adapter and activity are still in place.
            if (!host.isDestroying() && host.isAdded()) {
                host.onNoNet();
            }
        }

        @Override
        public boolean acceptsWhat(final int what) {
            // Accepts only the message code 5015; every other code returns false.
            return what == 5015;
        }
    }

    /**
     * Built on the first showTipsDialog call and then reused, so its texts and listeners are set
     * only once.
     */
    public Dialog mBackupGroupTipDialog;
    private FrameLayout fl_guide_container, mBottomBannerAdLayout;
    private View speedUploadBar;
    /**
     * Non-null only after onCreateView has registered it; onDestroy checks for null before
     * removing it.
     */
    private NoNetHandler mNoNetHandler;

    private SpeedUploadViewModel uploadListViewModel;

    @Override
    protected int getType() {
        return 7;
    }

    @Override
    protected void bindView() {
        super.bindView();
        // The view model is obtained here, so anything that reads it must run after bindView.
        uploadListViewModel = FragmentExtensions.getViewModel(this, SpeedUploadViewModel.class);
        fl_guide_container = findViewById(R.id.fl_guide_container);
        mBottomBannerAdLayout = findViewById(R.id.translist_upload_banner_ad_layout);
        // The transfer-page flag on the shared AdManager is set only when an activity is attached.
        if (getActivity() != null) {
            AdManager.Companion.getInstance().setTransferPageOpened(true);
        }
    }

    @Override
    protected void clearStatusBar() {
        // Notification 1005 is cancelled only while notifications are enabled.
        if (AppUtils.isNotificationEnabled()) {
            AppUtils.cancelNotification(getContext(), 1005);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.uploadlist_layout;
    }

    @Override
    protected boolean isEmpty() {
        // Counts every item the adapter holds across all groups; the cast relies on the list
        // adapter being the TransferBaseAdapter that initAdapter returns.
        return ((TransferBaseAdapter) mTransferList.getExpandableListAdapter()).getAllItemSize() == 0;
    }

    @Override
    protected void showListView() {
        // While the initial view state is active, neither the empty-list text nor the base list
        // display is applied.
        if (mIsInitViewState) {
            return;
        }
        mEmptyView.setLoadNoData(R.string.no_upload_list);
        super.showListView();
    }

    @Override
    protected int getListViewId() {
        return R.id.uploadlist;
    }

    @Override
    protected TransferBaseAdapter initAdapter(final Activity activity) {
        // The fragment is both the adapter's host and its click listener, so row clicks arrive at
        // onClick below.
        UploadTaskAdapter adapter = new UploadTaskAdapter(activity, this);
        adapter.setClickListener(this);
        return adapter;
    }

    @Override
    protected Uri getFailedTaskUri(final String userId) {
        return TransferContract.UploadTasks.buildFailedUri(userId);
    }

    @Override
    protected Uri getFinishedTaskUri(final String userId) {
        return TransferContract.UploadTasks.buildFinishedUri(userId, true);
    }

    @Override
    protected Uri getProcessingTaskUri(final String userId) {
        return TransferContract.UploadTasks.buildProcessingUri(userId);
    }

    @Override
    protected String[] getTaskProjection() {
        return TransferContract.Tasks.CommonQuery.PROJECTION;
    }

    @Override
    protected String[] getProcessingTaskProjection() {
        return TransferContract.UploadTasks.ProcessingQuery.PROJECTION;
    }

    @Override
    protected String[] getFailedTaskProjection() {
        return TransferContract.UploadTasks.FailedQuery.PROJECTION;
    }

    @Override
    protected String[] getFinishedTaskProjection() {
        return TransferContract.UploadTasks.FinishedQuery.PROJECTION;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the list to redraw on every resume, then logs the backup display event when album
        // backup is enabled.
        mTransferList.invalidate();
        sendBackUpShow();
    }

    private void sendBackUpShow() {
        // 相册备份统计上传显示次数
        if (mAlbumBackupOption.isEnabled()) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("backup_item_upload_page_show_count");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (viewPageMonitor == null) {
            // Built with the application context, so the monitor holds no reference to the
            // activity; 10 * 1000L is ten seconds in milliseconds.
            viewPageMonitor = new ViewPageMonitor(
                    container.getContext().getApplicationContext(),
                    "view_page_duration_monitor",
                    getClass().getSimpleName(),
                    null,
                    10 * 1000L
            );
        }
        // Timing restarts on each view creation and is closed in onLoadFinished.
        viewPageMonitor.start(System.currentTimeMillis());
        // The handler is registered once per fragment and is removed only in onDestroy.
        if (mNoNetHandler == null) {
            mNoNetHandler = new NoNetHandler(this);
            PerformanceTracker.INSTANCE.addHandler(mNoNetHandler);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Maps an operation code to one bulk call on the upload service and returns the code unchanged
     * on every path, including when the service is unavailable.
     */
    @Override
    protected int operateTask(final int type) {
        IUploadTaskManager uploadTaskManager = (IUploadTaskManager) getService("upload_service");
        if (uploadTaskManager == null) {
            return type;
        }
        // 101 removes all tasks, 100 cancels all, 102 pauses all and 105 removes only the checked
        // rows; any other code makes no call.
        switch (type) {
            case 101 :
                uploadTaskManager.removeAll(null);
                break;

            case 100 :
                uploadTaskManager.cancelAll();
                break;

            case 102 :
                uploadTaskManager.pauseAll();
                break;

            case 105 :
                // The checked list comes from the adapter on screen at the moment of the call, so
                // only rows the user selected there are removed.
                uploadTaskManager.removeTasks(
                        getCurrentShowTaskAdapter().getCheckedList(),
                        false);
                break;
            default:
                break;
        }
        return type;
    }

    // 屏蔽P2P分享功能
    @Override
    protected void showEditToolsBox() {
        super.showEditToolsBox();
        // Hiding runs after the base call so it applies to the toolbox that the base class has
        // just shown.
        hideP2PShareBtn();
    }

    public void onPrivilegeDisable(final byte feature) {
        Set<Byte> features = new HashSet<>();
        features.add(feature);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // The base class handles the cursor first, so the adapter holds the new data before the
        // title bar is refreshed.
        super.onLoadFinished(loader, cursor);

        FragmentActivity activity = getActivity();
        // The title is refreshed only when this fragment is the tab currently shown in
        // TransferListTabActivity, so a load in a hidden tab leaves the title alone.
        if (activity != null && activity instanceof TransferListTabActivity
                && ((TransferListTabActivity)activity).getCurrentFragment() instanceof UploadListFragment) {
            refreshTittleBar();
        }
        // Ends the timing begun in onCreateView; it runs on every load, including reloads after
        // data changes.
        viewPageMonitor.finish(System.currentTimeMillis());
    }

    @Override
    protected Uri getUri() {
        // Rows are scoped to the uid of the account currently signed in.
        return TransferContract.UploadTasks.buildUri(AccountManager.INSTANCE.getUid());
    }

    @Override
    protected String[] getProjection() {
        // Only the local path, transmitter type and remote path columns are requested for this
        // URI.
        return new String[] {
                "local_url",
                "transmitter_type",
                "remote_url"
        };
    }

    @Override
    public void onDestroy() {
        // The handler is unregistered so that PerformanceTracker keeps no reference to the
        // destroyed fragment.
        super.onDestroy();
        if (mNoNetHandler != null) {
            PerformanceTracker.INSTANCE.removeHandler(mNoNetHandler);
        }
        TransferBaseAdapter adapter = getCurrentShowTaskAdapter();
        // Only an UploadTaskAdapter is released and has its listeners unregistered; any other
        // adapter type is left as it is.
        if (adapter != null && adapter instanceof UploadTaskAdapter) {
            UploadTaskAdapter uploadTaskAdapter = (UploadTaskAdapter) adapter;
            uploadTaskAdapter.release();
            uploadTaskAdapter.unregisterListeners();
        }
    }

    @Override
    public void onClick(final View v) {
        // The two ids handled here return without reaching the base class; every other click falls
        // through to super.onClick.
        switch (v.getId()) {
            case R.id.uploadlist_group_checkbox :
                // The group checkbox opens the backup tip dialog only while the upload adapter is
                // the one shown.
                if (getCurrentShowTaskAdapter() instanceof UploadTaskAdapter) {
                    showTipsDialog();
                }
                return;

            case R.id.ib_upload_empty_guide :
                if (getCurrentShowTaskAdapter() instanceof UploadTaskAdapter) {
                    // The empty-list guide opens backup settings with "uploadList" passed as the
                    // source.
                    CommonBackupSettingActivity.startActivity(getActivity(), "uploadList");
                }
                return;

            default :
                break;
        }
        super.onClick(v);
    }

    /**
     * Builds a full-width dialog pinned to the bottom with no title and no decor padding, then
     * shows that same instance on every later call.
     */
    public void showTipsDialog() {
        if (mBackupGroupTipDialog == null) {
            mBackupGroupTipDialog = new Dialog(getActivity(), R.style.transparent_dialog);
            mBackupGroupTipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = mBackupGroupTipDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                View decorView = window.getDecorView();
                decorView.setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams params = window.getAttributes();
                // Falls back to fresh parameters if the window returns none, so width and height
                // can still be set.
                if (params == null) {
                    params = new WindowManager.LayoutParams();
                }
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }

            LayoutInflater inflate = LayoutInflater.from(getActivity());
            View view = inflate.inflate(R.layout.cloud_p2p_video_playlist_popdialog_large_cut, null);
            TextView mBackup = view.findViewById(R.id.tv_backup);
            TextView mConfirm = view.findViewById(R.id.tv_confirm);
            ImageView mClose = view.findViewById(R.id.iv_close);
            TextView videoText = view.findViewById(R.id.tv_tip);
            // The tip text is formatted with CloudFileConstants.BACKUP_LIMIT as its argument.
            String videoString = getActivity().getResources().getString(R.string.backup_tip_title,
                    CloudFileConstants.BACKUP_LIMIT);
            videoText.setText(videoString);
            // Close dismisses without a toast and confirm dismisses with the check-info toast,
            // while the backup button opens backup and leaves the dialog showing.
            mClose.setOnClickListener(view1 -> dismissBackupTipDialog(false));
            mBackup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackupNavigator.openBackup(getActivity());
                }
            });
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissBackupTipDialog(true);
                }
            });

            mBackupGroupTipDialog.setContentView(view);
        }
        mBackupGroupTipDialog.show();
    }

    /**
     * Does nothing if the dialog was never built or is not showing, so no toast appears in that
     * case.
     */
    public void dismissBackupTipDialog(boolean isShowToast) {
        if (null != mBackupGroupTipDialog && mBackupGroupTipDialog.isShowing()) {
            if (isShowToast) {
                ToastUtils.showToast(R.string.backup_tip_check_info);
            }
            mBackupGroupTipDialog.dismiss();
        }
    }

    /**
     * Reached through NoNetHandler; it redraws the rows of the upload adapter and ignores any
     * other adapter.
     */
    public void onNoNet() {
        TransferBaseAdapter adapter = getCurrentShowTaskAdapter();
        if (adapter != null && adapter instanceof UploadTaskAdapter) {
            ((UploadTaskAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected void showAdsView() {
        // If banner initialization throws, the error is logged, the should-show event is not
        // reported, and the controller stays set, so later calls do not try again.
        if (mTransferAd == null) {
            mTransferAd = new TransferAdController(TRANSFERTYPE.UPLOAD);
            try {
                mTransferAd.initBannerAd(getActivity(), mBottomBannerAdLayout);
                StatisticsLogger.reportEvent("translist_banner_ad_should_show_upload");
            } catch (Exception e) {
                DebugLog.e(TAG, "init banner ad error", e);
            }
        }
    }

    @Override
    protected void hideAdsView() {
        // Only the container is hidden; the ad controller is kept, so showAdsView will not rebuild
        // it.
        ViewVisibilityUtils.gone(mBottomBannerAdLayout);
    }

    private void showLargeFileGuideToast() {
        LargeFileGuideStrategy largeFileScene = new LargeFileGuideStrategy();
        if (largeFileScene.shouldShow()) {
            IBottomBusinessGuideView uploadMoreGuide = new BottomGuideFactory().create(10010, getContext());
            uploadMoreGuide.setClickCancelListener(() -> {
                fl_guide_container.removeAllViews();
                return null;
            });
            fl_guide_container.addView(uploadMoreGuide);
            fl_guide_container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fl_guide_container.removeAllViews();
                }
            }, 6000L);
            StatisticsLogger.reportEvent("vip_large_file_upload_toast_view");
        }
    }

    private void showSpeedUploadGuideBar() {
        uploadListViewModel.getShowSpeedUploadGuide().observe(getViewLifecycleOwner(), (shouldGuide) -> {
            if (speedUploadBar != null) {
                fl_guide_container.removeView(speedUploadBar);
            }
            if (VipManager.isVip()) {
                return;
            }
            if (shouldGuide) {
                fl_guide_container.addView(getSpeedUploadBar());
                uploadListViewModel.onGuideShown();
                BackupGuideSettings.getInstance().setSpeedUploadGuideShown(true);
                StatisticsLogger.reportAction("quick_upload_backup_guide_show");
            }
        });
    }

    private View getSpeedUploadBar() {
        if (speedUploadBar == null) {
            speedUploadBar = LayoutInflater.from(getContext()).inflate(R.layout.speed_upload_guide_bar, fl_guide_container, false);
            speedUploadBar.findViewById(R.id.close).setOnClickListener((view) -> {
                uploadListViewModel.closeGuide();
                StatisticsLogger.reportAction("quick_upload_backup_guide_close");
            });
            speedUploadBar.findViewById(R.id.go_check).setOnClickListener((view) -> {
                startActivity(VipWebActivity.Companion.buildIntent(getActivity(), 23));
                StatisticsLogger.reportAction("quick_upload_backup_guide_pay");
            });
        }
        return speedUploadBar;
    }
    
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    
}
