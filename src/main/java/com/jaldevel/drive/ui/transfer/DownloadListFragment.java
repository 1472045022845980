/*
 * Shows the download tab of the transfer list. It supplies the base list fragment with the
 * download task URIs, projections, layout and adapter, and runs bulk operations through the
 * download service. A footer holding a failure entry and a banner ad slot is re-padded after every
 * data change and scroll so it sits at the bottom of the list. On resume it shows the download
 * path and, when a reward is available, adds a countdown view to the guide container. A page
 * monitor is started when the view is created and stopped whenever a cursor load finishes.
 */
package com.jaldevel.drive.ui.transfer;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountSession;
import com.jaldevel.drive.ads.AdManager;
import com.jaldevel.drive.ads.reward.RewardCountDownView;
import com.jaldevel.drive.ads.reward.RewardUtils;
import com.jaldevel.drive.base.storage.config.DownloadPathProvider;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.task.IDownloadTaskManager;
import com.jaldevel.drive.ui.webview.WebViewLauncher;
import com.jaldevel.drive.util.AppUtils;
import com.jaldevel.drive.vip.scene.BottomGuideFactory;
import com.jaldevel.drive.vip.scene.view.IBottomBusinessGuideView;
import com.jaldevel.drive.vip.strategy.DownloadGuideStrategy;
import com.jaldevel.drive.vip.ui.VipWebActivity;
import com.torsavio.united.clientmonitor.core.ViewPageMonitor;
import com.torsavio.united.core.os.DisplayUtils;
import com.torsavio.united.international.ads.adsource.reward.state.RewardAdState;
import com.torsavio.united.widget.ViewVisibilityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadListFragment extends TransferListFragment {
    public static final String TAG = "DownloadListFragment";

    private IBottomBusinessGuideView mDownloadSceneView;

    private FrameLayout fl_guide_container;

    private DownloadTaskTip mDownloadTaskTip;

    private RewardCountDownView downloadRewardCountDownView;

    @Override
    protected void clearStatusBar() {
        // The status bar mode is applied only when the device supports it; otherwise the bar is
        // left unchanged.
        if (AppUtils.isStatusBarSupported()) {
            AppUtils.setStatusBarMode(getContext(), 1004);
        }
    }

    @Override
    protected void showListView() {
        // Nothing is shown while the view is still in its initial state; the empty-list message is
        // set before the base class shows the list, so an empty list reads as having no download
        // task.
        if (mIsInitViewState) {
            return;
        }
        mEmptyView.setLoadNoData(R.string.no_downloading_task);
        super.showListView();
    }

    @Override
    protected TransferBaseAdapter initAdapter(Activity activity) {

        final DownloadTaskAdapter adapter = new DownloadTaskAdapter(activity, this);
        // The observer and the scroll listener both call resetFooterPadding, so the footer is
        // realigned whenever rows change and whenever the list moves.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                resetFooterPadding();
            }
        });

        // Setting this listener replaces any scroll listener already on mTransferList; only
        // onScroll does any work.
        mTransferList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                resetFooterPadding();
            }
        });
        return adapter;
    }

    /**
     * These rects are reused on every resetFooterPadding call to receive the global visible bounds
     * of the list and the footer, rather than allocated per scroll event.
     */
    private Rect mTransferListRect = new Rect();
    private Rect footerViewRect = new Rect();

    private View footerView;
    private FrameLayout mBottomBannerAdLayout;
    private TransferAdController mTransferAd;
    private ViewPageMonitor viewPageMonitor = null;
    /**
     * Base vertical footer padding in dp, converted to pixels on each use; it is also the lowest
     * value the footer's top padding can shrink to.
     */
    private float footerViewPadding = 10f;

    @Override
    protected View getFooterView() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // The footer is inflated without a parent and kept in footerView for resetFooterPadding to
        // measure; it starts invisible and holds the banner ad container.
        footerView = LayoutInflater.from(activity).inflate(R.layout.down_trans_fail_button, null, false);
        footerView.findViewById(R.id.layout_fail_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewLauncher.openDefault(activity);
            }
        });
        footerView.setVisibility(View.INVISIBLE);

        // 广告视图加入footer
        mBottomBannerAdLayout = footerView.findViewById(R.id.layout_banner_ad_container);
        int padding = DisplayUtils.dip2px(activity, footerViewPadding);
        footerView.setPadding(0, padding, 0, padding);
        return footerView;
    }

    /**
     * Keeps the footer against the bottom of the list. With a base padding of 30px, a list bottom
     * of 1800 and a footer bottom of 1600 give dis 200, so top padding grows from 30 to 230. If
     * the footer then shows only 300 of its 400 measured pixels, topdis is 100 and top padding
     * drops to 130, but never below 30.
     */
    private void resetFooterPadding() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        int padding = DisplayUtils.dip2px(activity, footerViewPadding);
        mTransferList.getGlobalVisibleRect(mTransferListRect);
        footerView.getGlobalVisibleRect(footerViewRect);
        // A footer that is not attached to the list has no bounds worth using, so its padding is
        // left as is.
        if (footerView.getParent() == null) {
            return;
        }
        int dis = mTransferListRect.bottom - footerViewRect.bottom;
        // A positive gap means empty space below the footer; the gap is added to the current top
        // padding, which pushes the footer down.
        if (dis > 0 && footerView.getPaddingTop() != dis) {
            footerView.setPadding(0, footerView.getPaddingTop() + dis, 0, padding);
        }
        // A visible height smaller than the measured height means the footer is clipped, so top
        // padding is reduced by the clipped amount to pull it back into view.
        if (footerViewRect.bottom - footerViewRect.top < footerView.getMeasuredHeight()) {
            int topdis = footerView.getMeasuredHeight() - (footerViewRect.bottom - footerViewRect.top);
            footerView.setPadding(0, Math.max(footerView.getPaddingTop() - topdis, padding), 0, padding);
        }
    }

    /**
     * The URIs and projections below point the base fragment's queries at the download task
     * tables; the finished URI passes true as its second argument.
     */
    @Override
    protected Uri getFailedTaskUri(String type) {
        return TransferContract.DownloadTasks.failedUri(type);
    }

    @Override
    protected Uri getFinishedTaskUri(String type) {
        return TransferContract.DownloadTasks.finishedUri(type, true);
    }

    @Override
    protected Uri getProcessingTaskUri(String type) {
        return TransferContract.DownloadTasks.processingUri(type);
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
    protected String[] getTaskProjection() {
        return TransferContract.Tasks.CommonQuery.PROJECTION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The monitor is created once per fragment instance from the application context, and it
        // is restarted with the current time on each view creation.
        if (viewPageMonitor == null) {
            viewPageMonitor = new ViewPageMonitor(container.getContext().getApplicationContext(),
                    "view_page_duration_monitor",
                    this.getClass().getSimpleName(), null,
                    10000L
            );
        }
        viewPageMonitor.start(System.currentTimeMillis());
        View v = super.onCreateView(inflater, container, savedInstanceState);

        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("download_list_page_show");
        // The tip is started here and afterwards receives transfer notifications through
        // onTransferTaskNotify.
        mDownloadTaskTip = new DownloadTaskTip(requireContext(), (LinearLayout) findViewById(R.id.linear_left_tip));
        mDownloadTaskTip.start();

        return v;
    }

    /**
     * Runs a bulk action on the download service chosen by code. 100 pauses all tasks, 101 calls
     * deleteTasks with null, and 102 clears failed tasks. 105 and 106 delete the checked ids with
     * false and true respectively, then delete files. The code is returned unchanged in every
     * case, including when the service is missing and nothing runs.
     */
    @Override
    protected int operateTask(int operateType) {
        IDownloadTaskManager downloadTaskManager =
                (IDownloadTaskManager) getService("download_service");
        if (downloadTaskManager == null) {
            return operateType;
        }

        // Checked ids are read before the switch, though only codes 105 and 106 use them.
        ArrayList<Integer> ids = getCurrentShowTaskAdapter().getCheckedList();

        switch (operateType) {
            case 100:
                downloadTaskManager.pauseAllTasks();
                break;

            case 101:
                downloadTaskManager.deleteTasks(null);
                break;

            case 102:
                downloadTaskManager.clearFailedTasks();
                break;

            case 105:
                downloadTaskManager.deleteTasks(ids, false);
                delFiles();
                break;

            case 106:
                downloadTaskManager.deleteTasks(ids, true);
                delFiles();
                break;

            default:
                break;
        }

        return operateType;
    }

    @Override
    protected void showEditToolsBox() {
        super.showEditToolsBox();
        // The download list adds the P2P share button to the edit tools the base class shows.
        showP2PShareBtn();
    }

    @Override
    protected void bindView() {
        super.bindView();
        // The guide container found here is later the parent of both the reward countdown view and
        // the guide view.
        fl_guide_container = (FrameLayout) findViewById(R.id.fl_guide_container);
        if (getActivity() != null) {
            // Ad download times are updated only while the fragment is attached to an activity.
            AdManager.INSTANCE.getAdDownloadTimesController().updateAdDownloadTimes(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        if (context != null) {
            // The path text is refreshed on every resume, so a changed download path shows when
            // the user returns.
            String path = DownloadPathProvider.getDownloadPath(context);
            TextView path_Tv = (TextView) findViewById(R.id.path_Tv);
            path_Tv.setText(String.format(getResources().getString(R.string.download_jaldevel_tip), path));
        }
        // This runs on each resume; the checks inside keep a second countdown view from being
        // added while one exists.
        showDownloadRewardCountDownView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The host activity is cast without a check, so this fragment expects to live in
            // TransferListTabActivity; the title bar is refreshed only when this fragment is the
            // current tab.
            TransferListTabActivity tabActivity = (TransferListTabActivity) activity;
            Fragment currentFragment = tabActivity.getCurrentFragment();
            if (currentFragment instanceof DownloadListFragment) {
                refreshTittleBar();
            }
        }

        // stop is called on every finished load, not only on the first one after the view was
        // created.
        viewPageMonitor.stop(System.currentTimeMillis());
    }

    public void onPrivilegeDisable(byte state) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.download_task_list;
    }

    @Override
    protected int getListViewId() {
        return R.id.transfer_list;
    }

    @Override
    protected int getType() {
        return 7;
    }

    @Override
    protected Uri getUri() {
        // The base query covers finished download tasks of the account currently held by
        // AccountSession.
        return TransferContract.DownloadTasks.finishedUri(AccountSession.INSTANCE.getAccountName(), true);
    }

    @Override
    protected String[] getProjection() {
        return new String[]{"local_url", "transmitter_type", "remote_url"};
    }

    @Override
    protected void onTransferTaskNotify(Bundle notifyInfo) {
        super.onTransferTaskNotify(notifyInfo);
        // Notifications reach the tip only after onCreateView has created it; earlier ones go to
        // the base class alone.
        if (notifyInfo != null && mDownloadTaskTip != null) {
            mDownloadTaskTip.onTransferNotify(notifyInfo);
        }
    }

    /**
     * The guide view is built once and reused; the container is cleared before the view is added,
     * so the guide is its only child.
     */
    private void showDownLoadGuideLayout() {
        final DownloadGuideStrategy guideStrategy = new DownloadGuideStrategy();
        if (guideStrategy.isGuideNeeded()) {
            if (mDownloadSceneView == null) {

                BottomGuideFactory factory = new BottomGuideFactory();
                mDownloadSceneView = factory.createView(10007, getContext());
            }
            fl_guide_container.removeAllViews();
            fl_guide_container.addView(mDownloadSceneView);
            // Both buttons remove the guide, record that it was shown and set skip to false.
            mDownloadSceneView.setClickBuyListener(() -> {
                fl_guide_container.removeView(mDownloadSceneView);
                guideStrategy.recordGuideShown();
                guideStrategy.setSkipGuide(false);
                return null;
            });
            // Cancel also logs the close and, while attached, asks the reward manager to show a
            // reward ad with a new state and an empty string argument.
            mDownloadSceneView.setClickCancelListener(() -> {
                fl_guide_container.removeView(mDownloadSceneView);
                guideStrategy.recordGuideShown();
                guideStrategy.setSkipGuide(false);

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    RewardAdState rewardAdState = new RewardAdState();
                    StatisticsLogger.logShowEvent("click_download_list_download_speed_guide_view_close");
                    AdManager.INSTANCE.getRewardManager().showRewardAd(
                            activity, rewardAdState, "");
                }
                return null;
            });
        }
    }

    private void showDownloadRewardCountDownView() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The countdown view holds the activity through a WeakReference and is created once per
        // fragment.
        if (downloadRewardCountDownView == null) {
            downloadRewardCountDownView = new RewardCountDownView(new WeakReference<>(activity));
        }
        // Content is added only when a reward is available, no content view exists yet and the
        // reward has not expired, so repeated resumes add no second view while getContentView is
        // non-null.
        if (AdManager.INSTANCE.getRewardManager().isRewardAvailable() &&
                downloadRewardCountDownView.getContentView() == null
                && !RewardUtils.isRewardExpired()) {
            // The first callback removes the content view from the guide container; the second
            // opens the VIP web page using the activity captured when this method ran.
            View view = downloadRewardCountDownView.createContentView(() -> {
                View contentView = downloadRewardCountDownView.getContentView();
                if (contentView != null) {
                    fl_guide_container.removeView(contentView);
                }
                return null;
            }, () -> {
                startActivity(VipWebActivity.Companion.getIntent(activity, 12));
                return null;
            });

            // The show event is logged only when a view was actually created and added.
            if (view != null) {
                fl_guide_container.addView(view);
                StatisticsLogger.logShowEvent("show_download_speed_up_view");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown view is destroyed along with the fragment, if one was ever created.
        if (downloadRewardCountDownView != null) {
            downloadRewardCountDownView.destroy();
        }
    }

    @Override
    protected void showAdsView() {

        // The controller is assigned before the banner call, so if showBannerAd throws, the error
        // is only logged and later calls do not try again.
        if (mTransferAd == null) {
            mTransferAd = new TransferAdController(TRANSFERTYPE.DOWNLOAD);
            try {
                mTransferAd.showBannerAd(this.getActivity(), mBottomBannerAdLayout);
                StatisticsLogger.logShowEvent("translist_banner_ad_should_show_download");
            } catch (Exception ex) {
                DebugLog.e(TAG, "init banner ad error", ex);
            }
        }

    }

    @Override
    protected void hideAdsView() {
        // Only the banner container is hidden; the ad controller is kept.
        if (mBottomBannerAdLayout != null) {
            ViewVisibilityUtils.hideView(mBottomBannerAdLayout);
        }
    }
}
