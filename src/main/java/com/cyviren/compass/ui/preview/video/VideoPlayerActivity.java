/*
 * Hosts video playback as an activity that owns the surrounding chrome (title bar, right or bottom
 * side bar, resolution picker, lock button and hints), while a VideoPlayerPanelFragment does the
 * actual playback. A static startVideoPlayerActivity loads the player library, stores the
 * VideoSourceInfo in a static field and launches the activity; onCreate then builds a
 * VideoPlaylistState from that field and feeds the first IVideoSource to initSource. Touch
 * gestures, key presses and panel callbacks (the IVideoPlayerView methods) all come back here, are
 * filtered by shared flags such as mIsInAd, mHasPrepared, mIsScreenLocked and the bar translation,
 * and are forwarded to the fragment. Lifecycle callbacks pause or resume the fragment, track
 * visible time and, in onDestroy, decide whether an exit interstitial is shown.
 */
package com.cyviren.compass.ui.preview.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cloudfile.CloudFileActions;
import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.jaldevel.drive.kernel.env.debug.DebugConfig;
import com.jaldevel.drive.kernel.system.BrightnessController;
import com.jaldevel.drive.kernel.system.ClipboardUtils;
import com.jaldevel.drive.kernel.system.util.cursor.CursorCloser;
import com.jaldevel.drive.kernel.util.DateFormatFactory;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.kernel.util.encode.EncodeUtils;
import com.jaldevel.drive.permission.IPermission;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.media.vast.VastView;
import com.torsavio.united.clientmonitor.core.PageDurationMonitor;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.DynamicPlayerSoManager;
import com.cyviren.compass.DynamicSoLoadListener;
import com.cyviren.compass.GlobalSettingsHolder;
import com.cyviren.compass.IBackKeyListener;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.base.utils.IEventHandler;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.embedded.player.banner.SystemSettingsHelper;
import com.cyviren.compass.embedded.player.ui.video.VideoSubtitleView;
import com.cyviren.compass.embedded.player.ui.video.pip.PipController;
import com.cyviren.compass.embedded.player.ui.view.TextGradientHelper;
import com.cyviren.compass.extension.ActivityViewModelKt;
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel;
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;
import com.cyviren.compass.preview.video.source.IVideoSource;
import com.cyviren.compass.preview.video.stats.VideoStatsCollector;
import com.cyviren.compass.radar.domain.RadarCardResponse;
import com.cyviren.compass.shareresource.domain.usecase.ShareStreamingUseCase;
import com.cyviren.compass.shareresource.ui.CloudVideoExitAdManagerKt;
import com.cyviren.compass.statistics.AppsFlyerEventLogger;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.stats.StatisticsType;
import com.cyviren.compass.stats.StatsManager;
import com.cyviren.compass.ui.preview.OpenFileHelper;
import com.cyviren.compass.ui.preview.OrientationUtils;
import com.cyviren.compass.ui.preview.common.IActivtyViewPresent;
import com.cyviren.compass.ui.preview.common.PresentRegistry;
import com.cyviren.compass.ui.preview.common.speedup.ISpeedUpView;
import com.cyviren.compass.ui.preview.common.speedup.SpeedUpPresenter;
import com.cyviren.compass.ui.preview.video.helper.PictureInPictureHelper;
import com.cyviren.compass.ui.preview.video.helper.Player1080pTipsStats;
import com.cyviren.compass.ui.preview.video.helper.VideoPlayList;
import com.cyviren.compass.ui.preview.video.helper.VideoPlaylistState;
import com.cyviren.compass.ui.preview.video.list.VideoPlayListFragment;
import com.cyviren.compass.ui.preview.video.presenter.VideoOperationPresenter;
import com.cyviren.compass.ui.preview.video.recommend.VideoRecommendFragment;
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendItemChecks;
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem;
import com.cyviren.compass.ui.preview.video.source.FeedVideoSource;
import com.cyviren.compass.ui.preview.video.source.IVideoOperation;
import com.cyviren.compass.ui.preview.video.source.LocalVideoSource;
import com.cyviren.compass.ui.preview.video.source.NormalVideoSource;
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo;
import com.cyviren.compass.ui.preview.video.view.IVideoPlayerView;
import com.cyviren.compass.ui.preview.video.view.ResolutionRewardEntry;
import com.cyviren.compass.ui.preview.video.view.VideoSpeedUpView;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.ui.widget.VideoGestureObserve;
import com.cyviren.compass.util.FileSizeFormatter;
import com.cyviren.compass.vip.VipInfoManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the view contract the panel fragment calls back into, the gesture listener for the
 * main view, and the picture-in-picture action callback; startVideoPlayerActivity finishes every
 * activity implementing that callback before a new player is launched, so only one player instance
 * is meant to live at a time.
 */
public class VideoPlayerActivity extends BaseActivity implements IVideoPlayerView,
        VideoGestureObserve.VideoGestureListener, View.OnClickListener, IActivtyViewPresent,
        PipController.PipActionCallback {

    /**
     * Boolean extra read in onCreate and passed to the panel fragment as its from-history flag; it
     * also enables the recent-view duration report in onDestroy.
     */
    public static final String EXTRA_FROM_RECENT = "extra_from_recent";
    public static final String EXTRA_IS_REPORT = "extra_is_report";
    /**
     * Parcelable VideoPlayList extra; when present onCreate installs it into the playlist state
     * and starts from its current item instead of the normal source list.
     */
    public static final String EXTRA_PLAY_LIST = "extra_play_list";
    /**
     * Upper bound of the on-screen control prompt progress bar; volume levels are scaled to this
     * range before display.
     */
    private static final int MAX_PERCENTVALUE = 100;
    /**
     * What codes for HintMessageHandler: HIDE_PROMPT_MSG hides the volume or brightness prompt,
     * VIDEO_RECORDER_HINT and VIDEO_PLAY_LAST_HINT show the animated tip text,
     * HIDE_QUALITY_CHANGE_HINT hides the resolution-change banner.
     */
    private static final int HIDE_PROMPT_MSG = 1095;
    private static final int VIDEO_RECORDER_HINT = 1094;
    private static final int HIDE_QUALITY_CHANGE_HINT = 1097;
    private static final int VIDEO_PLAY_LAST_HINT = 1096;
    /**
     * Static hand-off slot: the starter writes the source info here just before startActivity, and
     * onCreate and onNewIntent read it because the info itself is not placed in the Intent;
     * onDestroy closes its cursor and clears it.
     */
    private static VideoSourceInfo mMediaSourceInfo;
    static final String TAG = "VideoPlayerActivity";
    // 标题栏
    private View mTopTitleBarLayout = null;
    private String mTitle = null;

    private TextView mResolutionPortraitBuyTagTv;
    private TextView mTitleBarSwitch1080Tv;

    private View fastBackLayout;
    private View fastForwardLayout;

    /**
     * Set from System.nanoTime in onCreate; onDestroy turns the difference into whole seconds for
     * the watch-time reports.
     */
    private long enterTimeStamp;
    // 是否显示浮层
    private boolean mOperatPanelShow = true;
    // 全屏模式
    private boolean isFullScreenMode = false;
    /**
     * Accumulated visible time in milliseconds, summed in onStop from lastEnterTime;
     * showExitInsertAd compares it against the configured minimum stay.
     */
    private long stayDuration;
    /**
     * Time of the last accepted tap that toggled the control panel; changeFullScreenMode ignores
     * taps within 300 ms of it, and onResume refreshes it so a tap right after resuming is ignored
     * too.
     */
    private long mLastTouchTime = System.currentTimeMillis();
    // 是否由最近记录（recent）进入此界面
    private boolean isFromRecent;
    private VideoStatsCollector mVideoStatsRecorder;

    /**
     * True when the current video offers a 1080p-or-better stream; set by updateResolutionUI and
     * consulted for the 1080p buy tag and the reward entry.
     */
    private Boolean has1080p = false;
    private ISpeedUpView mVideoSpeedUpView;
    private long lastEnterTime;

    // for full screen.
    private ViewGroup mVideoFullBar;
    private TextView mVideoTitle;
    private View mImvBackSingle;
    private View shareEarnRed;
    private View mImvShare;
    private View mImvDelete;
    private View mImvSave;
    private View mImvDownload;
    public TextView mSubtitleBtn;
    private View mImvMore;
    private View mRightFLoatBar;

    private LinearLayout mChangeQualityLayout;
    private TextView mChangeQualityTextView;

    private View videoPlayerControlPrompt;
    private ImageView videoPlayerControlPromptIcon;
    private ProgressBar videoPlayerControlPromptProgress;

    private RadioGroup mRightBarRgResolution;
    private RadioButton mRightBarResolution1080P;

    private PlayerFinishHandler playerFinishHandler;

    private ResolutionRewardEntry resolutionRewardVideoView;
    private boolean mIsScreenLocked = false;
    private boolean mGestureStatisticSwitch = false;

    private ViewGroup mRightBar;
    private View mRightBarInfo;
    private View mRightBarResolution;
    private View mRightSelectionInfo;
    private TextView mTvTitle;
    private TextView mTvUploadTime;
    private TextView mTvSize;
    private VideoSubtitleView mVideoSubtitleView;
    private SeekBar mSbVoice;
    private SeekBar mSbBright;
    private RadioButton mRightBarResolution720P;
    private RadioButton mRightBarResolution480P;
    private RadioButton mRightBarResolution360P;
    private AudioManager audioManage;
    private TextView mTvTip;
    private ImageButton mScreenLock;
    /**
     * Handles touches on the four resolution radio buttons itself instead of letting the
     * RadioGroup toggle them, so a switch only happens through the panel fragment.
     */
    private final View.OnTouchListener mResolutionOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            // Only the initial ACTION_DOWN is handled and only while the panel fragment is
            // attached; every other event returns false and falls through to the button's default
            // handling.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && mPlayPanelFragment != null
                    && mPlayPanelFragment.isAdded()) {
                // Touching the already checked resolution just closes the bars and returns false
                // so the radio button keeps its normal behaviour; no switch is requested.
                if (v.getId() == mRightBarRgResolution.getCheckedRadioButtonId()) {
                    hideAllActivityView();
                    return false;
                }
                // Unless the reward entry reports an ad showing, the touch is consumed with a
                // loading-failed toast and the resolution stays unchanged.
                if (!resolutionRewardVideoView.isAdShowing()) {
                    result = true;
                    ToastUtils.showToast(R.string.full_bar_switch_resolution_loading_failed);
                    return result;
                }

                if (v.getId() == R.id.video_rb_resolution_360p) {
                    mPlayPanelFragment.switchToSelectedResolution(
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P);
                    StatisticsReporter.reportClick("click_switch_resolution_360p");
                } else if (v.getId() == R.id.video_rb_resolution_480p) {
                    mPlayPanelFragment.switchToSelectedResolution(
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P);
                    StatisticsReporter.reportClick("click_switch_resolution_480p");
                } else if (v.getId() == R.id.video_rb_resolution_720p) {
                    mPlayPanelFragment.switchToSelectedResolution(
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P);
                    StatisticsReporter.reportClick("click_switch_resolution_720p");
                } else if (v.getId() == R.id.video_rb_resolution_1080p) {
                    mPlayPanelFragment.switchToSelectedResolution(
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P);
                    StatisticsReporter.reportClick("click_video_player_resolution_1080");
                }
                // After a switch is requested the bars are closed and the event is consumed, so
                // the RadioGroup does not change its checked item; onResolutionUpdate updates the
                // check once the fragment reports the new resolution.
                hideAllActivityView();
                result = true;
            }
            return result;
        }
    };
    /** 拖动或点击底栏时拦截事件 **/
    private final View.OnTouchListener mConsumeTouchEventListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consuming every touch keeps taps and drags on the side bar from reaching the main
            // view's gesture observer behind it.
            return true;
        }
    };
    /**
     * Holds only a weak reference to the activity, so delayed hide messages posted here do not
     * keep a finished activity alive.
     */
    private final Handler mReFreshHandler = new HintMessageHandler(this);
    private VideoPlayerPanelFragment mPlayPanelFragment;
    private IVideoOperation mOperation;
    private VideoOperationPresenter mVideoOperationPresenter;
    private Player1080pTipsStats videoPlayStatisticHelper = new Player1080pTipsStats();
    private boolean mIsInAd = false;
    private OnStateMonitorListener mOnStateMonitorListener;

    private boolean mHasPrepared = false;

    /**
     * True only between the start and end of the side bar's show animation; isRightBarGoingShow
     * exposes it to subclasses.
     */
    private boolean mIsRightBarGoingShow = false;
    /**
     * Records that playback was already paused when the activity left the foreground, so the next
     * onResume clears the flag instead of calling initPlayer again.
     */
    private boolean isPausedOnHome = false;
    /**
     * True when the source info carries a cloudFiles list; only then does sourceDataChange sync
     * the selection list with the playing file.
     */
    private boolean isSupportSelect = false;
    /**
     * Set by PlayerFinishHandler when a message with what 500 arrives; onBackPressed then opens
     * the parent folder of the current source.
     */
    private boolean isNeedTargetWhenFinish = false;
    private IVideoSource mSource;
    private PageDurationMonitor viewPageMonitor = null;
    private boolean isPermissionGranted = false;
    private int launchDetailPageCountAtFirst;
    /**
     * When set through setTakeOverDownloadBtn and a state listener is registered, download clicks
     * go to the listener instead of clickDownloadInner.
     */
    private boolean takeOverDownloadBtn = false;
    private boolean isShowVideoBondingAd = false;
    private VideoSelectFragment videoSelectFragment;

    private VideoPlaylistState mVideoSourceHelper;

    /**
     * Receives picks from the recommend and play-list tabs of the selection panel and routes them
     * into the playlist state before asking the panel fragment to play.
     */
    private OnVideoSelectChangeListener videoSelectListener = new OnVideoSelectChangeListener() {
        @Override
        public void onRecommendVideoSelect(int position, @NonNull RecommendVideoItem item, boolean hasNext) {
            // 合集视频需要有剧集列表才能播放
            if (RecommendItemChecks.isSerialVideo(item)) {
                List<CloudFile> serialList = item.getSerialList();
                if (serialList == null || serialList.isEmpty()) {
                    ToastUtils.showToast(2132279349);
                    return;
                }
            }
            // Setting a recommended video switches getCurrSource and sourceDataChange to the
            // recommend source; the play request itself is only made when the selection fragment
            // exists.
            mVideoSourceHelper.setRecommendVideo(item);
            if (videoSelectFragment != null) {
                // Clearing the file-list selection marks that a recommendation, not a list file,
                // is now playing.
                videoSelectFragment.setVideoListSelectItem(null);
                mPlayPanelFragment.playRecommendVideo(hasNext, true);
            }
            hideRightBarAllContent();
        }

        @Override
        public void onPlayListVideoSelect(int position, @NonNull CloudFile file) {
            if (mPlayPanelFragment != null) {
                // A list pick clears any recommendation first, otherwise the recommend source
                // would keep taking precedence in getCurrSource.
                mVideoSourceHelper.setRecommendVideo(null);
                mPlayPanelFragment.onPlayVideoSelect(file);
            }
            if (videoSelectFragment != null) {
                // Reloads the recommend tab for the newly chosen file so its suggestions match
                // what is playing.
                videoSelectFragment.getRecommendVideoList(file, null);
            }
            hideRightBarAllContent();
        }
    };

    /**
     * Starts the player for a single source. Existing picture-in-picture players are finished
     * first; a null source stops here. From an Activity context a non-cancelable loading dialog
     * covers the wait while the player library loads. On load the source is parked in the static
     * mMediaSourceInfo and the activity is started single-top in a new task; on error only the
     * dialog is dismissed and nothing is launched.
     */
    public static void startVideoPlayerActivity(Context context, VideoSourceInfo mediaSourceInfo,
                                                boolean isFromRecent, boolean isReport) {
        ActivityLifecycleManager.finishActivitiesOf(PipController.PipActionCallback.class);
        if (mediaSourceInfo == null) {
            return;
        }
        //如果是在activity中启动播放器，则显示加载框
        Dialog loadingDialog = null;
        if (context instanceof Activity) {
            loadingDialog = LoadingDialog.build(context, context.getString(R.string.loading));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        final Dialog finalLoadingDialog = loadingDialog;
        // The activity is started only from onLoaded, so onCreate can assume the player library is
        // present; a failed load leaves the static source field unchanged.
        DynamicPlayerSoManager.instance.bindContext(context)
                .loadDynamicSo(VideoPlayerActivity.class.getSimpleName(), new DynamicSoLoadListener() {
                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        if (finalLoadingDialog != null) {
                            finalLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onLoaded() {
                        if (finalLoadingDialog != null) {
                            finalLoadingDialog.dismiss();
                        }
                        mMediaSourceInfo = mediaSourceInfo;
                        Intent i = new Intent(context, VideoPlayerActivity.class);
                        // SINGLE_TOP routes a launch into an already-top player through
                        // onNewIntent, which rebuilds state from the static field just written;
                        // NEW_TASK allows starting from a non-Activity context.
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra(EXTRA_FROM_RECENT, isFromRecent);
                        i.putExtra(EXTRA_IS_REPORT, isReport);
                        try {
                            context.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.getMessage();
                        }
                    }
                });
    }

    /**
     * Same flow as the overload above, but also puts a VideoPlayList into the Intent; onCreate
     * uses its current item as the first video instead of advancing the normal list.
     */
    public static void startVideoPlayerActivity(Context context, VideoSourceInfo mediaSourceInfo,
                                                boolean isFromRecent, boolean isReport, VideoPlayList videoPlayList) {
        ActivityLifecycleManager.finishActivitiesOf(PipController.PipActionCallback.class);
        if (mediaSourceInfo == null) {
            return;
        }
        //如果是在activity中启动播放器，则显示加载框
        Dialog loadingDialog = null;
        if (context instanceof Activity) {
            loadingDialog = LoadingDialog.build(context, context.getString(R.string.loading));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        final Dialog finalLoadingDialog = loadingDialog;
        DynamicPlayerSoManager.instance.bindContext(context)
                .loadDynamicSo(VideoPlayerActivity.class.getSimpleName(), new DynamicSoLoadListener() {
                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        if (finalLoadingDialog != null) {
                            finalLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onLoaded() {
                        if (finalLoadingDialog != null) {
                            finalLoadingDialog.dismiss();
                        }
                        mMediaSourceInfo = mediaSourceInfo;
                        Intent i = new Intent(context, VideoPlayerActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra(EXTRA_FROM_RECENT, isFromRecent);
                        i.putExtra(EXTRA_IS_REPORT, isReport);
                        i.putExtra(EXTRA_PLAY_LIST, videoPlayList);
                        try {
                            context.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.getMessage();
                        }
                    }
                });
    }

    /**
     * Finishes the first VideoPlayerActivity currently in picture-in-picture mode and stops;
     * others are left alone.
     */
    private static void closePicInPicActivity() {
        for (final Activity activity : ActivityLifecycleManager.getActivities()) {
            if (activity instanceof VideoPlayerActivity
                    && PictureInPictureHelper.instance.isInPipMode(activity)) {
                activity.finish();
                break;
            }
        }
    }

    @Override
    protected void initView() {
        mVideoOperationPresenter = new VideoOperationPresenter(this);
        fastBackLayout = findViewById(R.id.fast_back_layout);
        fastForwardLayout = findViewById(R.id.fast_forward_layout);

        mResolutionPortraitBuyTagTv = findViewById(R.id.resolution_portrait_buy_tag);
        mTitleBarSwitch1080Tv = findViewById(R.id.title_switch_1080Tv);
        if (mResolutionPortraitBuyTagTv != null) {
            mResolutionPortraitBuyTagTv.setOnClickListener(v -> {
                mPlayPanelFragment.showVideoQualityGuide(VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P);
                videoPlayStatisticHelper.reportPortraitHintClick();
            });
        }
        if (mTitleBarSwitch1080Tv != null) {
            mTitleBarSwitch1080Tv.setOnClickListener(v -> {
                mPlayPanelFragment.onResolutionBtnClick();
                videoPlayStatisticHelper.reportHintClick();
            });
        }
    }

    /**
     * The side bar consumes touches so they stay off the gesture layer; the subtitle button is
     * looked up inside the info panel that lives in this bar.
     */
    private void initRightBar() {
        mRightBar = findViewById(R.id.video_right_bar);
        mRightBar.setOnTouchListener(mConsumeTouchEventListener);
        mSubtitleBtn = mRightBar.findViewById(R.id.video_right_bar_info)
                .findViewById(R.id.img_subtitle);
    }

    private void initFullBar() {
        mVideoFullBar = findViewById(R.id.video_full_bar);
    }

    /**
     * Requires audioManage to be set already, which onCreate does before calling the init chain;
     * the volume seek bar is sized from it.
     */
    private void initRightBarInfo() {
        mRightBarInfo = findViewById(R.id.video_right_bar_info);
        mSbVoice = findViewById(R.id.video_sb_voice);
        mSbBright = findViewById(R.id.video_sb_brightness);
        mTvTitle = findViewById(R.id.video_tv_title);
        mTvUploadTime = findViewById(R.id.video_tv_time);
        mTvSize = findViewById(R.id.video_tv_size);
        // Brightness uses a 0–255 scale; the saved brightness is only restored when the config
        // flag is on.
        mSbBright.setMax(255);
        if (ConfigManager2.getInstance().getBoolean("KEY_SCREEN_BRITNESS")) {
            mSbBright.setProgress(SystemSettingsHelper.getSavedBrightness());
        }
        mSbBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The prompt is shown only for programmatic changes (gesture paths call
                // SystemSettingsHelper.adjustBrightness with this seek bar); while the user drags
                // the bar itself the prompt stays hidden.
                setScreenBritness(progress, !fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                StatisticsLogForMutilFields.getInstance().logEvent("video_brightness_adjust_by_seek");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showVideoPlayerControlPrompt(false);
            }
        });

        // The voice bar mirrors the music stream directly, so one progress step equals one volume
        // step; increaseVolume and the key handler adjust volume by setting this progress.
        mSbVoice.setMax(audioManage.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mSbVoice.setProgress(audioManage.getStreamVolume(AudioManager.STREAM_MUSIC));
        mSbVoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The prompt is shown only when the volume was actually applied and the change
                // came from code, such as a key press or gesture, not from dragging the bar.
                if (SystemSettingsHelper.setStreamVolumeSafely(VideoPlayerActivity.this,
                        audioManage, progress)) {
                    if (!fromUser) {
                        showVideoPlayerVoiceControlPrompt(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                StatisticsLogForMutilFields.getInstance().logEvent("video_volume_adjust_by_seek");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showVideoPlayerControlPrompt(false);
            }
        });
        ViewStub subtitleViewStub = findViewById(R.id.vs_subtitle_view);
        mVideoSubtitleView = new VideoSubtitleView(subtitleViewStub);
    }

    /**
     * Rebuilds the resolution picker for the current orientation: the old picker is removed from
     * the full bar, then a landscape layout is inflated into the full bar (true) or a bottom
     * layout into the side bar (false). Buttons get the custom touch listener, the check state is
     * synced from the fragment, and one ResolutionRewardEntry is reused and rebound to the new
     * root.
     */
    private void initRightBarResolution(boolean filpScreen) {
        View resolution = getWindow().getDecorView()
                .findViewById(R.id.video_full_bar_resolution);
        View v = null;

        ViewGroup fullBar = getWindow().getDecorView()
                .findViewById(R.id.video_full_bar);

        // Removing first keeps only one picker under the full bar; when switching to the bottom
        // layout the copy in the side bar is removed separately by onOrientationChange.
        fullBar.removeView(resolution);

        if (filpScreen) {
            v = LayoutInflater.from(this).inflate(R.layout.video_full_bar_resolution, mVideoFullBar,
                    true);
        } else {
            v = LayoutInflater.from(this)
                    .inflate(R.layout.video_bottom_bar_resolution, mRightBar, true);
        }

        mRightBarResolution = v.findViewById(R.id.resolution_root_view);
        ViewGroup rg = v.findViewById(R.id.video_right_rg_resolution);
        mRightBarRgResolution = (RadioGroup) rg;

        mRightBarResolution360P = v.findViewById(R.id.video_rb_resolution_360p);
        mRightBarResolution480P = v.findViewById(R.id.video_rb_resolution_480p);
        // The 480p button starts with the highlight gradient; onResolutionUpdate replaces
        // gradients once the real resolution is known.
        TextGradientHelper.applyBlueGreenGradient(mRightBarResolution480P);

        mRightBarResolution720P = v.findViewById(R.id.video_rb_resolution_720p);
        mRightBarResolution1080P = v.findViewById(R.id.video_rb_resolution_1080p);
        mRightBarResolution360P.setOnTouchListener(mResolutionOnTouchListener);
        mRightBarResolution480P.setOnTouchListener(mResolutionOnTouchListener);
        mRightBarResolution720P.setOnTouchListener(mResolutionOnTouchListener);
        mRightBarResolution1080P.setOnTouchListener(mResolutionOnTouchListener);

        if (mPlayPanelFragment != null && mPlayPanelFragment.getCurrentResolution() != null) {
            onResolutionUpdate(mPlayPanelFragment.getCurrentResolution());
        }
        if (resolutionRewardVideoView == null) {
            resolutionRewardVideoView = new ResolutionRewardEntry(this);
        }
        resolutionRewardVideoView.bindRootView(v);
    }

    /**
     * Applies the brightness to the window, persists it for the next session, and optionally shows
     * the percentage prompt.
     */
    private void setScreenBritness(int light, boolean showPrompt) {

        BrightnessController.setBrightness(light, this);
        SystemSettingsHelper.saveBrightness(light);

        if (showPrompt) {
            showVideoPlayerBrightnessControlPrompt(light);
        }

    }

    private void initRightBarSelection() {
        mRightSelectionInfo = findViewById(R.id.video_right_bar_selection);
    }

    /**
     * The speed-up panel is attached to the decor view rather than the side bar, so it can overlay
     * the whole screen.
     */
    private void initRightBarSpeedUp(FragmentActivity fragmentActivity) {
        mVideoSpeedUpView = new VideoSpeedUpView(fragmentActivity);
        mVideoSpeedUpView.addSpeedView(fragmentActivity.getWindow().getDecorView());
    }

    private void initControls() {
        mTopTitleBarLayout = findViewById(R.id.title_bar_layout);
        mImvShare = findViewById(R.id.imv_share);
        shareEarnRed = findViewById(R.id.share_earn_red);
        boolean shouldShowRedDot = GlobalSettingsHolder.ShareEarnRedDot
                .shouldShowRedDot();
        shareEarnRed.setVisibility(shouldShowRedDot ? View.VISIBLE : View.GONE);
        mImvDelete = findViewById(R.id.imv_delete);
        mImvSave = findViewById(R.id.imv_save);
        mImvDownload = findViewById(R.id.imv_download);
        // For local videos the download icon is rotated 180 degrees and acts as an upload button,
        // matching clickDownloadInner's local branch.
        if (isFromLocal()) {
            mImvDownload.setRotation(180);
        }
        mImvMore = findViewById(R.id.imv_more);
        mRightFLoatBar = findViewById(R.id.video_right_float_bar);
        mImvMore.setOnClickListener(this);
        mTvTip = findViewById(R.id.videoplayer_recorder_hint_prompt);
        mImvBackSingle = findViewById(R.id.view_back_single);
        mImvBackSingle.setOnClickListener(this);
        View titleArrow = findViewById(R.id.image_title8_arrow);
        titleArrow.setOnClickListener(this);
        mVideoTitle = findViewById(R.id.video_title);
        // The title bar starts hidden; showFullScreenMode shows it when the control panel is
        // toggled on.
        mTopTitleBarLayout.setVisibility(View.GONE);
        videoPlayerControlPrompt = findViewById(R.id.video_player_control_prompt);
        videoPlayerControlPromptIcon = findViewById(R.id.video_player_prompt_icon);
        videoPlayerControlPromptProgress = findViewById(R.id.video_player_prompt_progress);
        String value = getResources().getString(R.string.video_player_pause_play_tip);
        mTvTip.setText(value);
        mScreenLock = findViewById(R.id.video_player_screen_lock);
        mScreenLock.setVisibility(View.GONE);
        // Toggling the lock also enters full screen mode (false means controls visible) so the
        // title bar visibility is recomputed against the new lock state.
        mScreenLock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onScreenLockStateChanged(!mIsScreenLocked);
                showFullScreenMode(false);
                StatisticsReporter.reportEvent("video_lock_click");
            }
        });
    }

    /**
     * Runs on every onResume: local videos never show share or delete.
     */
    private void initShowVideoOperation() {
        if (isFromLocal()) {
            mImvShare.setVisibility(View.GONE);
            mImvDelete.setVisibility(View.GONE);
        }
    }

    /**
     * The fragment is added under the tag VideoPlayerPanelView, which getCurrentFragment uses to
     * find it again; commitAllowingStateLoss keeps a late commit from throwing after state is
     * saved.
     */
    private void initFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mPlayPanelFragment = new VideoPlayerPanelFragment();
        mPlayPanelFragment.setFromHistory(isFromRecent);
        if (isFromLocal()) {
            mPlayPanelFragment.setLocalVideoFromAlbum(true);
        }
        if (mMediaSourceInfo != null) {
            // Cached sources ask the fragment to allow landscape display.
            mPlayPanelFragment.setNeedShowLandscape(mMediaSourceInfo.isFromCache);
        }
        ft.add(R.id.videoplayer_fragment, mPlayPanelFragment, "VideoPlayerPanelView");
        ft.commitAllowingStateLoss();
    }

    private void initChangeQualityHint() {
        mChangeQualityLayout = findViewById(R.id.change_quality_layout);
        mChangeQualityTextView = findViewById(R.id.change_quality_hint_prompt);
    }

    @Override
    public void updateResolutionUI(VideoPlayerConstants.VideoPlayResolutionUI resolutionUI) {
        int vis = View.VISIBLE;
        mRightBarResolution360P.setVisibility(vis);
        mRightBarResolution480P.setVisibility(vis);
        mRightBarResolution720P.setVisibility(vis);
        if (resolutionUI == VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_4K) {
            has1080p = true;
            mRightBarResolution1080P.setVisibility(vis);
            StatisticsLogForMutilFields.getInstance().logEvent("video_show_4k_resolution");
        } else if (resolutionUI == VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_2K) {
            has1080p = true;
            mRightBarResolution1080P.setVisibility(vis);
            StatisticsLogForMutilFields.getInstance().logEvent("video_show_2k_resolution");
        } else if (resolutionUI == VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_1080P) {
            has1080p = true;
            mRightBarResolution1080P.setVisibility(vis);
        } else if (resolutionUI == VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_720P) {
            has1080p = false;
            int gone = View.GONE;
            mRightBarResolution1080P.setVisibility(gone);
        } else if (resolutionUI == VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_480P) {
            has1080p = false;
            int gone = View.GONE;
            mRightBarResolution1080P.setVisibility(gone);
            mRightBarResolution720P.setVisibility(gone);
        } else {
            has1080p = false;
            int gone = View.GONE;
            mRightBarResolution1080P.setVisibility(gone);
            mRightBarResolution720P.setVisibility(gone);
            mRightBarResolution480P.setVisibility(gone);
        }
        updateResolutionBuyTag();
    }

    /**
     * Decides visibility of the portrait buy tag and the title-bar 1080p label. Both hide in
     * intercept (recommend) mode, while a bonding ad shows, or for VIP users. The portrait tag
     * also hides in landscape or full screen. The title label hides when 1080p is not offered, in
     * portrait, or when the fragment's tips update returns true. Neither label is ever made
     * visible here; showing them is left to other code.
     */
    private void updateResolutionBuyTag() {
        if (isInterceptModel() || isShowVideoBondingAd) {
            mResolutionPortraitBuyTagTv.setVisibility(View.GONE);
            mTitleBarSwitch1080Tv.setVisibility(View.GONE);
            return;
        }

        if (VipInfoManager.isVip()) {
            mResolutionPortraitBuyTagTv.setVisibility(View.GONE);
            mTitleBarSwitch1080Tv.setVisibility(View.GONE);
            return;
        }
        boolean isLandscape = OrientationUtils.isLandscape(this);
        if (isLandscape || isFullScreenMode) {
            mResolutionPortraitBuyTagTv.setVisibility(View.GONE);
        }
        if (!has1080p) {
            mTitleBarSwitch1080Tv.setVisibility(View.GONE);
            return;
        }
        boolean has1080 = false;
        if (mPlayPanelFragment != null) {
            has1080 = mPlayPanelFragment.updateResolutionTipsUI();
        }
        if (!isLandscape || has1080) {
            mTitleBarSwitch1080Tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imv_more) { // 更多
            showRightBar(true);
            showRightBarInfo(true);
            StatisticsReporter.reportEvent("video_more_click");

        } else if (id == R.id.image_title8_arrow) {
            onBackPressed();
        } else if (id == R.id.view_back_single) {
            onBackPressed();
        }
    }

    @Override
    protected boolean needSetPortrait() {
        return true;
    }

    @Override
    protected boolean needSetStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because onCreate sets the content view itself with setContentView.
        return 0;
    }

    private void initGesture() {
        ViewGroup mainView = findViewById(R.id.video_player_mian);
        if (mainView != null) {
            // The gesture observer turns raw touches on the main view into the
            // VideoGestureListener callbacks below (taps, flings, scrolls per screen half).
            mainView.setOnTouchListener(new VideoGestureObserve(this, this, 0));
            mainView.setLongClickable(true);
        }
    }

    /**
     * On API 33 and later video-media permission is checked, on older releases storage permission.
     */
    private boolean checkPermission() {
        PermissionChecker checker = new PermissionChecker(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return checker.hasPermissions(IPermission.MEDIA_VIDEO_PERMISSIONS);
        }
        return checker.hasPermissions(IPermission.STORAGE_PERMISSIONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // 退出插页广告
            CloudVideoExitAdManagerKt.incrementExitAdShownCount();
            CloudVideoExitAdManagerKt.incrementVideoPlayCount();
            launchDetailPageCountAtFirst = CloudVideoExitAdManagerKt.getExitAdShownCount();
            AdManager.instance.getExitCloudVideoInsertAd().preload();

            if (viewPageMonitor == null) {
                // Page timing monitor with a 10000 ms parameter; markLoaded in onGetInfo closes
                // the measurement started here.
                viewPageMonitor = new PageDurationMonitor(getApplicationContext(), "view_page_duration_monitor", this
                        .getClass().getSimpleName(), null, 10000L);
            }
            viewPageMonitor.markStart(System.currentTimeMillis());
            showStatusBar(true);
            setContentView(R.layout.video_player_main);
            PresentRegistry.setActivityPresent(this, this);
            Intent intent = getIntent();
            isFromRecent = intent.getBooleanExtra(EXTRA_FROM_RECENT, false);
            VideoPlayList videoPlayList = intent.getParcelableExtra(EXTRA_PLAY_LIST);
            playerFinishHandler = new PlayerFinishHandler();
            MessageDispatcher.ActionTracker.register(playerFinishHandler);
            // 数据统计类
            mVideoStatsRecorder = new VideoStatsCollector(true);
            mVideoStatsRecorder.addClientTime("activity_create_time", System.currentTimeMillis());
            // Must precede initRightBarInfo, which reads stream volumes from this manager.
            audioManage = (AudioManager) getSystemService(AUDIO_SERVICE);
            initView();
            initRightBar();
            initFullBar();
            initRightBarInfo();
            initRightBarSelection();
            // Starts with the landscape picker layout; onOrientationChange swaps it for the bottom
            // layout in portrait.
            initRightBarResolution(true);
            initRightBarSpeedUp(this);
            initControls();
            initFragment();
            initNavigationBar();
            initGesture();
            initChangeQualityHint();

            initRecommendVideoSaveListener();

            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            StatisticsReporter.reportEvent("video_play_page_create");
            // Without a static source there is nothing to play and the activity finishes.
            // Otherwise a playlist takes precedence: its current item becomes the recommended
            // video, and initSource receives the recommend source; without one it receives
            // advance(false), which selects the list's current entry.
            if (mMediaSourceInfo != null) {
                mVideoSourceHelper = new VideoPlaylistState();
                mVideoSourceHelper.setSourceData(mMediaSourceInfo);
                isSupportSelect = mMediaSourceInfo.cloudFiles != null;
                if (videoPlayList != null) {
                    mVideoSourceHelper.setPlayList(videoPlayList);
                    mVideoSourceHelper.setRecommendVideo(videoPlayList.getCurrPlayListVideo());
                }
                initSource(mVideoSourceHelper.hasRecommendVideo()
                        ? mVideoSourceHelper.getRecommendSource()
                        : mVideoSourceHelper.advance(false));
            } else {
                this.finish();
            }
            enterTimeStamp = System.nanoTime();

            // Permission state feeds onResume, which only calls initPlayer when this is true; a
            // later grant arrives through onActivityResult request 1000.
            isPermissionGranted = !new PermissionChecker(this).shouldRequest(11);

            AdManager.instance.getVideoSpeedUpRewardAd().load();
            AdManager.instance.getVideoQualityRewardAd().load();
            // Broadcasts playing=true locally; onDestroy sends the matching false.
            sendVideoPlayBroadcast(true);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @TargetApi(19)
    private void initNavigationBar() {
        String text = "DBG  Build.VERSION.SDK_INT  : " + Build.VERSION.SDK_INT;
        HideNavigationBarType listenerType = checkHideNavigationType();
        switch (listenerType) {
            case NORMAL_HIDE:
                View decorView = getWindow().getDecorView();
                if (decorView != null) {
                    decorView.setOnSystemUiVisibilityChangeListener(
                            new View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                                        showFullScreenMode(false);
                                    }
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    enum HideNavigationBarType {
        UN_HIDE,
        NORMAL_HIDE,
        IMMERSIVE_HIDE,
    }

    /**
     * Maps the API level to a hide strategy: 14–18 normal, 19 and above immersive, below 14 none.
     */
    private HideNavigationBarType checkHideNavigationType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return HideNavigationBarType.NORMAL_HIDE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return HideNavigationBarType.IMMERSIVE_HIDE;
        } else {
            return HideNavigationBarType.UN_HIDE;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);

            String value = "onWindowFocusChanged:" + hasFocus;
            // Re-applied on focus gain, but for IMMERSIVE_HIDE initNavigationBar registers
            // nothing, so this call has no effect on those levels.
            if (hasFocus) {
                if (checkHideNavigationType() == HideNavigationBarType.IMMERSIVE_HIDE) {
                    initNavigationBar();
                }
            }
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // Start of a visible span; onStop adds the elapsed time to stayDuration.
            lastEnterTime = System.currentTimeMillis();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            lastEnterTime = System.currentTimeMillis();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onResume() {
        try {
            mLastTouchTime = System.currentTimeMillis();
            super.onResume();
            initNavigationBar();
            initShowVideoOperation();
            if (mPlayPanelFragment != null) {
                if (this.isPausedOnHome) {
                    this.isPausedOnHome = false;
                } else if (isPermissionGranted && !mPlayPanelFragment.onResumeIsFromSaveRecommend) {
                    // 如果保存推荐视频跳转过来 此时播放器处于暂停，不要重新执行播放
                    mPlayPanelFragment.onResumeIsFromSaveRecommend = false;
                    mPlayPanelFragment.initPlayer();
                }
            }
            mTvTip.setVisibility(View.GONE);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        //判断视频是否是非暂停播放状态
        if (!isInPictureInPictureMode) {
            if (!mPlayPanelFragment.isPlayerPlaying()) {
                this.isPausedOnHome = true;
            }
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);

        if (isInPictureInPictureMode) {
            mTvTip.setVisibility(View.GONE);
        } else {
            if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
                //小窗口关闭
                finish();
            }
        }
    }

    @Override
    public void onPauseWithUnLogin() {
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();

            if (mPlayPanelFragment != null) {
                if (mPlayPanelFragment.isPlayerPaused()) {
                    this.isPausedOnHome = true;
                } else {
                    if (!isPictureInPictureModel()) {
                        mPlayPanelFragment.pausePlayer();
                    }
                }
            }
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            if (isPictureInPictureModel()) {
                mPlayPanelFragment.pausePlayer();
                this.isPausedOnHome = true;
            }
            stayDuration += System.currentTimeMillis() - lastEnterTime;
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);

            currentPlayCloudFile = null;

            if (mMediaSourceInfo != null) {
                mVideoSourceHelper = new VideoPlaylistState();
                mVideoSourceHelper.setSourceData(mMediaSourceInfo);
                isSupportSelect = mMediaSourceInfo.cloudFiles != null;
                mPlayPanelFragment.playRecommendVideo(isSupportSelect, false);
            } else {
                this.finish();
            }
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();

            // showExitInsertAd needs stayDuration, which was completed in onStop before destroy.
            if (showExitInsertAd()) {
                CloudVideoExitAdManagerKt.showExitAdIfNeeded();
            }
            MessageDispatcher.ActionTracker.unregister(playerFinishHandler);
            playerFinishHandler = null;

            long duration = (System.nanoTime() - this.enterTimeStamp) / 1000000000L;

            if (this.isFromRecent) {
                String logMessage = "停留时长:" + duration;
                StatisticsLogForMutilFields.getInstance().
                        logNoType("recent_view_video_time", true, String.valueOf(duration));
            }

            mVideoSpeedUpView.reset();
            mVideoOperationPresenter.onDestroy();

            if (mOperation != null) {
                mOperation.doDestroy();
            }

            if (mRightBar != null) {
                mRightBar.clearAnimation();
            }
            PresentRegistry.release(this);
            if (mVideoSourceHelper != null) {
                mVideoSourceHelper.releaseCursor();
            }
            if (mMediaSourceInfo != null) {
                // The source cursor is owned by this screen once handed over, so it is closed here
                // along with the playlist state's cursor.
                CursorCloser.closeCursor(mMediaSourceInfo.cursor);
                mMediaSourceInfo = null;
            }

            AppsFlyerEventLogger.logWatchVideoTime(duration);
            sendVideoPlayBroadcast(false);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    /**
     * Local (in-process) broadcast of whether a video is playing, logged under the same action
     * name.
     */
    private void sendVideoPlayBroadcast(boolean isPlaying) {
        Intent intent = new Intent("com.jaldevel.drive.p2p.video_play_status_change");
        intent.putExtra("extra_is_video_playing", isPlaying);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        BroadcastStat.logBroadcast("com.jaldevel.drive.p2p.video_play_status_change");
    }

    @Override
    public void playPause() {
        mPlayPanelFragment.pauseOrPlay();
    }

    @Override
    public void playResume() {
        mPlayPanelFragment.pauseOrPlay();
    }

    @Override
    public void seekForward(boolean bForward) {
        mPlayPanelFragment.seekVideoWhenFastForward(bForward);
    }

    @Override
    public void onDoubleClick() {
        if (isRightBarShow()) {
            showRightBar(false);
        }
        if (isFullBarShow()) {
            hideFullBar();
            return;
        }

        if (mIsInAd || !mHasPrepared || mIsScreenLocked) {
            return;
        }

        mPlayPanelFragment.pauseOrPlay();
        StatisticsReporter.reportClick("video_play_fast_pause_double_click");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are always consumed. Key-down steps volume via the voice seek bar, whose
        // listener applies it and shows the prompt; the hide message is re-posted 500 ms after
        // each key so holding the key keeps the prompt up.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                StatisticsLogForMutilFields.getInstance().logEvent("video_volume_adjust_by_key_press");
                increaseVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
            } else {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                    mSbVoice.setProgress(0);
                }
            }
            this.mReFreshHandler.removeMessages(HIDE_PROMPT_MSG);
            this.mReFreshHandler.sendEmptyMessageDelayed(HIDE_PROMPT_MSG, 500);
            return true;
        }

        // Back closes the side bar, then the full bar, then lets the panel fragment consume it;
        // only if none handle it does the default run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRightBarShow()) {
                showRightBar(false);
                return true;
            }
            if (isFullBarShow()) {
                hideFullBar();
                return true;
            }
            if (((IBackKeyListener) getCurrentFragment()).onBackKeyPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps volume by one and clamps to [0, max]: with max 15 and current 15, increasing gives 16,
     * clamped to 15. The value is written to the seek bar, not the stream, so the bar's listener
     * performs the change.
     */
    private void increaseVolume(boolean isIncrease) {
        AudioManager audioManage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManage.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (isIncrease) {
            currentVolume = currentVolume + 1;
            if (currentVolume > maxVolume) {
                currentVolume = maxVolume;
            }
        } else {
            currentVolume = currentVolume - 1;
            if (currentVolume < 0) {
                currentVolume = 0;
            }
        }
        mSbVoice.setProgress(currentVolume);
    }

    @Override
    public void onOrientationChange() {
        if (mRightBarResolution != null) {
            mRightBar.removeView(mRightBarResolution);
            mVideoFullBar.removeView(mRightBarResolution);
        }
        if (OrientationUtils.isLandscape(this)) {
            setRightBarUI();
        } else {
            setBottomBarUI();
            showRightBar(false);
        }
        updateResolutionBuyTag();
    }

    @Override
    public boolean isPictureInPictureModel() {
        // Picture-in-picture exists from API 26; below that this is always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode();
    }

    @Override
    public void showRightBar(boolean isShow) {
        boolean keepFullScreen = false;
        showRightBar(isShow, keepFullScreen);
    }

    public void showRightBar(boolean isShow, boolean keepFullScreen) {
        // Slides the side bar in or out. The hidden offset is the bar's measured height in
        // portrait (bar at bottom) or width in landscape; shown means offset 0, which
        // isRightBarShow checks. A request matching the current state returns before animating.
        // keepFullScreen leaves controls hidden after closing, used when another panel replaces
        // the bar.
        final boolean isPortrait = isOrientationPortrait();

        int translation = 0;
        if (!isShow) {
            if (isPortrait) {
                translation = mRightBar.getMeasuredHeight();
            } else {
                translation = mRightBar.getMeasuredWidth();
            }
        }
        if (isRightBarShow() == isShow) {
            return;
        }

        final boolean show = isShow;
        ViewPropertyAnimator animator = mRightBar.animate();
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Showing enters full screen mode at animation start, so controls disappear as the
                // bar slides in.
                if (show) {
                    mIsRightBarGoingShow = true;
                    showFullScreenMode(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsRightBarGoingShow = false;
                if (keepFullScreen) {
                    showFullScreenMode(true);
                } else {
                    // After a normal close the controls come back; with keepFullScreen they stay
                    // hidden.
                    if (!show) {
                        showFullScreenMode(false);
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setInterpolator(mRightBarShowInterpolator);
        if (isOrientationPortrait()) {
            animator.translationY(translation);
        } else {
            animator.translationX(translation);
        }
        animator.start();
    }

    protected boolean isRightBarGoingShow() {
        return mIsRightBarGoingShow;
    }

    @Override
    public boolean isRightBarShow() {
        // 竖屏时右栏在底部，按纵向位移判断
        if (isOrientationPortrait()) {
            return mRightBar != null && mRightBar.getTranslationY() == 0.0F;
        }
        return mRightBar != null && mRightBar.getTranslationX() == 0.0F;
    }

    /**
     * Every panel in the bar is hidden first so only one content panel is visible at a time.
     */
    public void showRightBarInfo(boolean isShow) {
        hideRightBarAllContent();
        this.mRightBarInfo.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides every panel the side bar can hold, including disabling the speed-up view and the
     * subtitle view.
     */
    public void hideRightBarAllContent() {
        this.mRightBarInfo.setVisibility(View.GONE);
        this.mRightBarResolution.setVisibility(View.GONE);

        mVideoSpeedUpView.setEnabledState(false);

        this.mRightSelectionInfo.setVisibility(View.GONE);
        if (mVideoSubtitleView != null) {
            mVideoSubtitleView.hideSubtitleView();
        }
    }

    public void hideRightSubtitle() {
        if (mVideoSubtitleView == null) {
            return;
        }
        hideRightBarAllContent();
        showRightBar(false);
        mVideoSubtitleView.hideSubtitleView();
    }

    @Override
    public void showRightBarResolution(boolean isShow) {
        showFullScreenMode(true);
        hideAllActivityView();
        mRightBarResolution.setVisibility(isShow ? View.VISIBLE : View.GONE);
        resolutionRewardVideoView.refreshRewardEntry(has1080p);
    }

    @Override
    public void showShareView() {
        showFullScreenMode(true);
        hideRightBarAllContent();
    }

    /**
     * The selection fragment is created lazily on first show and replaced into its container; with
     * isRecommend the recommend tab is selected. The container is made visible even when isShow is
     * false.
     */
    public void showRightSelectionInfo(boolean isShow, boolean isRecommend) {
        hideRightBarAllContent();

        if (isShow && videoSelectFragment == null) {
            videoSelectFragment = createVideoSelectFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.video_right_bar_selection, videoSelectFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
        }
        if (isRecommend && videoSelectFragment != null) {
            videoSelectFragment.showRecommendTab();
        }

        mRightSelectionInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Shows subtitle settings in the side bar. The file md5 is read from the source cursor's
     * file_md5 column; any failure there is swallowed and the subtitle view is still shown for the
     * given VastView. A null VastView only opens the bar.
     */
    public void showRightSubtitle(VastView vastView) {
        if (mVideoSubtitleView == null) {
            return;
        }
        hideRightBarAllContent();
        showRightBar(true);
        if (vastView != null) {
            try {
                String md5 = mMediaSourceInfo.cursor
                        .getString(mMediaSourceInfo.cursor.getColumnIndex("file_md5"));
                mVideoSubtitleView.setMd5(md5);
            } catch (Exception e) {
                e.getMessage();
            }

            mVideoSubtitleView.showSubtitleView(vastView);
        }
    }

    @Override
    public void showSpeedUpContent(boolean show) {
        if (mPlayPanelFragment != null) {
            mPlayPanelFragment.lockLandscape();
        }
        showFullScreenMode(show);
        hideRightBarAllContent();
        mVideoSpeedUpView.setEnabledState(show);
        SpeedUpPresenter speedUpPresenter = PresentRegistry.getSpeedUpPresent(this);
        if (speedUpPresenter != null) {
            speedUpPresenter.onSpeedMenuClick();
        }
    }

    /**
     * Central switch between controls-visible (false) and immersive (true). During an ad, leaving
     * full screen is refused. Picture-in-picture forces true. mOperatPanelShow is kept as the
     * inverse. Visible mode shows the lock (unless a bonding ad is shown), the title bar and
     * status bar unless locked, download only when allowed, and the float bar only in unlocked
     * landscape; full screen hides them all.
     */
    public void showFullScreenMode(boolean showFullScreenMode) {
        if (mIsInAd && !showFullScreenMode) {
            // 广告模式下，非全屏时不能恢复状态栏
            return;
        }
        if (this.isPictureInPictureModel()) {
            showFullScreenMode = true;
        }
        this.isFullScreenMode = showFullScreenMode;
        mOperatPanelShow = !showFullScreenMode;

        mPlayPanelFragment.fullScreenMode(showFullScreenMode);
        if (!showFullScreenMode) {
            mScreenLock.setVisibility(isShowVideoBondingAd ? View.GONE : View.VISIBLE);
            mTopTitleBarLayout.setVisibility(mIsScreenLocked ? View.GONE : View.VISIBLE);
            mImvDownload.setVisibility(shouldShowDownload() ? View.VISIBLE : View.GONE);
            mVideoTitle.requestFocus();
            mRightFLoatBar.setVisibility(mIsScreenLocked || isOrientationPortrait() ? View.GONE : View.VISIBLE);
            showStatusBar(!mIsScreenLocked);
        } else {
            mScreenLock.setVisibility(View.GONE);
            mRightFLoatBar.setVisibility(View.GONE);
            mTopTitleBarLayout.setVisibility(View.GONE);
            showStatusBar(false);
        }

        showBackButton(mPlayPanelFragment.isNeedShowBack());

        updateResolutionBuyTag();
    }

    /**
     * Download is offered only in landscape, for non-recommended videos, and while no bonding ad
     * is shown.
     */
    private boolean shouldShowDownload() {
        return OrientationUtils.isLandscape(this) && !mVideoSourceHelper.hasRecommendVideo() && !isShowVideoBondingAd;
    }

    /**
     * No effect below API 23. Showing keeps navigation hidden with immersive sticky and lays out
     * behind a transparent status bar; hiding applies only in landscape and adds FULLSCREEN to
     * also hide the status bar.
     */
    public void showStatusBar(boolean isShow) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = getWindow().getDecorView();
        if (isShow) {
            int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(systemUiVisibility);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            if (!OrientationUtils.isLandscape(this)) {
                return;
            }
            int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    public void showBackButton(boolean show) {
        this.mImvBackSingle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGetInfo(FinalVideoPlayInfo playInfo) {

        mTvTitle.setText(getString(R.string.name_format, playInfo.getTitle()));
        if (playInfo.isOnline()) {
            mTvUploadTime.setText(getString(R.string.upload_time_format,
                    DateFormatFactory.formatDate(playInfo.getCTime())));
        } else {
            mTvUploadTime.setText(getString(R.string.modify_time_format,
                    DateFormatFactory.formatDate(playInfo.getCTime())));
        }
        mTvSize.setText(getString(R.string.file_size_format, FileSizeFormatter.format(playInfo.getSize())));
        viewPageMonitor.markLoaded(System.currentTimeMillis());
    }

    @Override
    public void showLastPostionRecorderHint() {
        // Both hint requests go through the handler so the animated tip runs on the main thread.
        Message msg = mReFreshHandler.obtainMessage(VIDEO_RECORDER_HINT);
        mReFreshHandler.sendMessage(msg);
    }

    @Override
    public void showPlayLastHint() {
        Message msg = mReFreshHandler.obtainMessage(VIDEO_PLAY_LAST_HINT);
        mReFreshHandler.sendMessage(msg);
    }

    @Override
    public void showVideoTitle(String title) {
        setVideoTitle(title);
    }

    /**
     * A null title is ignored. The stored mTitle and the presenter keep the full name, while the
     * label drops the text after the last dot: trip.final.mp4 shows as trip.final; a name without
     * a dot is shown unchanged.
     */
    private void setVideoTitle(String title) {
        if (title == null) {
            return;
        }
        mTitle = title;

        if (mVideoTitle != null) {
            int lastIndex = title.lastIndexOf('.');
            if (lastIndex != -1) {
                title = title.substring(0, lastIndex);
            }
            mVideoTitle.setText(title);
        }

        mVideoOperationPresenter.onVideoPathChanged(mTitle);
    }

    /**
     * Static so it holds no implicit activity reference; each message checks the weak reference
     * and does nothing once the activity is gone.
     */
    public static class HintMessageHandler extends Handler {
        private final WeakReference<VideoPlayerActivity> activityRef;

        public HintMessageHandler(VideoPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final VideoPlayerActivity activity = activityRef.get();
            int what = msg.what;
            switch (what) {
                case VIDEO_RECORDER_HINT:
                // Both tip messages share one path and differ only in the text; nothing is shown
                // in picture-in-picture.
                case VIDEO_PLAY_LAST_HINT: {
                    if (activity != null && !activity.isPictureInPictureModel()) {
                        if (msg.what == VIDEO_PLAY_LAST_HINT) {
                            activity.mTvTip.setText(R.string.video_play_last_tip);
                        } else {
                            activity.mTvTip.setText(R.string.video_player_pause_play_tip);
                        }
                        Animation mAnimation = AnimationUtils
                                .loadAnimation(activity, R.anim.anim_hint);
                        activity.mTvTip.setAnimation(mAnimation);
                        activity.mTvTip.setVisibility(View.VISIBLE);
                        Animation.AnimationListener mListener = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                activity.mTvTip.setVisibility(View.GONE);
                            }

                        };
                        if (mAnimation != null) {
                            mAnimation.setAnimationListener(mListener);
                            mAnimation.startNow();
                        } else { // 避免mAnimation为null
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.mTvTip.setVisibility(View.GONE);
                                }
                            }, 2000);
                        }
                    }
                }
                break;
                case HIDE_PROMPT_MSG: {
                    if (activity != null) {
                        activity.showVideoPlayerControlPrompt(false);
                    }
                }
                break;
                case HIDE_QUALITY_CHANGE_HINT: {
                    if (activity != null) {
                        activity.hideChangeQualityHint();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onVideoBannerVisibleChange(boolean bannerVisible) {
        boolean gone = bannerVisible || isPictureInPictureModel();
        if (gone) { // 浮窗模式下或有banner时，title栏和全屏锁隐藏
            mTopTitleBarLayout.setVisibility(View.GONE);
            mScreenLock.setVisibility(View.GONE);
        } else {
            mTopTitleBarLayout.setVisibility(mIsScreenLocked ? View.GONE : View.VISIBLE);
            mScreenLock.setVisibility(mOperatPanelShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Seeking gestures are blocked during ads, when locked, with the side bar or full bar open, in
     * portrait, or before the video is prepared.
     */
    private boolean cannotHorizontalGesture() {
        return mIsInAd || mIsScreenLocked || isRightBarShow() || !mHasPrepared || isOrientationPortrait()
                || isFullBarShow();
    }

    /**
     * Volume and brightness gestures use the same rules except they are allowed before the video
     * is prepared.
     */
    private boolean cannotVerticalGesture() {
        return mIsInAd || mIsScreenLocked || isRightBarShow() || isOrientationPortrait() || isFullBarShow();
    }

    @Override
    public void onGestureBegin() {
        // The statistic flag is raised for every gesture, even blocked ones, so each gesture logs
        // at most one adjust event.
        mGestureStatisticSwitch = true;
        if (cannotHorizontalGesture()) {
            return;
        }
        mPlayPanelFragment.hideSubtitleViewLayout();
        mPlayPanelFragment.onGestureBegin();
    }

    @Override
    public void onGestureCancel() {
        mGestureStatisticSwitch = false;
        mPlayPanelFragment.onGestureCancel();
        showVideoPlayerControlPrompt(false);
        mPlayPanelFragment.showVideoCurrentTime(false);
    }

    @Override
    public void onGestureComplete() {
        mGestureStatisticSwitch = false;
        mPlayPanelFragment.onGestureComplete();
        showVideoPlayerControlPrompt(false);
        mPlayPanelFragment.showVideoCurrentTime(false);
    }

    @Override
    public void onFastBack() {
        if (cannotHorizontalGesture()) {
            onDoubleClick();
            return;
        }
        if (isFullScreenMode) {
            mPlayPanelFragment.showProgressBarWhenFastForward(true);
            playFastForwardAmin(fastBackLayout);
        }
        mPlayPanelFragment.seekVideoWhenFastForward(false);
        StatisticsReporter.reportClick("video_play_fast_back_double_click");
    }

    @Override
    public void onFastForward() {
        if (cannotHorizontalGesture()) {
            onDoubleClick();
            return;
        }
        if (isFullScreenMode) {
            mPlayPanelFragment.showProgressBarWhenFastForward(true);
            playFastForwardAmin(fastForwardLayout);
        }
        mPlayPanelFragment.seekVideoWhenFastForward(true);
        StatisticsReporter.reportClick("video_play_fast_forward_double_click");
    }

    /**
     * Fades the given overlay 0 to 1 to 0 alpha over 500 ms; on end or cancel it is hidden and the
     * fragment's temporary progress bar is removed.
     */
    private void playFastForwardAmin(final View fastForwardLayout) {
        ValueAnimator alphaAnim = ObjectAnimator
                .ofFloat(fastForwardLayout, "alpha", 0f, 1f, 0f)
                .setDuration(500);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fastForwardLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fastForwardLayout.setVisibility(View.GONE);
                mPlayPanelFragment.showProgressBarWhenFastForward(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                fastForwardLayout.setVisibility(View.GONE);
                mPlayPanelFragment.showProgressBarWhenFastForward(false);
            }
        });
        alphaAnim.start();
    }

    @Override
    public void onSingleTapConfirmed() {
        if (isRightBarShow()) {
            showRightBar(false);
        }
        if (isFullBarShow()) {
            hideFullBar();
        }
        if (mIsScreenLocked) {
            StatisticsLogForMutilFields.getInstance().logEvent("video_screen_click_in_lock_state");
        }

        if (mIsInAd || !mHasPrepared) {
            return;
        }
        changeFullScreenMode();
    }

    /**
     * Debounced toggle: taps within 300 ms of the last accepted one are ignored, e.g. a tap at 250
     * ms after the previous does nothing.
     */
    private void changeFullScreenMode() {
        if (System.currentTimeMillis() - mLastTouchTime > 300) {
            mOperatPanelShow = !mOperatPanelShow;
            showFullScreenMode(!mOperatPanelShow);
            mLastTouchTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onControlViewStateChanged(boolean visibility) {
        showFullScreenMode(!visibility);
    }

    @Override
    public void onFlingToLeft() {
        StatisticsLogForMutilFields.getInstance().logEvent("video_seek");
        if (cannotHorizontalGesture()) {
            return;
        }
        mPlayPanelFragment.seekVideoWhenFling(false);
    }

    @Override
    public void onFlingToRight() {
        StatisticsLogForMutilFields.getInstance().logEvent("video_seek");
        if (cannotHorizontalGesture()) {
            return;
        }
        mPlayPanelFragment.seekVideoWhenFling(true);
    }

    @Override
    public void onScrollMoveToUpLeftScreen() {
        // Logs the adjust statistic only for the first scroll step of a gesture, then clears the
        // flag.
        if (mGestureStatisticSwitch) {
            StatisticsLogForMutilFields.getInstance().logEvent("video_brightness_adjust_by_gesture");
            mGestureStatisticSwitch = false;
        }
        if (cannotVerticalGesture()) {
            return;
        }
        // Adjusts through the brightness seek bar so the bar, saved value and prompt all update
        // together.
        SystemSettingsHelper.adjustBrightness(this, true, mSbBright);
    }

    @Override
    public void onScrollMoveToUpRightScreen() {
        if (mGestureStatisticSwitch) {
            StatisticsLogForMutilFields.getInstance().logEvent("video_volume_adjust_by_gesture");
            mGestureStatisticSwitch = false;
        }
        if (cannotVerticalGesture()) {
            return;
        }
        increaseVolume(true);
    }

    @Override
    public void onScrollMoveToDownLeftScreen() {
        if (mGestureStatisticSwitch) {
            StatisticsLogForMutilFields.getInstance().logEvent("video_brightness_adjust_by_gesture");
            mGestureStatisticSwitch = false;
        }
        if (cannotVerticalGesture()) {
            return;
        }
        SystemSettingsHelper.adjustBrightness(this, false, mSbBright);
    }

    @Override
    public void onScrollMoveToDownRightScreen() {
        if (mGestureStatisticSwitch) {
            StatisticsLogForMutilFields.getInstance().logEvent("video_volume_adjust_by_gesture");
            mGestureStatisticSwitch = false;
        }
        if (cannotVerticalGesture()) {
            return;
        }
        increaseVolume(false);
    }

    @Override
    public void onScrollMoveToRight() {
        if (cannotHorizontalGesture()) {
            return;
        }
        mPlayPanelFragment.speedVideoTime(true, true);
    }

    @Override
    public void onScrollMoveToLeft() {
        if (cannotHorizontalGesture()) {
            return;
        }
        mPlayPanelFragment.speedVideoTime(false, true);
    }

    @Override
    public void onHorizontalScrollComplete() {
        StatisticsLogForMutilFields.getInstance().logEvent("video_seek");
        if (cannotHorizontalGesture()) {
            return;
        }
        mPlayPanelFragment.seekVideoWhenScroll();
    }

    @Override
    public void onComplete() {
        showRightBar(false);
        hideChangeQualityHint();
    }

    @Override
    public void onVideoDelete(boolean result, int errorCode) {
        if (result) {
            if (!isFinishing()) {
                finish();
            }
        } else {
            if (142 == errorCode) {
                ToastUtils.showToast(this, R.string.video_delete_check_no_premission);
            } else {
                ToastUtils.showToast(this, R.string.video_delect_error);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public VideoSourceInfo getMediaSourceInfo() {
        if (mVideoSourceHelper == null) {
            return null;
        }
        return mVideoSourceHelper.getSourceData();
    }

    @Override
    public VideoStatsCollector getVideoStatsRecorder() {
        return mVideoStatsRecorder;
    }

    public void setOnStateMonitorListener(OnStateMonitorListener listener) {
        mOnStateMonitorListener = listener;
    }

    /**
     * 是否满足退出插页广告的展示条件
     */
    private boolean showExitInsertAd() {
        boolean everBeenShowAd = true;
        int playCount = CloudVideoExitAdManagerKt.getVideoPlayCount();
        int leastEnterTime = CloudVideoExitAdManagerKt.getExitAdConfig().getLeastEnterTime();
        boolean enterTimes = playCount >= leastEnterTime;
        if (DebugConfig.isDebugMode()) {
            String info = "满足第x次进入后才展示: 配置_" + CloudVideoExitAdManagerKt.getExitAdConfig().getLeastEnterTime()
                    + " 实际_" + CloudVideoExitAdManagerKt.getVideoPlayCount()
                    + " → " + enterTimes;
        }
        boolean stayTime = stayDuration >= CloudVideoExitAdManagerKt.getExitAdConfig().getLeastStaySecs() * 1000L;
        if (DebugConfig.isDebugMode()) {
            String info = "满足最小停留时长: 配置_" + (CloudVideoExitAdManagerKt.getExitAdConfig().getLeastStaySecs() * 1000)
                    + " 实际_$" + stayDuration
                    + " → " + stayTime;
        }
        boolean dailyTime = CloudVideoExitAdManagerKt.getShowCountToday() < CloudVideoExitAdManagerKt.getExitAdConfig()
                .getMaxTimeDaily();
        if (DebugConfig.isDebugMode()) {
            String info = "满足每次最多展示次数限制: 配置_" + CloudVideoExitAdManagerKt.getExitAdConfig().getMaxTimeDaily()
                    + " 实际_" + CloudVideoExitAdManagerKt.getShowCountToday() + " → " + dailyTime;
        }

        everBeenShowAd = everBeenShowAd && enterTimes && stayTime && dailyTime;
        return everBeenShowAd;
    }

    @Override
    public IVideoSource sourceDataChange(boolean gotoNext) {
        if (mVideoSourceHelper == null) {
            return null;
        }
        IVideoSource currSource;
        if (mVideoSourceHelper.hasRecommendVideo()) {
            currSource = mVideoSourceHelper.getRecommendSource();
        } else {
            currSource = mVideoSourceHelper.advance(gotoNext);
        }
        initSource(currSource);
        mHasPrepared = false;
        //如果支持选择 才选中列表
        if (isSupportSelect && !mVideoSourceHelper.hasRecommendVideo()) {
            NormalVideoSource currentSource = mVideoSourceHelper.getCurrentSource();
            VideoSourceInfo sourceData = mVideoSourceHelper.getSourceData();
            if (currentSource != null && sourceData != null) {
                currentPlayCloudFile = null;
                CloudFile file = currentPlayCloudFile = getCurrentPlayCloudFile();
                if (videoSelectFragment != null) {
                    videoSelectFragment.setVideoListSelectItem(file);
                    videoSelectFragment.getRecommendVideoList(currentPlayCloudFile, null);
                }
            }
        }
        return currSource;
    }

    @Override
    public boolean isLast() {
        // With no playlist state the video counts as both last and only, so the fragment offers no
        // navigation.
        return mVideoSourceHelper == null || mVideoSourceHelper.isLastVideo();
    }

    @Override
    public boolean isOnlyOne() {
        return mVideoSourceHelper == null || mVideoSourceHelper.isSingleVideo();
    }

    @Override
    public boolean isSupportSelect() {
        return isSupportSelect;
    }

    @Override
    public IVideoSource getCurrSource() {
        if (mVideoSourceHelper == null) {
            return null;
        }
        if (mVideoSourceHelper.hasRecommendVideo()) {
            return mVideoSourceHelper.getRecommendSource();
        }
        return mVideoSourceHelper.getCurrentSource();
    }

    /**
     * Makes the source current; a null source returns false and leaves state untouched. Sources
     * that implement IVideoOperation become the operation target used by share, delete, save and
     * download. For feed sources a timestamped token is built from the client token, device token,
     * app key and current time, encoded and then URL-encoded, and passed with the share
     * identifiers to ShareStreamingUseCase; a null ad token becomes empty.
     */
    public boolean initSource(IVideoSource currSource) {
        if (currSource == null) {
            return false;
        }

        mSource = currSource;

        if (mSource instanceof IVideoOperation) {
            synchronized (VideoPlayerActivity.class) {
                mOperation = (IVideoOperation) mSource;
            }
        }
        if (mSource != null && mSource instanceof FeedVideoSource) {
            FeedVideoSource source = (FeedVideoSource) mSource;
            Long curr = System.currentTimeMillis();
            String token = Uri.encode(EncodeUtils.encode(
                    RequestCommonParams.getClientToken() + RequestCommonParams.getDeviceToken() + AppConstants.appKey + curr));
            String adToken = source.getAdToken();
            if (adToken == null) {
                adToken = "";
            }
            new ShareStreamingUseCase(String.valueOf(source.getUk()),
                    String.valueOf(source.getShareId()),
                    String.valueOf(source.getFsId()),
                    token,
                    curr.toString(),
                    adToken,
                    source.getServerPath()).getAction().invoke();
        }
        return true;
    }

    @Override
    public void initControlOperation(IVideoOperation.VideoOperationType[] operations, IVideoOperation operation,
                                     FinalVideoPlayInfo playInfo) {
        if (operations == null || operations.length < 1) {
            return;
        }
        for (int i = 0; i < operations.length; i++) {
            IVideoOperation.VideoOperationType operation_type = operations[i];
            switch (operation_type) {
                case SHARE:
                    refreshShareBtn();
                    mImvShare.setOnClickListener(view -> {
                        mVideoOperationPresenter.share(this, mOperation);
                        StatisticsReporter.reportEvent("video_share_click");
                    });
                    break;
                case DELETE:
                    mImvDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mVideoOperationPresenter.delete(VideoPlayerActivity.this, mOperation, true);
                            StatisticsReporter.reportEvent("video_delete_click");
                        }
                    });
                    break;
                case SAVE:
                    mImvSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mVideoOperationPresenter.save(VideoPlayerActivity.this, mOperation);
                            StatisticsLogForMutilFields.getInstance().logEvent("video_save_click");
                        }
                    });
                    break;
                case DOWNLOAD:
                    mImvDownload.setOnClickListener(view -> downloadOrUploadClick());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Local videos open the folder picker with request 18729 to choose an upload target, handled
     * in onActivityResult; other videos are downloaded at original quality.
     */
    private void clickDownloadInner() {
        if (isFromLocal()) {
            Bundle b = new Bundle();
            b.putInt("STYLE_TYPE", 103);
            b.putParcelable("SELECT_PATH", new CloudFile("/"));
            Intent intent = new Intent(this, SelectFolderActivity.class);
            intent.putExtras(b);
            startActivityForResult(intent, 18729);
            StatisticsLogForMutilFields.getInstance().logEvent("video_upload_click_from_local");
            return;
        }
        mVideoOperationPresenter.download(this, mOperation,
                VideoPlayerConstants.VideoPlayQuality.ORIGINAL);
        StatisticsLogForMutilFields.getInstance().logEvent("video_download_click");
    }

    private void downloadOrUploadClick() {
        if (takeOverDownloadBtn && mOnStateMonitorListener != null) {
            mOnStateMonitorListener.onDownloadClickIntercepted();
        } else {
            clickDownloadInner();
        }
    }

    /**
     * Share hides while a bonding ad shows, for files shared to the user, for safe-box paths, and
     * in portrait.
     */
    private void refreshShareBtn() {
        boolean isSafeBoxPath = CloudFileConstants.isSafeBoxPath(mSource.getServerPath());
        boolean isBondingAdEnable = isShowVideoBondingAd;
        boolean isPortrait = isOrientationPortrait();
        if (isBondingAdEnable || mSource.isShareToMeFile() || isSafeBoxPath || isPortrait) {
            mImvShare.setVisibility(View.GONE);
        } else {
            mImvShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports an exit event with a JSON payload of source id, size and type plus the fragment's
     * total and played time; missing source or fragment just omits those keys.
     */
    private void playInfoForExit() {
        HashMap<String, Object> statistics = new HashMap<>();
        if (mSource != null) { // 视频的基本信息
            statistics.put("fisd", mSource.getFsId());
            statistics.put("size", String.valueOf(mSource.getSize()));
            statistics.put("type", String.valueOf(mSource.getType()));
        }
        if (mPlayPanelFragment != null) {
            statistics.put("duration", String.valueOf(mPlayPanelFragment.getTotalTime()));
            statistics.put("playtime", String.valueOf(mPlayPanelFragment.getVideoDuration()));
        }

        // 预览时长,视频时长
        String stats = new Gson().toJson(statistics);
        StatsManager.getInstance().setType(StatisticsType.JSON).reportEvent("video_exit_click", stats);
        StatisticsReporter.reportEvent("video_exit_click");

    }

    /**
     * Positions 14 and 15 mark the video as local, which switches download to upload and hides
     * share and delete.
     */
    private boolean isFromLocal() {
        if (mMediaSourceInfo != null) {
            int from = mMediaSourceInfo.position;
            if (from == 14 || from == 15) {
                return true;
            }
        }
        return false;
    }

    private void playPlayListVideo(RecommendVideoItem item, boolean hasNext) {
        mVideoSourceHelper.setRecommendVideo(item);
        mPlayPanelFragment.playRecommendVideo(hasNext, true);
    }

    @Override
    public boolean selectNextRecommendItem() {
        if (videoSelectFragment != null) {
            return videoSelectFragment.selectNextRecommendItem();
        }
        if (mVideoSourceHelper.getPlayList().playNextVideo()) {
            playPlayListVideo(mVideoSourceHelper.getPlayList().getCurrPlayListVideo(),
                    mVideoSourceHelper.getPlayList().isPlayListHasNext());
            return true;
        }
        return false;
    }

    /**
     * Builds the two-tab selection panel. The list position and file list are captured at
     * creation, and each tab's load callback fills it from current state. On view creation,
     * transfer files open on the recommend tab and all others on the file-list tab.
     */
    private VideoSelectFragment createVideoSelectFragment() {
        int selectPosition = mVideoSourceHelper.getPosition();
        List<CloudFile> data = mVideoSourceHelper.getSourceData().cloudFiles;
        currentPlayCloudFile = getCurrentPlayCloudFile();
        VideoRecommendFragment recommendFragment = new VideoRecommendFragment(() -> {
            if (videoSelectFragment != null) {
                videoSelectFragment.getRecommendVideoList(currentPlayCloudFile, null);
            }
        }, videoSelectListener);
        VideoPlayListFragment fileListFragment = new VideoPlayListFragment(() -> {
            if (videoSelectFragment != null) {
                videoSelectFragment.setVideoListData(data, currentPlayCloudFile, selectPosition);
            }
        }, videoSelectListener);
        VideoSelectFragment selectFragment =
                VideoSelectFragmentFactory.createVideoSelectFragment(recommendFragment, fileListFragment);
        selectFragment.setOnViewCreateListener(() -> {
            if (currentPlayCloudFile != null && currentPlayCloudFile.isTransferFile()) {
                selectFragment.showRecommendTab();
            } else {
                selectFragment.showVideoListTab();
            }
        });
        return selectFragment;
    }

    /**
     * Cache for getCurrentPlayCloudFile, cleared on new intents and source changes.
     */
    private CloudFile currentPlayCloudFile;

    @Override
    public CloudFile getCurrentPlayCloudFile() {
        if (currentPlayCloudFile != null) {
            return currentPlayCloudFile;
        }
        if (mVideoSourceHelper == null) {
            return null;
        }
        List<CloudFile> cloudFiles = mVideoSourceHelper.getSourceData().cloudFiles;
        if (cloudFiles == null) {
            return null;
        }
        NormalVideoSource source = mVideoSourceHelper.getCurrentSource();
        if (source == null) {
            return null;
        }
        String path;
        if (mMediaSourceInfo != null && mMediaSourceInfo.position == 19) {
            path = source.getOfflineOriginalPath();
        } else {
            path = source.getServerPath();
        }
        for (CloudFile file : cloudFiles) {
            if (TextUtils.equals(file.localUrl, path) || TextUtils.equals(file.getFilePath(), path)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Watches the shared view model's position; value 17 means a recommended video was saved, so
     * the recommend list is reloaded with the saved name, and for source position 20 the stored
     * radar results are updated too.
     */
    private void initRecommendVideoSaveListener() {
        VideoPlayerViewModel viewModel = ActivityViewModelKt.activityViewModel(this, VideoPlayerViewModel.class);
        viewModel.getPosition().observe(this, num -> {
            if (num.intValue() == 17) {
                CloudFile file = viewModel.getSelectedCloudFile();
                RecommendVideoItem item = viewModel.getSelectedRecommendVideo();
                if (file == null || item == null) {
                    return;
                }
                if (videoSelectFragment != null) {
                    // 刷新保存后的推荐列表
                    videoSelectFragment.getRecommendVideoList(file, item.getShareInfo().getFileName());
                }
                if (mMediaSourceInfo.position == 20) {
                    updateRadarData(file, item);
                }
            }
        });
    }

    /**
     * Reads stored radar results as JSON, returns quietly on malformed JSON, marks the first card
     * with the same share id as saved with the given file, and writes the whole list back.
     */
    private void updateRadarData(CloudFile file, RecommendVideoItem playItem) {
        String searchResultJson = ConfigManager3.getInstance().getString("radar_search_result");

        List<RadarCardResponse> list;
        try {
            list = new Gson().fromJson(searchResultJson, new TypeToken<List<RadarCardResponse>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }

        for (RadarCardResponse data : list) {
            if (data.getShareInfo().getShareId() == playItem.getShareInfo().getShareId()) {
                data.setSaved(true);
                data.setCloudFile(file);
                ConfigManager3.getInstance().putString("radar_search_result", new Gson().toJson(list));
                break;
            }
        }
    }

    @Override
    public RecommendVideoItem getCurrentRecommendVideo() {
        if (mVideoSourceHelper == null) {
            return null;
        }
        return mVideoSourceHelper.getRecommendVideo();
    }

    @Override
    public boolean isScreenLocked() {
        return mIsScreenLocked;
    }

    @Override
    public void onScreenLockStateChanged(boolean isScreenLocked) {
        this.mIsScreenLocked = isScreenLocked;
        mScreenLock.setImageResource(isScreenLocked ? R.drawable.video_player_lock_selector
                : R.drawable.video_player_unlock_selector);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (mOnStateMonitorListener != null) {
                mOnStateMonitorListener.onConfigurationChanged(newConfig);
            }
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    /**
     * Lets a host react to configuration changes and take over the download button via
     * setTakeOverDownloadBtn.
     */
    public interface OnStateMonitorListener {
        void onConfigurationChanged(Configuration newConfig);

        // 将下载按钮的处理调换给业务方
        void onDownloadClickIntercepted();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; it only records the request, acted on
     * in onBackPressed.
     */
    class PlayerFinishHandler implements IEventHandler {

        @Override
        public void handleMessage(@NonNull Message message) {
            if (message.what == 500) {
                // 返回时跳转到视频所在目录
                isNeedTargetWhenFinish = true;
            }
        }

        @Override
        public boolean canHandleMessage(int what) {
            return what == 500;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onBondingNativeAdVisibleChange(boolean isShowBondingAd) {
        isShowVideoBondingAd = isShowBondingAd;
        updateResolutionBuyTag();
        if (isShowBondingAd) {
            mScreenLock.setVisibility(View.GONE);
            mImvShare.setVisibility(View.GONE);
            mImvMore.setVisibility(View.GONE);
            mImvDownload.setVisibility(View.GONE);
        } else {
            mScreenLock.setVisibility(mOperatPanelShow ? View.VISIBLE : View.GONE);
            refreshShareBtn();
            mImvMore.setVisibility(isOrientationPortrait() ? View.GONE : View.VISIBLE);
            mImvDownload.setVisibility(shouldShowDownload() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (mPlayPanelFragment != null) {
                mPlayPanelFragment.stopRefreshCurrPosition();
            }
            playInfoForExit();
            final IBackKeyListener fragment = (IBackKeyListener) getCurrentFragment();
            if (isNeedTargetWhenFinish) {
                NormalVideoSource currentSource = mVideoSourceHelper.getCurrentSource();
                new OpenFileHelper().openParentDir(this, new CloudFile(currentSource.getServerPath()));
            }
            if (!fragment.onBackKeyPressed()) {
                super.onBackPressed();
            }
        } catch (IllegalStateException e) {
            e.getMessage();
        }
    }

    private void titleBack() {
        if (mPlayPanelFragment != null) {
            mPlayPanelFragment.stopRefreshUi();
        }
        playInfoForExit();
        finish();
    }

    /**
     * Returns null when the panel fragment is hidden, as well as when it is missing.
     */
    private Fragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("VideoPlayerPanelView");
        return (fragment != null && fragment.isHidden() ? null : fragment);
    }

    private void showVideoPlayerControlPrompt(boolean show) {
        if (show) {
            videoPlayerControlPrompt.setVisibility(View.VISIBLE);
        } else {
            videoPlayerControlPrompt.setVisibility(View.GONE);
        }
    }

    /**
     * Converts volume to a 0–100 bar: max 15 and progress 7 give 700/15 = 46. A max of 0 returns
     * early to avoid dividing by zero.
     */
    private void showVideoPlayerVoiceControlPrompt(int progress) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (max == 0) {
            return;
        }
        int value = progress * MAX_PERCENTVALUE / max;
        if (value > MAX_PERCENTVALUE) {
            value = MAX_PERCENTVALUE;
        } else if (value < 0) {
            value = 0;
        }
        videoPlayerControlPromptIcon.setImageResource(R.drawable.video_large_vioce);
        videoPlayerControlPromptProgress.setProgress(value);
        showVideoPlayerControlPrompt(true);
    }

    /**
     * Converts 0–255 brightness to percent: 128 / 2.55 = 50.19, shown as 50.
     */
    private void showVideoPlayerBrightnessControlPrompt(int light) {
        double value = light / 2.55f;
        videoPlayerControlPromptIcon.setImageResource(R.drawable.video_large_brigthness);
        videoPlayerControlPromptProgress.setProgress((int) value);
        showVideoPlayerControlPrompt(true);
    }

    @Override
    public void changeResolutionView(VideoPlayerConstants.VideoPlayResolution resolution, int alertType) {
        String toastResolution = null;
        if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P) {
            toastResolution = getString(R.string.video_resolution_tip_360);
        } else if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P) {
            toastResolution = getString(R.string.video_resolution_tip_480);
        } else if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P) {
            toastResolution = getString(R.string.video_resolution_tip_720);
        } else if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P) {
            toastResolution = getString(R.string.player_ass_high);
            StatisticsReporter.reportShow("show_video_resolution_switch_success_toast");
        }

        mChangeQualityLayout.setVisibility(View.VISIBLE);
        showFullScreenMode(true);
        int highlightColor = getResources().getColor(R.color.blue);
        SpannableStringBuilder stringColorSpan;

        switch (alertType) {
            case 10: {
                String message = getString(R.string.video_quality_have_change_success, toastResolution);
                stringColorSpan = ClipboardUtils.buildColorSpannable(message, highlightColor, toastResolution);
                mChangeQualityTextView.setText(stringColorSpan);
            }
            break;
            case 11: {
                String message = getString(R.string.video_quality_have_change_failed, toastResolution);
                stringColorSpan = ClipboardUtils.buildColorSpannable(message, highlightColor, toastResolution);
                mChangeQualityTextView.setText(stringColorSpan);
                mReFreshHandler.sendEmptyMessageDelayed(HIDE_QUALITY_CHANGE_HINT, 3000);
            }
            break;
            case 12: {
                mChangeQualityTextView.setText(getString(R.string.video_quality_change_failed));
                mReFreshHandler.sendEmptyMessageDelayed(HIDE_QUALITY_CHANGE_HINT, 3000);
                StatisticsReporter.reportShow("show_switch_resolution_failed");
            }
            break;
            default:
        }
    }

    private void hideChangeQualityHint() {
        if (mChangeQualityLayout != null) {
            mChangeQualityLayout.setVisibility(View.GONE);
        }
    }

    private boolean isOrientationPortrait() {
        return OrientationUtils.isPortrait(this);
    }

    /**
     * Portrait layout: actions are hidden and the bar is stretched across the bottom, pushed 307
     * dp down so it starts hidden, then rebuilt with the bottom picker.
     */
    private void setBottomBarUI() {
        mRightFLoatBar.setVisibility(View.GONE);
        mImvDownload
                .setVisibility(View.GONE);
        mImvShare.setVisibility(View.GONE);
        mImvDelete.setVisibility(View.GONE);
        mImvSave.setVisibility(View.GONE);
        mImvMore.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRightBar.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRightBar.setLayoutParams(params);
        mRightBar.setTranslationX(0);
        mRightBar.setTranslationY(DeviceInfoUtils.dipToPx(getContext(), 307));
        hideRightBarAllContent();
        initRightBarResolution(false);
    }

    /**
     * Landscape layout: the bar is aligned right at full height and pushed 307 dp right so it
     * starts hidden, actions are refreshed, and the landscape picker is rebuilt.
     */
    private void setRightBarUI() {
        this.mRightFLoatBar.setVisibility(View.VISIBLE);
        this.mImvMore.setVisibility(this.isShowVideoBondingAd ? View.GONE : View.VISIBLE);
        mPlayPanelFragment.refreshControlOperation();
        mImvDownload
                .setVisibility(shouldShowDownload() ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mRightBar.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        // align to the right
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.mRightBar.setLayoutParams(params);
        this.mRightBar.setTranslationX(DeviceInfoUtils.dipToPx(getContext(), 307));
        this.mRightBar.setTranslationY(0);
        this.hideRightBarAllContent();
        initRightBarResolution(true);
    }

    @Override
    public boolean isFullBarShow() {
        if (mRightBarResolution != null && this.mRightBarResolution.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (mVideoSpeedUpView == null) {
            return false;
        }
        return mVideoSpeedUpView.isVisible();
    }

    /**
     * Hiding the speed-up panel also unlocks the fragment's landscape lock set by
     * showSpeedUpContent.
     */
    private void hideFullBar() {
        if (this.mRightBarResolution != null) {
            this.mRightBarResolution.setVisibility(View.GONE);
        }
        if (mVideoSpeedUpView != null) {
            mVideoSpeedUpView.setEnabledState(false);
            if (mPlayPanelFragment != null) {
                mPlayPanelFragment.unLockLandscape();
            }
        }
    }

    @Override
    public void hideAllActivityView() {
        // Closes the side bar while keeping full screen, then closes the full bar panels.
        showRightBar(false, true);
        hideFullBar();
    }

    private Interpolator mRightBarShowInterpolator = new AccelerateDecelerateInterpolator();

    @Override
    public void onResolutionUpdate(VideoPlayerConstants.VideoPlayResolution resolution) {
        int checkedBtnId = 0;
        if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P) {
            checkedBtnId = R.id.video_rb_resolution_360p;
        } else if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P) {
            checkedBtnId = R.id.video_rb_resolution_480p;
        } else if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P) {
            checkedBtnId = R.id.video_rb_resolution_720p;
        } else if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P) {
            checkedBtnId = R.id.video_rb_resolution_1080p;
        }
        if (checkedBtnId == 0) {
            return;
        }

        mRightBarRgResolution.check(checkedBtnId);
        for (int i = 0; i < mRightBarRgResolution.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) mRightBarRgResolution.getChildAt(i);
            if (radioButton.getId() == checkedBtnId) {
                TextGradientHelper.applyBlueGreenGradient(radioButton);
            } else {
                TextGradientHelper.applyWhiteGradient(radioButton);
            }
        }
    }

    @Override
    public void onPrepared() {
        // Enables seek gestures and double-tap toggling; sourceDataChange resets it for each new
        // source.
        mHasPrepared = true;
    }

    @Override
    public boolean isInterceptModel() {
        if (mVideoSourceHelper == null) {
            return false;
        }
        return mVideoSourceHelper.hasRecommendVideo();
    }

    @Override
    public int getInterceptModelType() {
        if (mVideoSourceHelper == null || !mVideoSourceHelper.hasRecommendVideo()) {
            return -1;
        }
        return mVideoSourceHelper.getPlayMode();
    }

    public boolean isChangQualityLayout() {
        return mChangeQualityLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setSourceIndex(int position) {
        if (mVideoSourceHelper == null) {
            return;
        }
        mVideoSourceHelper.setPosition(position);
    }

    public void setTakeOverDownloadBtn(boolean isTakeOver) {
        takeOverDownloadBtn = isTakeOver;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK && requestCode == 11001) {
                CloudFile targetFile = data.getParcelableExtra(CloudFileActions.getSelectPathKey());
                final RecommendVideoItem playingItem = getCurrentRecommendVideo();
                if (playingItem == null) {
                    return;
                }

                VideoPlayerViewModel mViewModel = ActivityViewModelKt.activityViewModel(this, VideoPlayerViewModel.class);
                mViewModel.saveRecommendVideo(this, targetFile.path, playingItem);
                return;
            }

            if (requestCode == 18729 &&
                    resultCode == RESULT_OK && data != null) {
                //从本地的图片或视频-->去上传
                CloudFile targetFile = data.getParcelableExtra("SELECT_PATH");
                IVideoSource videoSource = getCurrSource();
                // Upload needs both a picked folder and a local source with a non-empty original
                // path; otherwise the result is ignored.
                if (targetFile == null || !(videoSource instanceof LocalVideoSource)) {
                    return;
                }
                String localPath = ((LocalVideoSource) videoSource).getOfflineOriginalPath();
                if (TextUtils.isEmpty(localPath)) {
                    return;
                }
                List files = Collections.singletonList(RFileFactoryKt.toRFile(localPath).toUri());
                CloudFileViewModel fileViewModel = ActivityViewModelKt
                        .activityViewModel(this, CloudFileViewModel.class);
                fileViewModel.upload(this, files, targetFile.path);
                return;
            }

            if (requestCode == 351) {
                if (resultCode == RESULT_OK) {
                    // The confirmed delete repeats the presenter call with false as the last
                    // argument, unlike the first click which passes true.
                    mVideoOperationPresenter.delete(this, mOperation, false);
                }
                return;
            }

            if (requestCode == 1000) {
                if (resultCode == RESULT_OK && data != null) {
                    int requestType = data.getIntExtra("key_request_permission_type", -1);

                    //是否所有权限都已经申请成功
                    boolean isAllPermissionGranted = data.getBooleanExtra("key_all_permission_granted",
                            false);
                    if (requestType == 11 && isAllPermissionGranted) {
                        // 播放视频
                        isPermissionGranted = true;
                        mPlayPanelFragment.initPlayer();
                        return;
                    }
                }
                finish();
                return;
            }

            mPlayPanelFragment.onActivityResult(requestCode, resultCode, data);

        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

}
