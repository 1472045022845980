/*
 * Displays the upload task list as a TransferListFragment subclass, supplying upload-task content
 * URIs and projections scoped by the account's secret key, and an UploadTaskAdapter for the rows.
 * Around the list it manages a speed-upload guide bar driven by UploadListViewModel live data, a
 * bottom banner ad and a reusable backup-location tip dialog. It also runs a page-duration monitor
 * that is started in onCreateView and ended when the loader finishes. A NoNetHandler registered
 * with MessageDispatcher in onCreateView and unregistered in onDestroy refreshes the upload
 * adapter when message 5015 arrives.
 */
package com.cyviren.compass.ui.transfer;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.transfer.task.IUploadTaskManager;
import com.torsavio.united.clientmonitor.core.PageDurationMonitor;
import com.torsavio.united.widget.ViewUtils;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.backup.ui.CommonBackupSettingActivity;
import com.cyviren.compass.backup.ui.BackupNotificationManager;
import com.cyviren.compass.base.utils.BaseHandler;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.extension.FragmentViewModelKt;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.viewmodel.UploadListViewModel;
import com.cyviren.compass.util.HelpNavigator;
import com.cyviren.compass.util.NotificationHelper;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.scene2.UploadVideoGuideStrategy;
import com.cyviren.compass.vip.scene.BusinessGuideSceneFactory;
import com.cyviren.compass.vip.scene.view.IBottomBusinessGuideView;
import com.cyviren.compass.vip.ui.VipWebActivity;

import java.util.HashSet;
import java.util.Set;

public class UploadListFragment extends TransferListFragment {
    private static final String TAG = "UploadListFragment";
    /**
     * Obtained in bindView; the guide-bar click handlers and the live-data observer dereference
     * it, so bindView must run first.
     */
    private UploadListViewModel uploadListViewModel;
    private FrameLayout mBottomBannerAdLayout;
    /**
     * Holds the guide views; showLargeFileGuideToast clears all its children, which also removes a
     * speed bar placed there.
     */
    private FrameLayout mFlGuideContainer;
    /**
     * Inflated lazily and kept for reuse, so it is added and removed rather than recreated.
     */
    private View speedUploadBar;

    private View getSpeedUploadBar() {
        if (speedUploadBar == null) {
            // Inflated against the container only for layout params and not attached; the
            // live-data observer attaches it.
            speedUploadBar = LayoutInflater.from(getContext()).inflate(R.layout.premium_tips_layout,
                    mFlGuideContainer, false);

            speedUploadBar.findViewById(R.id.closeBtn).setOnClickListener(v -> {
                // Closing only records the event in the view model and logs it; the bar leaves the
                // container only when the observer runs again.
                uploadListViewModel.recordSpeedBarClose();
                StatisticsReporter.logEvent("quick_upload_backup_guide_close");
            });

            speedUploadBar.findViewById(R.id.buyButton).setOnClickListener(v -> {
                startActivity(VipWebActivity.Companion.createIntent(getActivity(), 23));
                StatisticsReporter.logEvent("quick_upload_backup_guide_pay");
            });
        }
        return speedUploadBar;
    }

    private TransferAd mTransferAd;
    public Dialog mBackupGroupTipDialog;
    private NoNetHandler mNoNetHandler;

    private PageDurationMonitor viewPageMonitor = null;

    /**
     * Counts a page view for the backup item only while album backup is enabled; onResume calls it
     * on every resume.
     */
    private void sendBackUpShow() {
        if (mAlbumBackupOption.isBackupEnabled()) {
            StatisticsLogForMutilFields.getInstance().updateCount("backup_item_upload_page_show_count");
        }
    }

    private void showLargeFileGuideToast() {
        // Continues only when the strategy reports the scene as blocked; otherwise nothing is
        // shown or logged.
        if (!new UploadVideoGuideStrategy().isSceneBlocked()) {
            return;
        }
        // The guide view goes into the same container and is cleared after 6000 ms or on cancel;
        // both paths remove every child of the container.
        IBottomBusinessGuideView view = new BusinessGuideSceneFactory().createBottomView(10010, getContext());
        view.setClickCancelListener(() -> {
            mFlGuideContainer.removeAllViews();
            return null;
        });
        mFlGuideContainer.addView(view);
        mFlGuideContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFlGuideContainer.removeAllViews();
            }
        }, 6000);
        StatisticsReporter.logViewEvent("vip_large_file_upload_toast_view");
    }

    /**
     * Each emission first detaches any existing bar, so repeated true values never add the same
     * view twice, which would throw because it already has a parent.
     */
    private void showSpeedUploadGuideBar() {
        uploadListViewModel.getSpeedBarLiveData()
                .observe(getViewLifecycleOwner(), visible -> {
                    if (speedUploadBar != null) {
                        mFlGuideContainer.removeView(speedUploadBar);
                    }

                    // VIP users return after the removal, so the bar stays hidden for them
                    // whatever the emission.
                    if (VipInfoManager.isVip()) {
                        return;
                    }

                    if (visible) {
                        mFlGuideContainer.addView(getSpeedUploadBar());
                        uploadListViewModel.recordSpeedBarShown();
                        // Showing the bar also marks the backup push as closed in
                        // BackupNotificationManager.
                        BackupNotificationManager.getInstance().setPushClosed(true);
                        StatisticsReporter.logEvent("quick_upload_backup_guide_show");
                    }
                });
    }

    @Override
    protected void bindView() {
        super.bindView();
        // Must be set before any speed-bar callback runs, since those callbacks use this field.
        uploadListViewModel = FragmentViewModelKt.getViewModel(this, UploadListViewModel.class);
        mFlGuideContainer = (FrameLayout) findViewById(R.id.fl_guide_container);
        mBottomBannerAdLayout = (FrameLayout) findViewById(R.id.fl_bottom_ad_banner);

        // The upload-list native ad is enabled only when the fragment is attached to an activity.
        if (getActivity() != null) {
            AdManager.Companion.getUploadListNativeAd().setEnabled(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transfer_list_upload;
    }

    @Override
    protected void clearStatusBar() {
        // Cancels notification 1005 only when NotificationHelper reports the upload as complete.
        if (NotificationHelper.getUploadComplete()) {
            NotificationHelper.cancelNotification(getContext(), 1005);
        }
    }

    /**
     * Does nothing when the dialog was never built or is not showing; the toast appears only for
     * the understand button, not for close.
     */
    public void dismissBackupTipDialog(boolean clickUnderstand) {
        if (mBackupGroupTipDialog != null && mBackupGroupTipDialog.isShowing()) {
            if (clickUnderstand) {
                ToastUtils.showToast(R.string.backup_group_tip);
            }
            mBackupGroupTipDialog.dismiss();
        }
    }

    @Override
    protected String[] getFailedTaskProjection() {
        return TransferContract.UploadTasks.FailedQuery.PROJECTION;
    }

    @Override
    protected Uri getFailedTaskUri(String secretKey) {
        return TransferContract.UploadTasks.buildFailedUri(secretKey);
    }

    @Override
    protected String[] getFinishedTaskProjection() {
        return TransferContract.UploadTasks.FinishedQuery.PROJECTION;
    }

    @Override
    protected Uri getFinishedTaskUri(String secretKey) {
        return TransferContract.UploadTasks.buildFinishedUri(secretKey, true);
    }

    @Override
    protected String[] getProcessingTaskProjection() {
        return TransferContract.UploadTasks.ProcessingQuery.PROJECTION;
    }

    @Override
    protected Uri getProcessingTaskUri(String secretKey) {
        return TransferContract.UploadTasks.buildProcessingUri(secretKey);
    }

    @Override
    protected String[] getProjection() {
        return new String[]{"local_url", "transmitter_type", "remote_url"};
    }

    @Override
    protected String[] getTaskProjection() {
        return TransferContract.Tasks.CommonQuery.PROJECTION;
    }

    @Override
    protected Uri getUri() {
        // The task list is scoped to the current account through its secret key, read on each
        // call.
        return TransferContract.UploadTasks.buildUploadTasksUri(Account.INSTANCE.getSecretKey());
    }

    @Override
    protected void hideAdsView() {
        ViewUtils.gone(mBottomBannerAdLayout);
    }

    @Override
    protected TransferTaskAdapter initAdapter(Activity activity) {
        UploadTaskAdapter mUploadTaskAdapter = new UploadTaskAdapter(activity, this);
        // The fragment is the right-text click listener; onClick handles the transfer_right_text
        // id.
        mUploadTaskAdapter.setRightTextClickListener(this);
        return mUploadTaskAdapter;
    }

    @Override
    protected boolean isEmpty() {
        // Empty means the adapter currently on the expandable list reports zero from
        // getAllItemSize.
        return ((TransferTaskAdapter)mTransferList.getExpandableListAdapter()).getAllItemSize() == 0;
    }

    @Override
    public void onClick(View v) {
        // Both title-action ids act only when the upload adapter is showing, and both return
        // without reaching the superclass; other ids fall through to it.
        int id = v.getId();
        if (id == R.id.left_text_and_icon_layout) {
            if (getCurrentShowTaskAdapter() instanceof UploadTaskAdapter) {
                showTipsDialog();
            }
            return;
        } else if (id == R.id.transfer_right_text) {
            if (getCurrentShowTaskAdapter() instanceof UploadTaskAdapter) {
                CommonBackupSettingActivity.startActivity(getActivity(),"uploadList");
            }
            return;
        }
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created once per fragment instance with the application context and a 10000 ms argument;
        // later view recreations reuse it.
        if (viewPageMonitor == null) {
            viewPageMonitor = new PageDurationMonitor(container.getContext().getApplicationContext(),
                    "view_page_duration_monitor", UploadListFragment.class.getSimpleName(),
                    null, 10000L);

        }
        // Each onCreateView restarts the timing that onLoadFinished ends.
        viewPageMonitor.markStart(System.currentTimeMillis());

        // Registered once; the handler stays registered across view recreation until onDestroy.
        if (mNoNetHandler == null) {
            mNoNetHandler = new NoNetHandler(this);
            MessageDispatcher.ActionTracker.register(mNoNetHandler);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mNoNetHandler) {
            MessageDispatcher.ActionTracker.unregister(mNoNetHandler);
        }

        // Upload adapter teardown happens only when it is the adapter currently shown.
        TransferTaskAdapter adapter = getCurrentShowTaskAdapter();
        if (adapter != null && adapter instanceof UploadTaskAdapter) {
            UploadTaskAdapter adapter2 = (UploadTaskAdapter)adapter;
            adapter2.registerCallbacks();
            adapter2.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void onNoNet() {
        // Refreshes rows only when the upload adapter is the one shown; other adapters are left
        // alone.
        TransferTaskAdapter adapter = getCurrentShowTaskAdapter();
        if (adapter != null && adapter instanceof UploadTaskAdapter) {
            ((UploadTaskAdapter)adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void onPrivilegeDisable(byte disableCode) {
        Set<Byte> disableCodes = new HashSet<>();
        disableCodes.add(disableCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Invalidates the list on every resume before recording the backup item view.
        mTransferList.invalidate();
        sendBackUpShow();
    }

    @Override
    protected int operateTask(int oper) {
        // With no upload service, the operation code is returned without any call.
        IUploadTaskManager uploadTaskManager = (IUploadTaskManager)getService("upload_service");
        if (null == uploadTaskManager) {
            return oper;
        }
        switch (oper) {
            case PAUSE_ALL_TASK:
                uploadTaskManager.getQueueSize();
                break;
            case RELOAD_ALL_TASK:
                uploadTaskManager.removeTasks(null);
                break;
            case START_ALL_TASK:
                uploadTaskManager.clearTasks();
                break;
            case MULTI_DELETE_TASK:
                uploadTaskManager.pauseTasks(getCurrentShowTaskAdapter().getCheckedList(), false);
                break;
            default:
                break;
        }
        // The code is returned unchanged in every case.
        return oper;
    }

    @Override
    protected void showAdsView() {
        // The ad is created and shown only on the first call; later calls do nothing even if
        // showing failed, and an exception also skips the should-show log.
        if (mTransferAd == null) {
            mTransferAd = new TransferAd(TRANSFERTYPE.UPLOAD);

            try {
                mTransferAd.showBannerAd(getActivity(), mBottomBannerAdLayout);
                StatisticsReporter.logViewEvent("translist_banner_ad_should_show_upload");
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void showEditToolsBox() {
        super.showEditToolsBox();
        hideP2PShareBtn();
    }

    @Override
    protected void showListView() {
        // While the initial view state flag is set, neither the empty view nor the list is
        // updated.
        if (mIsInitViewState) {
            return;
        }
        mEmptyView.setEmptyTextColor(getResources().getColor(R.color.color_8E8E8E));
        mEmptyView.setLoadNoData(R.string.backup_upload_from_local);
        super.showListView();
    }

    public void showTipsDialog() {
        // The dialog is built once and reused; later calls only show it again.
        if (mBackupGroupTipDialog == null) {
            mBackupGroupTipDialog = new Dialog(getActivity(), R.style.ModerDialogTheme);
            mBackupGroupTipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window dialogWindow = mBackupGroupTipDialog.getWindow();
            if (dialogWindow != null) {
                // Anchored to the bottom with no decor padding, full screen width and content
                // height.
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                if (lp == null) {
                    lp = new WindowManager.LayoutParams();
                }
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }

            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_transfer_backup_group_tip,
                    null);
            TextView questionBtn = (TextView)contentView.findViewById(R.id.question_button);
            TextView understandBtn = (TextView)contentView.findViewById(R.id.understand_button);
            ImageView closeBtn = (ImageView)contentView.findViewById(R.id.tips_close);
            TextView hintText = (TextView)contentView.findViewById(R.id.backup_position_text);
            String hint = getActivity().getResources().getString(R.string.backup_position, CloudFileConstants.sourceLabel);
            hintText.setText(hint);

            closeBtn.setOnClickListener(v -> dismissBackupTipDialog(false));

            questionBtn.setOnClickListener(v -> HelpNavigator.openBackupHelp(getActivity()));

            understandBtn.setOnClickListener(v -> dismissBackupTipDialog(true));
            mBackupGroupTipDialog.setContentView(contentView);
        }
        mBackupGroupTipDialog.show();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        FragmentActivity activity = getActivity();
        // The title bar is refreshed only when the hosting TransferListTabActivity shows this
        // fragment.
        if (activity != null && activity instanceof TransferListTabActivity
                && ((TransferListTabActivity)activity).getCurrentFragment() instanceof UploadListFragment) {
            refreshTittleBar();
        }
        // Ends the duration started in onCreateView; viewPageMonitor is only created there, so
        // this relies on the view having been created.
        viewPageMonitor.markEnd(System.currentTimeMillis());
    }

    @Override
    protected int getType() {
        return 7;
    }

    @Override
    protected int getListViewId() {
        return R.id.upload_task_list_view;
    }

    /**
     * Forwards messages to onNoNet only while the fragment is added and not being destroyed.
     */
    private static class NoNetHandler extends BaseHandler<UploadListFragment> {
        public NoNetHandler(UploadListFragment instance) {
            super(instance);
        }

        @Override
        public boolean canHandle(int whatCode) {
            // Reacts to what code 5015 alone; other messages are left to other handlers.
            return whatCode == 5015;
        }

        @Override
        public void onHandleMessage(UploadListFragment instance, @NonNull Message msg) {
            if (!instance.isDestroying() && instance.isAdded()) {
                instance.onNoNet();
            }
        }
    }
}
