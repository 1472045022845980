/*
 * Draws and drives the player's control overlay: play and pause, the seek bar and its two mirror
 * bars, next video, resolution, speed, episode selection, orientation, picture-in-picture, the
 * loading spinner and banner, the bonding and pause ads, the interception block with save and
 * rewatch, and the mobile-network alert. Views are bound in onCreateView; onActivityCreated then
 * takes the hosting activity as IVideoPlayerView and builds a VideoPlayerPresenter, which reports
 * back through the IVideoPlayerPanelView callbacks. Several of those callbacks post integer
 * message codes to UiHandler, so the view work runs on the looper that created it. Message 1 runs
 * refreshUIProgress, which reposts itself every REFRESH_DIVIDER ms while the page lives. Loading,
 * ad and full-screen state is shared between these paths through fields such as mShowLoading,
 * mIsFullScreenMode, isFirstLoading and the two countdown timers.
 */
package com.cyviren.compass.ui.preview.video;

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

import com.valnetec.drive.R;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.component.ApisKt;
import com.jaldevel.drive.db.cloudfile.model.FileFromType;
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.system.MainThreadHandler;
import com.jaldevel.drive.kernel.base.utils.ScreenSizeUtils;
import com.jaldevel.drive.kernel.base.utils.TextHighlightUtils;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.TimeUtil;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.torsavio.united.core.util.time.TimeUtils;
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter;
import com.torsavio.united.widget.HorizontalScrollPage;
import com.torsavio.united.widget.ViewUtils;
import com.torsavio.united.widget.textview.TextViewUtils;
import com.media.vast.VastView;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.ads.view.NativeAdDialog;
import com.cyviren.compass.ads.view.VideoAdDialog;
import com.cyviren.compass.base.settings.AlertConfig;
import com.cyviren.compass.base.utils.SizeUtils;
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder;
import com.torsavio.united.core.os.ScreenUtils;
import com.cyviren.compass.embedded.player.ui.video.pip.PipController;
import com.cyviren.compass.extension.FragmentViewModelKt;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;
import com.cyviren.compass.preview.video.source.IVideoSource;
import com.cyviren.compass.preview.video.stats.VideoStatsCollector;
import com.cyviren.compass.remoteconfig.RemoteConfigHolder;
import com.cyviren.compass.statistics.EventTraceParamsWrapper;
import com.cyviren.compass.statistics.EventTraceReporter;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.preview.ChangeOrientationListener;
import com.cyviren.compass.ui.preview.OrientationDetector;
import com.cyviren.compass.ui.preview.OrientationUtils;
import com.cyviren.compass.ui.preview.common.PresentRegistry;
import com.cyviren.compass.ui.preview.common.speedup.SpeedUpPresenter;
import com.cyviren.compass.ui.preview.video.ad.VideoBondingNativeAdVisibleController;
import com.cyviren.compass.ui.preview.video.helper.Player1080pTipsStats;
import com.cyviren.compass.ui.preview.video.presenter.VideoPlayerPresenter;
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem;
import com.cyviren.compass.ui.preview.video.source.DlinkVideoSource;
import com.cyviren.compass.ui.preview.video.source.IVideoOperation;
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo;
import com.cyviren.compass.ui.preview.video.source.WapVideoSource;
import com.cyviren.compass.ui.preview.video.view.IVideoPlayerPanelView;
import com.cyviren.compass.ui.preview.video.view.IVideoPlayerView;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.util.toast.CustomToastKt;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.scene2.DefaultSceneStrategy;
import com.cyviren.compass.vip.strategy.i.IVideoSceneStrategy;
import com.cyviren.compass.vip.ui.VipWebActivity;

import java.lang.ref.WeakReference;
import java.util.List;

// 负责管理播放器上其它的按钮
public class VideoPlayerPanelFragment extends BaseFragment implements View.OnClickListener, IVideoPlayerPanelView, ChangeOrientationListener {
    public static final String TAG = "VideoPlayerPanelView";
    //返回vast页面结果码为101标记是1080p结果
    public static final int VAST_VIEW_1080P_RESULT = 101;
    // 支持按住快速前进后退，步进长度；
    public final static int VIDEO_STEP_VALUE = 5;
    /**
     * Step passed to playProgressRecord.flip by seekVideoWhenFling; the presenter then seeks to
     * the second that flip returns.
     */
    public final static int VIDEO_STEP_VALUE_WHEN_FLING = 30;
    /**
     * Step passed to playProgressRecord.fastForward by seekVideoWhenFastForward, used by the
     * landscape fast back and fast forward buttons.
     */
    public final static int VIDEO_STEP_VALUE_WHEN_FAST_FORWARD = 10;
    /**
     * Request code checked in onActivityResult; it resumes the secondary view just as every
     * request code other than VAST_VIEW_1080P_RESULT does.
     */
    public static final int SVIP_BUY_SUCCESS_BY_CARTON = 102;
    /**
     * Number of refresh ticks with the controls shown during playback before refreshUIProgress
     * switches to full-screen mode. The test is mBtnCount++ > 60, so it trips on the 62nd tick; at
     * a delay of at least 200 ms per tick that is about 12.4 seconds or more.
     */
    private final static int REFRESH_COUNT = 60;
    private final static String PREMIUM = "Premium";
    /**
     * Tag given to PowerManager.newWakeLock in onCreate.
     */
    private static final String POWER_LOCK = "VideoPlayerActivity";
    /**
     * Bundle key under which onLoadingStartWithText sends its text in message 13 and UiHandler
     * reads it back.
     */
    private static final String LOADING_KEY = "loading_key";
    /**
     * Delay in milliseconds between two message-1 refreshes; every branch of refreshUIProgress
     * that reschedules uses it.
     */
    private static final long REFRESH_DIVIDER = 200;
    private static final int BANNER_LOADING_TIME = 6;

    /**
     * Loading banner height in dp in landscape, converted with dp2px in loadingSwitchOrientation.
     */
    private static final double BANNER_LANDSCAPE_HEIGHT = 250;
    /**
     * Loading banner height in dp in portrait.
     */
    private static final double BANNER_VERTICAL_HEIGHT = 184;

    /**
     * Bundle key that carries the releaseWakeLock flag from onComplete to message 7, where
     * playComplete reads it.
     */
    private static final String KEY_RELEASE_WAKELOCK = "releaseWakeLock";
    /**
     * Text for the forbidden-play error, filled by onErrorCompletion only when AlertConfig enables
     * the forbidden alert; onError shows it instead of the default message when it is not empty.
     */
    private String mAlertMsg;
    /**
     * Pause-ad dialog, built once on the first showPauseAd and reused for later pauses with the
     * same callbacks.
     */
    private VideoAdDialog videoAdDialog;
    /**
     * Exit dialog built lazily in back(); swithClickBtn dismisses it on an orientation change,
     * because its theme is picked from the orientation at show time.
     */
    private NativeAdDialog nativeAdDialog;

    /**
     * Mobile-network alert; while it is showing, initPlayer does nothing and showFlowAlertDialog
     * will not build a second one.
     */
    private Dialog mFlowAlertDialog;
    /* 底部操作栏 */
    private View mController;

    private ImageView playBtn;
    private TextView mCurrPostion;
    private TextView mBigCurrpostion;
    /* 全屏模式下底部进度条 */
    private ProgressBar mPbFullScreen;
    /**
     * Large centre time shown while the seek bar is dragged or a scroll gesture runs; while
     * visible it also blocks the automatic selection panel.
     */
    private View mCenterTimeInfo;
    private TextView videoDurationTV;
    private TextView mBigDuration;
    private ImageView playNextBtn;
    private RelativeLayout videoRetryBtn;

    private TextView mResolutionBtn;
    private RelativeLayout mResolutionRl;
    private TextView mResolutionNew;
    private View resolutionTipsLayout;
    private View resolutionTipsCloseIv;
    /**
     * Created in onActivityCreated; many methods dereference it without a null check, so they are
     * only usable after that step.
     */
    private VideoPlayerPresenter mVideoPlayerPresenter;
    private SeekBar videoSeekBar;
    /**
     * Application context taken in onCreateView; used for resources, animations, dp conversion and
     * connectivity checks.
     */
    private Context context;
    /**
     * The hosting activity, set in onActivityCreated when it implements IVideoPlayerView.
     */
    private IVideoPlayerView mVideoPlayerView;
    /**
     * Current video source; onActivityCreated reads it from the view and sourceDataChange replaces
     * it on each switch.
     */
    private IVideoSource mSource;
    private View controlPanelLayout;
    private ImageButton mSwitchPicBtn;

    /***************
     * 资源属性部分*
     ****************/
    private boolean mIsOnlinePlay = false;
    /**
     * Set by onUpdateResolutionUI; checkShowLowResolutionToast needs it true before it warns about
     * a low resolution.
     */
    private boolean hasHightResolution;
    private Animation myAnimationRotate;
    private Animation mLoadAnimationRotate;
    /**
     * Read only by checkSwithLandscape; while false, that method re-lays the controls and marks
     * the play as default vertical.
     */
    private boolean mIsStart = false;

    private ImageView mPrepareStatus;
    private ImageButton selectBtn;
    public TextView mSubtitleBtn;
    private View mSpeedLayout;
    private boolean isLocalVideoFromAlbum;
    private int mChoiceMode = 0;
    private boolean isFromHistory;
    private int mSelectedPosition = -1;

    private LinearLayout mPlayNextMiddleLayout;
    private LinearLayout replayMiddleLayout;

    /**
     * True between showProgressView and hideProgressView; the ad and banner countdowns and
     * fullScreenMode check it so they do not hide or uncover the loading state too early.
     */
    private boolean mShowLoading = false;
    /**
     * When both this and mShowLoading are set, hideSubtitleViewLayout shows the loading view
     * again; it is cleared after every such call.
     */
    private boolean mHideLoadingBySubtitleView = false;

    /*控制栏*/
    private ImageButton mBack;
    private TextView mProgressHint;

    private LinearLayout mReloadLayout;
    private TextView mLoadPercent;

    private View mCachedView;
    private View mBackgroundView;
    private View pausedHint;
    /**
     * Last progress in seconds passed to setVideoProgress, used to skip redundant bar updates and
     * returned by getVideoDuration.
     */
    private int currPositon;

    /**
     * Orientation detector built in onCreate; it is enabled in onResume and disabled in onPause,
     * and reports rotations through changeOrientation.
     */
    private OrientationDetector mDetector;
    /**
     * Set to a DefaultSceneStrategy in onCreate; its isVideoSupported gates the speed button and
     * isVideoVip the resolution button.
     */
    private IVideoSceneStrategy mVideoSceneStrategy;
    private SpeedUpPresenter mSpeedUpPresent;


    private View fastClickLayout;
    private View fastBackBtn;
    private View fastForwardBtn;
    private ImageView fastPlayBtn;


    private final SeekBar.OnSeekBarChangeListener videoSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Fires for programmatic setProgress calls as well as for drags, since fromUser is
        // ignored, so every refresh tick also updates both time labels and reconsiders the
        // automatic selection panel through updateCurrentTime.
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            //底部进度位置更新
            mVideoPromptProgress.setProgress(progress);
            mPbFullScreen.setProgress(progress);
            updateCurrentTime(progress);
        }

        // Stopping message 1 here halts the refresh loop, so a tick cannot move the thumb back
        // under the finger; onSeekComplete or the sentinel branch below starts the loop again.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            StatisticsLogForMutilFields.getInstance().updateCount("video_seek");
            //显示中央播放进度
            mCenterTimeInfo.setVisibility(View.VISIBLE);
            //进入seek时，停止更新进度条，seek结果要后台回调才能更新
            if (null != mVideoPlayerView && null != mUIHandler) {
                mUIHandler.removeMessages(1);
            }

        }

        // On release the drag position is turned into a target second by
        // playProgressRecord.dragSeekBar, and the presenter seeks there.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mCenterTimeInfo.setVisibility(View.GONE);
            final int progress = seekBar.getProgress();
            // dragSeekBar returns -9 when no seek should happen; the refresh loop is then
            // restarted directly, since no onSeekComplete will arrive to do it.
            final int progressSeconds =
                    mVideoPlayerPresenter.playProgressRecord.dragSeekBar(progress);
            if (progressSeconds == -9) {
                if (mUIHandler != null) {
                    mUIHandler.sendEmptyMessage(1);
                }
                return;
            }
            // Signed jump reported as a statistic; dragging from second 100 to second 160 reports
            // 60, and dragging back to 40 reports -60.
            int progressDelta = progressSeconds - mVideoPlayerPresenter.getCurrentSecond();
            StatisticsLogForMutilFields.getInstance().updateCountWithValue("vast_seek_bar_video_seek_step", true, String.valueOf(progressDelta));
            mVideoPlayerPresenter.seekToSecond(progressSeconds);
            return;
        }
    };


    /**
     * Bright-screen wake lock made in onCreate; acquired on resume and on play, released on pause,
     * on error and after the last video completes.
     */
    private PowerManager.WakeLock mWakeLock = null;

    // define UI handler
    private UiHandler mUIHandler;

    /**
     * Host layout for the player surface, handed to the presenter through getVastViewLayout.
     */
    private FrameLayout mVastViewLayout;


    private ImageButton mSwitchOrientationBtn;


    // 播放进度条
    private ProgressBar mVideoPromptProgress;

    // 广告
    private TextView mTvAdCountdown;

    /**
     * Container into which the bonding native ad is laid out; adSwitchOrientation resizes it with
     * the orientation.
     */
    private FrameLayout mflAdContainer;


    // 视频开播时间
    private long startPlayTime = 0;
    /**
     * Non-null only while the 5 second bonding-ad countdown runs; hideVideoLoading reads null as
     * the countdown having ended and hides the ad itself.
     */
    private CountDownTimer adCountDownTimer;

    /**
     * Non-null only while the 6 second banner countdown runs; hideVideoLoading reads null as the
     * banner being allowed to close.
     */
    private CountDownTimer bannerCountDownTimer;


    // 视频广告运营控制类
    private VideoBondingNativeAdVisibleController bondingAdVisibleController;

    /**
     * Longer side of the screen in pixels, read once and reused so the save tip keeps the same
     * offset after a rotation.
     */
    private int phoneHeight = 0;
    /**
     * Idle tick counter for the auto full-screen switch; it is reset on entering full screen and
     * in onSeekComplete.
     */
    private int mBtnCount = 0;
    // 手势滑动视频进度中标识
    private boolean mIsInScrollingGesture = false;
    //是否默认竖屏播放
    private boolean isDefaultVertical = false;
    /**
     * Read only in onCreate to lock the detector in landscape, so setNeedShowLandscape has an
     * effect only before onCreate runs.
     */
    private boolean needShowLandscape = false;
    /**
     * Duration in seconds from the last setVideoDuration; showSelectInfoAuto compares it with
     * MINUTE_20 and MINUTE_5.
     */
    private int totalTime = 0;

    private TextView mTvOpenVip;
    private ViewGroup clAdRootContainer;
    private ViewGroup llAdTimeContainer;
    private ImageButton ibAdSwitchOrientationBtn;

    private TextView tvVideoInfoGuide;
    private ViewGroup clBlockContainer;
    private View tvCloseBlock;
    private View tvSaveVideo;
    private View tvReWatch;
    private TextView tvSavePath;
    private ConstraintLayout csSaveLoadingRoot;
    private ImageView imgSaveLoading;
    private View videoLoadingBoxNotSvip;
    private View videoLoadingBannerParentBox;
    private View videoBannerLoadingContainer;
    private ImageView videoLoadingBannerClose;
    private TextView videoLoadingBannerText;
    private HorizontalScrollPage videoLoadingBanner;
    private LinearLayout videoLoadingBannerIndicator;
    /**
     * True from a successful showVideoBondingAd until its countdown ends or hideVideoLoading
     * closes the ad; shouldShowBondingAd refuses another ad meanwhile.
     */
    private boolean isBondingAdShowing = false;
    /**
     * Set when a bonding ad is about to show and cleared in hideVideoBondingAd; other classes read
     * it through bondingAdGongingToShow.
     */
    private boolean isBondingAdGongingToShow = false;
    private boolean videoBondingNoAdShow = RemoteConfigHolder.INSTANCE.getBoolean("switch_video_bonding_no_ad_show");

    /**
     * Lets showSelectInfoAuto open the selection panel once per source; sourceDataChange sets it
     * and the auto show clears it.
     */
    private boolean hasVideoSourceChange = true;
    //10s内不能弹出弹窗
    private boolean delayShowRightBarNotReached = true;
    /**
     * After onActivityCreated, this many milliseconds pass before the selection panel may open by
     * itself.
     */
    private static final long FIRST_IN_DELAY_SHOW_RIGHT_BAR = 10000L;
    /**
     * Set just before the save-folder picker opens, so code outside these methods can tell that
     * the next resume comes back from that picker.
     */
    public boolean onResumeIsFromSaveRecommend = false;

    /**
     * Seconds; 5 * 60 gives 300, the remaining time under which the selection panel may open by
     * itself.
     */
    private static final Long MINUTE_5 = 5 * 60L;
    /**
     * Seconds; 20 * 60 gives 1200, the minimum length for the selection panel to open by itself.
     */
    private static final Long MINUTE_20 = 20 * 60L;

    /**
     * Becomes true once a loading banner or bonding ad is hidden; while true, showVideoLoading
     * skips the bonding ad. playNextVideo clears it for the next video.
     */
    private boolean isFirstLoading = false;
    /**
     * Resolution tip state: -1 not decided yet, 0 tip shown, 1 dismissed or already shown today.
     */
    private int resolutionTipsState = -1;

    public int getTotalTime() {
        return totalTime;
    }

    /**
     * True when the source info position is 3 and the string form of the account's getExpireTime
     * differs from the value WapVideoSource reports as owner; mSource is cast to WapVideoSource,
     * so position 3 throws ClassCastException with any other source type.
     */
    public boolean isFromWapAndShareByOther() {
        VideoSourceInfo info = mVideoPlayerView.getMediaSourceInfo();
        return info != null && info.position == 3 &&
                !String.valueOf(Account.INSTANCE.getExpireTime()).equals(((WapVideoSource) mSource).getOwnerUk(getContext()));
    }

    private VideoStatsCollector mVideoStatsRecorder;
    private Player1080pTipsStats videoPlayStatisticHelper = new Player1080pTipsStats();


    /**
     * True when the controls are hidden; set by fullScreenMode and by the idle timeout in
     * refreshUIProgress, which applies the change to the view on its next tick.
     */
    private boolean mIsFullScreenMode = false;
    // 记录fullScreenMode前切换的横竖屏状态
    private boolean mLastFullScreenMode = true;
    /**
     * Built at the end of onCreateView; onPlayButtonStateChange dereferences it, so no play-state
     * update may arrive before that.
     */
    private PipController pipController;


    /**
     * Opens the save-folder picker for the current recommended video and reports the click;
     * without an activity or view model nothing happens and the resume flag stays unset.
     */
    private void startSaveRecommendVideo() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        VideoPlayerViewModel viewModel = FragmentViewModelKt.findViewModel(VideoPlayerPanelFragment.this, VideoPlayerViewModel.class);
        if (viewModel == null) {
            return;
        }
        // Set before the picker opens, so the flag is already true when the fragment resumes
        // afterwards.
        onResumeIsFromSaveRecommend = true;
        viewModel.selectSaveFolder(activity);
        StatisticsReporter.reportClickWithParams("player_intercept_model_save_click", getScreenDirection());
        RecommendVideoItem currentRecommendVideo = mVideoPlayerView.getCurrentRecommendVideo();
        // A second statistic, carrying the share link and adult flag, is sent only when the source
        // info position is 20 and a recommend item exists.
        if (mVideoPlayerView.getMediaSourceInfo().position == 20 &&
                currentRecommendVideo != null) {
            StatisticsReporter.reportClickWithParams("radar_resource_save_in_player_try_watch",
                    currentRecommendVideo.getShareInfo().getLink(), currentRecommendVideo.getResourceInfo().getAdult().toString());
        }
    }

    /**
     * Seeks to 0 before restarting, so playback resumes from the start, then closes the block
     * panel and logs the same prepared events as onGetInfo.
     */
    private void reWatch() {
        mVideoPlayerPresenter.seekToSecond(0);
        mVideoPlayerPresenter.restartPlayback();
        closeBlockContainer();
        StatisticsReporter.reportClickWithParams("player_intercept_model_rewatch_click", getScreenDirection());
        logVideoPlayEvent();
    }

    private void closeSaveTip() {
    }

    /**
     * Shows the save guide, places it for the current orientation and reports its display.
     */
    private void showSaveTip() {
        if (tvVideoInfoGuide == null) return;
        tvVideoInfoGuide.setVisibility(View.VISIBLE);
        saveTipSwitchOrientation();
        StatisticsReporter.reportShowWithParams("player_intercept_model_save_show", getScreenDirection());
    }

    /**
     * Moves the save guide vertically for the orientation. Landscape with the controls shown gives
     * 90 dp, landscape without them 30 dp, and portrait half the long screen side minus 90 dp; for
     * a 2400 px side at density 3 that is 1200 − 270 = 930 px.
     */
    private void saveTipSwitchOrientation() {
        if (tvVideoInfoGuide == null || tvVideoInfoGuide.getVisibility() != View.VISIBLE) return;
        Context context = tvVideoInfoGuide.getContext();
        // Taking the larger of width and height gives the same value whether the first call
        // happens in portrait or in landscape.
        if (phoneHeight <= 0) {
            phoneHeight = Math.max(ScreenSizeUtils.getWidth(context), ScreenSizeUtils.getHeight(context));
        }
        final boolean isOrientationLandscape = isOrientationLandscape();
        int verticalTopMargin = ScreenUtils.dp2px(context, 90);
        int horizontalBottomMargin = ScreenUtils.dp2px(context, 30);
        int bottomMargin = isOrientationLandscape ? (mController.getVisibility() == View.VISIBLE ?
                verticalTopMargin : horizontalBottomMargin) : (phoneHeight / 2 - verticalTopMargin);
        ViewGroup.LayoutParams layoutParams = tvVideoInfoGuide.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = bottomMargin;
        }
    }

    /**
     * Hides the interception panel and its close button together; reWatch and loading start both
     * call it.
     */
    private void closeBlockContainer() {
        clBlockContainer.setVisibility(View.GONE);
        tvCloseBlock.setVisibility(View.GONE);
    }

    /**
     * Closes the activity's right bar first so it does not cover the block panel, then reports
     * both the save and the rewatch entries as shown.
     */
    private void showBlockContainer() {
        VideoPlayerActivity activity = ((VideoPlayerActivity) getActivity());
        if (activity != null) {
            activity.showRightBar(false);
        }
        clBlockContainer.setVisibility(View.VISIBLE);
        tvCloseBlock.setVisibility(View.VISIBLE);
        StatisticsReporter.reportShowWithParams("player_intercept_model_save_show", getScreenDirection());
        StatisticsReporter.reportShowWithParams("player_intercept_model_rewatch_show", getScreenDirection());
    }

    /**
     * Highlights the action words of the guide text in one colour and makes the whole guide start
     * the save flow when tapped.
     */
    private void initSaveTip(View rootView) {
        if (getActivity() == null) return;
        tvVideoInfoGuide = rootView.findViewById(R.id.tv_video_info_guide);
        tvVideoInfoGuide.setOnClickListener(v -> startSaveRecommendVideo());
        String guideTip = tvVideoInfoGuide.getResources().getString(R.string.video_info_guide);
        String guideTipAction = tvVideoInfoGuide.getResources().getString(R.string.video_info_guide_action);
        // Uses the context field, so it depends on onCreateView having assigned it before calling
        // initSaveTip.
        int color = context.getResources().getColor(R.color.color_0bafe5);
        tvVideoInfoGuide.setText(TextHighlightUtils.highlight(guideTip, color, true, guideTipAction));
    }

    /**
     * Stopping the animation along with hiding the view keeps the spinner from running while it is
     * gone.
     */
    private void closeSaveLoading() {
        csSaveLoadingRoot.setVisibility(View.GONE);
        imgSaveLoading.clearAnimation();
    }

    private void closeSavedResultView() {
        ViewGroup saveResultLayout = mLayoutView.findViewById(R.id.save_result_layout);
        saveResultLayout.setVisibility(View.GONE);
    }

    /**
     * Pauses as a user pause, hides the controls, shows the folder being saved to and starts a
     * linear spinning animation over the player.
     */
    private void showSaveLoading() {
        VideoPlayerViewModel viewModel = FragmentViewModelKt.findViewModel(this, VideoPlayerViewModel.class);
        if (viewModel == null) {
            return;
        }
        mVideoPlayerPresenter.pauseFromUser();
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onControlViewStateChanged(false);
        }
        // setOnClickListener(null) still makes the view clickable, so the overlay takes taps
        // instead of passing them to the player below.
        csSaveLoadingRoot.setOnClickListener(null);
        String savePath = viewModel.getRootSelectFile().path;
        tvSavePath.setText(context.getString(R.string.transfer_save_position) + ": " + savePath);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.embedded_player_rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        imgSaveLoading.setAnimation(animation);
        imgSaveLoading.startAnimation(animation);

        csSaveLoadingRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the save-progress views and reacts to the view model's position codes; the observer is
     * tied to the view lifecycle, so it stops when the view is destroyed.
     */
    private void initVideoSave(View rootView) {
        Activity activity = getActivity();
        if (activity == null) return;
        csSaveLoadingRoot = rootView.findViewById(R.id.cs_save_loading_root);
        imgSaveLoading = rootView.findViewById(R.id.img_save_loading);
        tvSavePath = rootView.findViewById(R.id.tv_save_path);
        VideoPlayerViewModel viewModel = FragmentViewModelKt.findViewModel(this, VideoPlayerViewModel.class);
        if (viewModel == null) {
            return;
        }
        viewModel.getPosition().observe(getViewLifecycleOwner(), position -> {
            switch (position) {
                // 开始保存
                case 22: {
                    closeBlockContainer();
                    showSaveLoading();
                    break;
                }
                // 保存成功
                case 17: {
                    closeSaveLoading();
                    // Without a selected file the success branch shows an unknown-error toast; the
                    // return only ends this callback.
                    CloudFile cloudFile = viewModel.getSelectedCloudFile();
                    if (cloudFile == null) {
                        ToastUtils.showToast(R.string.unknown_error);
                        return;
                    }
                    // The delayed toast names the saved file and, when acted on, opens the file
                    // preview in the same activity.
                    CustomToastKt.showToastDelayed(context.getString(R.string.transfer_file_tip, PathUtils.getFileName(cloudFile.path)), true, () -> {
                        ApisKt.openFilePreview(activity, cloudFile);
                        return null;
                    });
                    break;
                }
                // 保存失败
                case 24: {
                    // The failure views are looked up on every failure and their listeners
                    // replaced, so repeated failures never stack listeners.
                    ViewGroup saveResultLayout = rootView.findViewById(R.id.save_result_layout);
                    saveResultLayout.setOnClickListener(null);
                    TextView saveResultTv = rootView.findViewById(R.id.tv_save_result);
                    TextView saveResultRetryTv = rootView.findViewById(R.id.tv_save_result_retry);
                    ImageView closeImg = rootView.findViewById(R.id.img_close_save_result);
                    TextViewUtils.setLeftDrawable(saveResultTv, R.drawable.ic_share_save_failed);
                    saveResultTv.setText(context.getString(R.string.unknown_error));
                    saveResultLayout.setVisibility(View.VISIBLE);
                    // Retry saves the current recommended item to the root folder again; without a
                    // current item the tap does nothing and the result view stays.
                    saveResultRetryTv.setOnClickListener(v -> {
                        RecommendVideoItem currentRecommendVideo = mVideoPlayerView.getCurrentRecommendVideo();
                        if (currentRecommendVideo == null) return;
                        viewModel.saveRecommendVideoToRoot(activity, currentRecommendVideo);
                        closeSavedResultView();
                    });
                    // Closing the failure view also restarts the video from its start through
                    // reWatch.
                    closeImg.setOnClickListener(v -> {
                        closeSavedResultView();
                        reWatch();
                    });
                    closeSaveLoading();
                    break;
                }
                default:
                    break;
            }
        });
    }

	/**
	 * False while the host view is not yet set, unlike shouldShowPauseAd, which dereferences it.
	 */
	private boolean isPictureInPictureModel() {
        return mVideoPlayerView != null && mVideoPlayerView.isPictureInPictureModel();
    }

    /**
     * All five checks must pass: not VIP, ad available, not in interception mode, not offline and
     * not in picture-in-picture.
     */
    private boolean shouldShowPauseAd() {
        return !VipInfoManager.isVip() && AdManager.INSTANCE.getHorizontalVideoPauseNativeAd().isAvailable() &&
                !mVideoPlayerPresenter.isInterceptModel() && !isOffline() && !mVideoPlayerView.isPictureInPictureModel();
    }

    /**
     * Builds the dialog once with its buy-VIP and close callbacks, then asks the ad presenter to
     * show; only on success does the dialog appear.
     */
    private void showPauseAd() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        if (videoAdDialog == null) {
            videoAdDialog = new VideoAdDialog(getActivity(),
                    AdManager.INSTANCE.getHorizontalVideoPauseNativeAd(), () -> {
                startActivity(VipWebActivity.Companion.buildIntent(getActivity(), 28));
                StatisticsReporter.reportShow("resource_horizontal_video_pause_open_vip_click");
                return null;
            }, () -> {
                StatisticsReporter.reportShow("resource_horizontal_video_pause_close_click");
                // Closing calls showWithIvt(true) on the same presenter, as the branch where the
                // ad could not show does.
                AdManager.INSTANCE.getHorizontalVideoPauseNativeAd().showWithIvt(true);
                return null;
            });
        }
        // When show(true) returns false the dialog stays hidden and the reason is reported as
        // unavailable.
        if (AdManager.INSTANCE.getHorizontalVideoPauseNativeAd().show(true)) {
            videoAdDialog.show();
            StatisticsReporter.reportShow("resource_horizontal_video_pause_ad_show");
        } else {
            AdManager.INSTANCE.getHorizontalVideoPauseNativeAd().showWithIvt(true);
            StatisticsReporter.reportShowWithParams("resource_horizontal_video_pause_ad_not_show", "unavailable");
        }
    }

    private void hidePauseAd() {
        if (videoAdDialog != null) {
            videoAdDialog.dismiss();
        }
    }

    /**
     * Checks run in a fixed order and the first that matches names the reason, so a VIP user who
     * is also offline is reported as isVip; the vertical reason is only reached when every other
     * check passes.
     */
    private void logPauseAdNotShow() {
        String reason;
        if (VipInfoManager.isVip()) {
            reason = "isVip";
        } else if (!AdManager.INSTANCE.getHorizontalVideoPauseNativeAd().isAvailable()) {
            reason = "adClose";
        } else if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isInterceptModel()) {
            reason = "interceptModel";
        } else if (isPictureInPictureModel()) {
            reason = "picInPic";
        } else if (isOffline()){
            reason = "isOffline";
        } else if (!isOrientationLandscape()) {
            reason = "vertical";
        } else {
            reason = "other";
        }
        StatisticsReporter.reportShowWithParams("resource_horizontal_video_pause_ad_not_show", reason);
    }

    /**
     * True only for non-VIP, non-interception, online plays with the ad available and a source
     * that is either a transfer save or a share opened by someone else.
     */
    private boolean shouldShowVideoBondingAd() {
        if (VipInfoManager.isVip() || mVideoPlayerPresenter.isInterceptModel() ||
                isOffline()) {
            return false;
        } else if (!AdManager.INSTANCE.getVideoBondingNativeAd().isAvailable()) {
            return false;
        } else if (isTransferSave() || isFromWapAndShareByOther()) {
            return true;
        }
        return false;
    }

    public boolean bondingAdGongingToShow() {
        return isBondingAdGongingToShow;
    }

    /**
     * Either the playing cloud file or the source may carry the transfer-save type; one match is
     * enough.
     */
    private boolean isTransferSave() {
        CloudFile cloudFile = mVideoPlayerView.getCurrentPlayCloudFile();
        return (cloudFile != null && cloudFile.fromType == FileFromType.TYPE_TRANSFER_SAVE.getTypeValue()) ||
                (mSource != null && mSource.getFromType() == FileFromType.TYPE_TRANSFER_SAVE.getTypeValue());
    }

    /**
     * Source info position 3 is the only value treated as opened from a share link here.
     */
    private boolean isFromWap() {
        final VideoSourceInfo mediaSourceInfo = mVideoPlayerView.getMediaSourceInfo();
        return mediaSourceInfo != null && mediaSourceInfo.position == 3;
    }

    private boolean isOrientationLandscape() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return OrientationUtils.isLandscape(activity);
        }
        return false;
    }

    /**
     * Lays the panel out for the current orientation. In landscape, resolution shows for online,
     * non-interception plays, and speed also needs strategy support and a source position other
     * than 15 or 19. In portrait, resolution also excludes those positions and speed is always
     * hidden. Ads, loading banner and save tip are then placed.
     */
    private void controlViewsSwitchOrientation() {
        switchOrientation();
        VideoSourceInfo sourceInfo = mVideoPlayerView.getMediaSourceInfo();
        if (sourceInfo == null) return;
        final boolean isOrientationLandscape = isOrientationLandscape();
        // Positions 15 and 19 are treated alike here and in hideSpeedResolutionViewForTPVideo.
        boolean isRecommendInfoStreamSrc = sourceInfo.position == 15
                || sourceInfo.position == 19;
        final boolean isInterceptModel = mVideoPlayerPresenter.isInterceptModel();
        // The lines below return early when the source info is null, so only switchOrientation has
        // run in that case.
        if (isOrientationLandscape) {
            if (mIsOnlinePlay && !isInterceptModel) {
                mResolutionRl.setVisibility(View.VISIBLE);
            } else {
                mResolutionRl.setVisibility(View.GONE);
            }
            if (mSpeedLayout != null) {
                if (mVideoSceneStrategy != null && mVideoSceneStrategy.isVideoSupported() && !isRecommendInfoStreamSrc && !isInterceptModel) {
                    mSpeedLayout.setVisibility(View.VISIBLE);
                } else {
                    mSpeedLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (mIsOnlinePlay && !isRecommendInfoStreamSrc && !isInterceptModel) {
                mResolutionRl.setVisibility(View.VISIBLE);
            } else {
                mResolutionRl.setVisibility(View.GONE);
            }

            //竖屏需要隐藏倍速按钮
            if (mSpeedLayout != null) {
                mSpeedLayout.setVisibility(View.GONE);
            }
        }
        // These three layout helpers each return at once when their view is hidden.
        adSwitchOrientation();
        loadingSwitchOrientation();
        saveTipSwitchOrientation();
    }

    /**
     * In landscape it only turns the selection button on when supported and leaves it as is
     * otherwise; in portrait selection, subtitle and fast buttons are all hidden.
     */
    private void switchOrientation() {
        if (isOrientationLandscape()) {
            // Fast buttons are shown in landscape only outside full-screen mode.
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
                fastClickLayout.setVisibility(!mIsFullScreenMode ? View.VISIBLE : View.GONE);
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

    // 第三方视频源隐藏倍速和分辨率新标签
    private void hideSpeedResolutionViewForTPVideo() {
        if (mVideoPlayerView == null) {
            return;
        }
        VideoSourceInfo sourceInfo = mVideoPlayerView.getMediaSourceInfo();
        if (sourceInfo == null) {
            return;
        }
        // For positions 15 and 19 both the speed control and the resolution new tag are hidden,
        // whatever the orientation.
        if (sourceInfo.position == 15 || sourceInfo.position == 19) {
            mSpeedLayout.setVisibility(View.GONE);
            mResolutionNew.setVisibility(View.GONE);
        }
    }

    /** 显示1080p横屏跳转vip引导 */
    public void showVideoQualityGuide(final VideoPlayerConstants.VideoPlayResolution targetResolution) {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onControlViewStateChanged(false);
        }
        // Pausing goes through pauseOrPlay, so the wake lock is released and the pause-ad logic
        // runs before the VIP page opens with entry code 6.
        if (mVideoPlayerPresenter != null) {
            if (mVideoPlayerPresenter.isPlaying()) {
                pauseOrPlay();
            }
        }

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            getActivity().startActivity(VipWebActivity.Companion.buildIntent(activity, 6));
            StatisticsReporter.reportClick("click_video_player_resolution_purchase");
        }
    }

    /**
     * Null before the presenter exists.
     */
    protected VideoPlayerConstants.VideoPlayResolution getCurrentResolution() {
        if (mVideoPlayerPresenter == null) {
            return null;
        }
        return mVideoPlayerPresenter.getResolution();
    }


    /**
     * 视频内容不支持seek
     */
    public void setVideoPlayerPanelViewEnable(boolean support) {
        // Called with false in onCreateView, so seeking and play stay disabled until message 10,
        // sent by onPrepared, enables them; any exception is swallowed.
        try {
            videoSeekBar.setEnabled(support);
            playBtn.setEnabled(support);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Disabled by sourceDataChange during a switch and enabled again after prepare or after an
     * error.
     */
    public void setVideoPlayerNextPanelViewEnable(boolean enable) {
        try {
            playNextBtn.setEnabled(enable);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Only acts while the banner box is visible. Landscape gives a 500 dp × 250 dp banner,
     * centred, with an 18 dp top margin; portrait gives full width × 184 dp, aligned to the top,
     * with 10 dp.
     */
    private void loadingSwitchOrientation() {
        if (videoLoadingBannerParentBox.getVisibility() != View.VISIBLE) {
            return;
        }
        final boolean isOrientationLandscape = isOrientationLandscape();
        loadingBackgroundSwitchOrientation(videoBannerLoadingContainer, isOrientationLandscape);
        videoLoadingBannerText.setGravity(isOrientationLandscape ? Gravity.START : Gravity.CENTER);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLoadingBanner.getLayoutParams();
        // Portrait width is MATCH_PARENT, so the banner follows the container width there.
        layoutParams.width = isOrientationLandscape ? ScreenUtils.dp2px(context, 500) : ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = isOrientationLandscape ? ScreenUtils.dp2px(context, BANNER_LANDSCAPE_HEIGHT) : ScreenUtils.dp2px(context, BANNER_VERTICAL_HEIGHT);
        layoutParams.setMargins(0, ScreenUtils.dp2px(context, isOrientationLandscape ? 18 : 10), 0, 0);
        layoutParams.addRule(isOrientationLandscape ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        videoLoadingBanner.setLayoutParams(layoutParams);
        videoLoadingBanner.setGravity(Gravity.CENTER);
    }

    /**
     * Landscape fills the screen; portrait keeps the banner background at 209 dp high.
     */
    private void loadingBackgroundSwitchOrientation(View loadingContainer, boolean isOrientationLandscape) {
        final ViewGroup.LayoutParams layoutParams = loadingContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = isOrientationLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : ScreenUtils.dp2px(context, 209);
        loadingContainer.setLayoutParams(layoutParams);
    }

    /**
     * Only acts while the ad root is visible. Landscape makes the ad fill its parent with 34 dp
     * margins; portrait gives it 0 × 0 with 8 dp margins.
     */
    private void adSwitchOrientation() {

        if (clAdRootContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean isOrientationLandscape = isOrientationLandscape();
        ViewGroup.LayoutParams params = mflAdContainer.getLayoutParams();
        // Width and height switch together between MATCH_PARENT and 0.
        params.width = isOrientationLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        params.height = isOrientationLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        mflAdContainer.setLayoutParams(params);
        // The time box gets this value as top and right margin, and the rotate button gets the
        // bottom value as right and bottom margin.
        int topMargin = isOrientationLandscape ?
                ScreenUtils.dp2px(getContext(), 34) : ScreenUtils.dp2px(getContext(), 8);
        int bottomMargin = isOrientationLandscape ?
                ScreenUtils.dp2px(getContext(), 34) : ScreenUtils.dp2px(getContext(), 8);
        ViewGroup.LayoutParams adLayoutParams = llAdTimeContainer.getLayoutParams();
        if (adLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) adLayoutParams).setMargins(0, topMargin, topMargin, 0);
            llAdTimeContainer.setLayoutParams(adLayoutParams);
        }
        ViewGroup.LayoutParams countDownLayoutParams = ibAdSwitchOrientationBtn.getLayoutParams();
        if (countDownLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) countDownLayoutParams).setMargins(0, 0, bottomMargin, bottomMargin);
            ibAdSwitchOrientationBtn.setLayoutParams(countDownLayoutParams);
        }
    }

    /**
     * Shows the bonding ad over the player. fromLoading is true when it replaces the loading
     * spinner and false when the refresh loop triggers it mid-play.
     */
    private void showVideoBondingAd(boolean fromLoading) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        if (mflAdContainer == null) {
            return;
        }
        // In picture-in-picture a mid-play ad is only counted and not shown, so the schedule still
        // moves past it.
        if (mVideoPlayerView.isPictureInPictureModel() && !fromLoading) {
            getVideoBondingNativeAdVisibleController().incrementShownCount();
            return;
        }
        // Marked before the show attempt, so the flag is also set when the ad turns out to be
        // unavailable.
        isBondingAdGongingToShow = true;
        // A successful show lays the ad out, pauses the player as a user pause and starts the
        // countdown that hides it again.
        if (AdManager.INSTANCE.getVideoBondingNativeAd().show(true)) {
            AdManager.INSTANCE.getVideoBondingNativeAd().showInLayout(
                    getActivity(),
                    mflAdContainer,
                    null
            );
            clAdRootContainer.setVisibility(View.VISIBLE);
            adSwitchOrientation();
            // Only mid-play shows raise the count; an ad shown during loading leaves it unchanged.
            if (!fromLoading) {
                getVideoBondingNativeAdVisibleController().incrementShownCount();
            }
            mVideoPlayerPresenter.pauseFromUser();
            mVideoPlayerView.onBondingNativeAdVisibleChange(true);
            // The type is read after the count is raised, so the first mid-play ad reports
            // centerAd, while a loading ad reports frontAd as long as no mid-play ad has been
            // counted.
            StatisticsReporter.reportShowWithParams("video_bonding_manual_native_ad_show", getBondingNativeType());
            startAdCountDown(fromLoading);
            isBondingAdShowing = true;
        } else {
            AdManager.INSTANCE.getVideoBondingNativeAd().showWithIvt(true);
            StatisticsReporter.reportShowWithParams("video_bonding_manual_native_ad_not_show", "unavailable", getBondingNativeType());
        }
    }

    /**
     * Runs 5 seconds in 1 second ticks. A loading ad shows the skip text; a mid-play ad shows
     * whole seconds left, since 4980 ms / 1000 gives "4".
     */
    private void startAdCountDown(boolean showLoading) {
        adCountDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // isAdded guards getString, which needs the fragment to be attached.
                if (isAdded()) {
                    mTvAdCountdown.setText(
                            showLoading ? getString(R.string.after_skip) : ( millisUntilFinished / 1000 + "")
                    );
                }
            }

            @Override
            public void onFinish() {
                // A loading ad whose video is still loading stays up; the timer is still cleared,
                // so hideVideoLoading later sees null and hides the ad when loading ends.
                if (!showLoading || !mShowLoading) {
                    hideVideoBondingAd();
                    isBondingAdShowing = false;
                }
                cancelAdCountDown();
            }
        };
        adCountDownTimer.start();
    }

    /**
     * Runs 6 seconds; on finish it hides the banner only if loading has ended, otherwise
     * hideVideoLoading closes it later because the timer is then null.
     */
    private void startBannerCountDown() {
        bannerCountDownTimer = new CountDownTimer(6 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Hides the back button as well when the banner closes, since it was left visible
                // for the banner.
                if (!mShowLoading) {
                    hideBannerLoadingView();
                    mVideoPlayerView.showBackButton(false);
                }
                cancelBannerCountDown();
            }
        };
        bannerCountDownTimer.start();
    }

    /**
     * Setting the field to null is what tells hideVideoLoading that the countdown is over.
     */
    private void cancelAdCountDown() {
        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
            adCountDownTimer = null;
        }
    }

    private void cancelBannerCountDown() {
        if (bannerCountDownTimer != null) {
            bannerCountDownTimer.cancel();
            bannerCountDownTimer = null;
        }

    }

    /**
     * Any earlier counted mid-play show makes every later ad report centerAd.
     */
    private String getBondingNativeType() {
        return getVideoBondingNativeAdVisibleController().getShownCount() > 0 ? "centerAd" : "frontAd";
    }

    /**
     * Closes the ad and resumes the player it paused; isFirstLoading is set so later loadings of
     * this video skip the bonding ad.
     */
    private void hideVideoBondingAd() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        isBondingAdGongingToShow = false;
        // Stays true until playNextVideo clears it.
        isFirstLoading = true;
        clAdRootContainer.setVisibility(View.GONE);
        mVideoPlayerPresenter.resume();
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onBondingNativeAdVisibleChange(false);
        }
        AdManager.INSTANCE.getVideoBondingNativeAd().showWithIvt(true);
    }

    /**
     * Asks the host for the next source and hands it to the presenter; the next button stays
     * disabled until message 10 enables it again.
     */
    private void sourceDataChange(boolean isNextBtnClick, boolean isLast) {
        mSource = mVideoPlayerView.sourceDataChange(isNextBtnClick);
        if (mSource != null) {
            // Disabling before changeSource prevents a second tap from starting another switch.
            setVideoPlayerNextPanelViewEnable(false);
            mVideoPlayerPresenter.changeSource(mSource);
        }
        // isLast comes from the caller; playNextVideo reads it before the switch and checks again
        // after it.
        if (isLast) {
            playNextBtn.setImageResource(R.drawable.video_play_next_pressed);
        } else {
            playNextBtn.setImageResource(R.drawable.video_play_next);
        }
        // Allows the selection panel to open once by itself for the new source.
        hasVideoSourceChange = true;
    }

    /**
     * Creates the schedule on first use with the duration known at that time and starts the play
     * clock at the same moment.
     */
    private VideoBondingNativeAdVisibleController getVideoBondingNativeAdVisibleController() {
        if (bondingAdVisibleController == null) {
            // Reset together with the controller, so a controller cleared by message 4 restarts
            // the clock on its next creation.
            startPlayTime = System.currentTimeMillis();
            bondingAdVisibleController = new VideoBondingNativeAdVisibleController(getDuration());
        }
        return bondingAdVisibleController;
    }
    /**
     * False while an ad is showing; otherwise the controller decides from whole seconds since
     * startPlayTime, so 125 400 ms gives 125. The clock is wall time and keeps running while
     * paused.
     */
    private boolean shouldShowBondingAd() {
        VideoBondingNativeAdVisibleController controller = getVideoBondingNativeAdVisibleController();
        // Integer division drops the milliseconds.
        long playTime = (System.currentTimeMillis() - startPlayTime) / 1000;
        return !isBondingAdShowing && controller.shouldShowAd(playTime);
    }


    /**
     * Logs why the bonding ad did not show during loading; checks run in order and the first match
     * wins. It is also reached when isFirstLoading blocks the ad, so every check may pass and the
     * report then falls through to a later reason.
     */
    private void logVideoBondingAdNotShow() {
        CloudFile currentPlayCloudFile = mVideoPlayerView.getCurrentPlayCloudFile();
        String reason = "";
        String type = "";
        if (VipInfoManager.isVip()) {
            reason = "isVip";
            type = reason;
        } else if (!AdManager.INSTANCE.getVideoBondingNativeAd().isAvailable()) {
            reason = "adClose";
            type = reason;
        } else if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isInterceptModel()) {
            reason = "interceptModel";
            type = reason;
        } else if (isOffline()) {
            reason = "isOffline";
            type = reason;
        } else if (!isTransferSave()) {
            // The type text lists the from-type of the playing file and of the source so both can
            // be compared in the report.
            reason = "notTransferSave";
            type = currentPlayCloudFile != null ? ("currentPlayFileFromType " + currentPlayCloudFile.fromType) : "currentPlayFile null";
            type = mSource != null ? (type + " mSourceFromType " + mSource.getFromType()) : (type + "mSource null");
        } else if (!isFromWapAndShareByOther()) {
            reason = "notFromWap";
            final VideoSourceInfo mediaSourceInfo = mVideoPlayerView.getMediaSourceInfo();
            type = mediaSourceInfo != null ? "infomSourceType " + mediaSourceInfo.position : "info = null";
        } else if (isPictureInPictureModel()) {
            reason = "picInPic";
        } else {
            reason = "other";
        }
        StatisticsReporter.reportShowWithParams("video_bonding_manual_native_ad_not_show", reason, type);
    }

    private String getScreenDirection() {
        return isOrientationLandscape() ? "horizontal" : "vertical";
    }

    /**
     * A backup play is source position 12 or a file path that contains "/" followed by
     * CloudFileConstants.SOURCE_LABEL; interception mode always gives false.
     */
    private boolean isBackUp() {
        if (mVideoPlayerView == null) return false;
        if (mVideoPlayerView.isInterceptModel()) {
            return false;
        }
        CloudFile currentPlayCloudFile = mVideoPlayerView.getCurrentPlayCloudFile();
        // contains matches the label anywhere in the path, not only at its start.
        String backupPath = "/" + CloudFileConstants.SOURCE_LABEL;
        VideoSourceInfo mediaSourceInfo = mVideoPlayerView.getMediaSourceInfo();
        if ((mediaSourceInfo != null && mediaSourceInfo.position == 12) ||
         (currentPlayCloudFile != null && !TextUtils.isEmpty(currentPlayCloudFile.getFilePath()) &&
                        currentPlayCloudFile.getFilePath().contains(backupPath))) {
            return true;
        }
        return false;
    }

    /**
     * The first manual switch out of default portrait is reported once and clears the flag.
     */
    private void onSwitchOrientationBtnClick() {
        if (!isOrientationLandscape() && isDefaultVertical) {
            StatisticsReporter.reportClick("default_vertical_swith_horizontal_screen");
            isDefaultVertical = false;
        }
        // The detector is unlocked before switching, so a landscape lock set in onCreate does not
        // block the user's choice.
        if (mDetector != null) {
            mDetector.setLock(false, false);
            mDetector.switchOrientation();
        }
        swithClickBtn();
        hideSubtitleViewLayout();
    }

    /**
     * Runs the same re-layout as a button click when playback has not started and marks the play
     * as default vertical for the click report.
     */
    private void checkSwithLandscape() {
        if (!mIsStart) {
            swithClickBtn();
            StatisticsLogForMutilFields.getInstance().updateCount("default_vertical_screen_play");
            isDefaultVertical = true;
        }
    }

    /**
     * Reports where the opened video came from; the first matching case wins, and interception
     * type 2 is reported as radar.
     */
    private void logVideoPlayShow() {
        String positionNext = "video_player_did_show_other";
        if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isInterceptModel() && mVideoPlayerView != null) {
            // Interception mode is checked first, so a recommended video opened from a share still
            // reports as recommand or radar.
            positionNext = mVideoPlayerView.getInterceptModelType() == 2 ? "video_player_did_show_radar" : "video_player_did_show_recommand";
        } else if (isFromWap()) {
            positionNext = "video_player_did_show_share_file_open";
        } else if (isTransferSave()) {
            positionNext = "video_player_did_show_share_saved";
        } else if ((mSource != null && mSource.getFromType() == FileFromType.TYPE_AUTO_BACKUP.getTypeValue()) || isBackUp()) {
            positionNext = "video_player_did_show_auto_upload";
        } else if (mSource != null && mSource.getFromType() == FileFromType.TYPE_MANUAL_UPLOAD.getTypeValue()) {
            positionNext = "video_player_did_show_upload";
        } else if (mSource != null && mSource.getFromType() == FileFromType.TYPE_REMOTE_UPLOAD.getTypeValue()) {
            positionNext = "video_player_did_show_remote_upload";
        }
        StatisticsReporter.reportShow(positionNext);
    }

    /**
     * Hides the loading banner and resumes the player if the banner had paused it; the host view
     * is told only when it exists.
     */
    private void hideBannerLoadingView() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        // Set even when the view is still null, which happens in onCreateView where
        // initBannerLoading calls this method.
        isFirstLoading = true;
        videoLoadingBannerParentBox.setVisibility(View.GONE);
        if (mVideoPlayerView == null) {
            return;
        }
        // Only a paused player is resumed, so a stopped or playing one is left alone.
        if (mVideoPlayerPresenter.isPaused()) {
            mVideoPlayerPresenter.resume();
        }
        mVideoPlayerView.onVideoBannerVisibleChange(false);
    }

    /**
     * Ends the loading visuals. The bonding ad and the banner each close only when their countdown
     * has finished; otherwise they stay up and the player stays paused until the countdown or the
     * user closes them.
     */
    private void hideVideoLoading() {
        if (videoLoadingBoxNotSvip.getVisibility() == View.VISIBLE) {
            videoLoadingBoxNotSvip.setVisibility(View.GONE);
        }
        if (clAdRootContainer.getVisibility() == View.VISIBLE) {
            // A null timer means the countdown has ended, so the ad is closed now instead of in
            // onFinish.
            if (adCountDownTimer == null) {
                hideVideoBondingAd();
                isBondingAdShowing = false;
            }
        }
        if (videoLoadingBannerParentBox.getVisibility() == View.VISIBLE) {
            // While the banner countdown runs, the close button appears so the user can leave
            // early, and the player is kept paused.
            if (bannerCountDownTimer == null) {
                hideBannerLoadingView();
                this.mVideoPlayerView.showBackButton(false);
            } else {
                // The host is told the banner is visible so it can update its own controls.
                videoLoadingBannerClose.setVisibility(View.VISIBLE);
                mVideoPlayerView.onVideoBannerVisibleChange(true);
                mVideoPlayerPresenter.pauseFromUser();
            }
        }
        mPrepareStatus.clearAnimation();
    }

    /**
     * Chooses between a plain spinner, the bonding ad and the loading banner when a video starts
     * loading.
     */
    private void showVideoLoading() {
        StatisticsReporter.reportShow("video_bonding_manual_native_ad_expect_show");
        // Picture-in-picture always gets the plain spinner and never an ad or banner.
        if (isPictureInPictureModel()) {
            ViewUtils.hide(videoLoadingBannerParentBox);
            ViewUtils.show(videoLoadingBoxNotSvip);
            mPrepareStatus.startAnimation(myAnimationRotate);
            return;
        }
		// The ad needs eligibility and isFirstLoading false; hideBannerLoadingView, called from
		// initBannerLoading during view creation, already sets that flag, so only a video reached
		// through playNextVideo passes this check.
		if (shouldShowVideoBondingAd() && !isFirstLoading) {
            // show(true) is consulted here first; showVideoBondingAd consults it again before
            // laying the ad out.
            if (AdManager.INSTANCE.getVideoBondingNativeAd().show(true)) {
                showVideoBondingAd(true);
            } else {
                ViewUtils.show(videoLoadingBannerParentBox);
                StatisticsReporter.reportShowWithParams("player_vip_guide_show", String.valueOf(0));
                AdManager.INSTANCE.getVideoBondingNativeAd().showWithIvt(true);
                StatisticsReporter.reportShowWithParams("video_bonding_manual_native_ad_not_show", "unavailable", "frontAd");
            }
        } else {
            // The spinner path logs why no ad was shown.
            videoLoadingBoxNotSvip.setVisibility(View.VISIBLE);
            mPrepareStatus.startAnimation(myAnimationRotate);
            logVideoBondingAdNotShow();
        }
	}

    /**
     * Offline status on the source or source info position 19 both count as offline.
     */
    private boolean isOffline() {
        final VideoSourceInfo mediaSourceInfo = mVideoPlayerView.getMediaSourceInfo();
        return (mSource != null && mSource.getOfflineStatus() == OfflineStatus.STATUS_OFFLINE.getStatus()) ||
                (mediaSourceInfo != null && mediaSourceInfo.position == 19);
    }


    /**
     * Binds the resolution button, its new tag and the first-use tip; the button starts hidden
     * unless the strategy reports VIP video and playback is not marked online yet.
     */
    private void initResolutionBtn(View view) {
        if (view == null) {
            return;
        }

        mResolutionRl = (RelativeLayout) view.findViewById(R.id.resolution_layout);
        mResolutionNew = (TextView) view.findViewById(R.id.resolution_new_tag);
        mResolutionBtn = (TextView) view.findViewById(R.id.resolution_btn);
        resolutionTipsLayout = view.findViewById(R.id.resolution_tips_layout);
        resolutionTipsCloseIv = view.findViewById(R.id.resolution_tips_close_iv);
        mResolutionRl.setOnClickListener(this);
        // onUpdateResolution and controlViewsSwitchOrientation later set the final visibility once
        // online play is known.
        if (!mVideoSceneStrategy.isVideoVip() || this.mIsOnlinePlay) {
            mResolutionRl.setVisibility(View.GONE);
        }

        // The new tag stays until the config flag for a resolution click is stored.
        boolean resolutionNewTagVisible = !ConfigManager3.getInstance().getBoolean("video_player_resolution_new_has_clicked", false);
        mResolutionNew.setVisibility(resolutionNewTagVisible ? View.VISIBLE : View.GONE);
        // Tapping the tip opens the resolution panel through the button's own click path, then
        // hides the tip for this page.
        resolutionTipsLayout.setOnClickListener(v -> {
            resolutionTipsState = 1;
            mResolutionRl.performClick();
            updateResolutionTipsUI();
            videoPlayStatisticHelper.reportTipsClick();
        });
        // Closing the tip only hides it; the show time already stored keeps it hidden for the rest
        // of the day.
        resolutionTipsCloseIv.setOnClickListener(v -> {
            resolutionTipsState = 1;
            updateResolutionTipsUI();
            videoPlayStatisticHelper.reportTipsClose();
        });

    }

    /**
     * Binds the banner views, empties the page indicator and starts with the banner hidden.
     */
    private void initBannerLoading(View view) {
        if (view == null) {
            return;
        }
        videoLoadingBannerParentBox = view.findViewById(R.id.video_loading_banner_parent_box);
        videoBannerLoadingContainer = view.findViewById(R.id.video_loading_banner_container);
        videoLoadingBannerClose = view.findViewById(R.id.video_loading_banner_close);
        videoLoadingBannerText = view.findViewById(R.id.video_loading_banner_text);
        videoLoadingBanner = view.findViewById(R.id.video_loading_banner);
        videoLoadingBannerIndicator = view.findViewById(R.id.video_loading_banner_indicator);
        videoLoadingBannerIndicator.removeAllViews();
        // Hiding here also sets isFirstLoading, see showVideoLoading.
        hideBannerLoadingView();
    }

    /**
     * Hands the inflated root to the speed presenter when one is registered for the activity.
     */
    private void initSpeedBtn(View view) {
        if (getSpeedUpPresent() != null) {
            getSpeedUpPresent().detachSpeedView(view);
        }
    }

    /**
     * Looked up from the registry on demand; while none is registered it returns null and looks
     * again on the next call.
     */
    public SpeedUpPresenter getSpeedUpPresent() {
        if (mSpeedUpPresent == null) {
            mSpeedUpPresent = PresentRegistry.getSpeedUpPresent(getActivity());
        }

        return mSpeedUpPresent;
    }

    @Override
    public boolean isChangQualityLayout() {
        if (getActivity() != null && getActivity() instanceof VideoPlayerActivity) {
            return ((VideoPlayerActivity) getActivity()).isChangQualityLayout();
        }
        return false;
    }

    /**
     * Rotation callback from the detector; it runs the same re-layout as a button-driven switch.
     */
    @Override
    public void changeOrientation(int orientation) {
        swithClickBtn();
    }

    /**
     * Re-lays the panel, informs the host, closes the exit dialog and reports the new direction;
     * it does nothing once the activity is finishing.
     */
    private void swithClickBtn() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        controlViewsSwitchOrientation();
        mVideoPlayerView.onOrientationChange();
        // The exit dialog's side depends on orientation, so an open one is closed rather than left
        // on the wrong side.
        if (nativeAdDialog != null && nativeAdDialog.isShowing()) {
            nativeAdDialog.dismiss();
        }
        if (isOrientationLandscape()) {
            StatisticsReporter.reportWithValue("vast_video_click_switch_orientation", null, "PORTRAIT_TO_LANDSCAPE");
        } else {
            StatisticsReporter.reportWithValue("vast_video_click_switch_orientation", null, "LANDSCAPE_TO_PORTRAIT");
        }
    }

    @Override
    public void videoSizeChange(boolean isHorizontal) {

    }

    /**
     * Acquires only when a lock exists, is not already held, the activity is alive and the
     * WAKE_LOCK permission is granted.
     */
    private void acquireWakeLock() {
        final Activity videoActivity = getActivity();
        if (mWakeLock == null || mWakeLock.isHeld() || videoActivity == null || videoActivity.isDestroyed()) {
            return;
        }

        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(videoActivity, Manifest
                .permission.WAKE_LOCK)) {
            return;
        }

        // acquire() without a timeout holds the lock until releaseWakeLock runs.
        mWakeLock.acquire();
    }

    /**
     * Releasing only a held lock avoids the exception release() throws on an unheld one.
     */
    private void releaseWakeLock() {
        if (mWakeLock == null || !mWakeLock.isHeld()) {
            return;
        }

        mWakeLock.release();
    }

    /**
     * A missing or finishing activity counts as exited, as does any exception during the check.
     */
    @Override
    public boolean checkPageHasExit() {
        try {
            Activity activity = getActivity();
            if (activity == null) {
                return true;
            }
            return activity.isFinishing() ? true : false;
        } catch (Exception e) {
            e.getMessage();
            return true;
        }
    }

    /**
     * Formats the second once for both labels, then checks whether the selection panel should open
     * by itself at this position.
     */
    private void updateCurrentTime(final int progress) {
        if (null == mCurrPostion || null == mBigCurrpostion) {
            return;
        }
        final String currTime = TimeUtil.formatTime(progress);

        mCurrPostion.setText(currTime);
        mBigCurrpostion.setText(currTime);
        showSelectInfoAuto(progress);
    }

    /**
     * Returns true only when the exit ad dialog was shown; otherwise onBackKeyPressed lets the
     * default back handling run.
     */
    private boolean back() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        MonitoredAdPresenter exitVideoPlayScreen = AdManager.INSTANCE.getExitVideoPlayerDialogAd();
        // The dialog object is created once and shown again with the current ad and theme on later
        // back presses.
        if (nativeAdDialog == null) {
            nativeAdDialog = new NativeAdDialog(R.style.exit_video_player_dialog);
        }
        StatisticsLogForMutilFields.getInstance().updateCount("click_video_player_activity_back", exitVideoPlayScreen.isAvailable() + "");
        // The availability is checked before show(true), so an unavailable ad is never asked to
        // show.
        if (exitVideoPlayScreen.isAvailable() && exitVideoPlayScreen.show(true)) {
            // Landscape opens the dialog from the right, portrait from the bottom.
            DialogFragmentBuilder.Theme theme = isOrientationLandscape() ? DialogFragmentBuilder.Theme.RIGHT : DialogFragmentBuilder.Theme.BOTTOM;
            nativeAdDialog.show(activity, exitVideoPlayScreen, theme, () -> {
                exitVideoPlayScreen.showWithIvt(true);
                return null;
            }, () -> {
                // Confirming in the dialog finishes the activity.
                activity.finish();
                StatisticsReporter.reportClick("click_exit_video_dialog_confirm");
                return null;
            });
            StatisticsReporter.reportShow("show_ad_video_exit");
            return true;
        } else {
            return false;
        }
    }

    // 更新播放暂停按钮状态; true: 作为暂停按钮状态显示; false: 作为播放按钮状态显示
    @Override
    public void onPlayButtonStateChange(boolean playButtonStatePause) {
        // true puts the play icons up, meaning the video is paused; false shows pause icons and
        // hides the end-of-play overlays. The picture-in-picture action is rebuilt to match.
        if (playButtonStatePause) {
            playBtn.setImageResource(R.drawable.video_stop);
            fastPlayBtn.setImageResource(R.drawable.video_play_icon_1);
            pipController.buildActionParams(R.drawable.video_pip_play, "", 1, 1);
        } else {
            playBtn.setImageResource(R.drawable.video_play_playing_icon);
            fastPlayBtn.setImageResource(R.drawable.video_pause_icon_1);
            // Starting playback removes the next and replay overlays shown after completion.
            mPlayNextMiddleLayout.setVisibility(View.GONE);
            replayMiddleLayout.setVisibility(View.GONE);
            pipController.buildActionParams(R.drawable.video_pip_pause, "", 2, 2);
        }
    }

    // 创建wakelock，用于保持屏幕常亮
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prepares the wake lock, scene strategy and orientation detector before any view exists.
        super.onCreate(savedInstanceState);
        final Activity mContext = getActivity();
        // getActivity() is used without a check, so the fragment must be attached here.
        PowerManager pm = (PowerManager) mContext.getApplication().getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, POWER_LOCK);
        mVideoSceneStrategy = new DefaultSceneStrategy();
        VipInfoManager.reportVipEvent("video_player_page_view", "premium_video_player_page_view");
        if (getContext() != null && getActivity() != null) {
            // The detector is built only when both context and activity are present.
            mDetector = new OrientationDetector(requireContext(), requireActivity());
            mDetector.setChangeOrientationListener(this);
            // Depends on setNeedShowLandscape having been called before onCreate.
            if (needShowLandscape) {
                mDetector.setLock(true, true);
            }
        }
    }

    /**
     * Inflates the panel, binds every control and its listeners, and returns the root; the
     * presenter does not exist yet, so nothing here may call it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With a null parent the root's layout_ attributes are not applied, and the container
        // decides the size.
        final View view = inflater.inflate(R.layout.video_player_panel_view, null, false);

        // Kept as application context so it can be used after the activity goes away.
        context = getActivity().getApplicationContext();
        mLayoutView = view;


        // Two separate rotation objects, each with a linear interpolator for a steady spin.
        myAnimationRotate = AnimationUtils.loadAnimation(context,
                R.anim.clockwise_rotate_animation);
        mLoadAnimationRotate = AnimationUtils.loadAnimation(context,
                R.anim.clockwise_rotate_animation);

        LinearInterpolator prepareInterpolator = new LinearInterpolator();
        myAnimationRotate.setInterpolator(prepareInterpolator);

        LinearInterpolator loadInterpolator = new LinearInterpolator();
        mLoadAnimationRotate.setInterpolator(loadInterpolator);

        // The handler binds to the looper of the thread running onCreateView, so its messages run
        // on that thread.
        mUIHandler = new UiHandler(this);
        mController = view.findViewById(R.id.controlbar);
        videoSeekBar = (SeekBar) view.findViewById(R.id.mediacontroller_progress);
        mVideoPromptProgress = (ProgressBar) view.findViewById(R.id.video_player_prompt_video_progress);
        mPbFullScreen =  view.findViewById(R.id.video_pb_full_screen_progress);

        // The listener keeps the prompt bar and the full-screen bar in step with the seek bar.
        videoSeekBar.setOnSeekBarChangeListener(videoSeekBarChangeListener);

        /** 播放/暂停按钮 **/
        playBtn = (ImageView) view.findViewById(R.id.pause);// 播放
        playBtn.setOnClickListener(this);

        playNextBtn = (ImageView) view.findViewById(R.id.play_next); //下一个视频
        playNextBtn.setOnClickListener(this);
        // Play and seek stay disabled until message 10 after prepare.
        setVideoPlayerPanelViewEnable(false);

        mCurrPostion = (TextView) view.findViewById(R.id.time_current);//当前时间
        mCenterTimeInfo = view.findViewById(R.id.video_center_time);
        mBigCurrpostion = (TextView) view.findViewById(R.id.big_time_current);//当前时间
        mBigDuration = (TextView) view.findViewById(R.id.big_time_duration);
        // This time view id comes from the androidx.media resource package.
        videoDurationTV = (TextView) view.findViewById(androidx.media.R.id.time);//视频总长

        //倍速按钮
        mSpeedLayout = view.findViewById(R.id.speed_layout);
        // Initial speed visibility; controlViewsSwitchOrientation later refines it for orientation
        // and source.
        if(mVideoSceneStrategy.isVideoSupported()) {
            mSpeedLayout.setVisibility(View.VISIBLE);
        }else{
            mSpeedLayout.setVisibility(View.GONE);
        }

        videoRetryBtn = (RelativeLayout) view.findViewById(R.id.retryBtn);
        videoRetryBtn.setOnClickListener(this);

        //中间菊花提示布局
        videoLoadingBoxNotSvip = view.findViewById(R.id.video_loading_box_not_svip);
        // Must run before onActivityCreated reads the banner box visibility.
        initBannerLoading(view);

        mPrepareStatus = (ImageView) view.findViewById(R.id.showprepare);
        mProgressHint = (TextView) view.findViewById(R.id.cachehint);


        //分辨率切换
        initResolutionBtn(view);

        //字幕按钮
        mSubtitleBtn = ((VideoPlayerActivity) getActivity()).mSubtitleBtn;

        // The subtitle button belongs to the activity, but its clicks are handled in onClick under
        // R.id.img_subtitle.
        if (mSubtitleBtn != null) {
            mSubtitleBtn.setOnClickListener(this);
        }
        //选集按钮
        selectBtn = (ImageButton) view.findViewById(R.id.select_btn);
        selectBtn.setOnClickListener(this);

        // The same handler is used by the rotate button inside the ad.
        mSwitchOrientationBtn = (ImageButton) view.findViewById(R.id.switch_orientation_btn);
        mSwitchOrientationBtn.setOnClickListener(this);

        // 增加上VAST播放
        mVastViewLayout = (FrameLayout) view.findViewById(R.id.vast_view_layout);
        clAdRootContainer = view.findViewById(R.id.cl_ad_root_container);
        mflAdContainer = view.findViewById(R.id.fl_ad_container);
        mTvAdCountdown = view.findViewById(R.id.tv_ad_countdown);
        mTvOpenVip = view.findViewById(R.id.tv_open_vip);
        llAdTimeContainer = view.findViewById(R.id.ll_ad_time_container);
        ibAdSwitchOrientationBtn = view.findViewById(R.id.ib_ad_switch_orientation_btn);
        // The ad root, the logo line and the buy-VIP link all start hidden.
        clAdRootContainer.setVisibility(View.GONE);
        View businessLogoContainer = view.findViewById(R.id.view_line) ;
        businessLogoContainer.setVisibility(View.GONE);
        mTvOpenVip.setVisibility(View.GONE);
        //跳转购买按钮
        mTvOpenVip.setOnClickListener(v -> {
            // Opens the VIP page with entry code 29 and reports which kind of bonding ad was
            // showing.
            startActivity(VipWebActivity.Companion.buildIntent(getActivity(), 29));
            StatisticsReporter.reportClickWithParams("video_bonding_manual_native_open_vip_click", getBondingNativeType());
        });
        // 切换横竖屏
        ibAdSwitchOrientationBtn.setOnClickListener(v -> onSwitchOrientationBtnClick());




        //阻断容器
        clBlockContainer = view.findViewById(R.id.cl_block_container);
        tvCloseBlock = view.findViewById(R.id.tv_close_block);
        tvSaveVideo = view.findViewById(R.id.tv_save);
        tvReWatch = view.findViewById(R.id.tv_re_watch);
        // The null listener still makes the block panel clickable, so taps do not reach the player
        // below.
        clBlockContainer.setOnClickListener(null);
        tvSaveVideo.setOnClickListener(v -> startSaveRecommendVideo());
        // Both the close button and the rewatch button restart the video from the start.
        tvCloseBlock.setOnClickListener(v -> reWatch());
        tvReWatch.setOnClickListener(v -> reWatch());

        mBackgroundView = view.findViewById(R.id.view_black_bg);

        // Run after the view is bound, so the speed presenter gets the inflated root.
        initSpeedBtn(view);

        mBack = (ImageButton) view.findViewById(R.id.back_btn);
        // The result of back() is not used here; nothing else happens when no exit dialog is
        // shown.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });


        mReloadLayout = (LinearLayout) view.findViewById(R.id.reload_layout);
        mLoadPercent = (TextView) view.findViewById(R.id.play_load_percent);


        replayMiddleLayout = (LinearLayout) view.findViewById(R.id.replayMiddleBox);
        View btnReplayMiddleLayout = view.findViewById(R.id.btn_replay_middle);
        btnReplayMiddleLayout.setOnClickListener(this);

        mPlayNextMiddleLayout = (LinearLayout) view.findViewById(R.id.playNextMiddleBox);
        View btnNextMiddleLayout = view.findViewById(R.id.btn_play_next_middle);
        btnNextMiddleLayout.setOnClickListener(this);

        // Counted once per panel view creation.
        StatisticsLogForMutilFields.getInstance().updateCount("click_to_play_video");
        mCachedView = view.findViewById(R.id.cached_length);


        //快进快退和播放layout
        fastClickLayout = view.findViewById(R.id.fast_click_layout);
        // The fast buttons share onClick with the main controls.
        fastBackBtn = view.findViewById(R.id.fast_back_btn);
        fastForwardBtn = view.findViewById(R.id.fast_forward_btn);
        fastPlayBtn = view.findViewById(R.id.fast_play_btn);
        fastBackBtn.setOnClickListener(this);
        fastForwardBtn.setOnClickListener(this);
        fastPlayBtn.setOnClickListener(this);
        pausedHint = view.findViewById(R.id.paused_hint);
        controlPanelLayout = view.findViewById(R.id.control_panel_layout);
        mSwitchPicBtn = (ImageButton) view.findViewById(R.id.pic_to_pic_btn);
        // The current playing state goes to picture-in-picture so the right play or pause action
        // shows there.
        mSwitchPicBtn.setOnClickListener(v -> {
            pipController.enterPictureInPicture(isPlayerPlaying());
            StatisticsReporter.reportClickWithParams("floating_bt_click", "player");
        });
        // showWithIvt(true) is called for all three ad slots once the view is created.
        if (this.getActivity() != null) {
            AdManager.INSTANCE.getExitVideoPlayerDialogAd().showWithIvt(true);
            AdManager.INSTANCE.getHorizontalVideoPauseNativeAd().showWithIvt(true);
            AdManager.INSTANCE.getVideoBondingNativeAd().showWithIvt(true);
        }

        // Both helpers use the context field set above.
        initVideoSave(view);
        initSaveTip(view);
        // Created last, after all listeners that may later reach it.
        pipController = new PipController(getActivity());
        return view;
    }

    /**
     * Connects the panel to the host and the presenter. The order matters: the host is read before
     * the source, the presenter needs the source, and duration, loading view and layout need the
     * presenter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getIntent();
        // Lines below dereference the host without a check, so the activity has to implement
        // IVideoPlayerView.
        if (getActivity() instanceof IVideoPlayerView) {
            mVideoPlayerView = (IVideoPlayerView) getActivity();
        }
        // The banner may already be visible from view creation, so the host is told once it is
        // known.
        if (videoLoadingBannerParentBox.getVisibility() == View.VISIBLE) {
            mVideoPlayerView.onVideoBannerVisibleChange(true);
        }
        // Selection is hidden for the whole page when the host does not support it.
        if (!mVideoPlayerView.isSupportSelect()) {
            selectBtn.setVisibility(View.GONE);
        }
        // The source and stats recorder come from the host; the view creation time is recorded at
        // this point.
        mSource = mVideoPlayerView.getCurrSource();
        mVideoStatsRecorder = mVideoPlayerView.getVideoStatsRecorder();
        mVideoStatsRecorder.recordTime("fragment_create_view", System.currentTimeMillis());
        // The next button shows its pressed icon on the last video and is removed when there is
        // only one video.
        if (mVideoPlayerView.isLast()) {
            playNextBtn.setImageResource(R.drawable.video_play_next_pressed);
        }
        if (mVideoPlayerView.isOnlyOne()) {
            playNextBtn.setVisibility(View.GONE);
        }
        // The source also acts as the operation object when it implements IVideoOperation,
        // otherwise null is passed.
        mVideoPlayerPresenter = new VideoPlayerPresenter(getActivity(), (IVideoPlayerView) getActivity(), this,
                mSource, mSource instanceof IVideoOperation ? (IVideoOperation) mSource : null);
        mVideoPlayerPresenter.initPresenter();
        // Registers the presenter for this activity in PresentRegistry.
        PresentRegistry.bindVideoPlayerPresenter(getActivity(), mVideoPlayerPresenter);
        // The duration may still be rough; refreshUIProgress corrects it once the presenter
        // reports a different maximum.
        setVideoDuration(mVideoPlayerPresenter.getMaxDurationSeconds());
        // The loading view is up before playback starts, and message 10 after prepare takes it
        // down.
        showProgressView();
        hideSpeedResolutionViewForTPVideo();
        // The first layout runs with the presenter in place, since it checks interception mode.
        controlViewsSwitchOrientation();
        mVideoPlayerView.onOrientationChange();
        logVideoPlayShow();
        // After 10 seconds the selection panel may open by itself; until then showSelectInfoAuto
        // returns at once.
        MainThreadHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delayShowRightBarNotReached = false;
            }
        }, FIRST_IN_DELAY_SHOW_RIGHT_BAR);
    }

    /**
     * Routes taps by view id; ids without a branch are ignored.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.resolution_layout) {
            onResolutionBtnClick();
            StatisticsLogForMutilFields.getInstance().updateCount("video_quality_button_click");
            VipInfoManager.reportVipEvent("click_video_player_resolution_btn", "click_video_player_resolution_btn_premium");
        } else if (id == R.id.pause) {
            pauseOrPlay();
        } else if (id == R.id.btn_play_next_middle) {
            playNextVideo();
            StatisticsReporter.reportEvent("video_status_finish_play_next_middle");
        } else if (id == R.id.img_subtitle) {
            if (getActivity() != null && getActivity() instanceof VideoPlayerActivity) {
                ((VideoPlayerActivity) getActivity()).showRightSubtitle(getCurrentVastView());
            }
        } else if (id == R.id.select_btn) {
            if (getActivity() != null && getActivity() instanceof VideoPlayerActivity) {
                StatisticsReporter.reportEvent("video_playing_page_click_select_btn");
                showRightSelectInfo(false);
            }
        } else if (id == R.id.play_next) {
            // A tap while playing is reported before the switch.
            if (mVideoPlayerPresenter.isPlaying()) {
                StatisticsReporter.reportEvent("video_status_playing_play_next_left_bom");
            }
            // In interception mode the next button moves to the next recommended item rather than
            // the next file.
            if (mVideoPlayerPresenter.isInterceptModel()) {
                mVideoPlayerView.selectNextRecommendItem();
            } else {
                playNextVideo();
            }
        } else if (id == R.id.switch_orientation_btn) {
            onSwitchOrientationBtnClick();
        } else if (id == R.id.btn_replay_middle) {
            pauseOrPlay();
        } else if (id == R.id.fast_back_btn) {
            seekVideoWhenFastForward(false);
            StatisticsReporter.reportClick("video_play_fast_back_click");
        } else if (id == R.id.fast_forward_btn) {
            seekVideoWhenFastForward(true);
            StatisticsReporter.reportClick("video_play_fast_forward_click");
        } else if (id == R.id.fast_play_btn) {
            pauseOrPlay();
            StatisticsReporter.reportClick("video_play_fast_pause_click");
        }
    }

    /**
     * After the 1080p page the video resumes only if the user is still not VIP; every other
     * request code resumes.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == VAST_VIEW_1080P_RESULT) {
            if (!VipInfoManager.isVip()) {
                resumeVideo();
            }
        } else if (requestCode == SVIP_BUY_SUCCESS_BY_CARTON) {
            resumeVideo();
        } else {
            resumeVideo();
        }
    }

    /**
     * Skips resuming when the current surface is paused, so a pause made before leaving is kept.
     */
    private void resumeVideo() {
        if (mVideoPlayerPresenter == null) {
            return;
        }
        // getCurrentVastView is called twice, each time asking the presenter.
        if (getCurrentVastView() != null && getCurrentVastView().isPaused()) {
            return;
        }
        mVideoPlayerPresenter.resumeSecondaryView();

    }

    /**
     * Shows or hides the resolution tip and returns whether it counts as showing. It is hidden in
     * interception mode, in portrait and for VIP users; in portrait and for VIP it still returns
     * true when the state is 0.
     */
    public boolean updateResolutionTipsUI() {
        FragmentActivity activity = getActivity();
        if (activity == null) return false;
        if (resolutionTipsLayout == null) {
            return false;
        }
        // Interception mode always returns false, whatever the state.
        if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isInterceptModel()) {
            resolutionTipsLayout.setVisibility(View.GONE);
            return false;
        }
        // The state is kept in portrait, so the tip comes back on return to landscape.
        if (!isOrientationLandscape()) {
            resolutionTipsLayout.setVisibility(View.GONE);
            return resolutionTipsState == 0;
        }
        // VIP users never see the tip, but their state is left unchanged.
        if (VipInfoManager.isVip()) {
            resolutionTipsLayout.setVisibility(View.GONE);
            return resolutionTipsState == 0;
        }
        // On first check the tip shows at most once per calendar day, based on the stored time.
        if (resolutionTipsState == -1) { // 首次状态
            long lastTipsShowTime = ConfigManager3.getInstance().getLong("resolution_tips_show_last_time", 0L);
            // Shown earlier today moves straight to state 1 without showing.
            if (TimeUtils.isSameDay(lastTipsShowTime)) {
                resolutionTipsLayout.setVisibility(View.GONE);
                resolutionTipsState = 1;
            } else {
                // 需要根据是否显示选集按钮做偏移
                int marginRight = mVideoPlayerView.isSupportSelect() ? SizeUtils.dp2px(120) : SizeUtils.dp2px(60);
                // The right margin is 120 dp with the selection button and 60 dp without it, so
                // the tip sits under the resolution button.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) resolutionTipsLayout.getLayoutParams();
                params.rightMargin = marginRight;
                resolutionTipsLayout.setLayoutParams(params);
                resolutionTipsLayout.setVisibility(View.VISIBLE);
                resolutionTipsState = 0;
                ConfigManager3.getInstance().putLong("resolution_tips_show_last_time", System.currentTimeMillis());
                videoPlayStatisticHelper.reportTipsShow();
            }
        } else if (resolutionTipsState == 0) {
            // State 0 re-places and re-reports the tip on each call, for example after a rotation.
            int marginRight = mVideoPlayerView.isSupportSelect() ? SizeUtils.dp2px(120) : SizeUtils.dp2px(60);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) resolutionTipsLayout.getLayoutParams();
            params.rightMargin = marginRight;
            resolutionTipsLayout.setLayoutParams(params);
            resolutionTipsLayout.setVisibility(View.VISIBLE);
            videoPlayStatisticHelper.reportTipsShow();
        } else {
            resolutionTipsLayout.setVisibility(View.GONE);
        }
        // Returns true only while the state is 0.
        return resolutionTipsState == 0;
    }


    /**
     * 选集显示策略：
     * 满足以下所有条件才能显示，否则不显示：
     * 1、非阻断模式
     * 2、只在有视频切换时展示
     * 3、满足满足选集展示策略（准入门槛）
     * 4、视频时长20分钟以上、剩余未播放时长5分钟以内
     */
    private void showSelectInfoAuto(int progress) {

        // Still inside the first 10 seconds after onActivityCreated.
        if (delayShowRightBarNotReached) return;
        // Interception mode, no source change since the last auto show, or no selection support
        // all stop it.
        if (mVideoPlayerView.isInterceptModel() || !hasVideoSourceChange || !mVideoPlayerView.isSupportSelect())
            return;
        // The video must be at least 1200 s long and have at most 300 s left; a 1500 s video at
        // second 1250 has 250 s left and passes, at second 1100 it has 400 s left and does not.
        if (totalTime < MINUTE_20 || (totalTime - progress) > MINUTE_5) return;
        // While the centre time is shown a drag or scroll is running, and the panel is not opened
        // under it.
        if (mCenterTimeInfo.getVisibility() == View.VISIBLE) return;
        CloudFile currentPlayCloudFile = mVideoPlayerView.getCurrentPlayCloudFile();
        // Only transfer files qualify.
        if (currentPlayCloudFile == null || !currentPlayCloudFile.isTransferFile()) return;
        if (mVideoPlayerView.isFullBarShow()) return;
        if (mVideoPlayerView.isRightBarShow()) return;

        // Cleared before opening, so the panel opens once per source.
        hasVideoSourceChange = false;
        showRightSelectInfo(true);
    }

    /**
     * Selection opens only in landscape; getActivity() is cast to VideoPlayerActivity without a
     * check.
     */
    private void showRightSelectInfo(boolean isAutoShow) {
        if (isOrientationLandscape()) {
            VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
            activity.showRightBar(true);
            activity.showRightSelectionInfo(true, isAutoShow);
        }
    }

    /**
     * Jumps by VIDEO_STEP_VALUE_WHEN_FAST_FORWARD and returns false only for the -9 sentinel.
     */
    public boolean seekVideoWhenFastForward(boolean forwardOrNot) {
        final int progressSeconds =
                mVideoPlayerPresenter.playProgressRecord.fastForward(forwardOrNot, VIDEO_STEP_VALUE_WHEN_FAST_FORWARD);
        // -9 means no seek; the button does nothing.
        if (progressSeconds == -9) {
            return false;
        }
        // A target at or past the duration is handled as playback completion instead of a seek.
        if (progressSeconds >= mVideoPlayerPresenter.playProgressRecord.getDuration()) {
            playComplete(true, false);
            return true;
        }
        mVideoPlayerPresenter.seekToSecond(progressSeconds);
        setVideoProgress(progressSeconds);
        return true;
    }

    /**
     * Finds the picked file in the current list and plays it. Position 19 matches by local path,
     * positions 13 and 5 by id, and the rest by scanning the source cursor for a matching path or
     * md5.
     */
    public void onPlayVideoSelect(CloudFile cloudFile) {
        final VideoSourceInfo sourceInfo = mVideoPlayerView.getMediaSourceInfo();
        if (sourceInfo == null) {
            return;
        }
        // These lookups run on the calling thread and fall back to index 0 when nothing matches.
        if (sourceInfo.position == 19) {
            playSelectLocalVideo(cloudFile, sourceInfo);
            return;
        }
        if (sourceInfo.position == 13 || sourceInfo.position == 5) {
            playVideoServiceAndShareVideo(cloudFile, sourceInfo);
            return;
        }
        // The cursor is shared with the source info, so the scan below moves its position.
        final Cursor cursor = sourceInfo.cursor;
        if (cursor == null) {
            return;
        }
        // moveToFirst failing or throwing means no rows; nothing plays.
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
        } catch (Exception e) {
            e.getMessage();
            return;
        }
        // Column indexes are read once from the cursor before the background job starts.
        final CloudFileCursorReader reader = new CloudFileCursorReader(CloudFileColumnIndexes.fromCursor(sourceInfo.cursor));
        // The scan runs as a high priority background job; nothing happens when no row matches.
        TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("VideoPlayerPanelFragment") {

            @Override
            protected void performExecute() {
                CloudFile tempFile;
                int targetIndex = 0;
                // do/while because moveToFirst already placed the cursor on the first row.
                do {
                    tempFile = reader.parseCloudFile(cursor);
                    if ((!TextUtils.isEmpty(tempFile.path) && tempFile.path.equals(cloudFile.path)) ||
                            (!TextUtils.isEmpty(tempFile.md5) && tempFile.md5.equals(cloudFile.md5))) {
                        final int finalTargetIndex = targetIndex;
                        // The match is played on the main looper, since it touches views and the
                        // presenter.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                playTargetVideo(finalTargetIndex);
                            }
                        });
                        break;
                    }
                    targetIndex++;
                } while (cursor.moveToNext());
            }
        });

    }

    private void playSelectLocalVideo(CloudFile cloudFile, VideoSourceInfo sourceInfo) {
        if (sourceInfo.cloudFiles == null || sourceInfo.cloudFiles.isEmpty()) {
            return;
        }
        final List<CloudFile> mediaFiles = sourceInfo.cloudFiles;
        int targetIndex = 0;
        final int size = mediaFiles.size();
        CloudFile tempFile;
        for (int i = 0; i < size; i++) {
            tempFile = mediaFiles.get(i);
            // TextUtils.equals treats two null paths as equal.
            if (TextUtils.equals(tempFile.localUrl, cloudFile.localUrl)) {
                targetIndex = i;
                break;
            }
        }
        playTargetVideo(targetIndex);
    }

    private void playVideoServiceAndShareVideo(CloudFile cloudFile, VideoSourceInfo sourceInfo) {
        if (sourceInfo.cloudFiles == null || sourceInfo.cloudFiles.isEmpty()) {
            return;
        }
        final List<CloudFile> mediaFiles = sourceInfo.cloudFiles;
        int targetIndex = 0;
        final int size = mediaFiles.size();
        CloudFile tempFile;
        for (int i = 0; i < size; i++) {
            tempFile = mediaFiles.get(i);
            // Ids are compared with ==; the first equal id wins.
            if (tempFile.id == cloudFile.id) {
                targetIndex = i;
                break;
            }
        }
        playTargetVideo(targetIndex);
    }

    /**
     * Sets the index one before the target, because playNextVideo moves forward by one; target 3
     * sets 2 and plays 3, and target 0 sets -1.
     */
    private void playTargetVideo(int targetIndex) {
        if (targetIndex < 0) {
            return;
        }
        // Negative targets are ignored above, so -1 is the lowest index set here.
        mVideoPlayerView.setSourceIndex(targetIndex - 1);
        playNextVideo();
    }

    /**
     * Switches to a recommended video without stopping the current one first, unlike
     * playNextVideo.
     */
    public void playRecommendVideo(Boolean isLast, boolean isNextBtnClick) {
        if (!NetworkUtils.isConnected(context)) {
            // Without a connection a toast is shown by numeric resource id and nothing is
            // switched.
            ToastUtils.showToast(2132279565);
            return;
        }
        sourceDataChange(isNextBtnClick, isLast);
    }

    /**
     * Plays the next file: no connection shows a toast, the last file shows a hint, otherwise the
     * reward ads are reset and preloaded, the current video stops and the source changes.
     */
    private void playNextVideo() {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.showToast(2132279565);
        } else if (mVideoPlayerView.isLast()) {
            mVideoPlayerView.showPlayLastHint();
        } else {
            // Reward states are reset so the next video starts without the previous one's rewards.
            AdManager.INSTANCE.getVideoSpeedUpRewardAd().resetRewardState();
            AdManager.INSTANCE.getVideoQualityRewardAd().resetRewardState();
            final FragmentActivity context = getActivity();
            if (context != null) {
                AdManager.INSTANCE.getVideoSpeedUpRewardAd().getAdLoader().preload(context, null);
                AdManager.INSTANCE.getVideoQualityRewardAd().getAdLoader().preload(context, null);
            }
            // Stopped before the source change so the old video is not playing during the switch.
            mVideoPlayerPresenter.stopCurrentVideo();
            // isLast is read before the switch for sourceDataChange and read again after it for
            // the icon.
            sourceDataChange(true, mVideoPlayerView.isLast());
            if (mVideoPlayerView.isLast()) {
                playNextBtn.setImageResource(R.drawable.video_play_next_pressed);
            }
            // Cleared so the next loading may show the bonding ad again.
            isFirstLoading = false;
        }
    }

    /**
     * Applies the full-screen flag to the controls and decides whether the end-of-play overlays
     * show.
     */
    public void fullScreenMode(boolean isFullScreen) {
        if (getActivity() == null) {
            return;
        }
        mIsFullScreenMode = isFullScreen;
        // A locked screen hides the controls but shows the thin full-screen progress bar.
        boolean mIsScreenLocked = mVideoPlayerView.isScreenLocked();
        boolean isOrientationLandscape = isOrientationLandscape();
        if (!isFullScreen) {
            // Controls shown means the thin bar is hidden, since the seek bar is already visible.
            if(!mIsScreenLocked) {
                mController.setVisibility(View.VISIBLE);
                mPbFullScreen.setVisibility(View.GONE);
            }else{
                mController.setVisibility(View.GONE);
                mPbFullScreen.setVisibility(View.VISIBLE);
            }
            // Fast buttons show only in landscape, unlocked and not loading.
            if (!mIsScreenLocked && isOrientationLandscape && !mShowLoading) {
                fastClickLayout.setVisibility(View.VISIBLE);
                StatisticsReporter.reportShow("video_play_fast_operation_show");
            } else {
                fastClickLayout.setVisibility(View.GONE);
            }
        } else {
            // Full screen hides every control, including the centre time and the thin bar.
            mController.setVisibility(View.GONE);
            mCenterTimeInfo.setVisibility(View.GONE);
            mPbFullScreen.setVisibility(View.GONE);
            fastClickLayout.setVisibility(View.GONE);
        }
        // Run after the visibility change, since the save tip offset depends on the controls.
        saveTipSwitchOrientation();

        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            // The overlays show only after playback completed, not playing, not locked and the
            // right bar not about to open; otherwise they are all hidden.
            if (mVideoPlayerPresenter != null
                    && mVideoPlayerPresenter.playProgressRecord.isPlayCompleted()
                    && !mVideoPlayerPresenter.isPlaying() && !mIsScreenLocked
                    && !((VideoPlayerActivity) getActivity()).isRightBarGoingShow()) {
                if (!mVideoPlayerView.isLast()) {
                    mPlayNextMiddleLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isLocalVideoFromAlbum) {
                        replayMiddleLayout.setVisibility(View.VISIBLE);
                    }
                }
                mBackgroundView.setVisibility(View.VISIBLE);
            } else {
                mPlayNextMiddleLayout.setVisibility(View.GONE);
                mBackgroundView.setVisibility(View.GONE);
                replayMiddleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Presenter maximum duration in seconds; the presenter must exist.
     */
    public int getDuration() {
        return mVideoPlayerPresenter.getMaxDurationSeconds();
    }

    /**
     * Returns the last progress set, not a duration.
     */
    public int getVideoDuration() {
        return currPositon;
    }

    @Override
    public FrameLayout getVastViewLayout() {
        return mVastViewLayout;
    }

    /**
     * Ignored when the fragment is detached or the views are unbound.
     */
    public void setVideoDuration(final int durationSeconds) {
        if (!isAdded() || videoSeekBar == null || videoDurationTV == null || mBigDuration == null) {
            return;
        }
        // All three bars share the same maximum, so one progress value in seconds fits them all.
        videoSeekBar.setMax(durationSeconds);
        mVideoPromptProgress.setMax(durationSeconds);
        mPbFullScreen.setMax(durationSeconds);
        final String duration = TimeUtil.formatTime(durationSeconds);
        videoDurationTV.setText(duration);
        mBigDuration.setText(JaldevelApplication.getJaldevelInstance().getString(R.string.video_duration, duration));
        // Stored for showSelectInfoAuto; 0 blocks the auto selection panel.
        this.totalTime = durationSeconds;

        // Videos longer than 600 s are counted.
        if (durationSeconds > (10 * 60)) {
            StatisticsLogForMutilFields.getInstance().updateCount("video_play_more_than_ten_minutes_user");
        }
    }

    /**
     * Shows the play icon when not playing and the pause icon when playing.
     */
    public void updatePlayButtonState() {
        final boolean isPlaying = mVideoPlayerPresenter.isPlaying();
        onPlayButtonStateChange(!isPlaying);
    }

    /**
     * Seeks to the second that playProgressRecord.scroll returns and reports the signed jump; -9
     * means no seek.
     */
    public void seekVideoWhenScroll() {
        final int progressSeconds = mVideoPlayerPresenter.playProgressRecord.scroll();
        if (progressSeconds == -9) {
            return;
        }
        // Moving from second 100 to 130 reports 30.
        final int stepLength = progressSeconds - mVideoPlayerPresenter.getCurrentSecond();
        StatisticsLogForMutilFields.getInstance().updateCountWithValue("vast_slide_video_seek_step", true, String.valueOf(stepLength));
        mVideoPlayerPresenter.seekToSecond(progressSeconds);
        setVideoProgress(progressSeconds);
    }

    /**
     * Same as a scroll seek but with a fixed step per fling.
     */
    public void seekVideoWhenFling(boolean forwardOrNot) {
        final int progressSeconds =
                mVideoPlayerPresenter.playProgressRecord.flip(forwardOrNot, VIDEO_STEP_VALUE_WHEN_FLING);
        if (progressSeconds == -9) {
            return;
        }
        final int stepLength = progressSeconds - mVideoPlayerPresenter.getCurrentSecond();
        StatisticsLogForMutilFields.getInstance().updateCountWithValue("vast_fling_video_seek_step", true, String.valueOf(stepLength));
        mVideoPlayerPresenter.seekToSecond(progressSeconds);
        setVideoProgress(progressSeconds);
    }

    /**
     * Clearing the flag lets refreshUIProgress update the bars again.
     */
    public void onGestureCancel() {
        mIsInScrollingGesture = false;
    }

    public void onGestureBegin() {
        mVideoPlayerPresenter.playProgressRecord.beginGesture();
    }

    public void onGestureComplete() {
        mIsInScrollingGesture = false;
    }

    /**
     * Moves the bars and shows the centre time without seeking; the flag makes refresh ticks leave
     * the bars alone.
     */
    public void speedVideoTime(boolean slideForwardOrNot, boolean setProgressBar) {
        mIsInScrollingGesture = true;
        final int newProgressSeconds =
                mVideoPlayerPresenter.playProgressRecord.scrolling(slideForwardOrNot, VIDEO_STEP_VALUE);
        if (setProgressBar) {
            // Only the seek bar and the prompt bar move here; the full-screen bar is not touched.
            videoSeekBar.setProgress(newProgressSeconds);
            mVideoPromptProgress.setProgress(newProgressSeconds);
            showVideoCurrentTime(true);
        }
    }

    /**
     * Message 2 stops the refresh loop and finishes the activity.
     */
    public void stopRefreshUi() {
        if (mUIHandler != null) {
            mUIHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 播放结束后需要移除当前的播放进度条信息，保证视频在全部播放完成后，进度条信息消失掉
     */
    public void stopRefreshCurrPosition() {
        // Message 19 only stops the refresh loop.
        if (mUIHandler != null) {
            mUIHandler.sendEmptyMessage(19);
        }
    }

    /**
     * Must be called before onCreate, the only place the flag is read.
     */
    public void setNeedShowLandscape(boolean isLandscape) {
        needShowLandscape = isLandscape;
    }

    /**
     * Lets the detector follow the device again.
     */
    public void unLockLandscape() {
        if (mDetector != null) {
            mDetector.setLock(false,false);
        }
    }

    /**
     * Fixes landscape through the detector.
     */
    public void lockLandscape() {
        if (mDetector != null) {
            mDetector.setLock(true, true);
        }
    }

    /**
     * Handles the end of playback in two modes. showReLoadLayout true is the error path: progress
     * to 0, surface stopped, next button enabled. Otherwise a completed video jumps the bar to the
     * end and plays the next file, or shows replay for album videos on the last one.
     */
    private void playComplete(boolean releaseWakeLock, boolean showReLoadLayout) { // 视频播放完毕
        // Outside picture-in-picture the screen is unlocked and the controls are shown so the user
        // can act.
        if(!isPictureInPictureModel()) {
            mVideoPlayerView.onScreenLockStateChanged(false);
            mVideoPlayerView.onControlViewStateChanged(true);
        }
        // The refresh loop stops so it cannot move the bar afterwards.
        if(mUIHandler != null)
            mUIHandler.removeMessages(1);
        // Error path: the surface cannot play any more, so it is stopped.
        if (showReLoadLayout) {
            setVideoProgress(0);
            // 播放结束后，视频已经不可播放了，所以需要销毁掉播放的素材
            mVideoPlayerPresenter.stopVastView();
        } else {
            // Only a completed video moves on; a non-completed one only gets the play icon and the
            // wake lock handling.
            if (mVideoPlayerPresenter.playProgressRecord.isPlayCompleted()) {
                setVideoProgress(mVideoPlayerPresenter.playProgressRecord.getDuration());
                if (mVideoPlayerView != null && (!mVideoPlayerView.isLast())) {
                    playNextVideo();
                } else if (mVideoPlayerView != null && mVideoPlayerView.isLast()) {
                    if (isLocalVideoFromAlbum && !isPictureInPictureModel()) {
                        replayMiddleLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        onPlayButtonStateChange(true);
        // On normal completion the wake lock is released only for the last video, since a next
        // video keeps playing.
        if (!showReLoadLayout) {
            if (mVideoPlayerView != null && mVideoPlayerView.isLast() && (releaseWakeLock)) {
                releaseWakeLock();
            }
        }else{
            if (releaseWakeLock) {
                releaseWakeLock();
            }
            // The next button is enabled so the user can move on after an error.
            setVideoPlayerNextPanelViewEnable(true);// 设置可以点击播放下个视频
        }
    }


    /**
     * Bars move only when the value changes, but the stored position is always updated.
     */
    public void setVideoProgress(int progress) {
        // Skipping equal values avoids redrawing all three bars on each 200 ms tick during a
        // pause.
        if (currPositon != progress) {
            videoSeekBar.setProgress(progress);
            mVideoPromptProgress.setProgress(progress);
            mPbFullScreen.setProgress(progress);
        }
        currPositon = progress;
    }

    /**
     * One tick of the 200 ms loop. It applies full-screen changes, runs the idle timeout, stores
     * the last position, may show a mid-play bonding ad, updates the buffer bar, corrects the
     * duration and moves the bars, then schedules the next tick.
     */
    public void refreshUIProgress() {
        // During a gesture only the next tick is scheduled, so the bars the gesture moves stay
        // put.
        if (mIsInScrollingGesture) {
            if (mUIHandler != null) {
                mUIHandler.removeMessages(1);
                mUIHandler.sendEmptyMessageDelayed(1, REFRESH_DIVIDER);
            }
            return;
        }

        final long start = System.currentTimeMillis();

        // A switch made by the idle timeout on one tick reaches the host on the next tick through
        // this comparison.
        if (mLastFullScreenMode != mIsFullScreenMode) {
            if (mVideoPlayerView != null) {
                mVideoPlayerView.onControlViewStateChanged(!mIsFullScreenMode);
            }
            mLastFullScreenMode = mIsFullScreenMode;
        }

        // 播放中控制栏闲置超过REFRESH_COUNT次刷新后进入全屏模式
        if (mVideoPlayerPresenter.isPlaying()) {
            // In full-screen mode the counter stays 0, so the timeout starts fresh each time the
            // controls return.
            if (mIsFullScreenMode) {
                mBtnCount = 0;
            } else if (mBtnCount++ > REFRESH_COUNT) {
                mBtnCount = 0;
                mIsFullScreenMode = true;
            }
        }

        // The last position is not stored while an ad plays or before a duration is known.
        final int preDurationSeconds = mVideoPlayerPresenter.playProgressRecord.getDuration();
        final int currentPlayTimeSeconds = mVideoPlayerPresenter.getCurrentSecond();
        // Stops a 0 duration record from keeping positions.
        if (!mVideoPlayerPresenter.isAdPlaying() && preDurationSeconds != 0) {
            mVideoPlayerPresenter.playProgressRecord.updateLastPos(currentPlayTimeSeconds);
        }

        // Eligibility is checked first, then the schedule; both are checked on every tick.
        if (shouldShowVideoBondingAd()) {
            if (shouldShowBondingAd()) {
                showVideoBondingAd(false);
            }
        }

        // Runs before the pause check, so the buffer bar also updates while paused.
        refreshSecondProgress();

        // 检测播放器是否在暂停状态
        if (!mVideoPlayerPresenter.isPlaying()) {
            // Paused: the bars stay as they are and the loop keeps polling.
            if(mUIHandler != null) {
                mUIHandler.removeMessages(1);
                mUIHandler.sendEmptyMessageDelayed(1, REFRESH_DIVIDER);
            }
            return;
        }

        // 检测是否正在播放广告
        if (mVideoPlayerPresenter.isAdPlaying()) {
            // During an ad the bars show the ad's own position and length.
            setVideoProgress(currentPlayTimeSeconds);
            setVideoDuration(mVideoPlayerPresenter.getMaxDurationSeconds());
            if (mUIHandler != null) {
                mUIHandler.removeMessages(1);
                mUIHandler.sendEmptyMessageDelayed(1, REFRESH_DIVIDER);
            }
            return;
        }

        // 当获取到准确的视频时长信息后，更新视频时长
        if (preDurationSeconds != mVideoPlayerPresenter.getMaxDurationSeconds()
                && !mVideoPlayerPresenter.isAdPlaying()) {
            // When the presenter reports a new maximum, the record and all three bars take it; for
            // example a rough 0 becomes the real 600.
            final int maxDurationSeconds = mVideoPlayerPresenter.getMaxDurationSeconds();
            mVideoPlayerPresenter.playProgressRecord.setDuration(maxDurationSeconds);
            setVideoDuration(maxDurationSeconds);
        }
        // Bars follow the record's position, not the raw player second.
        final int localProgressSeconds = mVideoPlayerPresenter.playProgressRecord.getPlayPosition();
        setVideoProgress(localProgressSeconds);
        if (mUIHandler != null) {
            mUIHandler.removeMessages(1);
            mUIHandler.sendEmptyMessageDelayed(1, REFRESH_DIVIDER);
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
     * Presenter's current surface; the presenter must exist.
     */
    public VastView getCurrentVastView() {
        return mVideoPlayerPresenter.getCurrentVastView();
    }

    /**
     * Blocked while the mobile-network alert is showing, so playback waits for the user's choice.
     */
    public void initPlayer() {
        if (this.mFlowAlertDialog != null && this.mFlowAlertDialog.isShowing()) {
            return;
        }
        if (mVideoPlayerPresenter != null) {
            mVideoPlayerPresenter.initVideoController();
        }
    }



    /**
     * Sends message 7 with the wake lock flag; the host is told at once, before message 7 is
     * handled.
     */
    @Override
    public void onComplete(boolean releaseWakeLock) {
        final Message message = mUIHandler.obtainMessage();
        message.what = 7;
        final Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RELEASE_WAKELOCK, releaseWakeLock);
        message.setData(bundle);
        mUIHandler.sendMessage(message);
        // The host callback does not wait for playComplete.
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onComplete();
        }
    }

    /**
     * Maps the error code to an error type and sends it as message 8, carrying the enum ordinal.
     */
    @Override
    public void onErrorCompletion(int errorCode) {
        final Message message = new Message();
        message.what = 8;
        final VideoPlayerConstants.VideoInfoError videoInfoError;
        // Code 31426 maps to FORBIDDEN_PLAY_VIDEO; every other code maps to UNKNOW_ERROR.
        if (errorCode == 31426) {
            videoInfoError = VideoPlayerConstants.VideoInfoError.FORBIDDEN_PLAY_VIDEO;
            // The custom text is kept only when the config turns the forbidden alert on.
            AlertConfig alertConfig = new AlertConfig("");
            if (alertConfig.showForbiddenAlert) {
                mAlertMsg = alertConfig.forbiddenPlayVideoAlertText;
            }
        } else {
            videoInfoError = VideoPlayerConstants.VideoInfoError.UNKNOW_ERROR;
        }
        // UiHandler turns the ordinal back into the enum with values(); arg2 is left at 0.
        message.arg1 = videoInfoError.ordinal();
        mUIHandler.sendMessage(message);
    }

    /**
     * Percent text in the reload layout.
     */
    public void refreshProgress(int progress) {
        mLoadPercent.setText(progress + "%");
    }

    /**
     * Hides loading, runs playComplete in error mode, picks the message and shows it unless the
     * presenter says no toast is needed.
     */
    @Override
    public void onError(VideoPlayerConstants.VideoInfoError extra, int type) {
        // The error path releases the wake lock and stops the surface before any message is
        // chosen.
        hideProgressView();
        playComplete(true, true);

        // getString needs an attached fragment.
        if (!isAdded()) {
            return;
        }

        String errorMsg = getString(R.string.play_video_fail_message);

        switch (extra) {
            case NO_NETWORK: {
                errorMsg = getString(R.string.play_video_fail_message_no_network);
            }
            break;
            case FORBIDDEN_PLAY_VIDEO: {
                if (!TextUtils.isEmpty(mAlertMsg)) {
                    errorMsg = mAlertMsg;
                }
            }
            break;
            default: {
                final NetworkChecker mNetworkChecker = new NetworkChecker(JaldevelApplication.getJaldevelInstance());
                // An unknown error during online play without a connection shows the no-network
                // text.
                if (!mNetworkChecker.isConnected() && this.mIsOnlinePlay) {
                    errorMsg = getString(R.string.play_video_fail_message_no_network);
                }
            }
            break;
        }

        // With no presenter the toast still shows.
        if (this.mVideoPlayerPresenter != null && !this.mVideoPlayerPresenter.needShowErrorToast()) {
            return;
        }
        ToastUtils.showToast(errorMsg);
    }

    /**
     * Toggles playback. The icon flips first from the current state; pausing releases the wake
     * lock, may show the pause hint and the pause ad, while playing acquires the wake lock again.
     */
    @Override
    public void pauseOrPlay() {
        // presenter未初始化时直接返回，避免空指针
        if (this.mVideoPlayerPresenter == null) {
            return;
        }
        // The state is read once so the icon and the branch agree.
        final boolean isPlaying = mVideoPlayerPresenter.isPlaying();
        onPlayButtonStateChange(!isPlaying);
        String tag = getScreenDirection();
        if (isPlaying) {
            this.mVideoPlayerPresenter.pausePlayback();
            releaseWakeLock();
            // The pause hint is only for landscape full-screen outside picture-in-picture.
            pausedHint.setVisibility((!isPictureInPictureModel() && isOrientationLandscape() && mIsFullScreenMode) ? View.VISIBLE : View.GONE);
            if (mUIHandler != null) {
                // Message 20 hides the hint after 3000 ms; each pause queues its own message.
                mUIHandler.sendEmptyMessageDelayed(20, 3000L);
            }
            StatisticsReporter.reportShowWithParams("video_pause", tag);
            StatisticsReporter.reportShow("resource_horizontal_video_pause_ad_expect_show");
            // The pause ad is shown when allowed; otherwise any open one is dismissed and the
            // reason is logged.
            if (shouldShowPauseAd()) {
                showPauseAd();
            } else {
                hidePauseAd();
                logPauseAdNotShow();
            }
        } else {
            // startOrResume covers both a stopped and a paused player.
            this.mVideoPlayerPresenter.startOrResume();
            acquireWakeLock();
            pausedHint.setVisibility(View.GONE);

            StatisticsReporter.reportShowWithParams("video_start", tag);
        }
    }

    /**
     * Pauses without touching icons, the wake lock or ads.
     */
    public void pausePlayer() {
        if (this.mVideoPlayerPresenter != null) {
            this.mVideoPlayerPresenter.pausePlayback();
        }
    }

    /**
     * False without a presenter.
     */
    public boolean isPlayerPaused() {
        if (this.mVideoPlayerPresenter != null) {
            return this.mVideoPlayerPresenter.isPaused();
        }
        return false;
    }

    public boolean isPlayerPlaying() {
        if (this.mVideoPlayerPresenter != null) {
            return this.mVideoPlayerPresenter.isPlaying();
        }
        return false;
    }

    /**
     * Message 18 opens the network alert in resume mode.
     */
    @Override
    public void onPlayingWifiClosed() {
        mUIHandler.sendEmptyMessage(18);
    }

    /**
     * Message 12 hides loading and then opens the network alert in start mode.
     */
    @Override
    public void onStartForbid() {
        mUIHandler.sendEmptyMessage(12);
    }

    /**
     * Only online plays with no network get the toast.
     */
    @Override
    public void showCheckNetworkToast() {
        if (getContext() != null && this.mIsOnlinePlay) {
            if (!NetworkUtils.isNetworkAvailable(this.getContext())) {
                ToastUtils.showToast(R.string.check_network);
            }
        }
    }

    @Override
    public void onIntoAd(int duration) {
        final Message message = new Message();
        message.what = 15;
        message.arg1 = duration;
        mUIHandler.sendMessage(message);
    }

    /**
     * Set by the presenter; decides resolution visibility and the no-network error message.
     */
    @Override
    public void onUpdateIsOnlinePlay(boolean onlinePlay) {
        this.mIsOnlinePlay = onlinePlay;
    }

    /**
     * Message 4 resets the loading state for a new load.
     */
    @Override
    public void onLoadingStart() {
        mUIHandler.sendEmptyMessage(4);
    }

    /**
     * Message 5 hides loading.
     */
    @Override
    public void onLoadingEnd() {
        mUIHandler.sendEmptyMessage(5);
    }

    /**
     * Message 13 passes the text under LOADING_KEY.
     */
    @Override
    public void onLoadingStartWithText(String text) {
        Message msg = new Message();
        msg.what = 13;
        Bundle bundle = new Bundle();
        bundle.putString(LOADING_KEY, text);
        msg.setData(bundle);
        mUIHandler.sendMessage(msg);
    }

    /**
     * Message 16 updates the reload percent.
     */
    @Override
    public void onPreloadProgress(int percent) {
        final Message message = new Message();
        message.what = 16;
        message.arg1 = percent;
        mUIHandler.sendMessage(message);
    }

    @Override
    public void onPreloadTimeout() {
        final Message message = new Message();
        message.what = 17;
        mUIHandler.sendMessage(message);
    }

    /**
     * Handles resolution switch states: 10 started, 11 succeeded, 12 failed. Each is traced with
     * the page type, and the host is told when the resolution can be switched.
     */
    @Override
    public void changeResolutionMode(VideoPlayerConstants.VideoPlayResolution resolution, int state) {
        String pageType;
        if (isOrientationLandscape()) {
            pageType = "files_full";
        } else {
            pageType = "files_unfull";
        }
        // Landscape traces as files_full and portrait as files_unfull.
        switch (state) {
            case 10: {
                EventTraceReporter.trace("switch_quality_click", "", "", pageType, (EventTraceParamsWrapper wrapper) -> {
                    wrapper.to("quality", VideoPlayerConstants.resolutionToString(resolution));
                    return null;
                });
                // Disabled during a switch so a second pick cannot start another.
                if (mResolutionRl != null && mIsOnlinePlay) {
                    mResolutionRl.setEnabled(false);
                }
                break;
            }
            case 11: {
                EventTraceReporter.trace("switch_quality_suc", "", "", pageType, (EventTraceParamsWrapper wrapper) -> {
                    wrapper.to("quality", VideoPlayerConstants.resolutionToString(resolution));
                    return null;
                });
                // Success re-enables the button through onUpdateResolution for online plays.
                onUpdateResolution(mVideoPlayerPresenter.getResolution());
                // The 4K and 2K counts depend on the source's default resolution UI while playing
                // the original.
                VideoPlayerConstants.VideoPlayResolutionUI defaultResolutionUI = mSource.getOnlinePlayDefaultResolutionUI(getContext());
                if (mVideoPlayerPresenter.getResolution() == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_ORIGIN
                        && defaultResolutionUI == VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_4K) {
                    StatisticsLogForMutilFields.getInstance().updateCount("video_change_to_4k_succeed");
                    // Breaks after 4K so the 2K check is skipped.
                    break;
                }
                if (mVideoPlayerPresenter.getResolution() == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_ORIGIN
                        && defaultResolutionUI == VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_2K) {
                    StatisticsLogForMutilFields.getInstance().updateCount("video_change_to_2k_succeed");
                }
                break;
            }
            case 12: {
                EventTraceReporter.trace("switch_quality_failed", "", "", pageType, (EventTraceParamsWrapper wrapper) -> {
                    wrapper.to("quality", VideoPlayerConstants.resolutionToString(resolution));
                    return null;
                });
                // Failure re-enables the button for online plays so the user can try again.
                if (mResolutionRl != null && mIsOnlinePlay) {
                    mResolutionRl.setEnabled(true);
                }
                break;
            }
            default:
                break;
        }
        // The host is only told about resolutions the presenter says can be switched.
        if (mVideoPlayerPresenter != null && mVideoPlayerView != null && mVideoPlayerPresenter.isResolutionSwitchable(resolution)) {
            mVideoPlayerView.changeResolutionView(resolution, state);
        }
    }

    /**
     * Switches the player to the resolution picked in the side bar; the presenter ignores the
     * resolution it already plays and a pick while a switch is going on.
     */
    public void switchToSelectedResolution(VideoPlayerConstants.VideoPlayResolution resolution) {
        if (mVideoPlayerPresenter != null) {
            mVideoPlayerPresenter.changeResolution(resolution);
        }
    }

    /**
     * Updates the resolution label and enabled state. It is hidden for offline or interception
     * plays, album videos are left alone, and null hides and disables the button.
     */
    @Override
    public void onUpdateResolution(VideoPlayerConstants.VideoPlayResolution currentResolution) {
        // This check runs before the null checks below, so mResolutionRl must already be bound.
        if (!this.mIsOnlinePlay || this.mVideoPlayerView.isInterceptModel()) {
            mResolutionRl.setVisibility(View.GONE);
            return;
        }
        // Album videos keep their resolution button untouched.
        if (this.isLocalVideoFromAlbum) {
            return;
        }
        if (mResolutionRl == null) {
            return;
        }
        if (mResolutionBtn == null) {
            return;
        }

        // The host is told before the label changes.
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onResolutionUpdate(currentResolution);
        }

        // 分辨率显示控制
        if (currentResolution == null || mVideoPlayerView.isInterceptModel()) {
            // Null sets the 480 label but hides and disables the button.
            mResolutionBtn.setText(R.string.resolution_480_text);
            mResolutionRl.setVisibility(View.GONE);
            mResolutionRl.setEnabled(false);
            return;
        }
        mResolutionRl.setVisibility(View.VISIBLE);
        switch (currentResolution) {
            case RESOLUTION_360P:
                mResolutionBtn.setText(R.string.resolution_360_text);
                break;
            case RESOLUTION_480P:
                mResolutionBtn.setText(R.string.resolution_480_text);
                break;
            case RESOLUTION_720P:
                mResolutionBtn.setText(R.string.resolution_720_text);
                break;
            case RESOLUTION_1080P:
                mResolutionBtn.setText(R.string.resolution_1080_text);
                break;
            // Other resolutions keep the previous label.
            default:
                break;
        }
        // Only online plays leave the button enabled.
        if (this.mIsOnlinePlay) {
            mResolutionRl.setEnabled(true);
        } else {
            mResolutionRl.setEnabled(false);
        }
    }

    /**
     * Passes the checked resolution to the host only.
     */
    @Override
    public void onUpdateResolutionChecked(VideoPlayerConstants.VideoPlayResolution currentResolution) {
        if (mVideoPlayerView != null)
            mVideoPlayerView.onResolutionUpdate(currentResolution);
    }

    /**
     * Passes the UI choice to the host and records whether it offers a higher resolution.
     */
    @Override
    public void onUpdateResolutionUI(VideoPlayerConstants.VideoPlayResolutionUI currentResolutionUi) {
        if(mVideoPlayerView != null)
            mVideoPlayerView.updateResolutionUI(currentResolutionUi);
        // True when the ordinal is below MAST_RESOLUTION_UI_480P's, so the enum's declaration
        // order defines what counts as high.
        hasHightResolution = currentResolutionUi.ordinal() < VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_480P.ordinal();
    }

    /**
     * Asks the presenter to set up the control operations again.
     */
    public void refreshControlOperation() {
        if (mVideoPlayerPresenter != null) {
            mVideoPlayerPresenter.initControlOperation();
        }
    }

    /**
     * Shows the non-cancellable mobile-network alert once; back finishes the activity and continue
     * resumes or starts playback.
     */
    private void showFlowAlertDialog(final boolean isSternButton) {
        CommonDialogManager customDialogBuilder = new DialogBuilder();
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            // A second request while it is showing is ignored.
            if ((mFlowAlertDialog != null && mFlowAlertDialog.isShowing())) {
                return;
            }
            // End-of-play overlays are hidden so they do not show behind the dialog.
            mPlayNextMiddleLayout.setVisibility(View.GONE);
            replayMiddleLayout.setVisibility(View.GONE);
            StatisticsLogForMutilFields.getInstance().updateCount("show_video_flow_alert_dialog");
            // The -1 arguments are passed through to buildCustomDialog unchanged.
            this.mFlowAlertDialog = customDialogBuilder.buildCustomDialog(getActivity(), -1, -1, -1, -1, R.layout.video_player_flow_alert_dialog, true);
            final TextView flowAlertText = mFlowAlertDialog.findViewById(R.id.flow_alert_text);
            flowAlertText.setText(R.string.video_play_tip_using_mobile_network);
            final ImageButton backBtn = this.mFlowAlertDialog.findViewById(R.id.back_btn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Message 2 stops the refresh loop and finishes the activity.
                    mUIHandler.sendEmptyMessage(2);
                    StatisticsLogForMutilFields.getInstance().updateCount("click_cancel_video_flow_alert_dialog");
                }
            });
            final Button continuePlayByFlowBtn = (Button) this.mFlowAlertDialog.findViewById(R.id.continue_play_by_flow);
            continuePlayByFlowBtn.setText(R.string.video_play_csontinue_play_by_flow);
            continuePlayByFlowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // markStopped runs first, then resume mode resumes and start mode shows
                    // loading and starts.
                    mVideoPlayerPresenter.markStopped();
                    if (isSternButton) {
                        mVideoPlayerPresenter.resumePlayback();
                    } else {
                        showProgressView();
                        mVideoPlayerPresenter.startOrResume();
                    }
                    mFlowAlertDialog.dismiss();
                    if (mVideoPlayerView != null) {
                        mVideoPlayerView.showBackButton(isNeedShowBack());
                    }
                    StatisticsLogForMutilFields.getInstance().updateCount("click_play_video_flow_alert_dialog");
                }
            });
            // Not cancellable, so only the two buttons close it.
            this.mFlowAlertDialog.setCancelable(false);
            this.mFlowAlertDialog.show();
        }
    }

    /**
     * Marks loading, hides the fast buttons and picks the loading visuals through
     * showVideoLoading.
     */
    @Override
    public void showProgressView() {
        mShowLoading = true;
        if (fastClickLayout.getVisibility() == View.VISIBLE) {
            fastClickLayout.setVisibility(View.GONE);
        }
        // Non-VIP users get no text hint before the spinner shows.
        if (!VipInfoManager.isVip() && videoLoadingBoxNotSvip.getVisibility() == View.GONE) {
            mProgressHint.setVisibility(View.GONE);
        }
        showVideoLoading();
    }

    /**
     * Ends loading: restores the fast buttons if the controls are up, closes loading visuals,
     * syncs the play icon while a loading overlay stays, and hides the back button unless the
     * banner is still up.
     */
    public void hideProgressView() {
        mShowLoading = false;
        // The fast buttons come back whenever the controls are visible.
        if (mController.getVisibility() == View.VISIBLE) {
            fastClickLayout.setVisibility(View.VISIBLE);
        }
        hideVideoLoading();
        // An ad or banner may still be up after hideVideoLoading, so the icon is synced to the
        // paused state.
        if (videoLoadingBannerParentBox.getVisibility() == View.VISIBLE
                || videoLoadingBoxNotSvip.getVisibility() == View.VISIBLE) {
            updatePlayButtonState();
        }
        // The back button stays while the banner is up.
        if(videoLoadingBannerParentBox.getVisibility() == View.VISIBLE) {
            return;
        }
        mVideoPlayerView.showBackButton(false);
    }

    /**
     * Back shows while a loading overlay is up with no text hint and no reload layout.
     */
    public boolean isNeedShowBack() {
        return (videoLoadingBoxNotSvip.getVisibility() == View.VISIBLE || videoLoadingBannerParentBox.getVisibility() == View.VISIBLE)
                && mProgressHint.getVisibility() == View.GONE && mReloadLayout.getVisibility() == View.GONE;
    }

    /**
     * Empty text hides the hint.
     */
    public void updateLoadingPersent(String persent) {
        if (!TextUtils.isEmpty(persent)) {
            mProgressHint.setText(persent);
            mProgressHint.setVisibility(View.VISIBLE);
        } else {
            mProgressHint.setVisibility(View.GONE);
        }
    }

    /**
     * Also ends loading through message 5.
     */
    @Override
    public void onVideoPause() {
        onPlayButtonStateChange(true);
        // Sends message 5, so loading ends after this method returns.
        onLoadingEnd();
    }

    @Override
    public void onVideoResume() {
        onPlayButtonStateChange(false);
    }

    /**
     * Closes the subtitle panel and brings loading back if it had been hidden for the panel.
     */
    public void hideSubtitleViewLayout() {
        if (getActivity() == null) {
            return;
        }
        ((VideoPlayerActivity) getActivity()).hideRightSubtitle();
        // Both flags must be set; the second is cleared in every case.
        if (mShowLoading && mHideLoadingBySubtitleView) {
            showVideoLoading();
        }
        mHideLoadingBySubtitleView = false;
    }

    /**
     * Stores where the page was opened from.
     */
    public void setFromHistory(boolean isFromHistory) {
        this.isFromHistory = isFromHistory;
    }

    public void setLocalVideoFromAlbum(boolean localVideoFromAlbum) {
        isLocalVideoFromAlbum = localVideoFromAlbum;
    }

    /**
     * Shows or hides the centre time.
     */
    public void showVideoCurrentTime(boolean isShow) {
        if(isShow){
            mCenterTimeInfo.setVisibility(View.VISIBLE);
        }else{
            mCenterTimeInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the resolution list: portrait opens the right bar first, landscape only the resolution
     * part. Dlink sources ignore the tap.
     */
    public void onResolutionBtnClick() {
        if (mSource instanceof DlinkVideoSource) {
            return;
        }
        if(mVideoPlayerView != null && mSource != null) {
            // In landscape the right bar is assumed to already hold the resolution part.
            if (!isOrientationLandscape()) {
                mVideoPlayerView.showRightBar(true);
            }
            mVideoPlayerView.showRightBarResolution(true);
            VideoPlayerConstants.VideoPlayResolutionUI resolution =  mSource.getOnlinePlayDefaultResolutionUI(context);
            mVideoPlayerView.updateResolutionUI(resolution);
        }
        // Landscape reports 0 and portrait 1, with separate events for VIP and non-VIP users.
        String screenType;
        if (isOrientationLandscape()) {
            screenType = "0";
        } else {
            screenType = "1";
        }
        if (VipInfoManager.isVip()) {
            StatisticsReporter.reportShowWithParams("show_video_player_resolution_dialog_premium", screenType);
        } else {
            StatisticsReporter.reportShowWithParams("show_video_player_resolution_dialog", screenType);
        }

    }

    /**
     * Passes the info to the host and logs the prepared events.
     */
    @Override
    public void onGetInfo(FinalVideoPlayInfo videoPlayInfo) {
        mVideoPlayerView.onGetInfo(videoPlayInfo);
        logVideoPlayEvent();
    }

    /**
     * Resets duration and progress to 0 before the info arrives.
     */
    @Override
    public void onGetInfoStart() {
        setVideoDuration(0);
        setVideoProgress(0);
    }

    /**
     * Sends message 10, which hides loading, enables the controls and starts the refresh loop,
     * then tells the host.
     */
    @Override
    public void onPrepared() {
        if (!isAdded()) {
            return;
        }
        // Message 10 runs after this method returns.
        mUIHandler.sendEmptyMessage(10);
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onPrepared();
        }
        VideoPlayerConstants.VideoPlayResolution currentResolution = mVideoPlayerPresenter.getResolution();
        // The low-resolution toast is shown at most once, since the flag is stored before it
        // shows.
        if (checkShowLowResolutionToast(currentResolution)) {
            ConfigManager3.getInstance().putBoolean("is_show_low_resolution_toast", true);
            ToastUtils.showToast(getResources().getString(R.string.low_resolution_toast_text, VideoPlayerConstants.resolutionToString(currentResolution)));
        }
    }

    /**
     * True when below 720P, a higher option exists and the toast was never shown; 480P with a
     * higher option and no flag gives true.
     */
    private boolean checkShowLowResolutionToast(VideoPlayerConstants.VideoPlayResolution currentResolution) {
        return currentResolution.ordinal() < VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P.ordinal() && hasHightResolution &&
                !ConfigManager3.getInstance().getBoolean("is_show_low_resolution_toast", false);
    }

    /**
     * Reports prepared events by source; the first match wins, with interception first.
     */
    private void logVideoPlayEvent() {
        StatisticsReporter.reportShow("video_did_prepared");
        String from = "video_did_prepared_other";
        if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isInterceptModel() && mVideoPlayerView != null) {
            from = mVideoPlayerView.getInterceptModelType() == 2 ? "video_did_prepared_radar" : "video_did_prepared_recommand";
        } else if (isFromWap()) {
            from = "video_did_prepared_share_file_open";
        } else if (isTransferSave()) {
            from = "video_did_prepared_share_saved";
        } else if (isBackUp()) {
            // Backup is checked before the auto-backup from type; both give the same event.
            from = "video_did_prepared_auto_upload";
        } else if ((mSource != null) && (mSource.getFromType()) == FileFromType.TYPE_AUTO_BACKUP.getTypeValue()) {
            from = "video_did_prepared_auto_upload";
        } else if (mSource != null && mSource.getFromType() == FileFromType.TYPE_MANUAL_UPLOAD.getTypeValue()) {
            from = "video_did_prepared_upload";
        } else if (mSource != null && mSource.getFromType() == FileFromType.TYPE_REMOTE_UPLOAD.getTypeValue()) {
            from = "video_did_prepared_remote_upload";
        }
        StatisticsReporter.reportShow(from);
    }

    /**
     * Releases the wake lock and stops rotation tracking while in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseWakeLock();
        if (mDetector != null) {
            mDetector.disable();
        }

    }

    /**
     * Acquires the wake lock and tracks rotation again.
     */
    @Override
    public void onResume() {
        super.onResume();
        acquireWakeLock();
        if (mDetector != null) {
            mDetector.enable();
        }
    }



    /**
     * Turns the picture-in-picture receiver on or off and hides the controls while in that mode.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // getActivity() is cast to VideoPlayerActivity.
        pipController.setReceiverEnabled(isInPictureInPictureMode, (VideoPlayerActivity) getActivity());
        mVideoPlayerView.onControlViewStateChanged(!isInPictureInPictureMode);
    }

    /**
     * Resets the idle counter and restarts the refresh loop stopped when the drag started.
     */
    @Override
    public void onSeekComplete() {
        mBtnCount = 0;
        if (null != mUIHandler) {
            mUIHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Removes all handler messages first so no queued message reaches the released presenter; then
     * stops, releases and clears ad observers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // null as token removes every message and callback.
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        // stopVastView errors are swallowed so releasePlayer still runs.
        if (null != mVideoPlayerPresenter) {
            mVideoPlayerPresenter.stopCurrentVideo();
            try {
                mVideoPlayerPresenter.stopVastView();
            } catch (Exception e) {
                e.getMessage();
            }
            mVideoPlayerPresenter.releasePlayer();
        }

        if (getSpeedUpPresent() != null) {
            getSpeedUpPresent().resetRate();
        }

        // Removes the pause and bonding ad observers tied to the activity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AdManager.INSTANCE.getHorizontalVideoPauseNativeAd().getVisibilityState().removeObservers(activity);
            AdManager.INSTANCE.getVideoBondingNativeAd().getVisibilityState().removeObservers(activity);
        }
        // The ad countdown is cancelled so onFinish cannot run on a destroyed view.
        cancelAdCountDown();
    }

    /**
     * The exit dialog takes the back key first; otherwise the default handling runs.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (back()) {
            return true;
        }
        return super.onBackKeyPressed();
    }

    /**
     * Dispatches message codes to the fragment on the creating looper; unknown codes are ignored.
     */
    static class UiHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the fragment.
         */
        private final WeakReference<VideoPlayerPanelFragment> fragmentRef;

        public UiHandler(VideoPlayerPanelFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected fragment ignores the message.
            final VideoPlayerPanelFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // 10 prepared: loading ends, controls enabled, refresh loop restarted and pause
                // icon shown.
                case 10: {
                    fragment.hideProgressView();
                    fragment.setVideoPlayerPanelViewEnable(true);
                    fragment.setVideoPlayerNextPanelViewEnable(true);
                    // Pending ticks are removed first so only one loop runs.
                    if (fragment.mUIHandler != null) {
                        fragment.mUIHandler.removeMessages(1);
                    }
                    fragment.refreshUIProgress();
                    fragment.onPlayButtonStateChange(false);
                }
                break;
                // 4 loading start: the block closes, the save tip shows only in interception mode,
                // the ad schedule resets and the panel is re-laid.
                case 4: {
                    fragment.closeBlockContainer();
                    if (fragment.mVideoPlayerPresenter.isInterceptModel()) {
                        fragment.showSaveTip();
                    } else {
                        fragment.closeSaveTip();
                    }
                    // A new schedule and play clock start on the next query.
                    fragment.bondingAdVisibleController = null;
                    fragment.controlViewsSwitchOrientation();
                    fragment.showProgressView();
                }
                break;
                // 5 loading end.
                case 5: {
                    fragment.hideProgressView();
                }
                break;
                // 19 stops the refresh loop.
                case 19: {
                    if (null != fragment.mUIHandler) {
                        fragment.mUIHandler.removeMessages(1);
                    }
                }
                break;
                // 1 runs one refresh tick.
                case 1: {
                    fragment.refreshUIProgress();
                }
                break;
                // 7 completion carries the wake lock flag.
                case 7: {
                    fragment.playComplete(msg.getData().getBoolean(KEY_RELEASE_WAKELOCK), false);
                }
                break;
                // 8 error: the ordinal becomes the enum again.
                case 8: {
                    fragment.onError(VideoPlayerConstants.VideoInfoError.values()[msg.arg1], msg.arg2);
                }
                break;
                // 12 hides loading before the alert.
                case 12: {
                    fragment.hideProgressView();
                    fragment.showFlowAlertDialog(false);
                }
                break;
                // 18 opens the alert in resume mode.
                case 18: {
                    fragment.showFlowAlertDialog(true);
                }
                break;
                // 13 loading text.
                case 13: {
                    final Bundle bundle = msg.getData();
                    String loadingInfo = bundle.getString(LOADING_KEY);
                    fragment.updateLoadingPersent(loadingInfo);
                }
                break;
                // 14 shows pause icons and tells the host about a pause without login.
                case 14: {
                    fragment.onPlayButtonStateChange(false);
                    if (fragment.mVideoPlayerView != null) {
                        fragment.mVideoPlayerView.onPauseWithUnLogin();
                    }
                }
                break;
                // 16 percent.
                case 16: {
                    fragment.refreshProgress(msg.arg1);
                }
                break;

                // 2 stops the loop and finishes the activity.
                case 2: {
                    if (fragment.mUIHandler != null) {
                        fragment.mUIHandler.removeMessages(1);
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().finish();
                        }
                    }
                }
                break;

                // 20 hides the pause hint.
                case 20:
                    fragment.removePauseHint();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Hides the pause hint.
     */
    private void removePauseHint() {
        if (null != pausedHint) {
            pausedHint.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the buffered bar to the share of the seek bar width. 300 s buffered of 600 gives 50%,
     * and 50 * 1000 / 100 = 500 px on a 1000 px bar.
     */
    private void refreshSecondProgress() {
        if (mCachedView == null) {
            return;
        }
        // Within 2 seconds of the maximum the bar is left as it is.
        if (Math.abs(mVideoPlayerPresenter.getDurationSeconds() - mVideoPlayerPresenter.getMaxDurationSeconds()) < 2) {
            return;
        }
        // A 0 width means the bar is not laid out yet.
        int mSeekBarWidth = this.videoSeekBar.getWidth();
        if (mSeekBarWidth == 0) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mCachedView.getLayoutParams();
        // Integer maths truncates to whole percent before scaling.
        layoutParams.width = (mVideoPlayerPresenter.getDurationSeconds() * 100 / mVideoPlayerPresenter.getMaxDurationSeconds()) * mSeekBarWidth / 100;
        mCachedView.setLayoutParams(layoutParams);
    }

    /**
     * During fast forward the controller is shown while its panel is invisible, leaving the bars
     * visible, and the save tip is re-placed.
     */
    public void showProgressBarWhenFastForward(boolean show) {
        mController.setVisibility(show ? View.VISIBLE : View.GONE);
        controlPanelLayout.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        mCachedView.setVisibility(View.VISIBLE);
        videoSeekBar.setVisibility(View.VISIBLE);
        saveTipSwitchOrientation();
    }
}
