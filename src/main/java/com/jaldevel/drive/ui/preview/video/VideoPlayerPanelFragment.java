/*
 * Drives the control layer of the video player screen: it inflates the control layout, wires the
 * buttons, seek bar and gestures to a VideoPlayerPresenter, and turns the presenter's callbacks
 * into UI changes. Callbacks post messages to a MessageHandler, which applies them on the main
 * thread. A self-rescheduling refresh message, every 200 ms, updates progress, the buffered bar
 * and the duration, auto-hides the controls and checks whether a bonding ad is due. Setup must run
 * in order: onCreate makes the wake lock, scene strategy and orientation detector; onCreateView
 * binds the views and the handler; onActivityCreated takes the host activity as IVideoPlayerView
 * and creates the presenter. Loading banners, bonding, pause and exit ads, saving of recommended
 * videos and resolution controls all share the fields below.
 */
package com.jaldevel.drive.ui.preview.video;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.ads.AdManager;
import com.jaldevel.drive.ads.view.NativeAdDialog;
import com.jaldevel.drive.ads.view.NativeAdDialog2;
import com.jaldevel.drive.base.config.alert.AlertTextConfig;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.base.network.NetworkUtils;
import com.jaldevel.drive.base.utils.SizeUtils;
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.component.ComponentNavigator;
import com.jaldevel.drive.config.FirebaseConfigHolder;
import com.jaldevel.drive.db.cloudfile.model.FileFromType;
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus;
import com.jaldevel.drive.embedded.player.ui.video.pip.PipController;
import com.jaldevel.drive.extension.FragmentExtensions;
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils;
import com.jaldevel.drive.kernel.android.util.DeviceDisplayUtils;
import com.jaldevel.drive.kernel.android.util.MainThreadHelper;
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils;
import com.jaldevel.drive.kernel.android.util.network.NetworkStateUtils;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob;
import com.jaldevel.drive.kernel.util.TimeUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.preview.video.VideoPlayerConstants;
import com.jaldevel.drive.preview.video.VideoStats;
import com.jaldevel.drive.preview.video.model.VideoInfo2;
import com.jaldevel.drive.preview.video.source.IVideoSource;
import com.jaldevel.drive.sns.util.ui.display.DensityConverter;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.EventTraceParamsWrapper;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.manager.DialogManager;
import com.jaldevel.drive.ui.preview.ChangeOrientationListener;
import com.jaldevel.drive.ui.preview.OrientationDetector;
import com.jaldevel.drive.ui.preview.OrientationUtils;
import com.jaldevel.drive.ui.preview.common.SpeedUpFactory;
import com.jaldevel.drive.ui.preview.common.speedup.SpeedUpPresenter;
import com.jaldevel.drive.ui.preview.video.ad.BondingAdController;
import com.jaldevel.drive.ui.preview.video.helper.VideoPlayStatisticHelper;
import com.jaldevel.drive.ui.preview.video.presenter.VideoPlayerPresenter;
import com.jaldevel.drive.ui.preview.video.recommend.response.RecommendVideoItem;
import com.jaldevel.drive.ui.preview.video.source.DlinkVideoSource;
import com.jaldevel.drive.ui.preview.video.source.IVideoOperation;
import com.jaldevel.drive.ui.preview.video.source.MediaSourceInfo;
import com.jaldevel.drive.ui.preview.video.source.WapVideoSource;
import com.jaldevel.drive.ui.preview.video.view.IVideoPlayerPanelView;
import com.jaldevel.drive.ui.preview.video.view.IVideoPlayerView;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.vip.VipManager;
import com.jaldevel.drive.vip.strategy.i.IVideoSceneStrategy;
import com.jaldevel.drive.vip.strategy.VideoSceneStrategy;
import com.jaldevel.drive.vip.ui.VipWebActivity;
import com.torsavio.united.core.util.TextUtils2;
import com.torsavio.united.international.ads.AdsCore;
import com.torsavio.united.widget.HorizontalScrollPage;
import com.torsavio.united.widget.ViewVisibilityUtils;
import com.torsavio.united.widget.textview.TextViewStyler;
import com.media.vast.VastView;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Clicks from the panel's buttons arrive in onClick, orientation changes from the
 * OrientationDetector arrive in changeOrientation, and the presenter reports playback events
 * through the IVideoPlayerPanelView methods.
 */
public class VideoPlayerPanelFragment extends BaseFragment implements View.OnClickListener, ChangeOrientationListener, IVideoPlayerPanelView {
    public static final String TAG = "VideoPlayerPanelView";
    /**
     * Tag given to the screen wake lock created in onCreate.
     */
    private static final String POWER_LOCK = "VideoPlayerActivity";

    /**
     * Bundle key under which onLoadingStartWithText passes its text to the handler, which forwards
     * it to updateLoadingPersent.
     */
    private static final String LOADING_KEY = "loading_key";

    /**
     * Bundle key that carries onComplete's releaseWakeLock flag through the handler into
     * playComplete.
     */
    private static final String KEY_RELEASE_WAKELOCK = "releaseWakeLock";
    /**
     * Number of 200 ms refresh ticks the controls stay up while playing before refreshUIProgress
     * hides them. The check is mBtnCount++ > 60, so the switch happens on the 62nd tick, about
     * 12.4 seconds.
     */
    private static final int REFRESH_COUNT = 60;
    /**
     * 300, in the same units as totalTime and the current time passed to showSelectInfoAuto: the
     * auto selection panel may open only within this much of the end.
     */
    private static final Long MINUTE_5 = 5 * 60L;

    /**
     * 1200: videos shorter than this never open the selection panel automatically.
     */
    private static final Long MINUTE_20 = 20 * 60L;
    /**
     * Delay in milliseconds between progress refresh messages.
     */
    private static final long REFRESH_DIVIDER = 200L;
    /**
     * Step passed to progressController.seekByStep while a scroll gesture is under way.
     */
    public static final int VIDEO_STEP_VALUE = 5;
    /**
     * Step used by the landscape fast back and fast forward buttons.
     */
    public static final int VIDEO_STEP_VALUE_WHEN_FAST_FORWARD = 10;
    /**
     * Step passed to progressController.seekByFling for a fling gesture.
     */
    public static final int VIDEO_STEP_VALUE_WHEN_FLING = 30;
    /**
     * Request code checked in onActivityResult; for this code the video resumes only if the user
     * is still not VIP afterwards.
     */
    public static final int VAST_VIEW_1080P_RESULT = 101;
    /**
     * Request code that resumes the original video in onActivityResult.
     */
    public static final int SVIP_BUY_SUCCESS_BY_CARTON = 102;
    private static final String PREMIUM = "Premium";
    /**
     * Length of the loading banner countdown, in seconds; startBannerCountDown multiplies it by
     * 1000 for the timer.
     */
    private static final int BANNER_LOADING_TIME = 6;
    /**
     * Loading banner height in dp in portrait, 164 + 20 = 184.
     */
    private static final double BANNER_VERTICAL_HEIGHT = 164 + 20.0;
    /**
     * Loading banner height in dp in landscape.
     */
    private static final double BANNER_LANDSCAPE_HEIGHT = 250.0;
    /**
     * Milliseconds after onActivityCreated before showSelectInfoAuto may open the selection panel.
     */
    private static final long FIRST_IN_DELAY_SHOW_RIGHT_BAR = 10000L;
    /**
     * Created in onCreate only when both a context and an activity are present, so every use
     * checks it for null.
     */
    private OrientationDetector mDetector;

    /**
     * Runs every UI-side reaction on the thread that created it. It is built in onCreateView on
     * the main thread, using that thread's looper. The fragment is held weakly, so pending delayed
     * refresh messages do not keep a destroyed fragment alive.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<VideoPlayerPanelFragment> fragmentRef;

        public MessageHandler(VideoPlayerPanelFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has been collected, queued messages are dropped here.
            VideoPlayerPanelFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // One tick of the refresh loop; refreshUIProgress posts the next tick itself.
                case MESSAGE_REFRESH_PROGRESS:
                    fragment.refreshUIProgress();
                    break;
                // Stops the refresh loop and closes the whole screen; stopRefreshUi and the cancel
                // button of the mobile data dialog send this.
                case MESSAGE_REFRESH_UI:
                    if (fragment.mUIHandler != null) {
                        fragment.mUIHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().finish();
                        }
                    }
                    break;
                // Loading of a video has started. Clearing bondingAdVisibleController makes the
                // next lookup create a new controller with a fresh start time, so the mid-play ad
                // schedule restarts for each load.
                case MESSAGE_TIME_VIDEO_START:
                    fragment.closeBlockContainer();
                    if (fragment.mVideoPlayerPresenter.isInterceptModel()) {
                        fragment.showSaveTip();
                    } else {
                        fragment.closeSaveTip();
                    }
                    fragment.bondingAdVisibleController = null;
                    fragment.controlViewsSwitchOrientation();
                    fragment.showProgressView();
                    break;
                // Playback is ready; hides the loading views.
                case MESSAGE_TIME_VIDEO_LOADED:
                    fragment.hideProgressView();
                    break;
                // Normal completion from onComplete, so playComplete runs with isError false.
                case MESSAGE_ERROR_COMPLETION:
                    fragment.playComplete(msg.getData().getBoolean(KEY_RELEASE_WAKELOCK), false);
                    break;
                // arg1 holds the ordinal set by onErrorCompletion, turned back into the enum here;
                // arg2 is not set by that sender, so it arrives as 0.
                case MESSAGE_ERROR:
                    fragment.onError(VideoPlayerConstants.VideoInfoError.values()[msg.arg1], msg.arg2);
                    break;
                // Sent by onPrepared. It enables the controls, removes any pending tick, then
                // starts exactly one new refresh chain, so two chains never run side by side.
                case MESSAGE_SET_VIDEO_DURATION:
                    fragment.hideProgressView();
                    fragment.setVideoPlayerPanelViewEnable(true);
                    fragment.setVideoPlayerNextPanelViewEnable(true);
                    if (fragment.mUIHandler != null) {
                        fragment.mUIHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
                    }
                    fragment.refreshUIProgress();
                    fragment.onPlayButtonStateChange(false);
                    break;
                // Starting was blocked on mobile data (onStartForbid), so the dialog opens with
                // playNow false and accepting resumes playback.
                case MESSAGE_FLOW_ALERT:
                    fragment.hideProgressView();
                    fragment.showFlowAlertDialog(false);
                    break;
                // Shows or hides the loading percentage text.
                case MESSAGE_VIDEO_LOADING_PERSENT:
                    fragment.updateLoadingPersent(msg.getData().getString(LOADING_KEY));
                    break;
                // Wi-Fi dropped during playback; accepting in the dialog calls playFlowAllowed
                // rather than resumePlaying.
                case MESSAGE_PLAYING_WIFI_CLOSED:
                    fragment.showFlowAlertDialog(true);
                    break;
                // Stops the refresh loop without closing the screen.
                case MESSAGE_STOP_REFRESH_POSITION:
                    if (fragment.mUIHandler != null) {
                        fragment.mUIHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
                    }
                    break;
                // Posted 3000 ms after a pause to take the pause hint down.
                case MESSAGE_REMOVE_PAUSE_HINT:
                    fragment.removePauseHint();
                    break;
                // Puts the button into its paused look and tells the host that playback stopped
                // for lack of login.
                case MESSAGE_SHOW_VIDEO_LOADING_NO_LOGIN:
                    fragment.onPlayButtonStateChange(false);
                    if (fragment.mVideoPlayerView != null) {
                        fragment.mVideoPlayerView.onPauseWithUnLogin();
                    }
                    break;
                // arg1 is the preload percentage from onPreloadProgress.
                case MESSAGE_DOWNLOAD_PRE_LOAD_PROGRESS:
                    int progress = msg.arg1;
                    fragment.refreshProgress(progress);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created in onCreateView; messages sent earlier have nowhere to go, which is why most uses
     * check it for null.
     */
    private MessageHandler mUIHandler;
    /**
     * Bottom control bar; fullScreenMode and showProgressBarWhenFastForward toggle it, and
     * saveTipSwitchOrientation reads its visibility.
     */
    private View mController;
    private SeekBar videoSeekBar;
    private ImageView playBtn;
    private ImageView playNextBtn;
    private TextView mCurrPostion;
    /**
     * Large time display shown while the seek bar is dragged or during fast forward;
     * showSelectInfoAuto skips while it is visible.
     */
    private View mCenterTimeInfo;
    private TextView mBigCurrpostion;
    private TextView mBigDuration;
    private TextView videoDurationTV;
    /**
     * Thin progress bar kept in step with the seek bar by setVideoProgress and the seek listener.
     */
    private ProgressBar mVideoPromptProgress;
    /**
     * Progress bar shown in place of the controls while the screen is locked.
     */
    private ProgressBar mPbFullScreen;
    /**
     * The host activity, set in onActivityCreated if it implements IVideoPlayerView. Most methods
     * use it without a check, so the host must implement it.
     */
    private IVideoPlayerView mVideoPlayerView;

    private RelativeLayout videoRetryBtn;
    /**
     * Created in onCreate. acquireWakeLock and releaseWakeLock guard on isHeld, so it is taken at
     * most once and released only when held.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Updated only by onUpdateIsOnlinePlay; it gates the resolution button, the check-network
     * toast and the no-network error text.
     */
    private boolean mIsOnlinePlay = false;
    private Context context;
    private boolean mIsStart = false;
    private int mChoiceMode = 0;
    private int mSelectedPosition = -1;
    private TextView mProgressHint;
    private TextView mLoadPercent;
    private ImageView mPrepareStatus;
    /**
     * True from showProgressView until hideProgressView. The banner and ad countdowns read it on
     * finish to decide whether loading has already ended.
     */
    private boolean mShowLoading = false;
    /**
     * View whose width shows the buffered part of the seek bar; refreshSecondProgress sizes it.
     */
    private View mCachedView;
    /**
     * Read by hideSubtitleViewLayout, which re-shows the loading view when this and mShowLoading
     * are both set and then clears it.
     */
    private boolean mHideLoadingBySubtitleView = false;
    private Animation myAnimationRotate;
    private Animation mLoadAnimationRotate;
    private View fastClickLayout;
    private View fastBackBtn;
    private View fastForwardBtn;
    private ImageView fastPlayBtn;
    private View pausedHint;
    private View controlPanelLayout;
    private LinearLayout replayMiddleLayout;
    private LinearLayout mPlayNextMiddleLayout;
    private LinearLayout mReloadLayout;
    private View mSpeedLayout;
    private View mBackgroundView;
    private ImageButton mSwitchPicBtn;
    private PipController pipController;
    public TextView mSubtitleBtn;

    private TextView mResolutionBtn;

    private TextView mResolutionNew;
    private ImageButton selectBtn;
    /**
     * True while the controls are hidden, either by a timeout or by fullScreenMode(true).
     */
    private boolean mIsFullScreenMode = false;
    /**
     * Last control state reported to the host. Starting at true while mIsFullScreenMode starts
     * false makes the first refresh tick report once, through onControlViewStateChanged(true),
     * that the controls are showing.
     */
    private boolean mLastFullScreenMode = true;
    private RelativeLayout mResolutionRl;

    /**
     * Last progress pushed to the bars. setVideoProgress uses it to skip redundant updates, and
     * getVideoDuration returns it.
     */
    private int currPositon;

    private Dialog mFlowAlertDialog;

    /**
     * Set by speedVideoTime and cleared by onGestureCancel or onGestureComplete. While it is set,
     * refresh ticks only reschedule, so they do not pull the seek bar back under the finger.
     */
    private boolean mIsInScrollingGesture = false;
    /**
     * Set when playback began in portrait by default; the next switch from portrait clears it and
     * logs one event.
     */
    private boolean isDefaultVertical = false;
    /**
     * Read only in onCreate, so setNeedShowLandscape takes effect only when called before the
     * fragment is created.
     */
    private boolean needShowLandscape = false;
    private ImageButton mBack;
    private ImageButton mSwitchOrientationBtn;
    /**
     * Last duration given to setVideoDuration, in the units used by showSelectInfoAuto.
     */
    private int totalTime = 0;
    private boolean isLocalVideoFromAlbum;

    /**
     * Allows the selection panel to open automatically once per video source; sourceDataChange
     * sets it again.
     */
    private boolean hasVideoSourceChange = true;
    /**
     * Cleared 10 seconds after onActivityCreated; until then the selection panel never opens
     * automatically.
     */
    private boolean delayShowRightBarNotReached = true;

    /**
     * Longer screen side in pixels, worked out on first use by saveTipSwitchOrientation.
     */
    private int phoneHeight = 0;
    private boolean isFromHistory;
    /**
     * Set when a save of a recommended video starts, for code that checks it on resume.
     */
    public boolean onResumeIsFromSaveRecommend = false;
    /**
     * Set to true whenever the loading banner or the bonding ad is hidden, and cleared by
     * playNextVideo. showVideoLoading shows a loading ad only while it is false, so one video gets
     * at most one such ad.
     */
    private boolean isFirstLoading = false;
    private View videoLoadingBoxNotSvip;

    private View videoLoadingBannerParentBox;
    private View videoBannerLoadingContainer;
    private ImageView videoLoadingBannerClose;
    private TextView videoLoadingBannerText;
    private HorizontalScrollPage videoLoadingBanner;
    private LinearLayout videoLoadingBannerIndicator;
    private CountDownTimer bannerCountDownTimer;

    /**
     * State of the resolution tip: -1 not decided yet, 0 showing, 1 dismissed or already shown
     * today.
     */
    private int resolutionTipsState = -1;
    private View resolutionTipsLayout;
    private View resolutionTipsCloseIv;
    /**
     * Records statistics for showing, clicking and closing the resolution tip.
     */
    private VideoPlayStatisticHelper videoPlayStatisticHelper = new VideoPlayStatisticHelper();
    /**
     * Created on demand by getSpeedUpPresent; onDestroy releases it.
     */
    private SpeedUpPresenter mSpeedUpPresent;
    /**
     * Delegates to the presenter, so it needs onActivityCreated to have run.
     */
    public VastView getCurrentVastView() {
        return mVideoPlayerPresenter.getCurrentVastView();
    }
    private ConstraintLayout csSaveLoadingRoot;
    private ImageView imgSaveLoading;
    private TextView tvSavePath;

    /**
     * Created in onActivityCreated; many methods call it without a null check and so must not run
     * before that.
     */
    private VideoPlayerPresenter mVideoPlayerPresenter;
    /**
     * Text from AlertTextConfig when error code 31426 arrives and that config is enabled; onError
     * shows it for FORBIDDEN_PLAY_VIDEO.
     */
    private String mAlertMsg;

    private FrameLayout mVastViewLayout;
    private ViewGroup clAdRootContainer;
    private TextView tvVideoInfoGuide;
    private ViewGroup clBlockContainer;
    private View tvCloseBlock;
    private View tvSaveVideo;
    private View tvReWatch;
    private ViewGroup llAdTimeContainer;
    private FrameLayout mflAdContainer;
    private TextView mTvAdCountdown;
    private TextView mTvOpenVip;
    private ImageButton ibAdSwitchOrientationBtn;
    private NativeAdDialog2 videoAdDialog;
    private CountDownTimer adCountDownTimer;
    private NativeAdDialog nativeAdDialog;
    /**
     * Decides when a bonding ad is due during playback. It is created lazily and cleared at each
     * loading start.
     */
    private BondingAdController bondingAdVisibleController;
    /**
     * Current video source, first taken from the host in onActivityCreated and replaced by
     * sourceDataChange.
     */
    private IVideoSource mSource;
    /**
     * True from the moment a bonding ad is shown until it is hidden at the end of its countdown or
     * of loading; shouldShowBondingAd returns false while it is set.
     */
    private boolean isBondingAdShowing = false;
    /**
     * Set at each attempt to show a bonding ad, even one that fails, and cleared only by
     * hideVideoBondingAd.
     */
    private boolean isBondingAdGongingToShow = false;
    /**
     * Remote config flag, read once when the fragment object is constructed.
     */
    private boolean videoBondingNoAdShow = FirebaseConfigHolder.remoteConfig.getBoolean(
            "switch_video_bonding_no_ad_show"
    );

    /**
     * Time at which the current BondingAdController was created; elapsed seconds since then go to
     * shouldShow.
     */
    private long startPlayTime = 0L;
    private IVideoSceneStrategy mVideoSceneStrategy;
    /**
     * Set by onUpdateResolutionUI; needed before onPrepared shows the low resolution toast.
     */
    private boolean hasHightResolution;
    /**
     * Host-supplied recorder; onActivityCreated stamps the creation time of the fragment's view
     * into it.
     */
    private VideoStats.VideoStatsRecorder mVideoStatsRecorder;


    /**
     * Hands the choice to the presenter, which performs the switch and reports progress back
     * through changeResolutionMode.
     */
    public void switchToSelectedResolution(VideoPlayerConstants.VideoPlayResolution resolution) {
        this.mVideoPlayerPresenter.setResolution(resolution);
    }

    /**
     * Wake locks are reference counted by default, so skipping when already held keeps one release
     * enough. Missing permission or a destroyed activity also skips.
     */
    private void acquireWakeLock() {
        Activity activity = getActivity();
        if (this.mWakeLock == null || this.mWakeLock.isHeld() || activity == null || activity.isDestroyed() ||
        ContextCompat.checkSelfPermission(activity, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.mWakeLock.acquire();
    }

    /**
     * Asks whether to play over mobile data. With playNow true, accepting calls playFlowAllowed;
     * otherwise it shows loading and resumes playback.
     */
    private void showFlowAlertDialog(boolean playNow) {
        DialogManager manager = new DialogManager();

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Keeps a second dialog from stacking on one that is already showing.
        if (mFlowAlertDialog != null && mFlowAlertDialog.isShowing()) {
            return;
        }

        // Takes the end-of-video overlays down so they do not show behind the dialog.
        mPlayNextMiddleLayout.setVisibility(View.GONE);
        replayMiddleLayout.setVisibility(View.GONE);

        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("show_video_flow_alert_dialog");

        mFlowAlertDialog = manager.createAlertDialog(getActivity(), -1, -1, -1, -1,
                R.layout.video_flow_alert_dialog, true);
        TextView msg = mFlowAlertDialog.findViewById(R.id.tv_run_search_comment);
        msg.setText(R.string.current_mobile_flow);
        ImageButton cancel = mFlowAlertDialog.findViewById(R.id.ib_back);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the whole screen through MESSAGE_REFRESH_UI.
                mUIHandler.sendEmptyMessage(MESSAGE_REFRESH_UI);
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_cancel_video_flow_alert_dialog");
            }
        });
        Button sure = mFlowAlertDialog.findViewById(R.id.btn_ok_alert_dialog);
        sure.setText(R.string.tetering_alert_ok);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance is recorded before playback is started or resumed.
                mVideoPlayerPresenter.acceptDataUsage();
                if (playNow) {
                    mVideoPlayerPresenter.playFlowAllowed();
                } else {
                    showProgressView();
                    mVideoPlayerPresenter.resumePlaying();
                }
                mFlowAlertDialog.dismiss();
                if (mVideoPlayerView != null) {
                    // Back button visibility is worked out again from the loading views once the
                    // dialog is gone.
                    mVideoPlayerView.showBackButton(isNeedShowBack());
                }
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_play_video_flow_alert_dialog");
            }
        });
        // Not cancelable, so back or outside taps cannot close it without a choice.
        mFlowAlertDialog.setCancelable(false);
        mFlowAlertDialog.show();
    }

    /**
     * release() throws if the lock is not held, hence the isHeld guard.
     */
    private void releaseWakeLock() {
        if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
            this.mWakeLock.release();
        }
    }

    /**
     * Finds the chosen file in the current list and plays it. Types 13 and 5 match by id, type 19
     * by local URL, and any other type walks the cursor on a background thread, matching by path
     * or md5.
     */
    public void onPlayVideoSelect(CloudFile file) {
        MediaSourceInfo info = mVideoPlayerView.getMediaSourceInfo();
        if (info == null) {
            return;
        }

        if (info.sourceType == 13
            || info.sourceType == 5) {
            playVideoServiceAndShareVideo(file, info);
        } else if (info.sourceType == 19) {
            playSelectLocalVideo(file, info);
        } else {
            Cursor cursor = info.mCursor;
            if (cursor == null) {
                return;
            }

            // Any exception while moving the cursor is logged and the selection is dropped.
            try {
                if (!cursor.moveToFirst()) {
                    return;
                }
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage());
                return;
            }

            // Reader built once from the cursor's columns and reused for each row in the loop.
            final CursorFileReader fileReader = new CursorFileReader(
                    VideoCursorUtils.fromCursor(info.mCursor));

            // The cursor walk runs on the shared TaskScheduler, off the calling thread.
            TaskScheduler.defaultScheduler.execute(
                new ArchitectureJob("VideoPlayerPanelFragment") {
                    @Override
                    protected void performExecute() {
                        // Row counter starting at the first row, so it equals the index later
                        // passed to playTargetVideo.
                        int i = 0;
                        do {
                            CloudFile cloudFile = fileReader.readFile(cursor);
                            // A row matches on a non-empty equal path or on a non-empty equal md5.
                            // For example, a file with no path but md5 "m" matches the first row
                            // whose md5 is "m".
                            if ((!TextUtils.isEmpty(cloudFile.path) && cloudFile.path.equals(file.path))
                                || (!TextUtils.isEmpty(cloudFile.md5) && cloudFile.md5.equals(file.md5))) {

                                final int targetIndex = i;
                                // Playback is started on the main looper, since playTargetVideo
                                // touches views.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playTargetVideo(targetIndex);
                                    }
                                });

                                // Only the first match is played; if nothing matches, nothing
                                // happens.
                                break;
                            }
                            i += 1;
                        } while (cursor.moveToNext());
                    }
                }
            );
        }
    }

    /**
     * Matches by id. If no id matches, index stays 0 and the first item plays.
     */
    private void playVideoServiceAndShareVideo(CloudFile file, MediaSourceInfo info) {
        if (info.cloudFiles == null || info.cloudFiles.isEmpty()) {
            return;
        }

        List<CloudFile> list = info.cloudFiles;
        int index = 0;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (list.get(i).id == file.id) {
                index = i;
                break;
            }
        }
        playTargetVideo(index);
    }

    /**
     * TextUtils.equals treats two null local URLs as equal. Without a match, the first item plays.
     */
    private void playSelectLocalVideo(CloudFile file, MediaSourceInfo info) {
        if (info.cloudFiles == null || info.cloudFiles.isEmpty()) {
            return;
        }

        List<CloudFile> list = info.cloudFiles;
        int index = 0;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(list.get(i).localUrl, file.localUrl)) {
                index = i;
                break;
            }
        }
        playTargetVideo(index);
    }

    /**
     * Keeps the player and the secondary progress views in step with the seek bar.
     */
    private final SeekBar.OnSeekBarChangeListener videoSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for programmatic changes from setVideoProgress as well as drags, so the mirrors
            // and time labels always follow the bar.
            mVideoPromptProgress.setProgress(progress);
            mPbFullScreen.setProgress(progress);
            updateCurrentTime(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("video_seek");
            // Removing pending ticks keeps refreshUIProgress from moving the thumb while the user
            // drags.
            mCenterTimeInfo.setVisibility(View.VISIBLE);
            if (mVideoPlayerView != null && mUIHandler != null) {
                mUIHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mCenterTimeInfo.setVisibility(View.GONE);

            // Converts bar progress into a playable position; -9 comes back when no seek should
            // happen.
            int targetProgress = mVideoPlayerPresenter.progressController.progressToPosition(
                    seekBar.getProgress());
            // -9 marks a position that cannot be sought to
            if (targetProgress == -9) {
                // The drag removed the pending tick, so one is sent back to restart the loop
                // before returning.
                if (mUIHandler != null) {
                    mUIHandler.sendEmptyMessage(MESSAGE_REFRESH_PROGRESS);
                }
                return;
            }
            // Signed jump that is logged, for example dragging from 100 to 160 logs "60".
            int stepValue = targetProgress - mVideoPlayerPresenter.getProgress();
            JaldevelStatisticsLogForMutilFields.getInstance().logEventIgnoreType("vast_seek_bar_video_seek_step", true, String.valueOf(stepValue));
            mVideoPlayerPresenter.seekTo(targetProgress);
        }
    };

    /**
     * getActivity() must be non-null here. The scene strategy is created before onCreateView,
     * which reads it for the speed and resolution buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager powerManager = (PowerManager) getActivity().getApplication().getSystemService(
                Context.POWER_SERVICE);
        // A screen-bright wake lock keeps the screen on while held; it is acquired in onResume and
        // on play.
        this.mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, POWER_LOCK);
        mVideoSceneStrategy = new VideoSceneStrategy();
        String logPageInfo = "video_player_page_view";
        VipManager.logVipEvent(logPageInfo, "premium_video_player_page_view");
        if (getContext() != null && getActivity() != null) {
            mDetector = new OrientationDetector(requireContext(), requireActivity());
            mDetector.setChangeOrientationListener(this);
            // A landscape request set before creation locks the detector now.
            if (needShowLandscape) {
                mDetector.setLock(true, true);
            }
        }
    }

    /**
     * Queued messages are removed first so no tick or callback runs against a stopped presenter.
     * stopPlay is wrapped so a failure there still lets the presenter's onDestroy and the cleanup
     * below run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        if (null != mVideoPlayerPresenter) {
            mVideoPlayerPresenter.resetPlayback();
            try {
                mVideoPlayerPresenter.stopPlay();
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage());
            }
            mVideoPlayerPresenter.onDestroy();
        }
        if (getSpeedUpPresent() != null) {
            mSpeedUpPresent.release();
        }
        if (getActivity() != null) {
            // Removes every observer this activity registered on the pause and bonding ad
            // LiveData.
            AdManager.instance.pauseAd().getLiveData().removeObservers(getActivity());
            AdManager.instance.bondingAd().getLiveData().removeObservers(getActivity());
        }
        // Cancelled so onFinish cannot touch views after destruction.
        cancelAdCountDown();
    }

    /**
     * Binds every view, creates the handler, and leaves presenter work to onActivityCreated.
     * pipController is assigned last, so onPlayButtonStateChange, which uses it, cannot run before
     * this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vast_video_player_control_panel, null, false);
        // Application context, used later for resources and network checks so the activity itself
        // is not held.
        context = getActivity().getApplicationContext();
        mLayoutView = view;
        myAnimationRotate = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        // Second animation instance so the two spinners run independently.
        mLoadAnimationRotate = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        myAnimationRotate.setInterpolator(lin);
        LinearInterpolator lin2 = new LinearInterpolator();
        mLoadAnimationRotate.setInterpolator(lin2);
        // Created here, on the main thread, which sets the looper for all UI messages.
        mUIHandler = new MessageHandler(this);

        mController = view.findViewById(R.id.control_panel_view);
        videoSeekBar = (SeekBar) view.findViewById(R.id.player_seek);
        mVideoPromptProgress = (ProgressBar) view.findViewById(R.id.prompt_progressbar);
        mPbFullScreen = view.findViewById(R.id.pb_full_screen);
        videoSeekBar.setOnSeekBarChangeListener(videoSeekBarChangeListener);

        playBtn = (ImageView) view.findViewById(R.id.ib_play_or_pause);
        playBtn.setOnClickListener(this);

        playNextBtn = (ImageView) view.findViewById(R.id.ib_next);
        playNextBtn.setOnClickListener(this);
        // Seek bar and play button stay disabled until MESSAGE_SET_VIDEO_DURATION enables them.
        setVideoPlayerPanelViewEnable(false);
        mCurrPostion = (TextView) view.findViewById(R.id.txt_current_position);
        mCenterTimeInfo = view.findViewById(R.id.center_time_info);
        mBigCurrpostion = (TextView) view.findViewById(R.id.big_current_time);
        mBigDuration = (TextView) view.findViewById(R.id.big_total_time);

        // The duration text uses an id from the androidx media library's R class.
        videoDurationTV = (TextView) view.findViewById(androidx.media.R.id.time);
        mSpeedLayout = view.findViewById(R.id.speed_up);
        // First guess; controlViewsSwitchOrientation sets the final visibility for the
        // orientation.
        if (mVideoSceneStrategy.isVideoPlayGuideShown()) {
            mSpeedLayout.setVisibility(View.VISIBLE);
        } else {
            mSpeedLayout.setVisibility(View.GONE);
        }
        videoRetryBtn = (RelativeLayout) view.findViewById(R.id.replay_btn_bg);
        videoRetryBtn.setOnClickListener(this);
        videoLoadingBoxNotSvip = view.findViewById(R.id.csl_video_loading_layout);
        initBannerLoading(view);
        mPrepareStatus = (ImageView) view.findViewById(R.id.iv_player_prepare_status);
        mProgressHint = (TextView) view.findViewById(R.id.tv_loading);
        initResolutionBtn(view);
        // The subtitle button belongs to the activity, so the host must be a VideoPlayerActivity.
        mSubtitleBtn = ((VideoPlayerActivity) getActivity()).mSubtitleBtn;
        if (mSubtitleBtn != null) {
            mSubtitleBtn.setOnClickListener(this);
        }
        selectBtn = (ImageButton) view.findViewById(R.id.ib_video_select);
        selectBtn.setOnClickListener(this);
        mSwitchOrientationBtn = (ImageButton) view.findViewById(R.id.ib_switch_ori);
        mSwitchOrientationBtn.setOnClickListener(this);

        mVastViewLayout = (FrameLayout) view.findViewById(R.id.vast_layout);
        clAdRootContainer = view.findViewById(R.id.cl_ad_root_container);
        mflAdContainer = view.findViewById(R.id.fl_ad_container);
        mTvAdCountdown = view.findViewById(R.id.tv_ad_countdown);
        mTvOpenVip = view.findViewById(R.id.tv_open_vip);
        llAdTimeContainer = view.findViewById(R.id.ll_ad_time_container);
        ibAdSwitchOrientationBtn = view.findViewById(R.id.ib_ad_switch_ori);
        // Ad containers start hidden; showVideoBondingAd reveals them.
        clAdRootContainer.setVisibility(View.GONE);
        view.findViewById(R.id.cl_ad_container).setVisibility(View.GONE);
        mTvOpenVip.setVisibility(View.GONE);

        mTvOpenVip.setOnClickListener(v -> {
            startActivity(VipWebActivity.Companion.createIntent(getActivity(), 29));
            StatisticsLogger.logEventWithValue("video_bonding_manual_native_open_vip_click", getBondingNativeType());
        });
        ibAdSwitchOrientationBtn.setOnClickListener(v -> onSwitchOrientationBtnClick());

        clBlockContainer = view.findViewById(R.id.cl_block_container);
        tvCloseBlock = view.findViewById(R.id.tv_close_block);
        tvSaveVideo = view.findViewById(R.id.tv_save_video);
        tvReWatch = view.findViewById(R.id.tv_rewatch);
        // Setting even a null listener marks the view clickable, so the block overlay takes taps
        // instead of passing them to the player underneath.
        clBlockContainer.setOnClickListener(null);
        tvSaveVideo.setOnClickListener(v -> startSaveRecommendVideo());
        // Closing the block overlay and rewatching both restart from the beginning.
        tvCloseBlock.setOnClickListener(v -> reWatch());
        tvReWatch.setOnClickListener(v -> reWatch());


        mBackgroundView = view.findViewById(R.id.background);
        initSpeedBtn(view);
        mBack = (ImageButton) view.findViewById(R.id.ib_back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoPlayerPanelFragment.this.back();
            }
        });
        mCachedView = view.findViewById(R.id.blank);
        fastClickLayout = view.findViewById(R.id.fast_forwand_layout);
        fastBackBtn = view.findViewById(R.id.fast_back);
        fastForwardBtn = view.findViewById(R.id.fast_forward);
        fastPlayBtn = (ImageView) view.findViewById(R.id.fast_play);

        fastBackBtn.setOnClickListener(this);
        fastForwardBtn.setOnClickListener(this);
        fastPlayBtn.setOnClickListener(this);

        pausedHint = view.findViewById(R.id.play_paused_label);
        mReloadLayout = (LinearLayout) view.findViewById(R.id.reload_middle_layout);
        mLoadPercent = (TextView) view.findViewById(R.id.middle_load_percent);

        replayMiddleLayout = (LinearLayout) view.findViewById(R.id.replay_middle_layout);
        View replayBtn = view.findViewById(R.id.middle_replay_btn);
        replayBtn.setOnClickListener(this);

        mPlayNextMiddleLayout = (LinearLayout) view.findViewById(R.id.play_next_middle_layout);
        View playNextMiddleBtn = view.findViewById(R.id.middle_play_next_btn);
        playNextMiddleBtn.setOnClickListener(this);

        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_to_play_video");
        controlPanelLayout = view.findViewById(R.id.control_panel);
        mSwitchPicBtn = view.findViewById(R.id.ib_picture_in_picture);
        mSwitchPicBtn.setOnClickListener(v -> {
            // Enters picture-in-picture with the current playing state.
            pipController.enterPictureInPicture(isPlayerPlaying());
            StatisticsLogger.logEventWithValue("floating_bt_click", "player");
        });
        if (getActivity() != null) {
            // Ad states are reset for a new player page.
            AdManager.instance.backAd().resetAdState(true);
            AdManager.instance.pauseAd().resetAdState(true);
            AdManager.instance.bondingAd().resetAdState(true);
        }
        initVideoSave(view);
        initSaveTip(view);
        // Must stay the last step so that pipController exists before any play state update.
        pipController = new PipController(getActivity());
        return view;
    }

    /**
     * Starts saving the current recommended video through the SaveRecommendController attached to
     * this fragment. Progress then comes back through the LiveData observed in initVideoSave.
     */
    private void startSaveRecommendVideo() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        SaveRecommendController controller =
                (SaveRecommendController)FragmentExtensions.get(this, SaveRecommendController.class);

        if (controller == null) {
            return;
        }
        onResumeIsFromSaveRecommend = true;
        controller.startSave(activity);
        StatisticsLogger.logEventWithValue("player_intercept_model_save_click", getScreenDirection());
        RecommendVideoItem currentRecommendVideo = mVideoPlayerView.getCurrentRecommendVideo();
        // Source type 20 adds a log with the recommended item's link and adult flag.
        if (mVideoPlayerView.getMediaSourceInfo().sourceType == 20 && currentRecommendVideo != null) {
            StatisticsLogger.logEventWithValue("radar_resource_save_in_player_try_watch", currentRecommendVideo.getShareInfo().getLink(), currentRecommendVideo.getResourceInfo().getAdult().toString());
        }
    }

    /**
     * Seeks to 0 before restarting so playback resumes from the start, then removes the block
     * overlay.
     */
    private void reWatch() {
        mVideoPlayerPresenter.seekTo(0);
        mVideoPlayerPresenter.restartPlayback();
        closeBlockContainer();
        StatisticsLogger.logEventWithValue("player_intercept_model_rewatch_click", getScreenDirection());
        logVideoPlayEvent();
    }

    /**
     * Hides the right bar before showing the overlay so the two do not overlap.
     */
    private void showBlockContainer() {
        VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
        if (activity != null) {
            activity.showRightBar(false);
        }
        clBlockContainer.setVisibility(View.VISIBLE);
        tvCloseBlock.setVisibility(View.VISIBLE);
        StatisticsLogger.logEventWithArgs("player_intercept_model_save_show", getScreenDirection());
        StatisticsLogger.logEventWithArgs("player_intercept_model_rewatch_show", getScreenDirection());
    }

    private void closeBlockContainer() {
        clBlockContainer.setVisibility(View.GONE);
        tvCloseBlock.setVisibility(View.GONE);
    }

    private void closeSaveTip() {
    }

    /**
     * Binds the banner views and starts with the banner hidden. The hide call sets isFirstLoading,
     * so when onCreateView runs with a live activity the first load does not show a bonding ad.
     */
    private void initBannerLoading(View view) {
        if (view == null) {
            return;
        }
        videoLoadingBannerParentBox = view.findViewById(R.id.video_loading_banner_parent_box);
        videoBannerLoadingContainer = view.findViewById(R.id.video_loading_banner_container);
        videoLoadingBannerClose = view.findViewById(R.id.video_loading_banner_close_btn);
        videoLoadingBannerText = view.findViewById(R.id.video_loading_banner_text);
        videoLoadingBanner = view.findViewById(R.id.video_loading_banner);
        videoLoadingBannerIndicator = view.findViewById(R.id.video_loading_banner_indicator);
        videoLoadingBannerIndicator.removeAllViews();
        hideBannerLoadingView();
    }

    /**
     * After 6 seconds the banner is hidden only if loading has finished. Otherwise it stays up,
     * and hideVideoLoading hides it once it sees the timer is null.
     */
    private void startBannerCountDown() {
        bannerCountDownTimer = new CountDownTimer(BANNER_LOADING_TIME * 1000, 1000) {

            @Override
            public void onTick(long leftTime) {

            }

            @Override
            public void onFinish() {
                if (!mShowLoading) {
                    hideBannerLoadingView();
                    mVideoPlayerView.showBackButton(false);
                }
                // Nulling the timer lets hideVideoLoading know the countdown is over.
                cancelBannerCountDown();
            }
        };
        bannerCountDownTimer.start();
    }

    private void cancelBannerCountDown() {
        if (bannerCountDownTimer != null) {
            bannerCountDownTimer.cancel();
            bannerCountDownTimer = null;
        }
    }

    /**
     * Hides the loading banner and resumes playback if hideVideoLoading paused it while the banner
     * counted down.
     */
    private void hideBannerLoadingView() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        // Marks the loading ad or banner as used for the current video.
        isFirstLoading = true;
        videoLoadingBannerParentBox.setVisibility(View.GONE);
        if (mVideoPlayerView == null) {
            return;
        }
        if (mVideoPlayerPresenter.isPaused()) {
            mVideoPlayerPresenter.resumeAfterBanner();
        }
        mVideoPlayerView.onVideoBannerVisibleChange(false);
    }

    /**
     * Runs in onCreateView, normally before onUpdateIsOnlinePlay, so later calls to
     * controlViewsSwitchOrientation and onUpdateResolution set the final visibility.
     */
    private void initResolutionBtn(View view) {
        if (view == null) {
            return;
        }
        mResolutionRl = view.findViewById(R.id.ib_resolution_rl);
        mResolutionNew = view.findViewById(R.id.tv_new_resolution);
        mResolutionBtn = view.findViewById(R.id.ib_resoltion);
        resolutionTipsLayout = view.findViewById(R.id.resolution_tips_layout);
        resolutionTipsCloseIv = view.findViewById(R.id.resolution_tips_close_iv);

        mResolutionRl.setOnClickListener(this);

        if (!mVideoSceneStrategy.isVideoPlaybackLimited() || mIsOnlinePlay) {
            mResolutionRl.setVisibility(View.GONE);
        }

        // The "new" badge shows until this preference is set.
        boolean hasClicked = AppConfig.getSharedPreferences().getBoolean("video_player_resolution_new_has_clicked", false);
        mResolutionNew.setVisibility(hasClicked ? View.GONE : View.VISIBLE);

        // Tapping the tip dismisses it and opens the resolution panel through performClick, which
        // runs the same path as the button.
        resolutionTipsLayout.setOnClickListener(v -> {
            resolutionTipsState = 1;
            mResolutionRl.performClick();
            updateResolutionTipsUI();
            videoPlayStatisticHelper.onResolutionTipClick();
        });

        resolutionTipsCloseIv.setOnClickListener(v -> {
            resolutionTipsState = 1;
            updateResolutionTipsUI();
            videoPlayStatisticHelper.onResolutionTipClose();
        });
    }

    /**
     * Returns true when the tip is showing. The tip appears at most once per calendar day, only in
     * landscape, for non-VIP users outside intercept mode. In portrait or for VIP it is hidden but
     * the state is kept, so a tip in state 0 comes back when rotated to landscape.
     */
    public boolean updateResolutionTipsUI() {
        FragmentActivity act = getActivity();
        if (act == null) {
            return false;
        }
        if (resolutionTipsLayout == null) {
            return false;
        }
        if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isInterceptModel()) {
            resolutionTipsLayout.setVisibility(View.GONE);
            return false;
        }

        if (!isOrientationLandscape()) {
            resolutionTipsLayout.setVisibility(View.GONE);
            return resolutionTipsState == 0;
        }

        if (VipManager.isVip()) {
            resolutionTipsLayout.setVisibility(View.GONE);
            return resolutionTipsState == 0;
        }

        if (resolutionTipsState == -1) {
            // Example: last shown yesterday gives a new day, so the tip shows, the state becomes 0
            // and today is stored; a later call on the same day sets state 1.
            long lastShow = AppConfig.getSharedPreferences().getLong("resolution_tips_show_last_time", 0);
            if (!TextUtils2.TimeFormatter.isSameDay(lastShow)) {
                int margin;
                // Right margin of 120 dp when the selection button is present, 60 dp otherwise.
                if (mVideoPlayerView.isSupportSelect()) {
                    margin = SizeUtils.dp2px(120);
                } else {
                    margin = SizeUtils.dp2px(60);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) resolutionTipsLayout.getLayoutParams();
                layoutParams.rightMargin = margin;
                resolutionTipsLayout.setLayoutParams(layoutParams);
                resolutionTipsLayout.setVisibility(View.VISIBLE);
                resolutionTipsState = 0;
                AppConfig.getSharedPreferences().putLong("resolution_tips_show_last_time", System.currentTimeMillis());
                videoPlayStatisticHelper.onResolutionTipShow();
            } else {
                resolutionTipsLayout.setVisibility(View.GONE);
                resolutionTipsState = 1;
            }
        } else if (resolutionTipsState == 0) {
            // State 0 re-applies the margin and visibility, so the tip keeps its place after a
            // rotation.
            int margin;
            if (mVideoPlayerView.isSupportSelect()) {
                margin = SizeUtils.dp2px(120);
            } else {
                margin = SizeUtils.dp2px(60);
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) resolutionTipsLayout.getLayoutParams();
            layoutParams.rightMargin = margin;
            resolutionTipsLayout.setLayoutParams(layoutParams);
            resolutionTipsLayout.setVisibility(View.VISIBLE);
            videoPlayStatisticHelper.onResolutionTipShow();
        } else {
            resolutionTipsLayout.setVisibility(View.GONE);
        }

        return resolutionTipsState == 0;
    }

    /**
     * Finishes setup once the host exists. The presenter must be created before showProgressView,
     * because the loading path asks it about intercept mode. The host is cast to IVideoPlayerView
     * without a check, so it must implement that interface.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getIntent();
        if (getActivity() instanceof IVideoPlayerView) {
            mVideoPlayerView = (IVideoPlayerView) getActivity();
        }

        // Tells the host if the banner is already up.
        if (videoLoadingBannerParentBox.getVisibility() == View.VISIBLE) {
            mVideoPlayerView.onVideoBannerVisibleChange(true);
        }

        if (!mVideoPlayerView.isSupportSelect()) {
            selectBtn.setVisibility(View.GONE);
        }

        mSource = mVideoPlayerView.getCurrSource();
        mVideoStatsRecorder = mVideoPlayerView.getVideoStatsRecorder();
        mVideoStatsRecorder.recordTimestamp("fragment_create_view", System.currentTimeMillis());

        if (mVideoPlayerView.isLast()) {
            playNextBtn.setImageResource(R.drawable.video_play_next_error_selector);
        }
        if (mVideoPlayerView.isOnlyOne()) {
            playNextBtn.setVisibility(View.GONE);
        }
        // The source is also passed as IVideoOperation when it implements that interface,
        // otherwise null.
        mVideoPlayerPresenter = new VideoPlayerPresenter(
            getActivity(),
            (IVideoPlayerView) getActivity(),
            this,
            mSource,
            mSource instanceof IVideoOperation ? (IVideoOperation) mSource : null
        );
        mVideoPlayerPresenter.initPlayer();
        SpeedUpFactory.bind(getActivity(), mVideoPlayerPresenter);
        // Set duration
        setVideoDuration(mVideoPlayerPresenter.getDuration());
        showProgressView();
        hideSpeedResolutionViewForTPVideo();
        controlViewsSwitchOrientation();
        mVideoPlayerView.onOrientationChange();
        logVideoPlayShow();

        // After 10 seconds the selection panel may open automatically near the end of long videos.
        MainThreadHelper.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delayShowRightBarNotReached = false;
            }
        }, FIRST_IN_DELAY_SHOW_RIGHT_BAR);
    }


    /**
     * Binds the speed views to the lazily created presenter, if the factory supplied one.
     */
    private void initSpeedBtn(View view) {
        if (getSpeedUpPresent() != null) {
            mSpeedUpPresent.initView(view);
        }
    }

    private void hideSpeedResolutionViewForTPVideo() {
        if (mVideoPlayerView == null) {
            return;
        }
        MediaSourceInfo mediaSourceInfo = mVideoPlayerView.getMediaSourceInfo();
        if (mediaSourceInfo == null) {
            return;
        }
        if (mediaSourceInfo.sourceType == 15 || mediaSourceInfo.sourceType == 19) {
            mSpeedLayout.setVisibility(View.GONE);
            mResolutionNew.setVisibility(View.GONE);
        }
    }

    /**
     * Wake lock and orientation sensing are active only while resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        acquireWakeLock();
        if (mDetector != null) {
            mDetector.enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseWakeLock();
        if (mDetector != null) {
            mDetector.disable();
        }
    }

    /**
     * Safe before onActivityCreated; reports false without a presenter.
     */
    public boolean isPlayerPaused() {
        if (mVideoPlayerPresenter != null) {
            return mVideoPlayerPresenter.isPaused();
        }
        return false;
    }

    public boolean isPlayerPlaying() {
        if (mVideoPlayerPresenter != null) {
            return mVideoPlayerPresenter.isPlaying();
        }
        return false;
    }

    public void pausePlayer() {
        if (mVideoPlayerPresenter != null) {
            mVideoPlayerPresenter.pauseVideo();
        }
    }

    @Override
    public FrameLayout getVastViewLayout() {
        return mVastViewLayout;
    }

    /**
     * Back is consumed when back() showed the exit ad dialog; otherwise the base class decides.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (back()) {
            return true;
        }
        return super.onBackKeyPressed();
    }

    /**
     * One refresh tick. Each path that reaches the handler removes any pending tick and posts the
     * next one 200 ms later, so at most one tick is ever queued. While paused or playing an ad it
     * only updates ad progress or reschedules, and while playing content it also syncs duration
     * and position.
     */
    public void refreshUIProgress() {
        if (mIsInScrollingGesture) {
            DebugLog.d(TAG, "Return refreshUIProgress method during scrolling gesture.");
            if (mUIHandler != null) {
                mUIHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
                mUIHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_PROGRESS, REFRESH_DIVIDER);
            }
            return;
        }

        long generalStartTime = System.currentTimeMillis();
        // Reports a change of control visibility to the host once.
        if (mLastFullScreenMode != mIsFullScreenMode) {
            if (mVideoPlayerView != null) {
                mVideoPlayerView.onControlViewStateChanged(!mIsFullScreenMode);
            }
            mLastFullScreenMode = mIsFullScreenMode;
        }

        // While playing, the controls switch to full screen mode after REFRESH_COUNT refreshes
        if (mVideoPlayerPresenter.isPlaying()) {
            // Hidden controls reset the counter, so controls that reappear get the full 62 ticks
            // before hiding again.
            if (mIsFullScreenMode) {
                mBtnCount = 0;
            } else if (mBtnCount++ > REFRESH_COUNT) {
                mBtnCount = 0;
                mIsFullScreenMode = true;
                DebugLog.v(TAG, "handleMessage set mbIsBtnShow = false");
            }
        }

        // Duration known before this tick, compared later with the presenter's current value.
        int oldTotalTime = mVideoPlayerPresenter.progressController.getDuration();
        int secondProgress = mVideoPlayerPresenter.getProgress();
        // The controller tracks content progress only once a duration is known and no ad is
        // playing.
        if (!mVideoPlayerPresenter.isPlayingAd() && oldTotalTime != 0) {
            mVideoPlayerPresenter.progressController.updateProgress(secondProgress);
        }

        // First checks whether this video may have bonding ads, then whether the controller's
        // schedule says one is due now.
        if (shouldShowVideoBondingAd()) {
            if (shouldShowBondingAd()) {
                showVideoBondingAd(false);
            }
        }

        refreshSecondProgress();

        if (!mVideoPlayerPresenter.isPlaying()) {
            DebugLog.d(TAG, "Video Player is not playing.");
            DebugLog.d(TAG, "RefreshUIProgress method took time: " + (System.currentTimeMillis() - generalStartTime));

            if (mUIHandler != null) {
                mUIHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
                mUIHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_PROGRESS, REFRESH_DIVIDER);
            }
            return;
        }

        if (mVideoPlayerPresenter.isPlayingAd()) {
            DebugLog.d(TAG, "Video player is playing Ad: " + secondProgress);
            setVideoProgress(secondProgress);
            setVideoDuration(mVideoPlayerPresenter.getDuration());
            if (mUIHandler != null) {
                mUIHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
                mUIHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_PROGRESS, REFRESH_DIVIDER);
            }
            return;
        }

        // Adopts a new duration, for example 0 before metadata and 5400 after, for both the
        // controller and the bars.
        if (oldTotalTime != mVideoPlayerPresenter.getDuration() && !mVideoPlayerPresenter.isPlayingAd()) {
            int totalTime = mVideoPlayerPresenter.getDuration();
            DebugLog.d(TAG, "Set duration value: " + totalTime);

            mVideoPlayerPresenter.progressController.setDuration(totalTime);
            setVideoDuration(totalTime);
        }

        int position = mVideoPlayerPresenter.progressController.getCurrentPosition();
        DebugLog.d(TAG, "Refresh UI progress: " + position);
        setVideoProgress(position);

        if (mUIHandler != null) {
            mUIHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
            mUIHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_PROGRESS, REFRESH_DIVIDER);
        }

        DebugLog.d(TAG, "RefreshUIProgress method took time: " + (System.currentTimeMillis() - generalStartTime));
    }

    /**
     * Shows the save tip in intercept mode and places it for the current orientation.
     */
    private void showSaveTip() {
        if (tvVideoInfoGuide == null) {
            return;
        }
        tvVideoInfoGuide.setVisibility(View.VISIBLE);
        saveTipSwitchOrientation();
        StatisticsLogger.logEventWithArgs("player_intercept_model_save_show", getScreenDirection());
    }

    /**
     * isLoading true means the ad replaces the loading spinner; false means a mid-play ad from the
     * refresh tick. In picture-in-picture a mid-play ad is only marked as shown, so it is not
     * retried every tick. A shown ad pauses the player and starts a 5 second countdown.
     */
    private void showVideoBondingAd(boolean isLoading) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        if (mflAdContainer == null) {
            return;
        }

        if (mVideoPlayerView.isPictureInPictureModel() && !isLoading) {
            getVideoBondingNativeAdVisibleController().onAdShowed();
            return;
        }

        // Set before the availability check, so even a failed attempt counts until
        // hideVideoBondingAd.
        isBondingAdGongingToShow = true;
        if (AdManager.instance.bondingAd().canShowAd(true)) {
            AdManager.instance.bondingAd().showAd(getActivity(), mflAdContainer, null);
            clAdRootContainer.setVisibility(View.VISIBLE);
            adSwitchOrientation();
            // Only mid-play ads advance the controller's schedule.
            if (!isLoading) {
                getVideoBondingNativeAdVisibleController().onAdShowed();
            }
            mVideoPlayerPresenter.pausePlayer();
            mVideoPlayerView.onBondingNativeAdVisibleChange(true);
            StatisticsLogger.logEventWithArgs("video_bonding_manual_native_ad_show", getBondingNativeType());
            startAdCountDown(isLoading);
            isBondingAdShowing = true;
        } else {
            AdManager.instance.bondingAd().resetAdState(true);
            StatisticsLogger.logEventWithArgs("video_bonding_manual_native_ad_not_show", "unavailable", getBondingNativeType());
        }
    }

    /**
     * Lazily creates the controller with the current duration and records the start time used for
     * elapsed seconds.
     */
    private BondingAdController getVideoBondingNativeAdVisibleController() {
        if (bondingAdVisibleController == null) {
            startPlayTime = System.currentTimeMillis();
            bondingAdVisibleController = new BondingAdController(getDuration());
        }
        return bondingAdVisibleController;
    }

    private boolean shouldShowBondingAd() {
        BondingAdController controller = getVideoBondingNativeAdVisibleController();
        // Whole seconds since the controller was created, for example 90 500 ms gives 90.
        long time = (System.currentTimeMillis() - startPlayTime) / 1000;
        return !isBondingAdShowing && controller.shouldShow(time);
    }

    private String getBondingNativeType() {
        int position = getVideoBondingNativeAdVisibleController().getAdPosition();
        // A positive ad position is logged as a center ad, anything else as a front ad.
        return position > 0 ? "centerAd" : "frontAd";
    }

    /**
     * Hides the ad, resumes the player paused for it and resets the ad state. Setting
     * isFirstLoading stops a second loading ad for this video.
     */
    private void hideVideoBondingAd() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        isBondingAdGongingToShow = false;
        isFirstLoading = true;
        clAdRootContainer.setVisibility(View.GONE);
        mVideoPlayerPresenter.resumeAfterBanner();
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onBondingNativeAdVisibleChange(false);
        }
        AdManager.instance.bondingAd().resetAdState(true);
    }

    /**
     * Counts 5 seconds in 1 second ticks. The label shows whole seconds left, for example 3999 ms
     * gives "3", or the skip text for a loading ad. On finish a mid-play ad always hides; a
     * loading ad hides only if loading is over, otherwise hideVideoLoading hides it later.
     */
    private void startAdCountDown(boolean isLoading) {
        adCountDownTimer = new CountDownTimer(5 * 1000, 1000) {

            @Override
            public void onTick(long leftTime) {
                // getString needs an attached fragment, hence isAdded.
                if (isAdded()) {
                    mTvAdCountdown.setText(isLoading ? getString(R.string.skip_next) : "" + (leftTime / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (!isLoading || !mShowLoading) {
                    hideVideoBondingAd();
                    isBondingAdShowing = false;
                }
                // Nulling the timer is how hideVideoLoading learns the countdown ended.
                cancelAdCountDown();
            }
        };
        adCountDownTimer.start();
    }

    private void cancelAdCountDown() {
        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
            adCountDownTimer = null;
        }
    }

    /**
     * Builds the save tip text: the protocol text followed by the "visit to save" part in the
     * primary color. Tapping anywhere on it starts a save.
     */
    private void initSaveTip(View view) {
        if (getActivity() == null) {
            return;
        }
        tvVideoInfoGuide = view.findViewById(R.id.tv_save_tip);
        tvVideoInfoGuide.setOnClickListener(v -> startSaveRecommendVideo());
        String protocolStart = tvVideoInfoGuide.getResources().getString(R.string.save_tip_protocol_start);
        String visitToSave = tvVideoInfoGuide.getResources().getString(R.string.visit_to_save);

        int colorPrimary = context.getResources().getColor(R.color.common_primary_color);

        tvVideoInfoGuide.setText(SpannableTextUtils.buildSpannableText(
            protocolStart, colorPrimary, true, visitToSave
        ));
    }

    /**
     * Reacts to the save status LiveData for the view's lifetime. Saving swaps the block overlay
     * for a spinner; saved shows a toast whose action opens the folder; failed shows an overlay
     * with retry and close.
     */
    private void initVideoSave(View view) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        csSaveLoadingRoot = view.findViewById(R.id.cs_save_loading_root);
        imgSaveLoading = view.findViewById(R.id.img_save_loading);
        tvSavePath = view.findViewById(R.id.tv_save_path);

        SaveRecommendController saveRecommendController = (SaveRecommendController)FragmentExtensions.get(this, SaveRecommendController.class);

        if (saveRecommendController == null) {
            return;
        }

        // Save states: 22 saving, 17 saved, 24 failed
        saveRecommendController.getSaveResult().observe(getViewLifecycleOwner(), saveStatus -> {
            switch (saveStatus) {
                case 22:
                    closeBlockContainer();
                    showSaveLoading();
                    break;
                case 17:
                    closeSaveLoading();
                    CloudFile finalSavedFile = saveRecommendController.getSavedFile();
                    // A saved status without a file is treated as failure.
                    if (finalSavedFile == null) {
                        ToastUtils.showToast(R.string.save_to_file_failed);
                        return;
                    }

                    // The toast names the parent folder of the saved file, and its action opens
                    // that folder.
                    com.jaldevel.drive.util.toast.ToastUtils.showToast(context.getString(R.string.save_path,
                            AndroidFileUtils.FileNameUtils.getParentPath(finalSavedFile.path)),
                            true, () -> {
                        ComponentNavigator.openDirActivityByTargetFile(activity, finalSavedFile);
                        return null;
                    });
                    break;
                case 24:
                    ViewGroup saveFailedLayout = view.findViewById(R.id.rl_save_failed);
                    // The null listener makes the failure overlay clickable so taps do not reach
                    // the player.
                    saveFailedLayout.setOnClickListener(null);
                    TextView tvSaveFailed = view.findViewById(R.id.tv_save_failed);
                    TextView tvRetry = view.findViewById(R.id.tv_retry);
                    ImageView imgClose = view.findViewById(R.id.img_close);
                    TextViewStyler.applyStyle(tvSaveFailed, R.style.Text_Caption_Regular);
                    tvSaveFailed.setText(context.getString(R.string.save_to_file_failed));
                    saveFailedLayout.setVisibility(View.VISIBLE);
                    // Retry saves the current recommended item again; without one it does nothing.
                    tvRetry.setOnClickListener(v -> {
                        RecommendVideoItem topResource = mVideoPlayerView.getCurrentRecommendVideo();
                        if (topResource == null) {
                            return;
                        }
                        saveRecommendController.saveVideoItem(activity, topResource);
                        closeSavedResultView();
                    });
                    imgClose.setOnClickListener(v -> {
                        closeSavedResultView();
                        // Closing the failure view also restarts the video from the beginning.
                        reWatch();
                    });
                    closeSaveLoading();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Pauses playback, hides the controls and shows the target path with a spinning icon. Without
     * a SaveRecommendController nothing happens.
     */
    private void showSaveLoading() {
        SaveRecommendController recommendController =
                (SaveRecommendController)FragmentExtensions.get(this, SaveRecommendController.class);

        if (recommendController == null) {
            return;
        }

        mVideoPlayerPresenter.pausePlayer();
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onControlViewStateChanged(false);
        }
        // The null listener makes the loading overlay absorb taps.
        csSaveLoadingRoot.setOnClickListener(null);
        String savePath = recommendController.getSaveTargetFile().path;
        tvSavePath.setText(context.getString(R.string.save_slash) + ": " + savePath);

        Animation rotationAnim = AnimationUtils.loadAnimation(context,
                R.anim.progress_rotating_anim);
        rotationAnim.setInterpolator(new LinearInterpolator());
        imgSaveLoading.setAnimation(rotationAnim);
        imgSaveLoading.startAnimation(rotationAnim);

        csSaveLoadingRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Stopping the animation with the overlay keeps the spinner from running while hidden.
     */
    private void closeSaveLoading() {
        csSaveLoadingRoot.setVisibility(View.GONE);
        imgSaveLoading.clearAnimation();
    }

    private void closeSavedResultView() {
        ViewGroup saveFailedLayout = mLayoutView.findViewById(R.id.rl_save_failed);
        saveFailedLayout.setVisibility(View.GONE);
    }

    /**
     * Resizes the buffered-range view to match the buffered position.
     */
    private void refreshSecondProgress() {
        if (mCachedView == null) {
            return;
        }
        // Skips when the buffered position is within 2 of the duration, which also covers both
        // being 0 and so avoids dividing by zero.
        if (Math.abs(mVideoPlayerPresenter.getBufferedPosition() - mVideoPlayerPresenter.getDuration()) < 2) {
            return;
        }
        int totalWidth = videoSeekBar.getWidth();
        // Width is 0 before layout, so there is nothing to size yet.
        if (totalWidth == 0) {
            return;
        }
        ViewGroup.LayoutParams params = mCachedView.getLayoutParams();
        // Percent first, then pixels: buffered 1350 of 5400 with a 1000 px bar gives 25, then 250
        // px. The integer percent makes the width move in steps of 1%.
        params.width = (((mVideoPlayerPresenter.getBufferedPosition() * 100) / mVideoPlayerPresenter.getDuration()) * totalWidth) / 100;
        mCachedView.setLayoutParams(params);
    }

    /**
     * Opens the resolution panel in the right bar, opening the bar first in portrait. Dlink
     * sources return early, before any logging.
     */
    public void onResolutionBtnClick() {
        if (mSource instanceof DlinkVideoSource) {
            return;
        }
        if(mVideoPlayerView!= null && mSource != null) {
            if (!isOrientationLandscape()) {
                mVideoPlayerView.showRightBar(true);
            }
            mVideoPlayerView.showRightBarResolution(true);
            VideoPlayerConstants.VideoPlayResolutionUI resolution = mSource.getOnlinePlayDefaultResolutionUI(context);
            DebugLog.d(TAG, "resolution = " + resolution.toString());
            mVideoPlayerView.updateResolutionUI(resolution);
        }

        // Logged orientation is "0" for landscape and "1" for portrait.
        String orientation = isOrientationLandscape() ? "0" : "1";
        if (VipManager.isVip()) {
            StatisticsLogger.logEventWithArgs("show_video_player_resolution_dialog_premium", orientation);
        } else {
            StatisticsLogger.logEventWithArgs("show_video_player_resolution_dialog", orientation);
        }
    }

    /**
     * Routes the panel's buttons by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_resolution_rl) {
            onResolutionBtnClick();
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("video_quality_button_click");
            VipManager.logVipEvent("click_video_player_resolution_btn", "click_video_player_resolution_btn_premium");
        } else if (id == R.id.ib_play_or_pause) {
            pauseOrPlay();
        } else if (id == R.id.middle_play_next_btn) {
            playNextVideo();
            StatisticsLogger.logSingleEvent("video_status_finish_play_next_middle");
        } else if (id == R.id.control_subtitle) {
            if (getActivity() != null && getActivity() instanceof VideoPlayerActivity) {
                // The subtitle panel is opened for the current VastView.
                VastView vastView = getCurrentVastView();
                ((VideoPlayerActivity) getActivity()).showRightSubtitle(vastView);
            }
        } else if (id == R.id.ib_video_select) {
            if (getActivity() != null && getActivity() instanceof VideoPlayerActivity) {
                StatisticsLogger.logSingleEvent("video_playing_page_click_select_btn");
                showRightSelectInfo(false);
            }
        } else if (id == R.id.ib_next) {
            // Logged only when next is pressed during playback.
            if (mVideoPlayerPresenter.isPlaying()) {
                StatisticsLogger.logSingleEvent("video_status_playing_play_next_left_bom");
            }
            // In intercept mode next selects the following recommended item instead of the next
            // file.
            if (mVideoPlayerPresenter.isInterceptModel()) {
                mVideoPlayerView.selectNextRecommendItem();
            } else {
                playNextVideo();
            }
        } else if (id == R.id.ib_switch_ori) {
            onSwitchOrientationBtnClick();
        } else if (id == R.id.middle_replay_btn) {
            pauseOrPlay();
        } else if (id == R.id.fast_back) {
            seekVideoWhenFastForward(false);
            StatisticsLogger.logSimpleEvent("video_play_fast_back_click");
        } else if (id == R.id.fast_forward) {
            seekVideoWhenFastForward(true);
            StatisticsLogger.logSimpleEvent("video_play_fast_forward_click");
        } else if (id == R.id.fast_play) {
            pauseOrPlay();
            StatisticsLogger.logSimpleEvent("video_play_fast_pause_click");
        }
    }

    /**
     * Registers or removes the picture-in-picture action receiver and hides the controls while in
     * that mode.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        pipController.toggleActionReceiver(isInPictureInPictureMode, (VideoPlayerActivity) getActivity());

        mVideoPlayerView.onControlViewStateChanged(!isInPictureInPictureMode);
    }

    /**
     * Opens the selection panel, only in landscape; autoChange tells the activity whether the user
     * or showSelectInfoAuto asked for it.
     */
    private void showRightSelectInfo(boolean autoChange) {
        if (isOrientationLandscape()) {
            VideoPlayerActivity activity = ((VideoPlayerActivity) getActivity());
            activity.showRightBar(true);
            activity.showRightSelectionInfo(true, autoChange);
        }
    }

    /**
     * Unlocks the detector so the manual switch is not blocked by a landscape lock, then lays out
     * for the new orientation and closes the subtitle panel.
     */
    private void onSwitchOrientationBtnClick() {
        if (!isOrientationLandscape() && isDefaultVertical) {
            StatisticsLogger.logSimpleEvent("default_vertical_swith_horizontal_screen");
            isDefaultVertical = false;
        }
        if (mDetector != null) {
            mDetector.setLock(false, false);
            mDetector.switchOrientation();
        }
        swithClickBtn();
        hideSubtitleViewLayout();
    }

    /**
     * Re-lays out the controls, tells the host, closes the exit ad dialog if showing and logs the
     * direction.
     */
    private void swithClickBtn() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        controlViewsSwitchOrientation();
        mVideoPlayerView.onOrientationChange();
        if (nativeAdDialog != null && nativeAdDialog.isShow()) {
            nativeAdDialog.dismiss();
        }

        if (isOrientationLandscape()) {
            StatisticsLogger.logEventWithExtra("vast_video_click_switch_orientation", null, "PORTRAIT_TO_LANDSCAPE");
        } else {
            StatisticsLogger.logEventWithExtra("vast_video_click_switch_orientation", null, "LANDSCAPE_TO_PORTRAIT");
        }
    }

    /**
     * Landscape shows the selection button when supported, subtitles outside intercept mode, and
     * fast buttons unless controls are hidden. Portrait hides all three.
     */
    private void switchOrientation() {
        if (isOrientationLandscape()) {
            if (mVideoPlayerView.isSupportSelect()) {
                selectBtn.setVisibility(View.VISIBLE);
            }
            if (mSubtitleBtn != null) {
                if (!mVideoPlayerPresenter.isInterceptModel()) {
                    mSubtitleBtn.setVisibility(View.VISIBLE);
                } else {
                    mSubtitleBtn.setVisibility(View.GONE);
                }
            }
            if (fastClickLayout != null) {
                fastClickLayout.setVisibility(mIsFullScreenMode ? View.GONE : View.VISIBLE);
            }
        } else {
            if (selectBtn != null) {
                selectBtn.setVisibility(View.GONE);
            }
            if (mSubtitleBtn != null) {
                mSubtitleBtn.setVisibility(View.GONE);
            }
            if (fastClickLayout != null) {
                fastClickLayout.setVisibility(View.GONE);
            }
        }
    }

    private String getScreenDirection() {
        return isOrientationLandscape() ? "horizontal" : "vertical";
    }

    /**
     * Reports false when detached.
     */
    private boolean isOrientationLandscape() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return OrientationUtils.isLandscape(activity);
        }
        return false;
    }

    /**
     * Updates control visibility and layout for the current orientation.
     */
    private void controlViewsSwitchOrientation() {
        switchOrientation();
        MediaSourceInfo mediaSourceInfo = mVideoPlayerView.getMediaSourceInfo();
        if (mediaSourceInfo == null) {
            return;
        }
        // Source types 15 and 19 count as third-party here, matching
        // hideSpeedResolutionViewForTPVideo.
        boolean isThridPartyVideo = mediaSourceInfo.sourceType == 15 || mediaSourceInfo.sourceType == 19;
        boolean isIntercept = mVideoPlayerPresenter.isInterceptModel();
        if (isOrientationLandscape()) {
            // In landscape the resolution button shows for online, non-intercept playback.
            if (mIsOnlinePlay && !isIntercept) {
                mResolutionRl.setVisibility(View.VISIBLE);
            } else {
                mResolutionRl.setVisibility(View.GONE);
            }
            if (mSpeedLayout != null) {
                if (mVideoSceneStrategy != null && mVideoSceneStrategy.isVideoPlayGuideShown() && !isThridPartyVideo && !isIntercept) {
                    mSpeedLayout.setVisibility(View.VISIBLE);
                } else {
                    mSpeedLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // In portrait third-party sources also hide the resolution button, and the speed
            // control is always hidden.
            if (mIsOnlinePlay && !isThridPartyVideo && !isIntercept) {
                mResolutionRl.setVisibility(View.VISIBLE);
            } else {
                mResolutionRl.setVisibility(View.GONE);
            }
            if (mSpeedLayout != null) {
                mSpeedLayout.setVisibility(View.GONE);
            }
        }
        // The ad, loading banner and save tip are laid out again for the new orientation.
        adSwitchOrientation();
        loadingSwitchOrientation();
        saveTipSwitchOrientation();
    }

    /**
     * Lays out the loading banner for the current orientation.
     */
    private void loadingSwitchOrientation() {
        // Nothing to do unless the banner is visible.
        if (videoLoadingBannerParentBox.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean isOrientationLandscape = isOrientationLandscape();
        loadingBackgroundSwitchOrientation(videoBannerLoadingContainer, isOrientationLandscape);
        videoLoadingBannerText.setGravity(isOrientationLandscape ? Gravity.START : Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLoadingBanner.getLayoutParams();
        // Landscape uses a 500 dp wide, 250 dp high banner centered in its parent with an 18 dp
        // top margin. Portrait uses full width, 184 dp height, alignment to the top and a 10 dp
        // margin. A rule value of -1 is RelativeLayout.TRUE.
        layoutParams.width = isOrientationLandscape ? DensityConverter.dpToPx(context, 500) : ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = isOrientationLandscape ? DensityConverter.dpToPx(context, BANNER_LANDSCAPE_HEIGHT) : DensityConverter.dpToPx(context, BANNER_VERTICAL_HEIGHT);
        layoutParams.setMargins(0, DensityConverter.dpToPx(context, isOrientationLandscape ? 18 : 10), 0, 0);
        layoutParams.addRule(isOrientationLandscape ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_TOP, -1);

        videoLoadingBanner.setLayoutParams(layoutParams);
        videoLoadingBanner.setGravity(Gravity.CENTER);
    }

    /**
     * Landscape fills the parent; portrait is 145 + 64 = 209 dp high.
     */
    private void loadingBackgroundSwitchOrientation(View background, boolean isLandscape) {
        ViewGroup.LayoutParams layoutParams = background.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : DensityConverter.dpToPx(context, 145 + 64);
        background.setLayoutParams(layoutParams);
    }

    /**
     * Consecutive refresh ticks with controls visible during playback; refreshUIProgress counts it
     * and onSeekComplete resets it.
     */
    private int mBtnCount = 0;

    /**
     * Sets the save tip's bottom margin. Landscape uses 90 dp with controls showing and 30 dp
     * without. Portrait uses half the longer screen side minus 90 dp: 2400 px at density 3 gives
     * 1200 - 270 = 930 px.
     */
    private void saveTipSwitchOrientation() {
        if (tvVideoInfoGuide != null && tvVideoInfoGuide.getVisibility() == View.VISIBLE) {
            Context context = tvVideoInfoGuide.getContext();
            if (phoneHeight <= 0) {
                phoneHeight = Math.max(DeviceDisplayUtils.getScreenHeight(context), DeviceDisplayUtils.getScreenWidth(context));
            }

            boolean isOrientationLandscape = isOrientationLandscape();
            int normalMargin = DensityConverter.dpToPx(context, 90);
            int landscapeMargin = DensityConverter.dpToPx(context, 30);
            int targetMargin;
            if (isOrientationLandscape) {
                targetMargin = mController.getVisibility() == View.VISIBLE ? normalMargin : landscapeMargin;
            } else {
                targetMargin = phoneHeight / 2 - normalMargin;
            }

            ViewGroup.LayoutParams layoutParams = tvVideoInfoGuide.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = targetMargin;
            }
        }
    }

    /**
     * Lays out a visible bonding ad. Landscape fills the container and uses 34 dp margins;
     * portrait sets both sizes to 0 and uses 8 dp margins, for the time box's top and right and
     * the rotate button's right and bottom.
     */
    private void adSwitchOrientation() {
        if (clAdRootContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean isOrientationLandscape = isOrientationLandscape();
        ViewGroup.LayoutParams layoutParams = mflAdContainer.getLayoutParams();
        layoutParams.width = isOrientationLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        layoutParams.height = isOrientationLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        mflAdContainer.setLayoutParams(layoutParams);

        Context context = getContext();
        int topMargin = isOrientationLandscape ? DensityConverter.dpToPx(context, 34)
            : DensityConverter.dpToPx(context, 8);
        int bottomMargin = isOrientationLandscape ? DensityConverter.dpToPx(getContext(), 34)
            : DensityConverter.dpToPx(getContext(), 8);
        ViewGroup.LayoutParams adTimeLayoutParams = llAdTimeContainer.getLayoutParams();
        if (adTimeLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) adTimeLayoutParams).setMargins(0, topMargin, topMargin, 0);
            llAdTimeContainer.setLayoutParams(adTimeLayoutParams);
        }

        ViewGroup.LayoutParams adSwitchLayoutParams = ibAdSwitchOrientationBtn.getLayoutParams();
        if (adSwitchLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) adSwitchLayoutParams).setMargins(0, 0,
                    bottomMargin, bottomMargin);
            ibAdSwitchOrientationBtn.setLayoutParams(adSwitchLayoutParams);
        }
    }

    /**
     * Closes the subtitle panel and brings back the loading view if it was hidden for that panel
     * during loading.
     */
    public void hideSubtitleViewLayout() {
        if (getActivity() == null) {
            return;
        }
        ((VideoPlayerActivity) getActivity()).hideRightSubtitle();
        if (mShowLoading && mHideLoadingBySubtitleView) {
            showVideoLoading();
        }
        mHideLoadingBySubtitleView = false;
    }

    /**
     * Updates both time labels and lets showSelectInfoAuto check whether the end of a long video
     * is near.
     */
    private void updateCurrentTime(int currTime) {
        if (mCurrPostion != null && mBigCurrpostion != null) {
            String time = TimeUtils.formatTime(currTime);
            mCurrPostion.setText(time);
            mBigCurrpostion.setText(time);
            showSelectInfoAuto(currTime);
        }
    }

    /**
     * Opens the selection panel once per source near the end of long videos. Example: total 1500
     * and current 1250 leave 250, within 300, and 1500 is at least 1200, so it goes on; a total of
     * 1000 stops here. It only opens for transfer files with no bar already showing.
     */
    private void showSelectInfoAuto(int currTime) {
        if (delayShowRightBarNotReached) {
            return;
        }
        if (mVideoPlayerView.isInterceptModel()) {
            return;
        }
        if (!hasVideoSourceChange) {
            return;
        }
        if (!mVideoPlayerView.isSupportSelect()) {
            return;
        }
        if (totalTime < MINUTE_20 || (totalTime - currTime) > MINUTE_5) {
            return;
        }
        if (mCenterTimeInfo.getVisibility() == View.VISIBLE) {
            return;
        }
        CloudFile currFile = mVideoPlayerView.getCurrentPlayCloudFile();
        if (currFile != null && currFile.isTransferFile() && !mVideoPlayerView.isFullBarShow() && !mVideoPlayerView.isRightBarShow()) {
            hasVideoSourceChange = false;
            showRightSelectInfo(true);
        }
    }

    /**
     * Equal values skip the three setProgress calls; the field is updated either way.
     */
    public void setVideoProgress(int progress) {
        if (currPositon != progress) {
            videoSeekBar.setProgress(progress);
            mVideoPromptProgress.setProgress(progress);
            mPbFullScreen.setProgress(progress);
        }
        currPositon = progress;
    }


    /**
     * Ignored until the fragment is attached. Sets the maximum of all three bars and the two
     * duration labels. Each call with a value over 600 logs the ten-minute event.
     */
    public void setVideoDuration(int totaltime) {
        if (isAdded()) {
            if (videoSeekBar == null || videoDurationTV == null || mBigDuration == null) {
                return;
            }
            videoSeekBar.setMax(totaltime);
            mVideoPromptProgress.setMax(totaltime);
            mPbFullScreen.setMax(totaltime);
            videoDurationTV.setText(TimeUtils.formatTime(totaltime));
            mBigDuration.setText(
                    JaldevelApplication.getJaldevelApp().getString(R.string.video_big_total_time, TimeUtils.formatTime(totaltime)));
            totalTime = totaltime;
            if (totaltime > 10 * 60) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("video_play_more_than_ten_minutes_user");
            }
        }
    }


    /**
     * Marks loading, hides the percentage text for non-VIP users when the plain loading box is not
     * up, then picks between ad, banner and spinner in showVideoLoading.
     */
    @Override
    public void showProgressView() {
        mShowLoading = true;
        if (!VipManager.isVip() && videoLoadingBoxNotSvip.getVisibility() == View.GONE) {
            mProgressHint.setVisibility(View.GONE);
        }
        showVideoLoading();
    }

    /**
     * Only online playback with no network at all shows the toast.
     */
    @Override
    public void showCheckNetworkToast() {
        if (getContext() == null || !mIsOnlinePlay) {
            return;
        }
        if (!NetworkUtils.isConnectedToAnyNetwork(getContext())) {
            ToastUtils.showToast(R.string.network_not_connected);
        }
    }

    /**
     * After hideVideoLoading the banner may still be up, counting down; the play button is then
     * refreshed and the back button left as it is.
     */
    public void hideProgressView() {
        mShowLoading = false;
        hideVideoLoading();
        if (videoLoadingBannerParentBox.getVisibility() == View.VISIBLE || videoLoadingBoxNotSvip.getVisibility() == View.VISIBLE) {
            updatePlayButtonState();
        }
        if (videoLoadingBannerParentBox.getVisibility() == View.VISIBLE) {
            return;
        }
        mVideoPlayerView.showBackButton(false);
    }

    /**
     * @param isPlaying true shows the play state icons, false the pause state icons
     */
    @Override
    public void onPlayButtonStateChange(boolean isPlaying) {
        if (isPlaying) {
            playBtn.setImageResource(R.drawable.video_play_pause_selector);
            fastPlayBtn.setImageResource(R.drawable.video_pause);
            pipController.updatePictureInPictureParams(R.drawable.video_picture_in_picture_pause, "", 1, 1);

        } else {
            playBtn.setImageResource(R.drawable.video_play_play_selector);
            fastPlayBtn.setImageResource(R.drawable.video_play);

            mPlayNextMiddleLayout.setVisibility(View.GONE);
            replayMiddleLayout.setVisibility(View.GONE);
            pipController.updatePictureInPictureParams(R.drawable.video_picture_in_picture_play, "", 2, 2);
        }

    }

    /**
     * NullPointerException is logged rather than thrown when views are not bound yet.
     */
    public void setVideoPlayerPanelViewEnable(boolean isEnable) {
        try {
            videoSeekBar.setEnabled(isEnable);
            playBtn.setEnabled(isEnable);
        } catch (NullPointerException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }
    }

    public void setVideoPlayerNextPanelViewEnable(boolean isEnable) {
        try {
            playNextBtn.setEnabled(isEnable);
        } catch (NullPointerException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * true hides all controls; false shows the control bar, or only the thin progress bar when the
     * screen is locked. Fast buttons appear only in landscape and unlocked. After playback ends
     * and the player is idle, an overlay offers the next video, or a replay for the last album
     * video.
     */
    public void fullScreenMode(boolean isFullMode) {
        if (getActivity() == null) {
            return;
        }
        mIsFullScreenMode = isFullMode;
        boolean isScreenLocked = mVideoPlayerView.isScreenLocked();

        boolean isOrientationLandscape = isOrientationLandscape();
        if (!isFullMode) {
            mController.setVisibility(isScreenLocked ? View.GONE : View.VISIBLE);
            mPbFullScreen.setVisibility(isScreenLocked ? View.VISIBLE : View.GONE);
            fastClickLayout.setVisibility(!isScreenLocked && isOrientationLandscape ? View.VISIBLE : View.GONE);
            if (fastClickLayout.getVisibility() == View.VISIBLE) {
                StatisticsLogger.logSimpleEventKey("video_play_fast_operation_show");
            }
        } else {
            mController.setVisibility(View.GONE);
            mCenterTimeInfo.setVisibility(View.GONE);
            mPbFullScreen.setVisibility(View.GONE);
            fastClickLayout.setVisibility(View.GONE);
        }
        saveTipSwitchOrientation();
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        // The end overlays show only when not locked and the right bar is not about to open, so
        // they do not cover it.
        if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.progressController.isPlaybackEnded()
                && !mVideoPlayerPresenter.isPlaying() && !isScreenLocked
                && !((VideoPlayerActivity) getActivity()).isRightBarGoingShow()) {
            if (!mVideoPlayerView.isLast()) {
                mPlayNextMiddleLayout.setVisibility(View.VISIBLE);
            } else if (isLocalVideoFromAlbum) {
                replayMiddleLayout.setVisibility(View.VISIBLE);
            }
            mBackgroundView.setVisibility(View.VISIBLE);
        } else {
            mPlayNextMiddleLayout.setVisibility(View.GONE);
            mBackgroundView.setVisibility(View.GONE);
            replayMiddleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the inverse of isPlaying, the same value pauseOrPlay passes before it toggles.
     */
    public void updatePlayButtonState() {
        boolean isPlaying = mVideoPlayerPresenter.isPlaying();
        DebugLog.d(TAG, " DBG isPlaying:" + isPlaying);
        onPlayButtonStateChange(!isPlaying);
    }

    /**
     * An empty or null text hides the percentage view.
     */
    public void updateLoadingPersent(String persent) {
        if (!TextUtils.isEmpty(persent)) {
            mProgressHint.setText(persent);
            mProgressHint.setVisibility(View.VISIBLE);
        } else {
            mProgressHint.setVisibility(View.GONE);
        }
    }

    public void showVideoCurrentTime(boolean showVideoCurrentTime) {
        if (showVideoCurrentTime) {
            mCenterTimeInfo.setVisibility(View.VISIBLE);
        } else {
            mCenterTimeInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Null before the presenter exists.
     */
    protected VideoPlayerConstants.VideoPlayResolution getCurrentResolution() {
        if (mVideoPlayerPresenter == null) {
            return null;
        }
        return mVideoPlayerPresenter.getCurrentResolution();
    }

    private void removePauseHint() {
        if (pausedHint != null) {
            pausedHint.setVisibility(View.GONE);
        }
    }

    /**
     * Also closes the activity; stopRefreshCurrPosition stops the loop without closing.
     */
    public void stopRefreshUi() {
        if (mUIHandler != null) {
            mUIHandler.sendEmptyMessage(MESSAGE_REFRESH_UI);
        }
    }

    public void stopRefreshCurrPosition() {
        if (mUIHandler != null) {
            mUIHandler.sendEmptyMessage(MESSAGE_STOP_REFRESH_POSITION);
        }
    }

    /**
     * Message codes handled by MessageHandler.
     */
    private final static int MESSAGE_REFRESH_PROGRESS = 1;
    private final static int MESSAGE_REFRESH_UI = 2;
    private final static int MESSAGE_TIME_VIDEO_START = 4;
    private final static int MESSAGE_TIME_VIDEO_LOADED = 5;
    private final static int MESSAGE_ERROR_COMPLETION = 7;
    private final static int MESSAGE_ERROR = 8;
    private final static int MESSAGE_SET_VIDEO_DURATION = 10;
    private final static int MESSAGE_FLOW_ALERT = 12;
    private final static int MESSAGE_VIDEO_LOADING_PERSENT = 13;
    private static final int MESSAGE_SHOW_VIDEO_LOADING_NO_LOGIN = 14;
    private final static int MESSAGE_INTO_AD = 15;
    private final static int MESSAGE_DOWNLOAD_PRE_LOAD_PROGRESS = 16;
    private final static int MESSAGE_PRELOADTIMEOUT = 17;
    private final static int MESSAGE_PLAYING_WIFI_CLOSED = 18;
    private static final int MESSAGE_STOP_REFRESH_POSITION = 19;
    private final static int MESSAGE_REMOVE_PAUSE_HINT = 20;

    /**
     * Lays out for the current orientation and flags a default portrait start unless mIsStart is
     * set.
     */
    private void checkSwithLandscape() {
        if (!mIsStart) {
            swithClickBtn();
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("default_vertical_screen_play");
            isDefaultVertical = true;
        }
    }

    /**
     * Example: 42 shows "42%".
     */
    public void refreshProgress(int percentage) {
        mLoadPercent.setText(percentage + "%");
    }

    /**
     * Ends playback as an error: progress to 0, stop, release the wake lock and re-enable next.
     * Message: NO_NETWORK names the network; FORBIDDEN_PLAY_VIDEO uses mAlertMsg if set; any other
     * error names the network when online play has no connection. The toast shows only with the
     * new error style.
     */
    @Override
    public void onError(VideoPlayerConstants.VideoInfoError info, int errorState) {
        hideProgressView();
        playComplete(true, true);
        // getString needs an attached fragment.
        if (!isAdded()) {
            return;
        }
        String msg = getString(R.string.no_network_or_cannot_play);
        switch (info) {
            case NO_NETWORK:
                msg = getString(R.string.no_network);
                break;
            case FORBIDDEN_PLAY_VIDEO:
                if(!TextUtils.isEmpty(mAlertMsg)) {
                    msg = mAlertMsg;
                }
                break;
            default:
                NetworkChecker checker = new NetworkChecker(JaldevelApplication.getJaldevelApp());
                if (!checker.isNetworkConnected() && mIsOnlinePlay) {
                    msg = getString(R.string.no_network);
                }
                break;
        }
        if (mVideoPlayerPresenter != null && !mVideoPlayerPresenter.isNewErrorStyle()) {
            DebugLog.d(TAG, "\u663e\u793a\u65e7\u6837\u5f0f");
            return;
        }
        DebugLog.d(TAG, "\u663e\u793a\u65b0\u6837\u5f0f");
        ToastUtils.showToastText(msg);
    }

    /**
     * These callbacks marshal data onto the handler's thread inside a Message.
     */
    @Override
    public void onIntoAd(int type) {
        Message msg = new Message();
        msg.what = MESSAGE_INTO_AD;
        msg.arg1 = type;
        mUIHandler.sendMessage(msg);
    }

    @Override
    public void onPreloadProgress(int percentage) {
        Message msg = new Message();
        msg.what = MESSAGE_DOWNLOAD_PRE_LOAD_PROGRESS;
        msg.arg1 = percentage;
        mUIHandler.sendMessage(msg);
    }

    @Override
    public void onPreloadTimeout() {
        Message msg = new Message();
        msg.what = MESSAGE_PRELOADTIMEOUT;
        mUIHandler.sendMessage(msg);
    }

    /**
     * Shows the controls and unlocks the screen unless in picture-in-picture, then stops the
     * refresh loop. Errors reset and stop; a natural end jumps to the duration and plays next, or
     * offers replay for the last album video. The wake lock is released on error, or on a normal
     * end only for the last item.
     */
    private void playComplete(boolean releaseWakeLock, boolean isError) {
        if (!isPictureInPictureModel()) {
            mVideoPlayerView.onScreenLockStateChanged(false);
            mVideoPlayerView.onControlViewStateChanged(true);
        }
        if (mUIHandler != null) {
            mUIHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
        }
        if (isError) {
            setVideoProgress(0);
            mVideoPlayerPresenter.stopPlay();
        } else {
            // Only an ended playback triggers next or replay; a completion from a position before
            // the end leaves the UI as it is.
            if (mVideoPlayerPresenter.progressController.isPlaybackEnded()) {
                setVideoProgress(mVideoPlayerPresenter.progressController.getDuration());
                if (mVideoPlayerView != null && !mVideoPlayerView.isLast()) {
                    playNextVideo();
                } else if (mVideoPlayerView != null && mVideoPlayerView.isLast() && isLocalVideoFromAlbum && !isPictureInPictureModel()) {
                    replayMiddleLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        onPlayButtonStateChange(true);
        if (!isError) {
            if (mVideoPlayerView != null && mVideoPlayerView.isLast()) {
                if (releaseWakeLock) {
                    releaseWakeLock();
                }
            }

        } else {
            if (releaseWakeLock) {
                releaseWakeLock();
            }
            // Re-enables next, which sourceDataChange disabled while a source loaded.
            setVideoPlayerNextPanelViewEnable(true);
        }

    }

    @Override
    public void showError(int message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void showSuccess(int message) {
        ToastUtils.showToast(message);
    }

    /**
     * Starts the refresh loop through MESSAGE_SET_VIDEO_DURATION and may show a one-time low
     * resolution toast. The preference is written before the toast, so it never shows twice.
     */
    @Override
    public void onPrepared() {
        if (!isAdded()) {
            return;
        }
        mUIHandler.sendEmptyMessage(MESSAGE_SET_VIDEO_DURATION);
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onPrepared();
        }

        boolean isNeedToast = false;
        VideoPlayerConstants.VideoPlayResolution currentResolution = mVideoPlayerPresenter.getCurrentResolution();
        if (checkShowLowResolutionToast(currentResolution)) {
            AppConfig.getSharedPreferences().putBoolean("is_show_low_resolution_toast", true);
            isNeedToast = true;
        }

        if (isNeedToast) {
            String resolutionTxt = VideoPlayerConstants.getResolutionText(currentResolution);
            ToastUtils.showToastText(getResources().getString(R.string.svip_video_quality_toast, resolutionTxt));
        }
    }

    /**
     * Resolutions declared before RESOLUTION_720P count as low. The toast needs a higher
     * resolution available (hasHightResolution) and not shown before.
     */
    private boolean checkShowLowResolutionToast(VideoPlayerConstants.VideoPlayResolution currentResolution) {
        boolean isLowResolution = currentResolution.ordinal() < VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P.ordinal();
        return isLowResolution && hasHightResolution && !AppConfig.getSharedPreferences().getBoolean("is_show_low_resolution_toast", false);
    }

    /**
     * The host hears of completion at once, while the panel's playComplete runs later on the
     * handler.
     */
    @Override
    public void onComplete(boolean releaseWakeLock) {
        Message msg = mUIHandler.obtainMessage();
        msg.what = MESSAGE_ERROR_COMPLETION;
        Bundle data = new Bundle();
        data.putBoolean(KEY_RELEASE_WAKELOCK, releaseWakeLock);
        msg.setData(data);
        mUIHandler.sendMessage(msg);

        if (mVideoPlayerView != null) {
            mVideoPlayerView.onComplete();
        }

    }

    /**
     * Pausing also ends any loading state through MESSAGE_TIME_VIDEO_LOADED.
     */
    @Override
    public void onVideoPause() {
        onPlayButtonStateChange(true);
        onLoadingEnd();
    }

    @Override
    public void onVideoResume() {
        onPlayButtonStateChange(false);
    }

    @Override
    public void onStartForbid() {
        mUIHandler.sendEmptyMessage(MESSAGE_FLOW_ALERT);
    }

    @Override
    public void onLoadingStart() {
        mUIHandler.sendEmptyMessage(MESSAGE_TIME_VIDEO_START);
    }

    @Override
    public void onLoadingEnd() {
        mUIHandler.sendEmptyMessage(MESSAGE_TIME_VIDEO_LOADED);
    }

    @Override
    public void onLoadingStartWithText(String text) {
        Message msg = new Message();
        msg.what = MESSAGE_VIDEO_LOADING_PERSENT;
        Bundle extras = new Bundle();
        extras.putString(LOADING_KEY, text);
        msg.setData(extras);
        mUIHandler.sendMessage(msg);
    }

    /**
     * Resets the auto-hide counter so controls stay up after a seek, and restarts the refresh
     * loop.
     */
    @Override
    public void onSeekComplete() {
        mBtnCount = 0;
        if (mUIHandler != null) {
            mUIHandler.sendEmptyMessage(MESSAGE_REFRESH_PROGRESS);
        }
    }

    /**
     * Code 31426 maps to FORBIDDEN_PLAY_VIDEO and may load a custom message; every other code
     * becomes UNKNOW_ERROR. The ordinal travels in arg1.
     */
    @Override
    public void onErrorCompletion(int what) {
        Message msg = new Message();
        msg.what = MESSAGE_ERROR;
        VideoPlayerConstants.VideoInfoError info;
        if (what == 31426) {
            info = VideoPlayerConstants.VideoInfoError.FORBIDDEN_PLAY_VIDEO;
            AlertTextConfig config = new AlertTextConfig("");
            if (config.enabled) {
                mAlertMsg = config.text;
            }
        } else {
            info = VideoPlayerConstants.VideoInfoError.UNKNOW_ERROR;
        }
        msg.arg1 = info.ordinal();
        mUIHandler.sendMessage(msg);
    }

    /**
     * Only the controller is told; mIsInScrollingGesture is set by speedVideoTime.
     */
    public void onGestureBegin() {
        mVideoPlayerPresenter.progressController.onGestureBegin();
    }

    public void onGestureCancel() {
        mIsInScrollingGesture = false;
    }

    public void onGestureComplete() {
        mIsInScrollingGesture = false;
    }

    /**
     * Moves the gesture target by 5 and pauses refresh updates. The bars follow only when called
     * from the fast forward callback; the real seek happens in seekVideoWhenScroll.
     */
    public void speedVideoTime(boolean isForward, boolean isFromFastForwardCallback) {
        mIsInScrollingGesture = true;
        int targetProgress = mVideoPlayerPresenter.progressController.seekByStep(isForward, VIDEO_STEP_VALUE);
        if (isFromFastForwardCallback) {
            videoSeekBar.setProgress(targetProgress);
            mVideoPromptProgress.setProgress(targetProgress);
            showVideoCurrentTime(true);
        }
    }

    /**
     * Seeks to the position gathered during the scroll; -9 means no seek.
     */
    public void seekVideoWhenScroll() {
        int targetPosition = mVideoPlayerPresenter.progressController.getScrollPosition();
        if (targetPosition == -9) {
            return;
        }
        int stepValue = targetPosition - mVideoPlayerPresenter.getProgress();
        JaldevelStatisticsLogForMutilFields.getInstance().logEventIgnoreType("vast_slide_video_seek_step", true, String.valueOf(stepValue));
        mVideoPlayerPresenter.seekTo(targetPosition);
        setVideoProgress(targetPosition);
    }

    /**
     * Jumps by 30 in the fling direction unless the controller returns -9.
     */
    public void seekVideoWhenFling(boolean isForward) {
        int targetPosition = mVideoPlayerPresenter.progressController.seekByFling(isForward, VIDEO_STEP_VALUE_WHEN_FLING);
        if (targetPosition == -9) {
            return;
        }
        int stepValue = targetPosition - mVideoPlayerPresenter.getProgress();
        JaldevelStatisticsLogForMutilFields.getInstance().logEventIgnoreType("vast_fling_video_seek_step", true, String.valueOf(stepValue));

        mVideoPlayerPresenter.seekTo(targetPosition);
        setVideoProgress(targetPosition);
    }

    /**
     * Jumps by 10. Reaching the duration counts as completion rather than a seek: 5395 + 10
     * against 5400 calls playComplete. Returns false only for -9.
     */
    public boolean seekVideoWhenFastForward(boolean isForward) {
        int targetPosition = mVideoPlayerPresenter.progressController.seekByFastForward(isForward, VIDEO_STEP_VALUE_WHEN_FAST_FORWARD);

        if (targetPosition == -9) {
            return false;
        }
        if (targetPosition >= mVideoPlayerPresenter.progressController.getDuration()) {
            playComplete(true, false);
            return true;
        }

        mVideoPlayerPresenter.seekTo(targetPosition);
        setVideoProgress(targetPosition);
        return true;
    }

    /**
     * Shows the progress area but leaves the control buttons invisible, keeping their space, while
     * fast forwarding.
     */
    public void showProgressBarWhenFastForward(boolean isShow) {
        mController.setVisibility(isShow ? View.VISIBLE : View.GONE);
        controlPanelLayout.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        mCachedView.setVisibility(View.VISIBLE);
        videoSeekBar.setVisibility(View.VISIBLE);
        saveTipSwitchOrientation();
    }

    /**
     * Resumes the original video unless the VastView is paused.
     */
    private void resumeVideo() {
        if (mVideoPlayerPresenter == null) {
            return;
        }
        DebugLog.d(TAG, "\u4ed8\u8d39\u5931\u8d25\uff0c\u64ad\u653e\u539f\u89c6\u9891");
        if (getCurrentVastView() != null && getCurrentVastView().isPaused()) {
            return;
        }
        mVideoPlayerPresenter.resumeOriginalVideo();
    }

    /**
     * Request code 101 resumes only for users who are still not VIP; any other code resumes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.d(TAG, "requestCode = " + requestCode);
        DebugLog.d(TAG, "resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VAST_VIEW_1080P_RESULT) {
            DebugLog.d(TAG, "\u5207\u63621080P\u56de\u8c03");
            if (!VipManager.isVip()) {
                resumeVideo();
            }
        } else if (requestCode == SVIP_BUY_SUCCESS_BY_CARTON) {
            resumeVideo();
        } else {
            resumeVideo();
        }
    }

    /**
     * Reload is skipped while the mobile data dialog is up, leaving the choice to the user.
     */
    public void initPlayer() {
        if (mFlowAlertDialog != null && mFlowAlertDialog.isShowing()) {
            DebugLog.d(TAG, "ad retry layout or flow alert dialog is shown, " +
                    " do not perform init video");
            return;
        }
        if (mVideoPlayerPresenter != null) {
            mVideoPlayerPresenter.reloadVideo();
        }
    }

    /**
     * Updates the button, then toggles. Pausing releases the wake lock, shows the pause hint only
     * in landscape full screen outside picture-in-picture, removes it after 3000 ms, and shows or
     * logs the pause ad. Resuming takes the wake lock again.
     */
    @Override
    public void pauseOrPlay() {
        if (mVideoPlayerPresenter == null) {
            return;
        }
        boolean isPlaying = mVideoPlayerPresenter.isPlaying();
        onPlayButtonStateChange(!isPlaying);

        String screenStr = getScreenDirection();

        if (isPlaying) {
            mVideoPlayerPresenter.pauseVideo();
            releaseWakeLock();
            boolean isPIP = mVideoPlayerView != null && mVideoPlayerView.isPictureInPictureModel();
            pausedHint.setVisibility(isPIP || !isOrientationLandscape() || !mIsFullScreenMode ? View.GONE : View.VISIBLE);

            if (mUIHandler != null) {
                mUIHandler.sendEmptyMessageDelayed(MESSAGE_REMOVE_PAUSE_HINT, 3000);
            }
            StatisticsLogger.logEventWithArgs("video_pause", screenStr);
            StatisticsLogger.logSimpleEventKey("resource_horizontal_video_pause_ad_expect_show");
            if (shouldShowPauseAd()) {
                showPauseAd();
            } else {
                hidePauseAd();
                logPauseAdNotShow();
            }

        } else {
            mVideoPlayerPresenter.resumePlaying();
            acquireWakeLock();
            pausedHint.setVisibility(View.GONE);
            StatisticsLogger.logEventWithArgs("video_start", screenStr);
        }

    }

    /**
     * Pause ads need a non-VIP user, enabled ads, no intercept mode, online playback and no
     * picture-in-picture.
     */
    private boolean shouldShowPauseAd() {
        return !VipManager.isVip()
                && AdManager.instance.pauseAd().isAdEnabled()
                && !mVideoPlayerPresenter.isInterceptModel()
                && !isOffline()
                && !mVideoPlayerView.isPictureInPictureModel();
    }

    /**
     * Logs the first matching reason in this fixed order.
     */
    private void logPauseAdNotShow() {
        String reason = "other";
        if (VipManager.isVip()) {
            reason = "isVip";
        } else if (!AdManager.instance.pauseAd().isAdEnabled()) {
            reason = "adClose";
        } else if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isInterceptModel()) {
            reason = "interceptModel";
        } else if (mVideoPlayerView != null && mVideoPlayerView.isPictureInPictureModel()) {
            reason = "picInPic";
        } else if (isOffline()) {
            reason = "isOffline";
        } else if (!isOrientationLandscape()) {
            reason = "vertical";
        }
        StatisticsLogger.logEventWithArgs("resource_horizontal_video_pause_ad_not_show", reason);
    }

    /**
     * Logs why no bonding ad showed during loading, in the same order as shouldShowVideoBondingAd.
     * When the video qualifies but its ad was already used (isFirstLoading), every check passes
     * and the reason is "other".
     */
    private void logVideoBondingAdNotShow() {
        String reason = "";
        String paramName = "";
        CloudFile currentPlayCloudFile = mVideoPlayerView.getCurrentPlayCloudFile();
        if (VipManager.isVip()) {
            reason = "isVip";
            paramName = reason;
        } else if (!AdManager.instance.bondingAd().isAdEnabled()) {
            reason = "adClose";
            paramName = reason;
        } else if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isInterceptModel()) {
            reason = "interceptModel";
            paramName = reason;
        } else if (isOffline()) {
            reason = "isOffline";
            paramName = reason;
        } else if (!isTransferSave()) {
            reason = "notTransferSave";
            if (currentPlayCloudFile != null) {
                paramName = "currentPlayFileFromType " + currentPlayCloudFile.fromType;
            } else {
                paramName = "currentPlayFile null";
            }
            if (mSource != null) {
                paramName += " mSourceFromType " + mSource.getFromType();
            } else {
                paramName += "mSource null";
            }
        } else if (!isFromWapAndShareByOther()) {
            reason = "notFromWap";
            MediaSourceInfo info = mVideoPlayerView.getMediaSourceInfo();
            if (info != null) {
                paramName = "infomSourceType " + info.sourceType;
            } else {
                paramName = "info = null";
            }
        } else if (mVideoPlayerView != null && mVideoPlayerView.isPictureInPictureModel()) {
            reason = "picInPic";
        } else {
            reason = "other";
        }

        StatisticsLogger.logEventWithArgs("video_bonding_manual_native_ad_not_show", reason, paramName);
    }

    /**
     * Logs one category key: intercept mode (type 2 radar, otherwise recommend), wap, transfer
     * save, backup, auto backup, manual upload, remote upload, or other, checked in that order.
     */
    private void logVideoPlayEvent() {
        StatisticsLogger.logSimpleEventKey("video_did_prepared");
        String logKey = "video_did_prepared_other";
        if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isInterceptModel() && mVideoPlayerView != null) {
            logKey = mVideoPlayerView.getInterceptModelType() == 2 ?
                    "video_did_prepared_radar" : "video_did_prepared_recommand";
        } else if (isFromWap()) {
            logKey = "video_did_prepared_share_file_open";
        } else if (isTransferSave()) {
            logKey = "video_did_prepared_share_saved";
        } else if (isBackUp()) {
            logKey = "video_did_prepared_auto_upload";
        } else if (mSource != null && mSource.getFromType() == FileFromType.TYPE_AUTO_BACKUP.getTypeValue()) {
            logKey = "video_did_prepared_auto_upload";
        } else if (mSource != null && mSource.getFromType() == FileFromType.TYPE_MANUAL_UPLOAD.getTypeValue()) {
            logKey = "video_did_prepared_upload";
        } else if (mSource != null && mSource.getFromType() == FileFromType.TYPE_REMOTE_UPLOAD.getTypeValue()) {
            logKey = "video_did_prepared_remote_upload";
        }
        StatisticsLogger.logSimpleEventKey(logKey);
    }

    /**
     * Same category order as logVideoPlayEvent, with the show keys.
     */
    private void logVideoPlayShow() {
        String logKey = "video_player_did_show_other";
        if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isInterceptModel() && mVideoPlayerView != null) {
            logKey = mVideoPlayerView.getInterceptModelType() == 2 ?
                    "video_player_did_show_radar" : "video_player_did_show_recommand";
        } else if (isFromWap()) {
            logKey = "video_player_did_show_share_file_open";
        } else if (isTransferSave()) {
            logKey = "video_player_did_show_share_saved";
        } else if (isBackUp()) {
            logKey = "video_player_did_show_auto_upload";
        } else if (mSource != null && mSource.getFromType() == FileFromType.TYPE_AUTO_BACKUP.getTypeValue()) {
            logKey = "video_player_did_show_auto_upload";
        } else if (mSource != null && mSource.getFromType() == FileFromType.TYPE_MANUAL_UPLOAD.getTypeValue()) {
            logKey = "video_player_did_show_upload";
        } else if (mSource != null && mSource.getFromType() == FileFromType.TYPE_REMOTE_UPLOAD.getTypeValue()) {
            logKey = "video_player_did_show_remote_upload";
        }
        StatisticsLogger.logSimpleEventKey(logKey);
    }

    private boolean isOffline() {
        MediaSourceInfo info = mVideoPlayerView.getMediaSourceInfo();
        // && binds tighter than ||, so this is (source offline) or (info present and type 19).
        return mSource != null && mSource.getOfflineStatus() == OfflineStatus.STATUS_OFFLINE.getStatus()
                || info != null && info.sourceType == 19;
    }

    private void hidePauseAd() {
        if (videoAdDialog != null) {
            videoAdDialog.dismiss();
        }
    }

    /**
     * Builds the dialog once and reuses it. Its callbacks open the VIP page or reset the ad state
     * on close. canShowAd is checked at every pause.
     */
    private void showPauseAd() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        if (videoAdDialog == null) {
            videoAdDialog = new NativeAdDialog2(
                getActivity(),
                AdManager.instance.pauseAd(),
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        startActivity(VipWebActivity.Companion.createIntent(getActivity(), 28));
                        StatisticsLogger.logSimpleEventKey("resource_horizontal_video_pause_open_vip_click");
                        return null;
                    }
                }, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        StatisticsLogger.logSimpleEventKey("resource_horizontal_video_pause_close_click");
                        AdManager.instance.pauseAd().resetAdState(true);
                        return null;
                    }
                }
            );
        }
        if (AdManager.instance.pauseAd().canShowAd(true)) {
            videoAdDialog.show();
            StatisticsLogger.logSimpleEventKey("resource_horizontal_video_pause_ad_show");
        } else {
            AdManager.instance.pauseAd().resetAdState(true);
            StatisticsLogger.logEventWithArgs("resource_horizontal_video_pause_ad_not_show", "unavailable");
        }
    }
    /**
     * Either the playing file or the source may mark a transfer save.
     */
    private boolean isTransferSave() {
        CloudFile currentPlayCloudFile = mVideoPlayerView.getCurrentPlayCloudFile();
        boolean currentResult = currentPlayCloudFile != null
                && currentPlayCloudFile.fromType == FileFromType.TYPE_TRANSFER_SAVE.getTypeValue();
        boolean sourceResult = mSource != null
                && mSource.getFromType() == FileFromType.TYPE_TRANSFER_SAVE.getTypeValue();
        return currentResult || sourceResult;
    }

    /**
     * Source type 3 counts as wap.
     */
    private boolean isFromWap() {
        MediaSourceInfo sourceInfo = mVideoPlayerView.getMediaSourceInfo();
        return sourceInfo != null && sourceInfo.sourceType == 3;
    }

    /**
     * Outside intercept mode: source type 12, or a file path containing "/" followed by the backup
     * folder name.
     */
    private boolean isBackUp() {
        if (mVideoPlayerView == null) {
            return false;
        }
        if (mVideoPlayerView.isInterceptModel()) {
            return false;
        }
        CloudFile currentPlayCloudFile = mVideoPlayerView.getCurrentPlayCloudFile();
        String backUpFilter = "/" + CloudFileConstants.BACKUP_DIR_NAME;

        MediaSourceInfo sourceInfo = mVideoPlayerView.getMediaSourceInfo();
        boolean currentResult = (sourceInfo != null && sourceInfo.sourceType == 12)
                || (currentPlayCloudFile != null && !TextUtils.isEmpty(currentPlayCloudFile.getFilePath())
                && currentPlayCloudFile.getFilePath().contains(backUpFilter));
        return currentResult;
    }

    /**
     * Type 3 from someone else: the current account's id as text must differ from the owner id.
     * mSource must then be a WapVideoSource for the cast; a null owner id never equals, so it
     * counts as another user's.
     */
    public boolean isFromWapAndShareByOther() {
        MediaSourceInfo sourceInfo = mVideoPlayerView.getMediaSourceInfo();
        return null != sourceInfo
                && sourceInfo.sourceType == 3
                && !String.valueOf(AccountManager.instance.getUk()).equals(((WapVideoSource) mSource).getOwnerUk(getContext()));
    }

    /**
     * A NullPointerException also counts as exited.
     */
    @Override
    public boolean checkPageHasExit() {
        try {
            FragmentActivity activity = getActivity();
            if (null == activity) {
                return true;
            }
            if (activity.isFinishing()) {
                return true;
            }
        } catch (NullPointerException ex) {
            DebugLog.e(TAG, ex.getMessage(), ex);
            return true;
        }
        return false;
    }

    /**
     * Needs the presenter.
     */
    public int getDuration() {
        return mVideoPlayerPresenter.getDuration();
    }

    @Override
    public void onUpdateIsOnlinePlay(boolean isOnlinePlay) {
        mIsOnlinePlay = isOnlinePlay;
    }

    /**
     * Online, non-intercept, non-album playback shows a label for 360P, 480P, 720P or 1080P; other
     * values keep the old label. A null resolution shows 480P text and hides the button. Any other
     * case hides the button.
     */
    @Override
    public void onUpdateResolution(VideoPlayerConstants.VideoPlayResolution currentResolution) {
        if (mIsOnlinePlay && !mVideoPlayerView.isInterceptModel()) {
            if (isLocalVideoFromAlbum) {
                return;
            }
            if (mResolutionRl == null) {
                return;
            }
            if (mResolutionBtn == null) {
                return;
            }

            if (mVideoPlayerView != null) {
                mVideoPlayerView.onResolutionUpdate(currentResolution);
            }

            if (currentResolution != null && (mVideoPlayerView == null || !mVideoPlayerView.isInterceptModel())) {
                mResolutionRl.setVisibility(View.VISIBLE);
                switch (currentResolution) {
                    case RESOLUTION_360P:
                        mResolutionBtn.setText(R.string.resolution_360p);
                        break;
                    case RESOLUTION_480P:
                        mResolutionBtn.setText(R.string.resolution_480p);
                        break;
                    case RESOLUTION_720P:
                        mResolutionBtn.setText(R.string.resolution_720p);
                        break;
                    case RESOLUTION_1080P:
                        mResolutionBtn.setText(R.string.resolution_1080p);
                        break;
                    default:
                        break;
                }
                if (mIsOnlinePlay) {
                    mResolutionRl.setEnabled(true);
                } else {
                    mResolutionRl.setEnabled(false);
                }
            } else {
                mResolutionBtn.setText(R.string.resolution_480p);
                mResolutionRl.setVisibility(View.GONE);
                mResolutionRl.setEnabled(false);
            }
        } else {
            mResolutionRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateResolutionUI(VideoPlayerConstants.VideoPlayResolutionUI resolutionUI) {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.updateResolutionUI(resolutionUI);
        }
        // Resolution UI values declared before MAST_RESOLUTION_UI_480P count as high.
        hasHightResolution = resolutionUI.ordinal() < VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_480P.ordinal();
    }

    @Override
    public void onUpdateResolutionChecked(VideoPlayerConstants.VideoPlayResolution resolutionUI) {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onResolutionUpdate(resolutionUI);
        }
    }

    @Override
    public boolean isChangQualityLayout() {
        if (getActivity() != null && getActivity() instanceof VideoPlayerActivity) {
            return ((VideoPlayerActivity) getActivity()).isChangQualityLayout();
        } else {
            return false;
        }
    }

    /**
     * Opens the mobile data dialog with playNow true.
     */
    @Override
    public void onPlayingWifiClosed() {
        mUIHandler.sendEmptyMessage(MESSAGE_PLAYING_WIFI_CLOSED);
    }

    /**
     * Info reaching the host also logs one prepared event for the source category.
     */
    @Override
    public void onGetInfo(VideoInfo2 info) {
        mVideoPlayerView.onGetInfo(info);
        logVideoPlayEvent();
    }

    /**
     * Bars and labels go to 0 while new info loads.
     */
    @Override
    public void onGetInfoStart() {
        setVideoDuration(0);
        setVideoProgress(0);
    }

    /**
     * Back is offered when a loading view is up with no percentage text and no reload layout.
     */
    public boolean isNeedShowBack() {
        return (videoLoadingBoxNotSvip.getVisibility() == View.VISIBLE
                || videoLoadingBannerParentBox.getVisibility() == View.VISIBLE)
                && mProgressHint.getVisibility() == View.GONE
                && mReloadLayout.getVisibility() == View.GONE;
    }

    /**
     * Created on first use by the factory; callers still check for null.
     */
    public SpeedUpPresenter getSpeedUpPresent() {
        if (mSpeedUpPresent == null) {
            mSpeedUpPresent = SpeedUpFactory.create(getActivity());
        }
        return mSpeedUpPresent;
    }

    private void playTargetVideo(int targetIndex) {
        // Negative indexes are ignored. Otherwise the index is set one back: target 0 sets -1 so
        // the first item plays.
        if (targetIndex < 0) {
            return;
        }

        // playNextVideo advances the index by one, so point at the previous item
        mVideoPlayerView.setSourceIndex(targetIndex - 1);
        playNextVideo();
    }

    /**
     * No network shows a toast instead of switching.
     */
    public void playRecommendVideo(Boolean isLast, boolean isNext) {
        if (!NetworkStateUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(R.string.network_error);
        } else {
            sourceDataChange(isNext, isLast);
        }
    }

    /**
     * The host moves to the next or previous source. A non-null result disables next until loading
     * finishes or fails and hands the source to the presenter. The icon reflects isLast, and
     * automatic selection is allowed again for the new source.
     */
    private void sourceDataChange(boolean isPlayNext, boolean isLast) {
        mSource = mVideoPlayerView.sourceDataChange(isPlayNext);
        if (mSource != null) {
            setVideoPlayerNextPanelViewEnable(false);
            mVideoPlayerPresenter.loadNewSource(mSource);
        }
        if (isLast) {
            playNextBtn.setImageResource(R.drawable.video_play_next_error_selector);
        } else {
            playNextBtn.setImageResource(R.drawable.video_play_next_selector);
        }
        hasVideoSourceChange = true;
    }

    /**
     * Releases and reloads both next-video ads, resets playback and moves on. isLast() is read for
     * the argument before the switch, so the check after the switch updates the icon when the new
     * item is last. isFirstLoading is cleared so the new video may get a loading ad.
     */
    private void playNextVideo() {
        if (!NetworkStateUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(R.string.network_error);
        } else if (mVideoPlayerView.isLast()) {
            mVideoPlayerView.showPlayLastHint();
            DebugLog.d(TAG, "last one");
        } else {
            AdManager.instance.nextVideoAdA().releaseAd();
            AdManager.instance.nextVideoAdB().releaseAd();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AdManager.instance.nextVideoAdA().loadAd(activity);
                AdManager.instance.nextVideoAdB().loadAd(activity);
            }
            mVideoPlayerPresenter.resetPlayback();

            sourceDataChange(true, mVideoPlayerView.isLast());
            if (mVideoPlayerView.isLast()) {
                playNextBtn.setImageResource(R.drawable.video_play_next_error_selector);
            }
            isFirstLoading = false;
        }
    }

    /**
     * Called on quality switch events. Start disables the button, success updates the label and
     * logs 4K or 2K originals, failure re-enables it. The host view changes only for resolutions
     * the presenter supports.
     */
    @Override
    public void changeResolutionMode(VideoPlayerConstants.VideoPlayResolution resolution, int what) {
        String screenType;
        if (isOrientationLandscape()) {
            screenType = "files_full";
        } else {
            screenType = "files_unfull";
        }

        // 10: switch started, 11: switch finished, 12: switch failed
        switch (what) {
            case 10:
                StatisticsLogger.logEventWithParams("switch_quality_click", "null", "null", screenType, new Function1<EventTraceParamsWrapper, Unit>() {
                    @Override
                    public Unit invoke(EventTraceParamsWrapper build) {
                        build.to("quality", VideoPlayerConstants.getResolutionText(resolution));
                        return null;
                    }
                });

                if (mResolutionRl != null && mIsOnlinePlay) {
                    mResolutionRl.setEnabled(false);
                }
                break;
            case 11:
                StatisticsLogger.logEventWithParams("switch_quality_suc", "null", "null", screenType, new Function1<EventTraceParamsWrapper, Unit>() {
                    @Override
                    public Unit invoke(EventTraceParamsWrapper build) {
                        build.to("quality", VideoPlayerConstants.getResolutionText(resolution));
                        return null;
                    }
                });

                onUpdateResolution(mVideoPlayerPresenter.getCurrentResolution());
                VideoPlayerConstants.VideoPlayResolutionUI defaultResolutionUI = mSource.getOnlinePlayDefaultResolutionUI(getContext());
                // RESOLUTION_ORIGIN counts as 4K or 2K by the source's default UI resolution.
                if (mVideoPlayerPresenter.getCurrentResolution() == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_ORIGIN && defaultResolutionUI == VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_4K) {
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("video_change_to_4k_succeed");
                } else if (mVideoPlayerPresenter.getCurrentResolution() == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_ORIGIN && defaultResolutionUI == VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_2K) {
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("video_change_to_2k_succeed");
                }
                break;
            case 12:
                StatisticsLogger.logEventWithParams("switch_quality_failed", "null", "null", screenType, new Function1<EventTraceParamsWrapper, Unit>() {
                    @Override
                    public Unit invoke(EventTraceParamsWrapper build) {
                        build.to("quality", VideoPlayerConstants.getResolutionText(resolution));
                        return null;
                    }
                });

                if (mResolutionRl != null && mIsOnlinePlay) {
                    mResolutionRl.setEnabled(true);
                }
                break;
            default:
                break;
        }

        if (mVideoPlayerPresenter != null && mVideoPlayerView != null && mVideoPlayerPresenter.isResolutionSupported(resolution)) {
            mVideoPlayerView.changeResolutionView(resolution, what);
        }
    }

    public void refreshControlOperation() {
        if (mVideoPlayerPresenter != null) {
            mVideoPlayerPresenter.refreshControlOperation();
        }
    }


    /**
     * Returns currPositon, the last value given to setVideoProgress.
     */
    public int getVideoDuration() {
        return currPositon;
    }

    public int getTotalTime() {
        return totalTime;
    }

    /**
     * Read by playComplete, fullScreenMode and onUpdateResolution.
     */
    public void setLocalVideoFromAlbum(boolean localVideoFromAlbum) {
        isLocalVideoFromAlbum = localVideoFromAlbum;
    }

    private boolean isPictureInPictureModel() {
        return mVideoPlayerView != null && mVideoPlayerView.isPictureInPictureModel();
    }

    public void setFromHistory(boolean fromHistory) {
        isFromHistory = fromHistory;
    }

    /**
     * Logs the expected ad each time. Picture-in-picture gets only the spinner. A qualifying video
     * that has not had a loading ad gets the ad, or the banner when none is available; anything
     * else gets the spinner and a log of why.
     */
    private void showVideoLoading() {
        StatisticsLogger.logSimpleEventKey("video_bonding_manual_native_ad_expect_show");
        if (isPictureInPictureModel()) {
            ViewVisibilityUtils.setGone(videoLoadingBannerParentBox);
            ViewVisibilityUtils.setVisible(videoLoadingBoxNotSvip);
            mPrepareStatus.startAnimation(myAnimationRotate);
            return;
        }

        if (shouldShowVideoBondingAd() && !isFirstLoading) {
            if (AdManager.instance.bondingAd().canShowAd(true)) {
                showVideoBondingAd(true);
            } else {
                ViewVisibilityUtils.setVisible(videoLoadingBannerParentBox);
                String isClose = String.valueOf(0);
                StatisticsLogger.logEventWithArgs("player_vip_guide_show", isClose);
                AdManager.instance.bondingAd().resetAdState(true);
                StatisticsLogger.logEventWithArgs("video_bonding_manual_native_ad_not_show", "unavailable", "frontAd");
            }
        } else {
            videoLoadingBoxNotSvip.setVisibility(View.VISIBLE);
            mPrepareStatus.startAnimation(myAnimationRotate);
            logVideoBondingAdNotShow();
        }
    }

    /**
     * Only non-VIP, non-intercept, online playback with ads enabled, from a transfer save or a wap
     * share by someone else.
     */
    private boolean shouldShowVideoBondingAd() {
        if (VipManager.isVip()
                || mVideoPlayerPresenter.isInterceptModel()
                || isOffline()) {
            return false;
        }

        if (!AdManager.instance.bondingAd().isAdEnabled()) {
            return false;
        }

        return isTransferSave() || isFromWapAndShareByOther();
    }

    /**
     * Hides the spinner. A loading ad is hidden now only if its countdown has ended; otherwise its
     * onFinish hides it, since mShowLoading is false by then. A banner still counting down shows
     * its close button and pauses the player until hideBannerLoadingView resumes it.
     */
    private void hideVideoLoading() {
        if (videoLoadingBoxNotSvip.getVisibility() == View.VISIBLE) {
            videoLoadingBoxNotSvip.setVisibility(View.GONE);
        }
        if (clAdRootContainer.getVisibility() == View.VISIBLE) {
            if (adCountDownTimer == null) {
                hideVideoBondingAd();
                isBondingAdShowing = false;
            }
        }
        if (videoLoadingBannerParentBox.getVisibility() == View.VISIBLE) {
            if (bannerCountDownTimer == null) {
                hideBannerLoadingView();
                mVideoPlayerView.showBackButton(false);
            } else {
                videoLoadingBannerClose.setVisibility(View.VISIBLE);
                mVideoPlayerView.onVideoBannerVisibleChange(true);
                mVideoPlayerPresenter.pausePlayer();
            }
        }
        mPrepareStatus.clearAnimation();
    }

    /**
     * Hides the controls, pauses through pauseOrPlay so the wake lock and pause ad logic run too,
     * then opens the VIP page.
     */
    public void showVideoQualityGuide(VideoPlayerConstants.VideoPlayResolution resolution) {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onControlViewStateChanged(false);
        }
        if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isPlaying()) {
            pauseOrPlay();
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            getActivity().startActivity(VipWebActivity.Companion.createIntent(activity, 6));
            StatisticsLogger.logSimpleEvent("click_video_player_resolution_purchase");
        }
    }

    /**
     * Detector callback; the layout follows the device's new orientation.
     */
    @Override
    public void changeOrientation(int orientation) {
        swithClickBtn();
    }

    /**
     * Shows the exit ad dialog when back ads are enabled and ready: on the right in landscape, at
     * the bottom in portrait. Cancel resets the ad state; confirm closes the activity. Returns
     * true when the dialog was shown.
     */
    private boolean back() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        AdsCore.AdsCoreUtils.AdController adController = AdManager.instance.backAd();
        if (nativeAdDialog == null) {
            nativeAdDialog = new NativeAdDialog(R.string.exit_dialog_title);
        }
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("click_video_player_activity_back", adController.isAdEnabled() + "");
        boolean isAdEnable = adController.isAdEnabled() && adController.canShowAd(true);
        if (isAdEnable) {
            DialogFragmentBuilder.Theme theme = isOrientationLandscape() ?
                    DialogFragmentBuilder.Theme.RIGHT : DialogFragmentBuilder.Theme.BOTTOM;
            nativeAdDialog.showAd(activity, adController, theme, () -> {
                adController.resetAdState(true);
                return null;
            }, () -> {
                activity.finish();
                StatisticsLogger.logSimpleEvent("click_exit_video_dialog_confirm");
                return null;
            });
            StatisticsLogger.logSimpleEventKey("show_ad_video_exit");
        }
        return isAdEnable;
    }

    /**
     * Must be called before onCreate to lock landscape at creation.
     */
    public void setNeedShowLandscape(boolean needShowLandscape) {
        this.needShowLandscape = needShowLandscape;
    }

    /**
     * Both do nothing when the detector was not created.
     */
    public void lockLandscape() {
        if (mDetector != null) {
            mDetector.setLock(true, true);
        }
    }

    public void unLockLandscape() {
        if (mDetector != null) {
            mDetector.setLock(false, false);
        }
    }

    public boolean bondingAdGongingToShow() {
        return isBondingAdGongingToShow;
    }


    @Override
    public void videoSizeChange(boolean isHorSize) {
    }

}
