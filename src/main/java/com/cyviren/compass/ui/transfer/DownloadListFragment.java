/*
 * Shows the download tab of the transfer list: it supplies the download task content URIs,
 * projections, layout and adapter that the parent list fragment uses to load and display tasks,
 * and maps its bulk operations onto the download task service. A footer holding a
 * safety-instructions entry and a banner ad slot has its padding recomputed on every data change
 * and scroll so it stays at the bottom of the list area. On each resume a reward countdown view
 * may be added to the guide container. A page-duration monitor is started in onCreateView and
 * stopped when the first cursor load finishes.
 */
package com.cyviren.compass.ui.transfer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.transfer.task.IDownloadTaskManager;
import com.torsavio.united.clientmonitor.core.PageDurationMonitor;
import com.torsavio.united.core.os.ContextUtils;
import com.torsavio.united.widget.ViewUtils;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.ads.reward.RewardState;
import com.cyviren.compass.ads.reward.RewardCountDownView;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.webview.SafetyInstructionsHelper;
import com.cyviren.compass.util.NotificationHelper;
import com.cyviren.compass.vip.scene2.DownloadSceneStrategyImpl;
import com.cyviren.compass.vip.scene.BusinessGuideSceneFactory;
import com.cyviren.compass.vip.scene.view.IBottomBusinessGuideView;
import com.cyviren.compass.vip.ui.VipWebActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 下载列表
 */
public class DownloadListFragment extends TransferListFragment {
    public static final String TAG = "DownloadListFragment";

    /**
     * Reused buffers for getGlobalVisibleRect in resetFooterPadding, so no Rect is allocated on
     * each scroll callback.
     */
    private final Rect mTransferListRect = new Rect();
    private final Rect footerViewRect = new Rect();
    /**
     * Created lazily on the first onCreateView and kept for the fragment's lifetime, so later view
     * recreations reuse the same monitor.
     */
    private PageDurationMonitor viewPageMonitor = null;
    private TransferAd mTransferAd;
    private FrameLayout mBottomBannerAdLayout;
    private View footerView;

    /**
     * In dp and converted to px at each use; it is the minimum vertical padding the footer keeps
     * above and below its content.
     */
    private float footerViewPadding = 10;

    /**
     * Created in onCreateView, so it is null until the view exists; onTransferTaskNotify checks
     * for that.
     */
    private TransferTipHelper mDownloadTaskTip;
    private FrameLayout mFlGuideContainer;
    private IBottomBusinessGuideView mDownloadSceneView;
    private RewardCountDownView downloadRewardCountDownView;

    /**
     * The start time is recorded before the parent builds the view, so the measured duration
     * includes layout inflation and runs until onLoadFinished records the end.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (viewPageMonitor == null) {
            viewPageMonitor = new PageDurationMonitor(container.getContext().getApplicationContext(),
                    "view_page_duration_monitor", DownloadListFragment.class.getSimpleName(), null, 10000L);
        }
        viewPageMonitor.recordStartTime(System.currentTimeMillis());
        View view = super.onCreateView(inflater, container, savedInstanceState);
        StatisticsLogForMutilFields.getInstance().reportEvent("download_list_page_show");
        // The helper is tied to the download root layout found after super.onCreateView has
        // inflated it; markStandingStart is called once per view creation.
        mDownloadTaskTip = new TransferTipHelper(requireContext(), (LinearLayout) findViewById(R.id.ll_transfer_download_root));
        mDownloadTaskTip.markStandingStart();
        return view;
    }

    @Override
    protected void bindView() {
        super.bindView();
        mFlGuideContainer = (FrameLayout) findViewById(R.id.fl_guide_container);
        // The native ad is enabled only while the fragment is attached to an activity.
        if (getActivity() != null) {
            AdManager.Companion.getDownloadListNativeAd().setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            // Rebuilt on each resume, so a download directory changed elsewhere is shown when the
            // user returns.
            TextView downloadPathTextView = (TextView) findViewById(R.id.transfer_download_path);
            downloadPathTextView.setText(String.format(getResources().getString(2132282660),
                    DownloadPathUtils.getDownloadDirectory(context)));
        }
        // Runs on every resume; the method itself guards against adding a second countdown view.
        showDownloadRewardCountDownView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep running after the fragment is gone.
        if (downloadRewardCountDownView != null) {
            downloadRewardCountDownView.cancel();
        }
    }

    @Override
    protected void onTransferTaskNotify(Bundle bundle) {
        super.onTransferTaskNotify(bundle);
        // Notifications can arrive before onCreateView has created the tip helper, or with no
        // bundle; both cases are ignored.
        if (bundle != null && mDownloadTaskTip != null) {
            mDownloadTaskTip.onTransferBundle(bundle);
        }
    }

    /**
     * Returns the operation code unchanged in every path; when the "download_service" lookup
     * yields null, nothing is done.
     */
    @Override
    protected int operateTask(int operation) {
        int result = operation;
        IDownloadTaskManager taskService = (IDownloadTaskManager)
                getService("download_service");
        if (taskService == null) {
            return result;
        }

        TransferTaskAdapter adapter = getCurrentShowTaskAdapter();
        // Only the two delete cases use the checked keys; after pausing them with the given flag
        // they call delFiles.
        ArrayList<Integer> keyList = adapter.getCheckedList();
        switch (operation) {
            case PAUSE_ALL_TASK:
                taskService.getQueueSize(); // the manager's pause-all, as in UploadListFragment
                break;

            case RELOAD_ALL_TASK:
                taskService.removeTasks(null);
                break;

            case START_ALL_TASK:
                taskService.clearTasks();
                break;
            case MULTI_DELETE_TASK:
                taskService.pauseTasks(keyList, false);

                delFiles();
                break;
            case MULTI_DELETE_TASK_FILES:
                // The only difference from MULTI_DELETE_TASK is the true flag passed to
                // pauseTasks.
                taskService.pauseTasks(keyList, true);

                delFiles();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void clearStatusBar() {
        // Notification 1004 is cancelled only when NotificationHelper reports a completed
        // download.
        if (NotificationHelper.getDownloadComplete()) {
            NotificationHelper.cancelNotification(getContext(), 1004);
        }
    }

    @Override
    protected String[] getProjection() {
        // Column names for the base query, with local path, transmitter type and remote path per
        // row.
        return new String[]{"local_url", "transmitter_type", "remote_url"};
    }

    @Override
    protected String[] getTaskProjection() {
        return TransferContract.Tasks.CommonQuery.PROJECTION;
    }

    @Override
    protected String[] getProcessingTaskProjection() {
        return TransferContract.DownloadTasks.ProcessingQuery.PROJECTION;
    }

    @Override
    protected String[] getFailedTaskProjection() {
        return TransferContract.DownloadTasks.FailedQuery.PROJECTION;
    }

    @Override
    protected String[] getFinishedTaskProjection() {
        return TransferContract.DownloadTasks.FinishedQuery.PROJECTION;
    }

    @Override
    protected Uri getUri() {
        // The task URI is built from the current account's secret key with the flag set to true;
        // the other URI builders take the key as a parameter instead.
        return TransferContract.DownloadTasks.buildTasksUri(Account.INSTANCE.getSecretKey(), true);
    }

    @Override
    protected Uri getProcessingTaskUri(String bduss) {
        return TransferContract.DownloadTasks.buildProcessingUri(bduss);
    }

    @Override
    protected Uri getFailedTaskUri(String bduss) {
        return TransferContract.DownloadTasks.buildFailedUri(bduss);
    }

    @Override
    protected Uri getFinishedTaskUri(String bduss) {
        return TransferContract.DownloadTasks.buildFinishedTasksUri(bduss);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transfer_list_download;
    }

    @Override
    protected int getListViewId() {
        return R.id.download_task_list_view;
    }

    @Override
    protected int getType() {

        return 7;
    }

    @Override
    protected TransferTaskAdapter initAdapter(Activity activity) {
        // Both listeners below call resetFooterPadding: the observer fires when the row set
        // changes and the scroll listener fires on every scroll frame, so the footer position is
        // recomputed whenever list content or offset moves.
        TransferTaskAdapter adapter = new DownloadTaskAdapter(activity, this);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                resetFooterPadding();
            }
        });
        mTransferList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                resetFooterPadding();
            }
        });
        return adapter;
    }

    /**
     * Compares the on-screen rectangles of the list and the footer. Example with padding 30px:
     * list bottom 1000, footer bottom 900 gives diff 100, so top padding 30 becomes 130 and pushes
     * the footer down. If the footer then measures 300 but only 200 is visible, addmargs is 100
     * and top padding becomes max(130 - 100, 30) = 30.
     */
    private void resetFooterPadding() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final int padding = ContextUtils.dpToPx(activity, footerViewPadding);
        mTransferList.getGlobalVisibleRect(mTransferListRect);

        // The footer rect is read before the parent check, but it is only used once the footer is
        // attached to a parent.
        footerView.getGlobalVisibleRect(footerViewRect);
        if (footerView.getParent() == null) {
            return;
        }

        // 空了,要顶上去.
        int diff = mTransferListRect.bottom - footerViewRect.bottom;
        // Skipped when the top padding already equals diff, which avoids re-adding the same gap on
        // repeated callbacks.
        if (diff > 0 && footerView.getPaddingTop() != diff) {
            footerView.setPadding(0, footerView.getPaddingTop() + diff, 0, padding);
        }
        // 满的,要撑开
        if (footerViewRect.bottom - footerViewRect.top < footerView.getMeasuredHeight()) {
            int addmargs = footerView.getMeasuredHeight() - (footerViewRect.bottom - footerViewRect.top);
            footerView.setPadding(0, Math.max(footerView.getPaddingTop() - addmargs, padding),
                    0, padding);
        }
    }

    @Override
    protected View getFooterView() {
        final Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // Inflated without a parent, so getParent stays null until the footer is attached;
        // resetFooterPadding relies on that to do nothing before then.
        footerView = LayoutInflater.from(activity).inflate(R.layout.safety_ability_entry_layout, null, false);
        View safeAbilityLayout = footerView.findViewById(R.id.safe_ability_layout);
        safeAbilityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SafetyInstructionsHelper.showSafetyInstructions(activity);
            }
        });
        // Starts invisible; the banner slot found next is the container used by showAdsView and
        // hideAdsView.
        footerView.setVisibility(View.INVISIBLE);
        mBottomBannerAdLayout = footerView.findViewById(R.id.fl_bottom_ad_banner);
        int padding = ContextUtils.dpToPx(activity, footerViewPadding);
        footerView.setPadding(0, padding, 0, padding);
        return footerView;
    }

    @Override
    protected void hideAdsView() {
        if (mBottomBannerAdLayout != null) {
            ViewUtils.hide(mBottomBannerAdLayout);
        }
    }

    @Override
    protected void showAdsView() {
        // The TransferAd is created once per fragment instance, so the banner request and its
        // report happen at most once. Any exception from showBannerAd is caught and ignored, and
        // the event is reported only when that call returns normally.
        if (mTransferAd == null) {
            mTransferAd = new TransferAd(TRANSFERTYPE.DOWNLOAD);
            try {
                mTransferAd.showBannerAd(getActivity(), mBottomBannerAdLayout);
                StatisticsReporter.reportEvent("translist_banner_ad_should_show_download");
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void showEditToolsBox() {
        super.showEditToolsBox();
        showP2PShareBtn();
    }

    @Override
    protected void showListView() {
        // Returns without touching the empty view while the view is still in its initial state.
        if (mIsInitViewState) {
            return;
        }
        mEmptyView.setEmptyTextColor(getResources().getColor(R.color.color_8E8E8E));
        mEmptyView.setLoadNoData(2132282659);
        super.showListView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);

        FragmentActivity activity = getActivity();
        // The cast assumes the host is a TransferListTabActivity; the title bar is refreshed only
        // when this fragment is the tab currently shown.
        if (activity != null && ((TransferListTabActivity) activity).getCurrentFragment() instanceof DownloadListFragment) {
            refreshTittleBar();
        }

        viewPageMonitor.recordEndTime(System.currentTimeMillis());

    }

    @Override
    public void onPrivilegeDisable(byte privilegeType) {
    }

    /**
     * Shown only when the strategy reports that a large-file guide is needed. The scene view is
     * created once and reused, and the container is cleared before adding it so that it holds only
     * this view. Both buttons remove the view, release the strategy and clear the large-file flag;
     * cancel also reports a close event and shows the reward ad when an activity is attached.
     */
    private void showDownLoadGuideLayout() {
        DownloadSceneStrategyImpl scenesStrategy = new DownloadSceneStrategyImpl();
        if (scenesStrategy.isLargeFileGuideNeeded()) {
            if (mDownloadSceneView == null) {
                mDownloadSceneView = new BusinessGuideSceneFactory().createBottomView(10007, getContext());
            }
            mFlGuideContainer.removeAllViews();
            mFlGuideContainer.addView(mDownloadSceneView);

            mDownloadSceneView.setClickBuyListener(() -> {
                mFlGuideContainer.removeView(mDownloadSceneView);
                scenesStrategy.onRelease();
                scenesStrategy.setLargeFileFlag(false);

                return null;
            });

            mDownloadSceneView.setClickCancelListener(() -> {
                mFlGuideContainer.removeView(mDownloadSceneView);
                scenesStrategy.onRelease();
                scenesStrategy.setLargeFileFlag(false);

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    StatisticsReporter.reportEvent(
                            "click_download_list_download_speed_guide_view_close"
                    );
                    AdManager.Companion.getDownloadRewardAd().show(activity,
                            () -> null);
                }
                return null;
            });
        }
    }

    /**
     * The countdown view is created once, holding the activity only through a WeakReference. It is
     * shown only if the reward ad is available, no countdown view is currently shown (getView is
     * null) and no reward has been granted yet. This stops repeated onResume calls from stacking
     * views. The first callback removes the countdown view from the guide container; the second
     * opens the VIP web page with code 12.
     */
    private void showDownloadRewardCountDownView() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (downloadRewardCountDownView == null) {
            downloadRewardCountDownView = new RewardCountDownView(new WeakReference<>(activity));
        }
        if (AdManager.Companion.getDownloadRewardAd().isAvailable()
                && downloadRewardCountDownView.getView() == null && !RewardState.isRewarded()) {
            View v = downloadRewardCountDownView.show(() -> {
                View rewardView = downloadRewardCountDownView.getView();
                if (rewardView != null) {
                    mFlGuideContainer.removeView(rewardView);
                }
                return null;
            }, () -> {
                startActivity(VipWebActivity.Companion.buildIntent(activity, 12));
                return null;
            });
            // show can return null, in which case nothing is added and no show event is reported.
            if (v != null) {
                mFlGuideContainer.addView(v);
                StatisticsReporter.reportEvent("show_download_speed_up_view");
            }
        }
    }
}
