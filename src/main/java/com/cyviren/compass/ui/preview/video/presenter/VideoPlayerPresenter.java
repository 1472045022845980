/*
 * Drives an Android video preview screen: it asks a controller for play info, may play a pre-roll
 * ad, then builds one player per quality and shows one at a time inside a shared FrameLayout. The
 * code uses view ids 101 (ad), 102 (original file) and 111–114 (360p, 480p, 720p, 1080p m3u8), and
 * currentViewId is how getCurrentVastView, pause and resume, audio focus, buffering display and
 * duration accounting find the active player. Most work is posted to PresenterHandler on the
 * activity's main looper, so init() must run before startOrResume, changeResolution or any retry
 * path uses the handler. A resolution switch prepares the target view hidden and swaps it in only
 * from its prepared callback, carrying the old position across. Play errors fall back to
 * rebuilding the same view without P2P, or with software decoding, before an error is shown. Watch
 * time per quality is summed between ticks and reported when the source changes or the player is
 * released.
 */
package com.cyviren.compass.ui.preview.video.presenter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaldevel.drive.base.network.StokenManager;
import com.jaldevel.drive.common.ContextManagerKt;
import com.jaldevel.drive.kernel.android.util.network.NetWorkMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.config.ServerConfig;
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams;
import com.jaldevel.drive.kernel.debug.util.DebugConfig;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.jaldevel.drive.network.base.CommonParameters;
import com.google.gson.Gson;
import com.torsavio.united.record.domain.IRecord;
import com.torsavio.united.record.model.DurationTracker;
import com.torsavio.united.record.model.RecordReport;
import com.media.vast.IPlayer;
import com.media.vast.ISettingConstant;
import com.media.vast.VastView;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.settings.PreloadConfig;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.embedded.player.util.SubtitleSelector;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.controller.BaseVideoController;
import com.cyviren.compass.preview.video.controller.IGetOriginalInfoListener;
import com.cyviren.compass.preview.video.controller.IVideoStatusListener;
import com.cyviren.compass.preview.video.controller.OriginalVideoController;
import com.cyviren.compass.preview.video.controller.VideoController;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;
import com.cyviren.compass.preview.video.model.PreloadM3U8;
import com.cyviren.compass.preview.video.model.PreloadM3U8Loader;
import com.cyviren.compass.preview.video.source.IVideoSource;
import com.cyviren.compass.preview.video.stats.VideoStatsCollector;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.UserFeatureReporter;
import com.cyviren.compass.transfer.P2PManager;
import com.cyviren.compass.transfer.P2pQualityHelper;
import com.cyviren.compass.ui.preview.common.IVideoViewPresent;
import com.cyviren.compass.ui.preview.common.PresentRegistry;
import com.cyviren.compass.ui.preview.common.speedup.SpeedUpPresenter;
import com.cyviren.compass.ui.preview.video.PlaybackPositionTracker;
import com.cyviren.compass.ui.preview.video.source.IVideoOperation;
import com.cyviren.compass.ui.preview.video.view.AdVastView;
import com.cyviren.compass.ui.preview.video.view.IAdProgressCallback;
import com.cyviren.compass.ui.preview.video.view.IVastViewCallback;
import com.cyviren.compass.ui.preview.video.view.IVideoPlayerPanelView;
import com.cyviren.compass.ui.preview.video.view.IVideoPlayerView;
import com.cyviren.compass.ui.preview.video.view.OnInfoCallBack;
import com.cyviren.compass.ui.preview.video.view.VideoVastView;
import com.cyviren.compass.util.FileSizeFormatter;
import com.cyviren.compass.util.VastViewFileLoader;
import com.cyviren.compass.vip.scene2.DefaultSceneStrategy;
import com.cyviren.compass.vip.strategy.i.IVideoSceneStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPlayerPresenter implements IVideoViewPresent, IVideoStatusListener, IAdProgressCallback, IVastViewCallback, IGetOriginalInfoListener {
    /**
     * Status codes handed to panelView.changeResolutionMode: 10 while a switch is pending
     * (changeResolution), 11 once the new view is swapped in (switchToXp), and 12 when the target
     * view fails (onResolutionViewError).
     */
    private static final int RESOLUTION_VAST_VIEW_ERROR = 12;
    private static final int RESOLUTION_VAST_VIEW_SWITCHING = 10;
    /**
     * Error code from a quality view that makes onResolutionViewError stop and restart the same
     * resolution instead of showing an error.
     */
    private static final int STATUS_VAST_VIEW_ONLINE = -1200001;
    private static final int STATUS_VAST_VIEW_PREPARED = 11;
    /**
     * Not final because changeSource swaps in a new source for the next video.
     */
    private IVideoSource videoSource;
    private final IVideoOperation videoOperation;
    private final Context context;
    /**
     * Set from outside; buffering start and end and final play errors are forwarded only while it
     * is non-null.
     */
    public OnInfoCallBack infoCallback;
    // 各清晰度对应的 VideoVastView 播放器实例
    private VideoVastView vastView360;
    private VideoVastView vastView480;
    private VideoVastView vastView720;
    private VideoVastView vastView1080;
    /**
     * Player for the original file (id 102); PREPARE_ORIGIN_VIEW builds it with custom HLS turned
     * off.
     */
    private VideoVastView originVastView;
    /**
     * Taken from the panel in init(); until then addViewToLayout, attachHiddenVastView and
     * detachVastView do nothing.
     */
    private FrameLayout vastViewLayout;
    private AdVastView adVastView;
    /**
     * Created in init() on the activity's main looper; startOrResume, changeResolution and the
     * retry paths post to it without a null check.
     */
    private PresenterHandler handler;
    private NetWorkMonitor networkMonitor;
    private IVideoPlayerPanelView panelView;
    private BaseVideoController videoController;
    private IVideoPlayerView playerView;
    // 标记 vastViewLayout 当前显示的 VideoVastView 的id
    private int currentViewId = 0;
    /**
     * Filled by the onSeekComplete callback with the view id and whether it used P2P;
     * isRetryWithoutP2p reads both to decide if a failing view gets one rebuild without P2P.
     */
    private int usedP2pViewId = 0;
    private boolean usingP2p = false;
    /**
     * Buffering flags, one per view id, set in onBufferingStatus (status 0 means buffering); they
     * only drive the UI for the view that is current.
     */
    private boolean adLoading = false;
    private boolean originLoading = false;
    private boolean originRetrying = false;
    private boolean loading360 = false;
    private boolean loading480 = false;
    private boolean loading720 = false;
    private boolean loading1080 = false;
    /**
     * True from changeResolution until the target view's prepared callback swaps it in or its
     * error callback cancels the switch; while true, new views are prepared hidden with autoplay
     * off and onResolutionChanged does nothing.
     */
    private boolean resolutionChanging = false;
    private boolean playFailed = false;
    /**
     * Limits the pre-roll ad to one play per source; changeSource clears it.
     */
    private boolean adPlayed = false;
    /**
     * Set by markStopped; it blocks the mobile-network pause in the network monitor and turns off
     * needShowErrorToast.
     */
    private boolean stopped = false;
    /**
     * Null until onVideoInfoReady; PresenterHandler reports a NO_NETWORK error for any message
     * that arrives while it is still null.
     */
    private FinalVideoPlayInfo videoInfo = null;
    private VideoStatsCollector statsRecorder;
    /**
     * True only after a transient audio-focus loss paused playback, so that only that kind of loss
     * is resumed on regain.
     */
    private boolean focusLost = false;
    /**
     * Position history for the current video; its last position is handed to rebuilt views and to
     * the play record report.
     */
    public PlaybackPositionTracker playProgressRecord = new PlaybackPositionTracker();
    /**
     * Started on each prepared callback, paused and resumed with playback and stopped in
     * reportPlayRecord; reportRecord sends its total in whole seconds.
     */
    private final DurationTracker playTimer = new DurationTracker();
    private SpeedUpPresenter controller;
    /**
     * Label attached to duration and error stats; onVideoInfoReady sets it to online_video or
     * offline_video.
     */
    private String videoType = "online_video";
    // 各清晰度有效播放时长统计（秒），用于上报播放时长打点
    private int originalPlayDuration = 0;
    private int smoothPlayDuration = 0;
    private int p360PlayDuration = 0;
    private int p480PlayDuration = 0;
    private int p720PlayDuration = 0;
    private int p1080PlayDuration = 0;
    /**
     * Counts seconds only while the current player's duration is over 600000 ms, i.e. ten minutes.
     */
    private int longPlayDuration = 0;
    // 上次播放计时起始时间（毫秒），避免系统修改时间产生影响
    private long lastTickTime = SystemClock.elapsedRealtime();
    /**
     * Set in init() when zero; reportPlayStatistics reports the elapsed time since then and sets
     * it back to zero so the next init starts a new session.
     */
    private long playStartTime = 0;
    /**
     * Parsed from the server value "preload_video_config"; its preload flag is the whole of
     * hasHighSpeedPrivilege.
     */
    private final PreloadConfig preloadConfig;

    /**
     * Quality from the play info; for an offline video the original-file view is built only when
     * this is ORIGINAL.
     */
    private VideoPlayerConstants.VideoPlayQuality playQuality = null;
    /**
     * Active or default resolution; null until play info arrives, and changeResolution ignores
     * requests equal to it.
     */
    private VideoPlayerConstants.VideoPlayResolution resolution = null;

    // 场景策略
    private final IVideoSceneStrategy sceneStrategy;

    /**
     * Stores collaborators only; the handler, layout, P2P manager and network monitor are created
     * later by init(). The stats recorder comes from the view, so the view must be non-null here.
     */
    public VideoPlayerPresenter(Context context,
            IVideoPlayerView view,
            IVideoPlayerPanelView mediaView,
            IVideoSource videoSource,
            IVideoOperation videoOperation) {
        this.context = context;
        this.videoSource = videoSource;
        this.videoOperation = videoOperation;
        this.playerView = view;
        panelView = mediaView;
        statsRecorder = view.getVideoStatsRecorder();
        preloadConfig = new PreloadConfig(ServerConfig.instance.getString("preload_video_config"));
        sceneStrategy = new DefaultSceneStrategy();
    }

    /**
     * Builds the subtitle address from a play address: when the source's type parameter has a
     * value, that value becomes M3U8_SUBTITLE_SRT and "&lang=" plus the app language is appended.
     * With a type parameter named type, "h/v?type=M3U8_AUTO_480&x=1" becomes
     * "h/v?type=M3U8_SUBTITLE_SRT&x=1&lang=" followed by the language. An empty url gives "", and
     * a url without the parameter comes back unchanged.
     */
    private String buildSubtitleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String subtitleParamValue = Uri.parse(url).getQueryParameter(videoSource.getTypeParam());
        if (!TextUtils.isEmpty(subtitleParamValue)) {
            // Pattern.quote escapes the parameter name; the group keeps the leading ? or & and the
            // =, and the value match stops at the next & or #.
            url = url.replaceFirst("([?&]" + Pattern.quote(videoSource.getTypeParam()) + "=)[^&#]*", "$1M3U8_SUBTITLE_SRT")
                    + "&lang=" + LocaleUtils.getLanguage();
        }
        String log = "getInsideSubtitleUrl:" + url;
        return url;
    }

    /**
     * Returns the two P2P identifiers as [p2pUk, p2pPuk] for setP2pParams, or two nulls before
     * play info exists.
     */
    private String[] getPlayUrls() {
        String[] playUrls = new String[2];
        if (hasVideoInfo()) {
            playUrls[0] = videoInfo.getP2pUk();
            playUrls[1] = videoInfo.getP2pPuk();
        } else {
            playUrls[1] = null;
            playUrls[0] = null;
        }
        return playUrls;
    }

    /**
     * 给播放器设置 HTTP Header：包含用户登录凭证和 User-Agent。
     */
    private void applyHttpHeaders(VastView vastView) {
        if (vastView == null) {
            return;
        }
        String secretKey = Account.INSTANCE.getSecretKey();
        String cookieValue = "Cookie: ndus=" + secretKey;
        StokenManager stokenManager = new StokenManager(secretKey);
        String finishResult = stokenManager.finish(stokenManager.transform(stokenManager.prepare(cookieValue)));
        if (!TextUtils.isEmpty(finishResult)) {
            finishResult += "\r\n";
        }
        vastView.setCustomHttpHeader(finishResult);
        vastView.setUserAgent(RequestCommonParams.getUserAgent());
    }

    /**
     * 配置 P2P 播放参数：将本地代理地址和视频标识传给播放器。
     */
    private void setP2pParams(VastView vastView) {
        if (vastView == null) {
            return;
        }
        String p2pIp = null;
        String p2pFsId = null;
        String p2pServerPath = null;
        int p2pWebType = 0;
        int startPort = -1;
        String[] playUrls = getPlayUrls();
        if (hasVideoInfo() && (videoInfo.isOnline() || videoSource.isOfflineSmoothDownloadBySDK(context))
                && this.p2pServer != null) {
            if (!p2pServer.isRunning()) {
                p2pServer.start(BaseApplication.getInstance());
            }
            try {
                startPort = Integer.parseInt(p2pServer.getPort());
            } catch (Exception ignore) {
            }
            p2pIp = "127.0.0.1:" + p2pServer.getPort();
            p2pFsId = getFsId();
            p2pServerPath = Uri.encode(getServerPath());
            p2pWebType = videoInfo.getP2pWebType();
            String log = "p2p ip port: " + p2pIp;
        }
        // Only the view with id 112 passes this check, so the parameters are handed to the player
        // only for that view, and only with a positive port and an SDK smooth-downloaded source.
        int findType = vastView.getId() == 112 ? 1 : 0;
        if (hasVideoInfo()
            && findType != 0 && startPort > 0 && videoSource.isOfflineSmoothDownloadBySDK(context)) {
            String qualityTag = getSmoothQuality(vastView.getId());
            String typeLog = "type" + qualityTag;
            vastView.setP2pCommonParam(p2pIp, p2pServerPath, p2pFsId, p2pWebType, playUrls[0], playUrls[1]);
            vastView.setP2pSmoothParam(qualityTag, getVideoMd5());
        }
    }

    /**
     * Maps view ids 111, 113 and 114 to fixed m3u8 quality tags; any other id, 112 included, takes
     * P2pQualityHelper.getQualityTag(false). replaceResolutionInUrl asks for the tag with true
     * instead.
     */
    private String getSmoothQuality(int viewId) {
        switch (viewId) {
            case 111:
                return "M3U8_AUTO_360";
            case 113:
                return "M3U8_AUTO_720";
            case 114:
                return "M3U8_AUTO_1080";
        }
        return P2pQualityHelper.getQualityTag(false);
    }

    /**
     * True only when the given view is the displayed one and its buffering flag is set, so
     * progress reported by hidden views is ignored.
     */
    private boolean isViewActive(int currentViewId, boolean flag) {
        return this.currentViewId == currentViewId && flag;
    }

    /**
     * Chooses OriginalVideoController over VideoController, turns on the preload m3u8 cache
     * lookups, and skips the original-info report in onVideoInfoReady.
     */
    private boolean hasHighSpeedPrivilege() {
        if (preloadConfig.preload) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilt on every init() call; it keeps only a weak reference to this presenter.
     */
    private void initMessageHandler() {
        handler = new PresenterHandler(playerView.getActivity().getMainLooper(), this);
    }

    /**
     * Sends the session time since init in milliseconds, each non-zero per-quality count in
     * seconds tagged with quality and videoType, their sum as TOTAL, and the long-video seconds.
     * All counters are then cleared and the tick restarted, so the next call reports only new
     * time. For example original 0, 480p 40 and 1080p 20 give two per-quality events and TOTAL 60.
     */
    private void reportPlayStatistics() {
        if (playStartTime > 0) {
            long totalDuration = SystemClock.elapsedRealtime() - playStartTime;
            StatisticsLogForMutilFields.getInstance().updateValue("vast_video_play_duration", true,
                    String.valueOf(totalDuration));
        }
        if (smoothPlayDuration > 0) {
            StatisticsLogForMutilFields.getInstance()
                    .updateValue("vast_video_play_real_duration", true,
                            String.valueOf(smoothPlayDuration),
                            VideoPlayerConstants.VideoPlayQuality.SMOOTH.toString(),
                            videoType);
        }
        if (originalPlayDuration > 0) {
            StatisticsLogForMutilFields.getInstance()
                    .updateValue("vast_video_play_real_duration", true,
                            String.valueOf(originalPlayDuration),
                            VideoPlayerConstants.VideoPlayQuality.ORIGINAL.toString(),
                            videoType);
        }
        if (p360PlayDuration > 0) {
            StatisticsLogForMutilFields.getInstance()
                    .updateValue("vast_video_play_real_duration", true,
                            String.valueOf(p360PlayDuration),
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P.toString(),
                            videoType);
        }
        if (p480PlayDuration > 0) {
            StatisticsLogForMutilFields.getInstance()
                    .updateValue("vast_video_play_real_duration", true,
                            String.valueOf(p480PlayDuration),
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P.toString(),
                            videoType);
        }
        if (p720PlayDuration > 0) {
            StatisticsLogForMutilFields.getInstance()
                    .updateValue("vast_video_play_real_duration", true,
                            String.valueOf(p720PlayDuration),
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P.toString(),
                            videoType);
        }
        if (p1080PlayDuration > 0) {
            StatisticsLogForMutilFields.getInstance()
                    .updateValue("vast_video_play_real_duration", true,
                            String.valueOf(p1080PlayDuration),
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P.toString(),
                            videoType);
        }
        // 各清晰度播放时长之和
        int currentDuration = originalPlayDuration + smoothPlayDuration;
        currentDuration += p360PlayDuration;
        currentDuration += p480PlayDuration;
        currentDuration += p720PlayDuration;
        currentDuration += p1080PlayDuration;
        if (currentDuration > 0) {
            StatisticsLogForMutilFields.getInstance().updateValue("vast_video_play_real_duration", true,
                    String.valueOf(currentDuration),
                    "TOTAL",
                    videoType);
        }
        if (longPlayDuration > 0) {
            StatisticsLogForMutilFields.getInstance().updateValue("video_play_more_than_ten_minutes_duration", true,
                    String.valueOf(longPlayDuration),
                    videoType);
        }
        lastTickTime = SystemClock.elapsedRealtime();
        playStartTime = 0;
        originalPlayDuration = 0;
        smoothPlayDuration = 0;
        p360PlayDuration = 0;
        p480PlayDuration = 0;
        p720PlayDuration = 0;
        p1080PlayDuration = 0;
        longPlayDuration = 0;
    }


    /**
     * Pauses an online video that is playing, not stopped, when the device reconnects on a
     * non-WiFi network, and lets the panel warn the user. A plain loss of network does nothing
     * here.
     */
    private void initNetworkMonitor() {
        // init() stops any previous monitor before calling this, so only one listener is active at
        // a time.
        networkMonitor = new NetWorkMonitor(new NetWorkMonitor.NetWorkChangeListener() {
            @Override
            public void onNetworkChanged(boolean connected, boolean isWifiConnected) {
                if (connected
                        && !isWifiConnected
                        && isPlaying()
                        && !stopped
                        && isOnlineVideo()) {
                    pausePlayback();
                    panelView.onPlayingWifiClosed();
                }
            }

            @Override
            public void onNetworkLost() {
            }
        }, context);
    }

    /**
     * 追加广告 Token 参数
     */
    private String appendAdToken(String url, String adToken) {
        if (TextUtils.isEmpty(adToken) || TextUtils.isEmpty(url) || url.contains("adToken=")) {
            return url;
        }
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "adToken=" + Uri.encode(adToken, "utf-8");
    }

    /**
     * Runs after start(); when the "subtitle_switch_button" config is false (it defaults to true)
     * it turns subtitles off, overriding the subtitle option set during preparation.
     */
    private void applySubtitleSwitch(VastView vastView) {
        boolean enable = ConfigManager3.getInstance().getBoolean("subtitle_switch_button", true);
        if (!enable) {
            vastView.changeSubtitle(0, "");
        }
    }

    /**
     * Final error path once every retry is skipped: the panel shows the error, infoCallback gets
     * the current time with 0, and the speed-up control is hidden.
     */
    private void onPlayError(int what) {
        if (panelView != null) {
            panelView.onErrorCompletion(what);
        }
        if (infoCallback != null) {
            infoCallback.onErrorCompletion(System.currentTimeMillis(), 0);
        }
        if (getSpeedUpController() != null) {
            getSpeedUpController().postVisibility(false);
        }
    }

    /**
     * True only when the last P2P report names the current view as using P2P; retryPlayWithoutP2p
     * clears both fields, so the same view is rebuilt without P2P once per report.
     */
    private boolean isRetryWithoutP2p() {
        return usedP2pViewId > 0 && currentViewId == usedP2pViewId && usingP2p;
    }

    private boolean isShareVideoSource() {
        return videoOperation != null ? videoOperation.isShareVideo() : false;
    }

    private boolean hasVideoInfo() {
        return videoInfo != null;
    }

    /**
     * Prepared callback for the 1080p view. During a switch it pauses the old view, seeks the new
     * one to the old position (both in milliseconds), removes the old one, shows the new one,
     * makes it current and plays it, then tells the panel status 11 and restores audio focus,
     * which changeResolution dropped. With no switch pending it only tells the panel the video is
     * prepared.
     */
    private void switchTo1080p() {
        // When the ad is still on screen, this tells the ad view that the main video has loaded.
        if (adVastView != null && currentViewId == 101) {
            adVastView.setLoadingVideoStatus(true, true);
        }
        if (vastView1080 != null && resolutionChanging) {
            VastView lvv = this.getCurrentVastView();
            long lp = 0;
            if (lvv != null) {
                lvv.pause();
                lp = lvv.getCurrentPosition();
                if (panelView != null) {
                    panelView.onVideoPause();
                }
            }
            vastView1080.seekTo(lp);
            VastView cvv = vastView1080;
            // detachVastView finds the old view through currentViewId, so the id may change only
            // after this call.
            detachVastView(cvv);
            cvv.setVisibility(View.VISIBLE);
            currentViewId = vastView1080.getId();

            cvv.play();
            startSpeedUp();
            onPlayReady();

            resolutionChanging = false;
            resolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P;
            if (panelView != null) {
                panelView.changeResolutionMode(resolution, STATUS_VAST_VIEW_PREPARED);
                panelView.onVideoResume();
            }
            updateAudioFocus(true);
        } else if (panelView != null) {
            panelView.onPrepared();
        }
    }

    /**
     * Same steps as switchTo1080p, applied to the 360p view and RESOLUTION_360P.
     */
    private void switchTo360p() {
        if (adVastView != null && currentViewId == 101) {
            adVastView.setLoadingVideoStatus(true, true);
        }

        if (vastView360 != null && resolutionChanging) {
            VastView lvv = this.getCurrentVastView();
            long lp = 0;
            if (lvv != null) {
                lvv.pause();
                lp = lvv.getCurrentPosition();
                if (panelView != null) {
                    panelView.onVideoPause();
                }
            }
            vastView360.seekTo(lp);

            VastView cvv = vastView360;
            detachVastView(cvv);
            cvv.setVisibility(View.VISIBLE);
            currentViewId = vastView360.getId();

            cvv.play();
            startSpeedUp();
            onPlayReady();

            resolutionChanging = false;
            resolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P;
            if (panelView != null) {
                panelView.changeResolutionMode(resolution, STATUS_VAST_VIEW_PREPARED);
                panelView.onVideoResume();
            }
            updateAudioFocus(true);
        } else if (panelView != null) {
            panelView.onPrepared();
        }
    }

    /**
     * Same steps as switchTo1080p, applied to the 480p view and RESOLUTION_480P.
     */
    private void switchTo480p() {
        if (adVastView != null && currentViewId == 101) {
            adVastView.setLoadingVideoStatus(true, true);
        }

        if (vastView480 != null && resolutionChanging) {
            VastView lvv = this.getCurrentVastView();
            long lp = 0;
            if (lvv != null) {
                lvv.pause();
                lp = lvv.getCurrentPosition();
                if (panelView != null) {
                    panelView.onVideoPause();
                }
            }
            vastView480.seekTo(lp);

            VastView cvv = vastView480;
            detachVastView(cvv);
            cvv.setVisibility(View.VISIBLE);
            currentViewId = vastView480.getId();

            cvv.play();
            startSpeedUp();
            onPlayReady();

            resolutionChanging = false;
            resolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
            if (panelView != null) {
                panelView.changeResolutionMode(resolution, STATUS_VAST_VIEW_PREPARED);
                panelView.onVideoResume();
            }
            updateAudioFocus(true);
        } else if (panelView != null) {
            panelView.onPrepared();
        }
    }

    /**
     * Same steps as switchTo1080p, applied to the 720p view and RESOLUTION_720P.
     */
    private void switchTo720p() {
        if (adVastView != null && currentViewId == 101) {
            adVastView.setLoadingVideoStatus(true, true);
        }

        if (vastView720 != null && resolutionChanging) {
            VastView lvv = this.getCurrentVastView();
            long lp = 0;
            if (lvv != null) {
                lvv.pause();
                lp = lvv.getCurrentPosition();
                if (panelView != null) {
                    panelView.onVideoPause();
                }
            }
            vastView720.seekTo(lp);

            VastView cvv = vastView720;
            detachVastView(cvv);
            cvv.setVisibility(View.VISIBLE);
            currentViewId = vastView720.getId();

            cvv.play();
            startSpeedUp();
            onPlayReady();

            resolutionChanging = false;
            resolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P;
            if (panelView != null) {
                panelView.changeResolutionMode(resolution, STATUS_VAST_VIEW_PREPARED);
                panelView.onVideoResume();
            }
            updateAudioFocus(true);
        } else if (panelView != null) {
            panelView.onPrepared();
        }
    }

    /**
     * Adds the start timestamp, then sends and clears every key gathered since the last flush, so
     * the creation, stop and file path stats of one player start go out as one batch.
     */
    private void recordStartVastViewTime() {
        recordStat("start_vast_view_time", String.valueOf(System.currentTimeMillis()));
        statsRecorder.reportUpdateUrlInfo();
        statsRecorder.clearUpdateUrlInfo();
    }

    /**
     * Adds to the pending batch; nothing is sent until recordStartVastViewTime flushes it.
     */
    private void recordStat(String key, String value) {
        statsRecorder.addUpdateUrlInfo(key, value);
    }

    /**
     * 上报播放记录及播放时长
     *
     * @param uid   用户凭证 ndus
     * @param token 用户 access token
     */
    private void reportRecord(String uid, String token) {
        // Total elapsed milliseconds divided by 1000 with integer division, so 125400 ms becomes
        // "125". It needs videoInfo, which reportPlayRecord checks before calling here.
        String duration = "" + playTimer.getTotalElapsed() / 1000;
        String fsId = videoInfo.getOnlineUrl();
        ContextManagerKt.findManager(context.getApplicationContext(), IRecord.class)
                .addRecord(
                        playTimer.buildTraceId(fsId),
                        videoInfo.getP2pUk(),
                        fsId,
                        duration,
                        "",
                new CommonParameters(uid, token));
    }

    /**
     * Makes the view the only child of the layout and the current view. If it is not already
     * current, the old current view is stopped when paused or playing, every child (hidden ones
     * too) is removed, and the view is added full size and centred. Calling it with the current
     * view does nothing, so that view keeps playing.
     */
    private void addViewToLayout(VastView view) {
        if (vastViewLayout == null || view == null) {
            return;
        }
        if (currentViewId != view.getId()) {
            VastView cvv = getCurrentVastView();
            if (cvv != null) {
                if (cvv.isPaused() || cvv.isPlaying()) {
                    cvv.stop();
                    recordStat("add_to_layout_vast_view_stop_time", String.valueOf(System.currentTimeMillis()));
                }
            }
            String log = "add view id is " + view.getId();
            vastViewLayout.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            view.setLayoutParams(params);
            vastViewLayout.addView(view);
            currentViewId = view.getId();
        }
    }

    /**
     * Needs panelView non-null, since it is used without a check; showing the loading state also
     * shows the check-network toast.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            panelView.onLoadingStart();
            panelView.showCheckNetworkToast();
        } else {
            panelView.onLoadingEnd();
        }
    }

    /**
     * Ignores a null resolution and needs play info, because checkLocalM3u8 writes into videoInfo.
     */
    private void checkM3u8Resolution(VideoPlayerConstants.VideoPlayResolution resolution) {
        if (resolution == null) {
            return;
        }
        if (hasVideoInfo()) {
            checkLocalM3u8(resolution);
        }
    }

    /**
     * Adds whole seconds since lastTickTime to the bucket of the current view; the ad view and
     * unknown ids add nothing. lastTickTime is not moved here, refreshSpeed does that. Example:
     * tick at 10000 ms, now 73500 ms, current view 113: 63 seconds go to the 720p bucket, and also
     * to longPlayDuration when the video runs over ten minutes. The 500 ms remainder is dropped.
     */
    private void accumulatePlayDuration() {
        long currentTime = SystemClock.elapsedRealtime();
        long seconds = (currentTime - lastTickTime) / 1000;
        if (currentViewId == 102) {
            originalPlayDuration += seconds;
        } else if (currentViewId == 111) {
            p360PlayDuration += seconds;
        } else if (currentViewId == 112) {
            p480PlayDuration += seconds;
        } else if (currentViewId == 113) {
            p720PlayDuration += seconds;
        } else if (currentViewId == 114) {
            p1080PlayDuration += seconds;
        }
        VastView currentVastView = getCurrentVastView();
        if (currentVastView != null && currentVastView.getDuration() > 600000L) {
            longPlayDuration += seconds;
        }
    }

    /**
     * Stops the current view, refreshes the local m3u8 state for the resolution, then lets
     * startOrResume either resume a paused view or post MSG_START_PLAY to rebuild it.
     */
    private void retryWithResolution(VideoPlayerConstants.VideoPlayResolution resolution) {
        stopVastView();
        if (hasVideoInfo()) {
            checkLocalM3u8(resolution);
        }
        startOrResume();
    }

    /**
     * With currentViewId at 0 no view matches, so getCurrentVastView returns null until another
     * view is added.
     */
    private void clearVastViewLayout() {
        if (vastViewLayout == null) {
            return;
        }
        vastViewLayout.removeAllViews();
        currentViewId = 0;
    }

    // 判断是否是低码流mp4视频
    private boolean isLowBitrateMp4() {
        videoSource.getOnlinePlayDefaultResolutionUI(context);
        // True for an mp4 whose pixel count is above 409920 and at most 1280*720, with positive
        // size and duration, and whose size*8/duration is at most 3000000. Example: 1280x720, size
        // 300000000, duration 1000 gives 921600 pixels and 2400000, so true. Only the 720p view
        // uses it, to play the getAdExtra address without custom HLS.
        String formatName = videoSource.getFormatName();
        if (TextUtils.isEmpty(formatName) || !formatName.contains("mp4")) {
            return false;
        }
        int width = videoSource.getWidth();
        int height = videoSource.getHeight();
        long size = videoSource.getSize();
        long duration = videoSource.getDuration();
        return width * height > 409920 && width * height <= 1280 * 720
                && size > 0 && duration > 0
                && size * 8 / duration <= 3000000;
    }

    /**
     * 按播放器类型替换 url 中的清晰度参数。
     */
    private String replaceResolutionInUrl(String url, int viewId) {
        // With a type parameter named type, "h/v?type=M3U8_AUTO_480&x=1" for view 113 becomes
        // "h/v?type=M3U8_AUTO_720&x=1". Any other view id gives an empty target, which empties the
        // value, and a url without the parameter comes back as is.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String type = Uri.parse(url).getQueryParameter(videoSource.getTypeParam());
        String target = "";
        switch (viewId) {
            case 111:
                target = "M3U8_AUTO_360";
                break;
            case 112:
                target = P2pQualityHelper.getQualityTag(true);
                break;
            case 113:
                target = "M3U8_AUTO_720";
                break;
            case 114:
                target = "M3U8_AUTO_1080";
                break;
        }
        if (!TextUtils.isEmpty(type)) {
            // Only the value of the type query parameter is swapped.
            return url.replaceFirst("([?&]" + Pattern.quote(videoSource.getTypeParam()) + "=)[^&#]*",
                    "$1" + Matcher.quoteReplacement(target));
        }
        return url;
    }

    /**
     * Asks for the local m3u8 only while there is no network. onVideoInfoReady assigns videoInfo
     * before calling this, so checkLocalM3u8 fills the same object that is then checked for a
     * playable, non-empty local path.
     */
    private boolean canPlayLocalM3u8(FinalVideoPlayInfo videoPlayInfo) {
        if (videoPlayInfo == null || resolution == null) {
            return false;
        }
        // 仅在无网络时尝试使用本地 m3u8 缓存
        if (NetworkUtils.isNetworkConnected(BaseApplication.getInstance())) {
            return false;
        }
        if (hasVideoInfo()) {
            checkLocalM3u8(resolution);
        }
        return videoPlayInfo.isPlayable() && !TextUtils.isEmpty(videoPlayInfo.getAltTitle());
    }

    /**
     * Resets the playback speed and shows the speed-up control each time a new player starts.
     */
    private void startSpeedUp() {
        if (getSpeedUpController() != null) {
            getSpeedUpController().resetSpeed();
            getSpeedUpController().postVisibility(true);
        }
    }

    private void onVideoReady() {
    }

    private void onPlayReady() {
    }

    /**
     * Stops and destroys a non-null view and always returns null; callers assign the result back,
     * and that assignment is what clears the field.
     */
    private VideoVastView releaseVastView(VideoVastView v) {
        if (v != null) {
            v.stop();
            v.destroyPlayer();
            v = null;
        }
        return v;
    }

    /**
     * 处理单一清晰度播放错误的情况
     */
    private void onResolutionViewError(int error, VideoPlayerConstants.VideoPlayResolution resolution,
            String usedP2pEventKey,
            String notUsedP2pEventKey) {
        // The failure is counted under the P2P or non-P2P key, then one case applies in this
        // order: the ad is on screen, a switch is pending, P2P retry, the -1200001 restart, or the
        // error is shown. A failed switch only cancels the switch and keeps the old view playing,
        // so it never retries.
        String log = "resolutionVastViewError error:" + error + " resolution:" + resolution;
        if (usingP2p) {
            StatisticsLogForMutilFields.getInstance().updateCount(usedP2pEventKey);
        } else {
            StatisticsLogForMutilFields.getInstance().updateCount(notUsedP2pEventKey);
        }
        if (adVastView != null && currentViewId == 101) {
            adVastView.setLoadingVideoStatus(true, false);
        } else if (resolutionChanging) {
            resolutionChanging = false;
            if (panelView != null) {
                panelView.changeResolutionMode(resolution, RESOLUTION_VAST_VIEW_ERROR);
            }
            updateAudioFocus(true);
        } else if (isRetryWithoutP2p()) {
            retryPlayWithoutP2p(error);
            StatisticsLogForMutilFields.getInstance().updateCount(
                    "vast_video_retry_play_without_p2p");
        } else if (error == STATUS_VAST_VIEW_ONLINE) {
            retryWithResolution(resolution);
        } else {
            onPlayError(error);
            playFailed = false;
            resolutionChanging = false;
        }
    }

    /**
     * Each prepareXpView stores what prepareVastView returns; the field becomes null when that
     * returns null for missing info or an empty url.
     */
    private void prepare1080pView(Bundle bundle, boolean isSecondWrite, FinalVideoPlayInfo finalVideoPlayInfo) {
        vastView1080 = prepareVastView(bundle, isSecondWrite, finalVideoPlayInfo, vastView1080, 114);
    }

    private void prepare360pView(Bundle bundle, boolean isSecondWrite, FinalVideoPlayInfo finalVideoPlayInfo) {
        vastView360 = prepareVastView(bundle, isSecondWrite, finalVideoPlayInfo, vastView360, 111);
    }

    private void prepare480pView(Bundle bundle, boolean isSecondWrite, FinalVideoPlayInfo finalVideoPlayInfo) {
        vastView480 = prepareVastView(bundle, isSecondWrite, finalVideoPlayInfo, vastView480, 112);
    }

    /**
     * 关闭 P2P 降级重试：使用 P2P 的播放器出错时，不走 P2P 重新创建当前清晰度的播放器。
     */
    private void retryPlayWithoutP2p(int error) {
        // Clearing both P2P fields first makes isRetryWithoutP2p false, so the rebuilt view is not
        // retried again unless P2P is reported once more.
        usedP2pViewId = 0;
        usingP2p = false;
        Message msg = handler.obtainMessage();
        // Offline videos can only rebuild the original view and online ones only the 111–114
        // views; any other current id ends in the error path.
        if (!isOnlineVideo()) {
            if (currentViewId == 102) {
                msg.what = PresenterHandler.PREPARE_ORIGIN_VIEW;
            } else {
                onPlayError(error);
                return;
            }
        } else {
            if (currentViewId == 111) {
                msg.what = PresenterHandler.PREPARE_360_VIEW;
            } else if (currentViewId == 112) {
                msg.what = PresenterHandler.PREPARE_480_VIEW;
            } else if (currentViewId == 113) {
                msg.what = PresenterHandler.PREPARE_720_VIEW;
            } else if (currentViewId == 114) {
                msg.what = PresenterHandler.PREPARE_1080_VIEW;
            } else {
                onPlayError(error);
                return;
            }
        }
        Bundle data = new Bundle();
        // The flag makes the prepare step skip setP2pParams, and the last position lets the new
        // view start where the old one stopped.
        data.putBoolean(PresenterHandler.MSG_KEY_NOT_USE_P2P, true);
        if (playProgressRecord.getLastPos() > 0) {
            data.putInt(PresenterHandler.MSG_KEY_PLAY_POSITION, playProgressRecord.getLastPos());
        }
        msg.setData(data);
        if (panelView != null) {
            panelView.onLoadingStart();
        }
        handler.sendMessage(msg);
    }

    private void prepare720pView(Bundle bundle, boolean isSecondWrite, FinalVideoPlayInfo finalVideoPlayInfo) {
        vastView720 = prepareVastView(bundle, isSecondWrite, finalVideoPlayInfo, vastView720, 113);
    }

    /**
     * Replaces the recorder's transcoding info with the source's size, duration, width and height;
     * nothing happens without a recorder.
     */
    private void reportOriginalVideoInfo() {
        if (statsRecorder == null) {
            return;
        }
        statsRecorder.clearTranscodingInfo();
        statsRecorder.addTranscodingInfo("original_video_size", String.valueOf(videoSource.getSize()));
        statsRecorder.addTranscodingInfo("original_video_duration", String.valueOf(videoSource.getDuration()));
        statsRecorder.addTranscodingInfo("original_video_width", String.valueOf(videoSource.getWidth()));
        statsRecorder.addTranscodingInfo("original_video_height", String.valueOf(videoSource.getHeight()));
    }

    private VideoVastView prepareVastView(Bundle bundle, boolean isSecondWrite,
            FinalVideoPlayInfo finalVideoPlayInfo, VideoVastView vv, int viewType) {
        // Shared builder for the four m3u8 views. Without play info the panel gets NO_NETWORK with
        // -1000 and no view is made.
        if (finalVideoPlayInfo == null) {
            panelView.onError(VideoPlayerConstants.VideoInfoError.NO_NETWORK, -1000);
            return null;
        }
        // A new view gets viewType as its id and this presenter for callbacks; an existing one is
        // stopped and reused.
        if (vv == null) {
            recordStat("create_vast_view_time", String.valueOf(System.currentTimeMillis()));
            vv = new VideoVastView(context);
            vv.initVastView(viewType, this);
        } else {
            vv.stop();
            recordStat("vast_view_stop_time", String.valueOf(System.currentTimeMillis()));
        }
        vv.setVideoVastViewSetting();
        vv.setEnableCustomHls(true);
        vv.setMediaSource(ISettingConstant.MediaSourceEnum.NETDISK_SOURCE);
        // A bundle position, in seconds, is applied before start and sets isSecondWrite so the
        // saved position is not applied later on top of it.
        if (bundle != null && bundle.getInt(PresenterHandler.MSG_KEY_PLAY_POSITION, 0) > 0) {
            seekTo(bundle.getInt(PresenterHandler.MSG_KEY_PLAY_POSITION), vv);
            isSecondWrite = true;
        }
        // Decode mode is changed only when the key is present; onResolutionChanged sends software
        // decoding.
        if (bundle != null && bundle.containsKey(PresenterHandler.MSG_KEY_DECODE_MODE)) {
            int decodeMode = bundle.getInt(PresenterHandler.MSG_KEY_DECODE_MODE,
                    ISettingConstant.DecodeMode.DECODE_HW.valueOf());
            vv.setDecodeMode(ISettingConstant.DecodeMode.getEnum(decodeMode));
            String decodeLog = "set decode mode " + decodeMode;
        }
        if (viewType == 113 && isLowBitrateMp4()) {
            vv.setEnableCustomHls(false);
        }
        // Online views always get the cookie header; P2P setup is skipped only when the bundle
        // asks for it.
        if (finalVideoPlayInfo.isOnline()) {
            applyHttpHeaders(vv);
            boolean useP2p = bundle == null || !bundle.getBoolean(PresenterHandler.MSG_KEY_NOT_USE_P2P, false);
            if (useP2p) {
                setP2pParams(vv);
                applyExtraSettings(vv);
            }
            String adToken = finalVideoPlayInfo.getAdToken();
            // A low-bitrate mp4 on the 720p view plays the getAdExtra address, with the ad token
            // added, instead of an m3u8.
            if (viewType == 113 && isLowBitrateMp4()) {
                String adVideoUrl = finalVideoPlayInfo.getAdExtra();
                adVideoUrl = appendAdToken(adVideoUrl, adToken);
                VastViewFileLoader.setVideoSource(vv, adVideoUrl);
                recordStat("set_file_path_time", String.valueOf(System.currentTimeMillis()));
                recordStat("set_file_path", adVideoUrl);
                String originLog = "origin url: " + adVideoUrl;
            } else {
                String url = finalVideoPlayInfo.getUrl();
                // 根据 viewType 把 url 里的清晰度归一化
                url = replaceResolutionInUrl(url, viewType);
                // A found local preload m3u8 replaces the online url; checkLocalM3u8 keeps its
                // path in the alt title field.
                if (finalVideoPlayInfo.isPlayable() && hasHighSpeedPrivilege()) {
                    url = finalVideoPlayInfo.getAltTitle();
                    String hitLog = "命中本地m3u8, url: " + url;
                }
                // 在线的 m3u8 地址
                String onlineUrl = replaceResolutionInUrl(finalVideoPlayInfo.getSmoothPath(), viewType);
                // An empty url returns null, after the view may already have been made or stopped
                // above.
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                // A url without an http or https scheme is taken as a local cached m3u8, so the
                // online m3u8 is passed too; http urls get the ad token instead.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    String cacheLog = "命中了本地缓存的m3u8文件, 把在线的m3u8地址也传给sdk : " + onlineUrl;
                    vv.setOnlineUrl(onlineUrl);
                    recordStat("set_update_url_time",
                            String.valueOf(System.currentTimeMillis()));
                    recordStat("set_update_url", onlineUrl);
                } else {
                    url = appendAdToken(url, adToken);
                }
                recordStat("set_file_path_time", String.valueOf(System.currentTimeMillis()));
                recordStat("set_file_path", url);
                String onlineLog = "视频sdk在线播放地址 online：" + url;
                VastViewFileLoader.setVideoSource(vv, url);
                // When the local cache plays, the subtitle address is built from the online m3u8,
                // because buildSubtitleUrl needs the type query parameter.
                if (finalVideoPlayInfo.isPlayable() && hasHighSpeedPrivilege()) {
                    vv.setPaninsideSubtitleOption(true, buildSubtitleUrl(onlineUrl));
                } else {
                    vv.setPaninsideSubtitleOption(true, buildSubtitleUrl(url));
                }
                // The listener parses the subtitle list JSON with Gson and lets SubtitleSelector
                // choose. finalVv exists because a lambda needs an effectively final variable, and
                // the try covers only the registration, not later callbacks.
                try {
                    VideoVastView finalVv = vv;
                    vv.addListener((IPlayer.IChangeSubtitleListListener)
                            (player, p, errorCode, data) ->
                                    SubtitleSelector.selectSubtitle(finalVv,
                                            (List) new Gson().fromJson(data, new SubtitleListTypeToken(this).getType())
                                    ));
                } catch (Exception e) {
                }
            }
        }
        // Points the player at the preload cache for this resolution when one exists; ids outside
        // 111–114 get no cache.
        if (hasHighSpeedPrivilege()) {
            PreloadM3U8 cacheInfo = null;
            switch (viewType) {
                case 111:
                    cacheInfo = PreloadM3U8Loader.getPreloadM3U8(context, getVideoMd5(),
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P);
                    break;
                case 112:
                    cacheInfo = PreloadM3U8Loader.getPreloadM3U8(context, getVideoMd5(),
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P);
                    break;
                case 113:
                    cacheInfo = PreloadM3U8Loader.getPreloadM3U8(context, getVideoMd5(),
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P);
                    break;
                case 114:
                    cacheInfo = PreloadM3U8Loader.getPreloadM3U8(context, getVideoMd5(),
                            VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P);
                    break;
                default:
                    break;
            }
            if (cacheInfo != null) {
                vv.setPlayCachePath(cacheInfo.getCacheRootPath(), cacheInfo.getCacheKey());
                String cacheLog = "start play cache:" + cacheInfo.getCacheKey();
            }
        }
        // Three modes: while the ad is on screen the view is built but not attached; during a
        // switch it is attached hidden; otherwise it autoplays as the only child and seeks to the
        // saved position unless a bundle position was used.
        if (currentViewId == 101) {
            vv.setAutoPlay(false);
        } else if (resolutionChanging) {
            vv.setAutoPlay(false);
            attachHiddenVastView(vv);
        } else {
            vv.setAutoPlay(true);
            addViewToLayout(vv);
            startSpeedUp();
            onVideoReady();
            if (!isSecondWrite) {
                seekToSavedPositionOn(vv);
            }
        }
        // Stats are added before the flush in recordStartVastViewTime; the subtitle switch is
        // applied after start.
        recordStat("fsid", finalVideoPlayInfo.getOnlineUrl());
        recordStat("vast_view_type", String.valueOf(viewType));
        recordStartVastViewTime();
        vv.start();
        applySubtitleSwitch(vv);
        return vv;
    }

    /**
     * Used by the MSG_PLAY_* messages: the view becomes current, then the saved position is
     * applied to it and the matching prepared message is posted, which calls play. The seek has to
     * follow addViewToLayout because it acts on the current view.
     */
    private void attachVastView(VideoPlayerPresenter presenter, VideoVastView vastView, int what) {
        if (presenter == null) {
            return;
        }
        presenter.addViewToLayout(vastView);
        presenter.startSpeedUp();
        presenter.onVideoReady();
        presenter.seekToSavedPosition();
        presenter.handler.sendEmptyMessage(what);
    }

    private void seekToSavedPosition() {
        // The saved position is in seconds; anything not above zero resets the last position
        // rather than seeking.
        int i = playProgressRecord.getPlayPosition();
        /* 上次播放的位置 */
        if (i != -1 && i > 0) {
            String log = "seek to: " + i;
            seekToSecond(i);
        } else {
            playProgressRecord.resetLastPos();
        }
    }

    /**
     * Same as seekToSavedPosition but seeks the given view instead of the current one.
     */
    private void seekToSavedPositionOn(VastView vv) {
        int i = playProgressRecord.getPlayPosition();
        /* 上次播放的位置 */
        if (i != -1 && i > 0) {
            String log = "seek to: " + i;
            seekTo(i, vv);
        } else {
            playProgressRecord.resetLastPos();
        }
    }

    /**
     * Registers or removes the view's audio focus listener.
     */
    private void setAudioFocus(boolean isFocus, VideoVastView vv) {
        if (isFocus) {
            vv.putAudioFocusListener();
        } else {
            vv.cleanAudioFocusListener();
        }
    }

    public void markStopped() {
        stopped = true;
    }

    /**
     * A playback error is told to the user unless the player was stopped on purpose before.
     */
    public boolean needShowErrorToast() {
        return !stopped;
    }

    /** The name the panel calls init by. */
    public void initPresenter() {
        init();
    }

    /** The name the panel calls isViewPaused by. */
    public boolean isPaused() {
        return isViewPaused();
    }

    /**
     * The panel leaves the current video (its end, or the next video): the play record is
     * reported, then the player stops.
     */
    public void stopCurrentVideo() {
        reportPlayRecord();
        stopVastView();
    }

    /**
     * Only the smooth (m3u8) resolutions are switched in the resolution view; the original file
     * is not.
     */
    public boolean isResolutionSwitchable(VideoPlayerConstants.VideoPlayResolution resolution) {
        return isSmoothResolution(resolution);
    }

    /**
     * Whole seconds, cut down from the player's millisecond position; 0 with no current view.
     */
    public int getCurrentSecond() {
        VastView vv = getCurrentVastView();
        if (vv != null) {
            return (int) (vv.getCurrentPosition() / 1000);
        }
        return 0;
    }

    /**
     * Returns getOnlineUrl of the play info; setP2pParams passes it as the P2P fsid, and it is
     * null before info arrives.
     */
    public String getFsId() {
        return hasVideoInfo() ? videoInfo.getOnlineUrl() : null;
    }

    public String getServerPath() {
        return hasVideoInfo() ? videoInfo.getServerPath() : null;
    }

    public void updateAudioFocus(boolean isFocus) {
        // Only the current main view is changed; the ad view is never included. changeResolution
        // drops focus and the end of a switch, whether success or failure, restores it.
        if (originVastView != null && originVastView.getId() == currentViewId) {
            setAudioFocus(isFocus, originVastView);
        } else if (vastView360 != null && vastView360.getId() == currentViewId) {
            setAudioFocus(isFocus, vastView360);
        } else if (vastView480 != null && vastView480.getId() == currentViewId) {
            setAudioFocus(isFocus, vastView480);
        } else if (vastView720 != null && vastView720.getId() == currentViewId) {
            setAudioFocus(isFocus, vastView720);
        } else if (vastView1080 != null && vastView1080.getId() == currentViewId) {
            setAudioFocus(isFocus, vastView1080);
        }
    }

    public SpeedUpPresenter getSpeedUpController() {
        // context must be an Activity for this cast. A non-null result is cached; a null one is
        // looked up again on the next call.
        if (controller == null) {
            controller = PresentRegistry.getSpeedUpPresent((Activity) context);
        }
        return controller;
    }

    public String getVideoMd5() {
        return hasVideoInfo() ? videoInfo.getMd5() : null;
    }

    public synchronized void changeSource(IVideoSource mediaSource) {
        // Stops the current view and clears per-video state, then reports the old video's
        // durations. videoInfo must be null before initVideoController, or that call would resume
        // the old video instead of opening the new source.
        VastView vv = getCurrentVastView();
        if (vv != null) {
            vv.stop();
            recordStat("change_source_vast_view_stop_time",
                    String.valueOf(System.currentTimeMillis()));
        }
        if (getSpeedUpController() != null) {
            getSpeedUpController().markSpeedUp();
        }
        playProgressRecord.reset();
        videoInfo = null;
        adPlayed = false;
        usedP2pViewId = 0;
        usingP2p = false;
        playFailed = false;
        originRetrying = false;
        resolutionChanging = false;
        this.videoSource = mediaSource;
        reportPlayStatistics();
        initVideoController();
    }

    /**
     * 开始或恢复视频
     */
    public void startOrResume() {
        // Without play info nothing happens. A paused view is resumed at once; otherwise loading
        // is shown and MSG_START_PLAY is posted, with any pending copy removed first so repeated
        // calls queue one build.
        if (hasVideoInfo()) {
            VastView vv = this.getCurrentVastView();
            if (vv != null && vv.isPaused()) {
                vv.play();
                if (panelView != null) {
                    playTimer.resume();
                    panelView.onVideoResume();
                }
            } else {
                if (panelView != null) {
                    panelView.onLoadingStart();
                    panelView.onPlayButtonStateChange(false);
                }
                handler.removeMessages(PresenterHandler.MSG_START_PLAY);
                handler.sendEmptyMessage(PresenterHandler.MSG_START_PLAY);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopVastView() {
        // Stops only the current view; hidden views are untouched.
        VastView vv = getCurrentVastView();
        if (vv != null) {
            vv.stop();
        }
    }

    public void init() {
        // The P2P manager and layout are set up once, while the handler and network monitor are
        // rebuilt on each call; the old monitor is stopped first so listeners do not pile up.
        if (p2pServer == null) {
            p2pServer = new P2PManager();
        }
        if (vastViewLayout == null) {
            vastViewLayout = panelView.getVastViewLayout();
        }
        if (playStartTime == 0) {
            playStartTime = SystemClock.elapsedRealtime();
        }
        initMessageHandler();
        if (networkMonitor != null) {
            networkMonitor.stop(context);
        }
        initNetworkMonitor();
    }

    /**
     * Created in init(); setP2pParams skips all P2P setup while it is null.
     */
    private P2PManager p2pServer;

    /**
     * True while the pre-roll ad view is the displayed one.
     */
    public boolean isAdPlaying() {
        return currentViewId == 101;
    }

    public Boolean isInterceptModel() {
        return playerView.isInterceptModel();
    }

    public boolean isViewPaused() {
        VastView view = getCurrentVastView();
        return view != null ? view.isPaused() : false;
    }

    public boolean isOnlineVideo() {
        // Treated as online until play info arrives, which is what the network monitor and the
        // retry code see for an unknown video.
        if (videoInfo == null) {
            return true;
        }
        return videoInfo.isOnline();
    }

    /**
     * 开始获取视频信息
     *
     * @param fsId 视频 fsid
     */
    @Override
    public void onLoadStart(String fsId) {
        // The start is counted and timestamped even when the view or operation is missing; only
        // the UI steps are skipped then.
        StatisticsLogForMutilFields.getInstance().updateCount("vast_get_video_info_start");

        statsRecorder.addClientTime("get_video_info_start", System.currentTimeMillis());
        if (playerView == null || videoOperation == null) {
            return;
        }
        playProgressRecord.clearDuration();

        panelView.onGetInfoStart();
        panelView.showProgressView();
    }

    public void releasePlayer() {
        // Durations are reported first, then the monitor stops and the ad and all five quality
        // views are destroyed.
        reportPlayStatistics();
        if (networkMonitor != null) {
            networkMonitor.stop(context);
            networkMonitor = null;
        }
        if (adVastView != null) {
            adVastView.stop();
            adVastView.destroyPlayer();
            adVastView = null;
        }
        originVastView = releaseVastView(originVastView);
        vastView360 = releaseVastView(vastView360);
        vastView480 = releaseVastView(vastView480);
        vastView720 = releaseVastView(vastView720);
        vastView1080 = releaseVastView(vastView1080);
    }

    /**
     * 广告开始播放
     */
    @Override
    public void onAdStart() {
        // The ad token is kept in config under LAST_VIDEO_AD_TOKEN; onAdLoadFailed does the same.
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getAdToken())) {
            ConfigManager2.getInstance().putString(
                    "LAST_VIDEO_AD_TOKEN", videoInfo.getAdToken());
            ConfigManager2.getInstance().commit();
        }
        panelView.onIntoAd(0);
    }

    @Override
    public void onViewCreated(int vastViewType) {
        // Restarts the tick so time before the view existed is not counted.
        lastTickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onGetOriginalInfoError(VideoPlayerConstants.VideoType videoType,
            VideoPlayerConstants.VideoInfoError videoInfoError, int errorNo, String msg) {
        // Ends an original-view retry and gives audio focus back to the current view.
        originRetrying = false;
        updateAudioFocus(true);
    }

    @Override
    public void onViewStarted(int vastViewType) {
        // refreshSpeed adds the time since the last tick to the current bucket; the tick then
        // restarts from now.
        if (lastTickTime > 0) {
            refreshSpeed();
            lastTickTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void setPlaySpeed(float speed, int viewId, IPlayer.IPlaySpeedStatsListener speedListener) {
        // viewId is not used; the speed and listener go to the current view.
        VastView vastView = getCurrentVastView();
        if (vastView == null) {
            return;
        }
        vastView.addListener(speedListener);
        vastView.setPlayRate(speed);
    }

    /**
     * 广告进度
     *
     * @param progress 广告进度
     */
    @Override
    public void onAdProgress(int progress) {
        String log = "onAdProgress percent:" + progress;
        // Passes the ad's preload percentage straight to the panel.
        panelView.onPreloadProgress(progress);
    }

    public void pauseFromUser() {
        pausePlayback();
    }

    /**
     * 广告加载失败
     */
    @Override
    public void onAdLoadFailed() {
        // Counts the ad timeout, keeps the ad token as onAdStart does, and lets the panel handle
        // the timeout.
        StatisticsLogForMutilFields.getInstance().updateCount("vast_ad_timeout_count");
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getAdToken())) {
            ConfigManager2.getInstance().putString("LAST_VIDEO_AD_TOKEN",
                    videoInfo.getAdToken());
            ConfigManager2.getInstance().commit();
        }
        panelView.onPreloadTimeout();
    }

    public void initVideoController() {
        // With play info it only resumes. Otherwise it picks OriginalVideoController when preload
        // is on and VideoController when not, keeps an existing controller only when its type
        // already matches, and calls openVideo, which reports back through this presenter's
        // listener callbacks.
        if (hasVideoInfo()) {
            startOrResume();
        } else {
            String log = "VideoPlayerPresenter performInitVideoInfo controller:"
                    + videoController + " hasHighSpeedPrivilege:" + hasHighSpeedPrivilege();
            if (this.videoController == null) {
                if (hasHighSpeedPrivilege()) {
                    this.videoController = new OriginalVideoController();
                } else {
                    this.videoController = new VideoController();
                }
            } else {
                if (hasHighSpeedPrivilege() && !(videoController instanceof OriginalVideoController)) {
                    this.videoController = new OriginalVideoController();
                } else if (!hasHighSpeedPrivilege() && !(videoController instanceof VideoController)) {
                    this.videoController = new VideoController();
                }
            }
            videoController.openVideo(context, videoSource, this);
        }

        // 视频播放打点
        new UserFeatureReporter("video_play").logAll();
    }

    /**
     * 视频播放完成
     */
    @Override
    public void onCompletion(int vastViewType) {
        String log = "onVastViewCompletion viewId: " + vastViewType;
        // Only the main views (102 and 111–114) finish the video; the ad finishing is ignored
        // here.
        switch (vastViewType) {
            case 102:
            case 111:
            case 112:
            case 113:
            case 114:
                playProgressRecord.markCompleted();
                panelView.onComplete(true);
                if (getSpeedUpController() != null) {
                    getSpeedUpController().markSpeedUp();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // The panel is told about the pause even when there is no current view.
        VastView vv = getCurrentVastView();
        if (vv != null) {
            vv.pause();
            playTimer.pause();
        }
        if (panelView != null) {
            panelView.onVideoPause();
        }
    }

    public void attachHiddenVastView(VastView view) {
        // Adds the view invisibly beside the current one, removing nothing, so it can prepare
        // while the old view keeps playing. It is first taken from any old parent, because a view
        // can have only one parent. Calling it with the current view does nothing.
        if (vastViewLayout == null || view == null) {
            return;
        }
        if (currentViewId != view.getId()) {
            String log = "add view id is " + view.getId();
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            view.setLayoutParams(params);
            view.setVisibility(View.INVISIBLE);
            vastViewLayout.addView(view);
            String type = "other_vast";
            // Picks the stats label from the view id; unknown ids keep "other_vast".
            switch (view.getId()) {
                case 102:
                    type = "origin_vast";
                    break;
                case 111:
                    type = "360p_vast";
                    break;
                case 112:
                    type = "480p_vast";
                    break;
                case 113:
                    type = "720p_vast";
                    break;
                case 114:
                    type = "1080p_vast";
                    break;
            }
            statsRecorder.addClientTime(type + "_add_to_layout",
                    System.currentTimeMillis());
        }
    }

    public void resumePlayback() {
        // Mirror of pausePlayback: plays the current view, resumes the timer and tells the panel.
        VastView currentVastView = getCurrentVastView();
        if (currentVastView != null) {
            currentVastView.play();
            playTimer.resume();
        }
        if (panelView != null) {
            panelView.onVideoResume();
        }
    }

    @Override
    public void pauseOrPlay() {
        panelView.pauseOrPlay();
    }

    @Override
    public VideoStatsCollector getVideoStatsRecorder() {
        return statsRecorder;
    }

    /**
     * 音频焦点变化处理
     */
    @Override
    public void onVideoSizeChanged(int id, int focusChange) {
        // Handles audio focus for the current view only; events from other views are dropped.
        String log = "focusChange=" + focusChange;
        VastView currentVv = getCurrentVastView();
        if (id != currentViewId || currentVv == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Playback resumes on regaining focus only after a transient loss paused it. A
                // permanent loss clears the flag, so it stays paused.
                if (focusLost && currentVv.isPaused()) {
                    currentVv.play();
                    if (panelView != null) {
                        panelView.onVideoResume();
                    }
                }
                focusLost = false;
                break;
            // A permanent loss clears the flag before pausing, so a later gain will not restart
            // playback.
            case AudioManager.AUDIOFOCUS_LOSS:
                focusLost = false;
                if (isPlaying()) {
                    pauseFromUser();
                }
                break;
            // The flag is set only if something was playing, so a gain later resumes only playback
            // this loss paused. Other focus values, such as ducking, are ignored.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    focusLost = true;
                    pauseFromUser();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化视频自身操作
     */
    public void initControlOperation() {
        // Does nothing once the page has exited or before play info exists.
        if (panelView == null || panelView.checkPageHasExit() || videoOperation == null
                || videoInfo == null) {
            return;
        }
        playerView.initControlOperation(videoOperation.getVideoOperationTypes(videoInfo),
                videoOperation, videoInfo);
    }

    /**
     * 播放过程中缓冲更新
     *
     * @param percent 缓冲的百分比
     */
    @Override
    public void onBufferingUpdate(int vastViewType, int percent, int trafficPercent) {
        // Shows buffering progress only for the displayed view while it buffers; the percentage is
        // capped at 100 and put into a string resource's text.
        boolean isViewLoading = false;
        switch (vastViewType) {
            case 101:
                isViewLoading = isViewActive(101, adLoading);
                break;
            case 102:
                isViewLoading = isViewActive(102, originLoading);
                break;
            case 111:
                isViewLoading = isViewActive(111, loading360);
                break;
            case 112:
                isViewLoading = isViewActive(112, loading480);
                break;
            case 113:
                isViewLoading = isViewActive(113, loading720);
                break;
            case 114:
                isViewLoading = isViewActive(114, loading1080);
                break;
            default:
                break;
        }
        if (isViewLoading) {
            int p = percent;
            if (p > 100) {
                p = 100;
            }
            String text = FileSizeFormatter.format(context.getResources().getString(2132283026), p);
            panelView.onLoadingStartWithText(text);
        }
    }


    @Override
    public boolean isPlaying() {
        // False when there is no current view.
        VastView vv = getCurrentVastView();
        if (vv != null) {
            return vv.isPlaying();
        }
        return false;
    }

    @Override
    public void onError(
            VideoPlayerConstants.VideoType videoType, VideoPlayerConstants.VideoInfoError videoInfoError,
            int errorNo, String msg) {
        // The failure is counted with its type and error names and recorded with the source's path
        // and fsid. The panel shows every error except UNKNOW_ERROR and UN_LOGIN, which stay
        // silent here.
        String log = "onGetVideoInfoError error:" + videoInfoError + "   msg:" + msg;
        StatisticsLogForMutilFields.getInstance().updateCount("vast_get_video_info_failed",
                videoType.name(), videoInfoError.name());
        statsRecorder.addVideoErrorInfo("netdisk_get_media_info_play_error",
                isShareVideoSource(),
                videoSource.getServerPath(),
                videoSource.getFsId(), errorNo);
        statsRecorder.addClientTime("get_video_info_end", System.currentTimeMillis());
        switch (videoInfoError) {
            case UNKNOW_ERROR:
                break;
            default:
                panelView.onError(videoInfoError, errorNo);
                break;
            case UN_LOGIN:
                break;
        }
    }

    @Override
    public void onSeekComplete(int viewId, int isUsed) {
        String log = "onVastViewUsedP2pListener viewId= "
                + viewId + " isUsed" + isUsed;
        this.usedP2pViewId = viewId;
        this.usingP2p = (isUsed == 1);
        StatisticsLogForMutilFields.getInstance().updateCount(
                "vast_video_p2p_play_count");
        if (usedP2pViewId == 102) {
            StatisticsLogForMutilFields.getInstance().updateCount(
                    "vast_video_p2p_original_play_count");
        } else if (usedP2pViewId == 111) {
            StatisticsLogForMutilFields.getInstance().updateCount(
                    "vast_video_p2p_360P_play_count");
        } else if (usedP2pViewId == 112) {
            StatisticsLogForMutilFields.getInstance().updateCount(
                    "vast_video_p2p_480P_play_count");
        } else if (usedP2pViewId == 113) {
            StatisticsLogForMutilFields.getInstance().updateCount(
                    "vast_video_p2p_720P_play_count");
        } else if (usedP2pViewId == 114) {
            StatisticsLogForMutilFields.getInstance().updateCount(
                    "vast_video_p2p_1080P_play_count");
        }
    }

    /**
     * 判断当前的清晰度是不是流畅的m3u8格式的清晰度
     *
     * @return true是流畅的、false不是流畅的
     */
    public boolean isSmoothResolution(VideoPlayerConstants.VideoPlayResolution resolution) {
        // True for the four m3u8 resolutions; ORIGIN and null give false.
        if (resolution == null) {
            return false;
        }
        if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P) {
            return true;
        }
        if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P) {
            return true;
        }
        if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P) {
            return true;
        }
        if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P) {
            return true;
        }
        return false;
    }

    public void detachVastView(VastView view) {
        // Called with the incoming view before it becomes current: the current view is stopped if
        // paused or playing and removed, and the incoming view, already attached hidden, stays.
        // Called with the current view it does nothing.
        if (vastViewLayout == null || view == null) {
            return;
        }
        if (currentViewId != view.getId()) {
            VastView currentVv = getCurrentVastView();
            if (currentVv != null) {
                if (currentVv.isPaused() || currentVv.isPlaying()) {
                    currentVv.stop();
                    recordStat("add_to_layout_vast_view_stop_time",
                            String.valueOf(System.currentTimeMillis()));
                }
            }
            vastViewLayout.removeView(currentVv);
        }
    }

    /**
     * 拿到视频播放信息后的准备工作
     *
     * @param finalVideoPlayInfo 信息
     */
    @Override
    public void onVideoInfoReady(FinalVideoPlayInfo finalVideoPlayInfo) {
        // Success is counted before the page-exit check, so it is counted even when the page has
        // already closed.
        StatisticsLogForMutilFields.getInstance().updateCount("vast_get_video_info_success");
        statsRecorder.addClientTime("get_video_info_end", System.currentTimeMillis());
        if (!hasHighSpeedPrivilege()) {
            reportOriginalVideoInfo();
        }
        if (panelView == null || panelView.checkPageHasExit()) {
            return;
        }
        // 顶部、底部、中部 操作按钮的初始化
        playerView.initControlOperation(
                videoOperation.getVideoOperationTypes(finalVideoPlayInfo),
                videoOperation,
                finalVideoPlayInfo
        );
        if (finalVideoPlayInfo != null) {
            videoInfo = finalVideoPlayInfo;
            panelView.onUpdateIsOnlinePlay(finalVideoPlayInfo.isOnline());
            panelView.onGetInfo(finalVideoPlayInfo);
            playerView.showVideoTitle(finalVideoPlayInfo.getTitle());
            playProgressRecord.setHistoryPos(finalVideoPlayInfo.getLastPosition());
            finalVideoPlayInfo.getUrl();
            // Default resolution here may later be overwritten by the source's default in
            // onPrepared().
            playQuality = finalVideoPlayInfo.getQuality();
            // 播放器的默认清晰度：非缓存场景下 WiFi 默认 1080P，其他情况默认 480P。
            if (sceneStrategy.isVideoCached()) {
                resolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
            } else {
                if (NetworkUtils.isWifi(JaldevelApplication.getJaldevelInstance())) {
                    resolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P;
                } else {
                    resolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
                }
            }
            panelView.onUpdateResolution(resolution);
            String log = "清晰度" + resolution;
            if (finalVideoPlayInfo.isOnline()) {
                videoType = "online_video";
            } else {
                videoType = "offline_video";
            }
            // Online videos are counted by resolution, offline ones by play quality.
            String quality = "";
            if (finalVideoPlayInfo.isOnline() && resolution != null) {
                quality = resolution.toString();
            } else if (playQuality != null) {
                quality = playQuality.toString();
            }
            StatisticsLogForMutilFields.getInstance().updateCount("vast_video_play_count",
                    quality,
                    videoType);
        }
        //判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())
                && finalVideoPlayInfo != null && finalVideoPlayInfo.isOnline()
                && !canPlayLocalM3u8(finalVideoPlayInfo)) {
            panelView.onStartForbid();
        } else {
            startOrResume();
        }
    }

    /**
     * 改变清晰度
     *
     * @param resolution 清晰度
     */
    public void changeResolution(VideoPlayerConstants.VideoPlayResolution resolution) {
        String log = "VideoPlayerPresenter changeVideoResolutionMode resolution:"
                + resolution + " mCurrentreResolution:" + this.resolution + " isChangingResolution:" + resolutionChanging;
        // A request equal to the current resolution, or made during a switch, is ignored.
        // Otherwise the flag is set, the panel sees status 10 for m3u8 resolutions, audio focus of
        // the old view is dropped, and the prepare message is posted; the view is built hidden and
        // swapped in later.
        if (resolution == this.resolution || resolutionChanging) {
            return;
        }
        resolutionChanging = true;
        if (isSmoothResolution(resolution)) {
            if (panelView != null) {
                panelView.changeResolutionMode(resolution, RESOLUTION_VAST_VIEW_SWITCHING);
            }
        }
        updateAudioFocus(false);
        switch (resolution) {
            case RESOLUTION_1080P:
                checkM3u8Resolution(VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P);
                handler.sendEmptyMessage(PresenterHandler.PREPARE_1080_VIEW);
                break;
            case RESOLUTION_720P:
                checkM3u8Resolution(VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P);
                handler.sendEmptyMessage(PresenterHandler.PREPARE_720_VIEW);
                break;
            case RESOLUTION_480P:
                checkM3u8Resolution(VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P);
                handler.sendEmptyMessage(PresenterHandler.PREPARE_480_VIEW);
                break;
            case RESOLUTION_360P:
                checkM3u8Resolution(VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P);
                handler.sendEmptyMessage(PresenterHandler.PREPARE_360_VIEW);
                break;
            default:
                break;
        }
    }

    /**
     * 缓冲状态
     *
     * @param status  0 表示开始缓冲
     * @param percent 为 0 时回调 infoCallback
     */
    @Override
    public void onBufferingStatus(int vastViewType, int status, int percent) {
        String log = "onVastViewBufferingStatus viewId: " + vastViewType + " status:" + status;
        // First the view's flag is updated, then the loading UI follows whichever view is current.
        // Example: status 0 from the current 480p view shows loading, and with percent 0
        // infoCallback gets onBufferingStart with the current second.
        switch (vastViewType) {
            case 101:
                adLoading = status == 0;
                break;
            case 102:
                originLoading = status == 0;
                break;
            case 111:
                loading360 = status == 0;
                break;
            case 112:
                loading480 = status == 0;
                break;
            case 113:
                loading720 = status == 0;
                break;
            case 114:
                loading1080 = status == 0;
                break;
            default:
                break;
        }
        if (currentViewId == 101) {
            showLoading(adLoading);
        }
        if (currentViewId == 102) {
            showLoading(originLoading);
        }
        if (currentViewId == 114) {
            showLoading(loading1080);
        }
        if (currentViewId == 113) {
            showLoading(loading720);
        }
        if (currentViewId == 112) {
            showLoading(loading480);
        }
        if (currentViewId == 111) {
            showLoading(loading360);
        }
        // infoCallback hears only events with percent 0; start is sent while buffering outside the
        // quality panel, and every other case sends end.
        if (infoCallback == null || percent != 0) {
            return;
        }
        if (status == 0 && !panelView.isChangQualityLayout()) {
            if (!isBufferingSuppressed()) {
                infoCallback.onBufferingStart(System.currentTimeMillis(), getCurrentSecond());
            }
        } else {
            infoCallback.onBufferingEnd();
        }
    }

    @Override
    public void onPlayError(int vastViewType, int error) {
        String log = "onVastViewError viewId: " + vastViewType + " error " + error;
        StatisticsLogForMutilFields.getInstance().updateCount("vast_video_play_error", videoType);
        // A failed ad marks the panel's ad state 2, stops its progress timer and clears the
        // layout, so currentViewId goes to 0. Quality views go to onResolutionViewError.
        switch (vastViewType) {
            case 101:
                StatisticsLogForMutilFields.getInstance().updateCount("vast_ad_fail_count");
                panelView.onIntoAd(2);
                if (adVastView != null) {
                    adVastView.stopTimerProgress();
                }
                clearVastViewLayout();
                break;
            case 102:
                if (usingP2p) {
                    StatisticsLogForMutilFields.getInstance().updateCount(
                            "vast_video_original_p2p_play_error");
                } else {
                    StatisticsLogForMutilFields.getInstance().updateCount(
                            "vast_video_original_not_p2p_play_error");
                }
                // The original view follows the same order as onResolutionViewError, with
                // originRetrying instead of a pending switch and no -1200001 restart.
                if (adVastView != null && currentViewId == 101) {
                    adVastView.setLoadingVideoStatus(true, false);
                } else if (originRetrying) {
                    originRetrying = false;
                    updateAudioFocus(true);
                } else if (isRetryWithoutP2p()) {
                    retryPlayWithoutP2p(error);
                    StatisticsLogForMutilFields.getInstance().updateCount(
                            "vast_video_retry_play_without_p2p");
                } else {
                    onPlayError(error);
                    playFailed = false;
                    originRetrying = false;
                }
                break;
            case 111:
                onResolutionViewError(
                        error,
                        VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P,
                        "vast_video_360P_p2p_play_error",
                        "vast_video_360P_not_p2p_play_error");
                break;
            case 112:
                onResolutionViewError(
                        error,
                        VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P,
                        "vast_video_480P_p2p_play_error",
                        "vast_video_480P_not_p2p_play_error");
                break;
            case 113:
                onResolutionViewError(
                        error,
                        VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P,
                        "vast_video_720P_p2p_play_error",
                        "vast_video_720P_not_p2p_play_error");
                break;
            case 114:
                onResolutionViewError(
                        error,
                        VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P,
                        "vast_video_1080P_p2p_play_error",
                        "vast_video_1080P_not_p2p_play_error");
                break;
        }
    }

    @Override
    public void onPrepared() {
        // Replaces the resolution chosen in onVideoInfoReady with the source's default and updates
        // the panel labels.
        VideoPlayerConstants.VideoPlayResolution mPlayDefaultRes = videoSource.getOnlinePlayDefaultResolution(context);
        panelView.onUpdateResolution(mPlayDefaultRes);
        resolution = mPlayDefaultRes;
        String log = "svip接口请求完成后的 mCurrentResolution = " + resolution;
        VideoPlayerConstants.VideoPlayResolutionUI mPlayDefaultResUI = videoSource.getOnlinePlayDefaultResolutionUI(
                context);
        panelView.onUpdateResolutionUI(mPlayDefaultResUI);
        panelView.onUpdateResolutionChecked(resolution);
        reportOriginalVideoInfo();
    }

    /**
     * 查看当前的清晰度是否存在对应的m3u8
     *
     * @param resolution 清晰度
     */
    public void checkLocalM3u8(VideoPlayerConstants.VideoPlayResolution resolution) {
        // First points videoInfo back at the source's online smooth path and clears the local path
        // and playable flag, so a path found for another resolution is never kept. Then, only with
        // preload on, it looks up a cached m3u8 by md5 and resolution; playable becomes true only
        // for a non-empty path. videoInfo must be non-null.
        VideoPlayerConstants.VideoPlayResolutionUI playDefaultUI = videoSource.getOnlinePlayDefaultResolutionUI(context);
        String log = "checkIsM3u8Available resolution:" + resolution + " resolutionUI:" + playDefaultUI;
        videoInfo.setUrl(videoSource.getOnlineSmoothPath(context));
        videoInfo.setSmoothPath(videoSource.getOnlineSmoothPath(context));
        videoInfo.setAltTitle("");
        videoInfo.setPlayable(false);

        if (!hasHighSpeedPrivilege()) {
            return;
        }

        String videoMD5 = videoSource.getVideoMd5(context);
        PreloadM3U8 preloadM3U8 = PreloadM3U8Loader.getPreloadM3U8(context, videoMD5, resolution);
        if (preloadM3U8 == null) {
            return;
        }
        String targetPath = preloadM3U8.getLocalM3U8Path();
        videoInfo.setAltTitle(targetPath);
        videoInfo.setPlayable(!TextUtils.isEmpty(targetPath));
        String cacheLog = "checkIsM3u8Available read preload cache:" + targetPath;
    }

    /**
     * 拖动完成
     */
    @Override
    public void onProgressUpdate(int viewId) {
        String log = "onVastViewSeekComplete viewId: " + viewId;
        // The panel is told about a finished seek only for the main views.
        switch (viewId) {
            case 102:
            case 111:
            case 112:
            case 113:
            case 114:
                panelView.onSeekComplete();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshSpeed() {
        // Adds the time since the last tick to the current bucket, reports that same span in
        // milliseconds as one session, then restarts the tick. Example: 63500 ms since the tick
        // adds 63 s to the bucket and reports "63500".
        accumulatePlayDuration();
        long currentTime = SystemClock.elapsedRealtime();
        long seconds = currentTime - lastTickTime;
        StatisticsLogForMutilFields.getInstance().updateValue("vast_video_play_once_duration", true,
                String.valueOf(seconds));
        lastTickTime = SystemClock.elapsedRealtime();
    }

    public void resumeSecondaryView() {
        // Only a current 360p or 480p view is restarted here; other views are left alone.
        if (vastView360 != null && vastView360.getId() == currentViewId) {
            handler.sendEmptyMessage(PresenterHandler.MSG_STATUS_VAST_VIEW_PREPARED_360);
        } else if (vastView480 != null && vastView480.getId() == currentViewId) {
            handler.sendEmptyMessage(PresenterHandler.MSG_STATUS_VAST_VIEW_PREPARED_480);
        }
    }

    @Override
    public void onResolutionChanged(int id, int width) {
        // Ignored while the original view retries or a switch is pending. Otherwise the current
        // view is rebuilt with software decoding at the last position, with loading shown.
        if (originRetrying || playFailed || resolutionChanging) {
            return;
        }
        Message msg = handler.obtainMessage();
        if (!isOnlineVideo()) {
            if (currentViewId == 102) {
                msg.what = PresenterHandler.PREPARE_ORIGIN_VIEW;
            }
        } else {
            if (currentViewId == 111) {
                msg.what = PresenterHandler.PREPARE_360_VIEW;
            } else if (currentViewId == 112) {
                msg.what = PresenterHandler.PREPARE_480_VIEW;
            } else if (currentViewId == 113) {
                msg.what = PresenterHandler.PREPARE_720_VIEW;
            } else if (currentViewId == 114) {
                msg.what = PresenterHandler.PREPARE_1080_VIEW;
            }
        }
        Bundle data = new Bundle();
        if (playProgressRecord.getLastPos() > 0) {
            data.putInt(PresenterHandler.MSG_KEY_PLAY_POSITION, playProgressRecord.getLastPos());
        }
        data.putInt(PresenterHandler.MSG_KEY_DECODE_MODE, ISettingConstant.DecodeMode.DECODE_SW.valueOf());
        msg.setData(data);
        if (panelView != null) {
            panelView.onLoadingStart();
        }
        handler.sendMessage(msg);
    }

    public void resume() {
        resumePlayback();
    }

    @Override
    public void onScreenLockChanged(Boolean isSmallScreen) {
        panelView.videoSizeChange(isSmallScreen);
    }

    @Override
    public void onPlayLoopChanged() {
        // Shows the last-position hint, then reattaches and plays the view for the current
        // resolution, or the original view when offline.
        handler.sendEmptyMessage(PresenterHandler.MSG_SHOW_LAST_POSITION_HINT);
        if (!isOnlineVideo()) {
            handler.sendEmptyMessage(PresenterHandler.MSG_PLAY_ORIGIN);
        } else {
            if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P) {
                handler.sendEmptyMessage(PresenterHandler.MSG_PLAY_360);
            } else if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P) {
                handler.sendEmptyMessage(PresenterHandler.MSG_PLAY_480);
            } else if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P) {
                handler.sendEmptyMessage(PresenterHandler.MSG_PLAY_720);
            } else if (resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P) {
                handler.sendEmptyMessage(PresenterHandler.MSG_PLAY_1080);
            }
        }
    }

    /**
     * Takes seconds and seeks the current view in milliseconds.
     */
    public void seekToSecond(int second) {
        String log = "seek second is " + second;
        VastView vv = getCurrentVastView();
        if (vv != null) {
            vv.seekTo(second * 1000L);
        }
    }

    public void reportPlayRecord() {
        // Nothing is sent without play info or when the last position is zero or negative other
        // than -1; -1 is reported as a start at the full duration.
        if (!hasVideoInfo()) {
            return;
        }
        playProgressRecord.stop();
        if (playProgressRecord.getLastPos() <= 0 && playProgressRecord.getLastPos() != -1) {
            return;
        }
        // End time is the source duration times 1000, or the record's duration times 1000 when the
        // source gives 0.
        long etime = videoSource.getDuration() * 1000L;
        etime = (etime == 0) ? playProgressRecord.duration * 1000L : etime;
        long startPos;
        if (playProgressRecord.getLastPos() == -1) {
            startPos = playProgressRecord.getDuration();
        } else {
            startPos = playProgressRecord.getLastPos();
        }
        // The fsid list holds getOnlineUrl parsed as a Long; a non-numeric value leaves it empty
        // and stops the report. The last field is startPos's digits followed by "1000", so 95
        // gives 951000.
        RecordReport.Detail detail = new RecordReport.Detail(
                new ArrayList<Long>() {{
                    try {
                        add(Long.valueOf(videoInfo.getOnlineUrl()));
                    } catch (NumberFormatException e) {
                        DebugConfig.isDebug();
                    }
                }},
                startPos, etime, 0L, 0, Long.parseLong(String.valueOf(startPos) + String.valueOf(1000))
        );
        if (detail.getFsIds().isEmpty()) {
            return;
        }
        RecordReport report = new RecordReport(1, detail);
        // Missing credentials are sent as empty strings; the timer stops before reportRecord reads
        // its total.
        String ndus = TextUtils.isEmpty(Account.INSTANCE.getSecretKey()) ? "" : Account.INSTANCE.getSecretKey();
        String bduss = TextUtils.isEmpty(Account.INSTANCE.getAccessToken()) ? "" : Account.INSTANCE.getAccessToken();
        ContextManagerKt.findManager(context.getApplicationContext(), IRecord.class)
                .reportRecord(report, new CommonParameters(ndus, bduss));
        playTimer.stop();
        reportRecord(ndus, bduss);
    }

    @Override
    public void onVideoProgressTick(int vastViewType, int result, int mode) {
        String log = "onVastViewDecodeModeState result= " + result + " mode= " + mode;
        // Clears playFailed when a progress tick arrives.
        if (playFailed) {
            playFailed = false;
        }
    }

    /**
     * Player duration in whole seconds, or 0 with no current view.
     */
    public int getDurationSeconds() {
        VastView vv = getCurrentVastView();
        if (vv != null) {
            return (int) (vv.getDuration() / 1000);
        }
        return 0;
    }

    /**
     * Takes seconds and seeks the given view in milliseconds; prepareVastView uses it before the
     * view starts.
     */
    public void seekTo(int second, VastView vv) {
        String log = "seek second is " + second;
        if (vv != null) {
            vv.seekTo(second * 1000L);
        }
    }

    @Override
    public void onLoopPlayed(int loopTimes) {
        // Reports how many times the ad looped.
        String log = "preload loop times = " + loopTimes;
        StatisticsLogForMutilFields.getInstance().updateValue("vast_ad_loop_times", true,
                String.valueOf(loopTimes));
    }

    public VideoPlayerConstants.VideoPlayResolution getResolution() {
        return resolution;
    }

    @Override
    public void onPrepared(int id) {
        String log = "onVastViewPrepared viewId: " + id;
        MessageDispatcher.ActionTracker.recordAction(5020);
        playTimer.start();
        switch (id) {
            case 101:
                panelView.onLoadingEnd();
                break;
            case 102:
                if (adVastView != null && currentViewId == 101) {
                    adVastView.setLoadingVideoStatus(true, true);
                }
                if (originVastView != null && resolutionChanging) {
                    VastView mCurrentView = this.getCurrentVastView();
                    long lastPosition = 0;
                    if (mCurrentView != null) {
                        mCurrentView.pause();
                        lastPosition = mCurrentView.getCurrentPosition();
                        if (panelView != null) {
                            panelView.onVideoPause();
                        }
                    }
                    originVastView.seekTo(lastPosition);
                    VastView cView = originVastView;
                    detachVastView(cView);
                    cView.setVisibility(View.VISIBLE);
                    currentViewId = originVastView.getId();

                    cView.play();
                    startSpeedUp();
                    onPlayReady();

                    resolutionChanging = false;
                    resolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_ORIGIN;
                    if (panelView != null) {
                        panelView.onVideoResume();
                    }
                    updateAudioFocus(true);
                } else if (panelView != null) {
                    panelView.onPrepared();
                }
                break;
            case 111:
                switchTo360p();
                break;
            case 112:
                switchTo480p();
                break;
            case 113:
                switchTo720p();
                break;
            case 114:
                switchTo1080p();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first view, ad first, whose id matches currentViewId; with currentViewId 0
     * nothing matches and it returns null.
     */
    public VastView getCurrentVastView() {
        if (adVastView != null && adVastView.getId() == currentViewId) {
            return adVastView;
        } else if (originVastView != null && originVastView.getId() == currentViewId) {
            return originVastView;
        } else if (vastView360 != null && vastView360.getId() == currentViewId) {
            return vastView360;
        } else if (vastView480 != null && vastView480.getId() == currentViewId) {
            return vastView480;
        } else if (vastView720 != null && vastView720.getId() == currentViewId) {
            return vastView720;
        } else if (vastView1080 != null && vastView1080.getId() == currentViewId) {
            return vastView1080;
        }
        return null;
    }

    @Override
    public void onStatusChanged(String key, long updateTimeMap) {
        // Forwards a named timestamp to the stats recorder.
        statsRecorder.addClientTime(key, updateTimeMap);
    }

    public int getMaxDurationSeconds() {
        // The source duration counts as seconds here; the larger value wins, so a source of 0 and
        // a player at 125000 ms gives 125.
        VastView vv = getCurrentVastView();
        if (vv != null) {
            return Math.max(videoSource != null ? (int) videoSource.getDuration() : 0, (int) (vv.getDuration() / 1000));
        }
        return 0;
    }

    public boolean isBufferingSuppressed() {
        return false;
    }

    private void applyExtraSettings(VastView vastView) {

    }

    @Override
    public void onMediaInfo(int vastViewType, int mediaType, int value, String desc) {

    }

    /**
     * The weak reference means a queued message does not keep the presenter alive; every message
     * needs play info and otherwise reports NO_NETWORK.
     */
    private static class PresenterHandler extends Handler {
        /**
         * Message codes: MSG_START_PLAY picks the ad and first view, the PREPARE_* codes build a
         * view, the MSG_PLAY_* codes reattach one, and the PREPARED codes call play.
         */
        private static final int MSG_START_PLAY = 10000;
        private static final int MSG_PLAY_ORIGIN = 10001;
        private static final int PREPARE_ORIGIN_VIEW = 10003;
        private static final int MSG_SHOW_LAST_POSITION_HINT = 10005;
        private static final int MSG_STATUS_VAST_VIEW_PREPARED_ORIGIN = 10007;

        private static final int PREPARE_360_VIEW = 10010;
        private static final int PREPARE_480_VIEW = 10011;
        private static final int PREPARE_720_VIEW = 10012;
        private static final int PREPARE_1080_VIEW = 10013;

        private static final int MSG_PLAY_360 = 10020;
        private static final int MSG_PLAY_480 = 10021;
        private static final int MSG_PLAY_720 = 10022;
        private static final int MSG_PLAY_1080 = 10023;
        private static final int MSG_STATUS_VAST_VIEW_PREPARED_360 = 10030;
        private static final int MSG_STATUS_VAST_VIEW_PREPARED_480 = 10031;
        private static final int MSG_STATUS_VAST_VIEW_PREPARED_720 = 10032;
        private static final int MSG_STATUS_VAST_VIEW_PREPARED_1080 = 10033;

        /**
         * Bundle keys read by the prepare steps: a boolean to skip P2P, a start position in
         * seconds, and a decode mode.
         */
        private static final String MSG_KEY_NOT_USE_P2P = "msg_key_not_use_p2p";
        private static final String MSG_KEY_PLAY_POSITION = "msg_key_play_position";
        private static final String MSG_KEY_DECODE_MODE = "msg_key_decode_mode";
        private final WeakReference<VideoPlayerPresenter> presenterRef;

        PresenterHandler(Looper looper, VideoPlayerPresenter presenter) {
            super(looper);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            FinalVideoPlayInfo finalVideoPlayInfo = presenter.videoInfo;
            if (finalVideoPlayInfo == null) {
                presenter.panelView.onError(VideoPlayerConstants.VideoInfoError.NO_NETWORK, -1000);
                return;
            }
            Bundle data = msg.getData();
            switch (msg.what) {
                case MSG_START_PLAY:
                    int delayTime = 0;
                    // The ad plays only once per source, for online videos whose ad result code is
                    // 133 with a positive ad time. Its view becomes current and the main view is
                    // posted after getAdLTime seconds; 15 gives a 15000 ms delay.
                    if (finalVideoPlayInfo.isOnline() && !presenter.adPlayed) {
                        if (finalVideoPlayInfo.getAdResultCode() == 133 && finalVideoPlayInfo.getAdTime() > 0) {
                            StatisticsLogForMutilFields.getInstance().updateCount("vast_ad_play_count");
                            if (presenter.adVastView == null) {
                                presenter.adVastView = new AdVastView(presenter.context);
                                presenter.adVastView.initVastView(101, presenter, presenter);
                            } else {
                                presenter.adVastView.stop();
                            }
                            presenter.adVastView.setAdVastViewSetting();
                            presenter.applyHttpHeaders(presenter.adVastView);
                            presenter.adVastView.setMediaSource(ISettingConstant.MediaSourceEnum.AD_SOURCE);
                            presenter.adVastView.setAutoPlay(true);
                            presenter.panelView.onIntoAd(1);
                            presenter.addViewToLayout(presenter.adVastView);
                            presenter.adVastView.start();
                            presenter.adPlayed = true;
                            // 广告播放时长（毫秒），正片延迟这段时间再创建
                            delayTime = finalVideoPlayInfo.getAdLTime() * 1000;
                        } else {
                            presenter.panelView.onIntoAd(-1);
                            presenter.handler.sendEmptyMessage(MSG_SHOW_LAST_POSITION_HINT);
                        }
                    }
                    if (!finalVideoPlayInfo.isOnline()) {
                        presenter.handler.sendEmptyMessage(MSG_SHOW_LAST_POSITION_HINT);
                    }
                    String delayLog = "delayTime is " + delayTime;
                    if (!finalVideoPlayInfo.isOnline()) {
                        // Offline videos get only the original view, and only with ORIGINAL
                        // quality.
                        if (presenter.playQuality == VideoPlayerConstants.VideoPlayQuality.ORIGINAL) {
                            presenter.handler.sendEmptyMessageDelayed(PREPARE_ORIGIN_VIEW, delayTime);
                        }
                    } else {
                        // The local m3u8 is checked before the prepare message is queued; a null
                        // resolution queues no view.
                        presenter.checkM3u8Resolution(presenter.resolution);
                        String resolutionLog = "当前播放的清晰度" + String.valueOf(presenter.resolution);
                        if (presenter.resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P) {
                            presenter.handler.sendEmptyMessageDelayed(PREPARE_360_VIEW, delayTime);
                        } else if (presenter.resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P) {
                            presenter.handler.sendEmptyMessageDelayed(PREPARE_480_VIEW, delayTime);
                        } else if (presenter.resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P) {
                            presenter.handler.sendEmptyMessageDelayed(PREPARE_720_VIEW, delayTime);
                        } else if (presenter.resolution == VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P) {
                            presenter.handler.sendEmptyMessageDelayed(PREPARE_1080_VIEW, delayTime);
                        }
                    }
                    break;
                case MSG_PLAY_ORIGIN:
                    presenter.attachVastView(presenter, presenter.originVastView, MSG_STATUS_VAST_VIEW_PREPARED_ORIGIN);
                    break;
                case PREPARE_360_VIEW:
                    presenter.prepare360pView(data, false, finalVideoPlayInfo);
                    break;

                case PREPARE_480_VIEW:
                    presenter.prepare480pView(data, false, finalVideoPlayInfo);
                    break;

                case PREPARE_720_VIEW:
                    presenter.prepare720pView(data, false, finalVideoPlayInfo);
                    break;
                case PREPARE_1080_VIEW:
                    presenter.prepare1080pView(data, false, finalVideoPlayInfo);
                    break;
                /*
                 * 初始化原画播放器
                 */
                case PREPARE_ORIGIN_VIEW:
                    if (presenter.originVastView == null) {
                        presenter.recordStat("create_vast_view_time",
                                String.valueOf(System.currentTimeMillis()));
                        presenter.originVastView = new VideoVastView(presenter.context);
                        presenter.originVastView.initVastView(102, presenter);
                    } else {
                        presenter.originVastView.stop();
                        presenter.recordStat("vast_view_stop_time",
                                String.valueOf(System.currentTimeMillis()));
                    }
                    presenter.originVastView.setVideoVastViewSetting();
                    presenter.originVastView.setEnableCustomHls(false);
                    presenter.originVastView.setMediaSource(ISettingConstant.MediaSourceEnum.NETDISK_SOURCE);

                    // A bundle position marks isSeek, so the saved position is not applied again
                    // when the view is shown.
                    boolean isSeek = false;
                    if (data != null && data.getInt(
                            PresenterHandler.MSG_KEY_PLAY_POSITION, 0) > 0) {
                        presenter.seekToSecond(data.getInt(
                                PresenterHandler.MSG_KEY_PLAY_POSITION));
                        isSeek = true;
                    }
                    if (data != null && data.containsKey(
                            PresenterHandler.MSG_KEY_DECODE_MODE)) {
                        int decodeMode = data.getInt(
                                PresenterHandler.MSG_KEY_DECODE_MODE,
                                ISettingConstant.DecodeMode.DECODE_HW.valueOf());
                        presenter.originVastView.setDecodeMode(ISettingConstant.DecodeMode.getEnum(decodeMode));
                        String decodeLog = "set decode mode " + decodeMode;
                    }
                    presenter.originVastView.setEnableCustomHls(false);
                    // Online plays the getAdExtra address with the ad token; offline plays the
                    // local path from getUrl.
                    if (finalVideoPlayInfo.isOnline()) {
                        presenter.applyHttpHeaders(presenter.originVastView);
                        boolean useP2p = (data == null) || !data.getBoolean(
                                PresenterHandler.MSG_KEY_NOT_USE_P2P, false);
                        if (useP2p) {
                            presenter.setP2pParams(presenter.originVastView);
                            presenter.applyExtraSettings(presenter.originVastView);
                        }
                        String adToken = finalVideoPlayInfo.getAdToken();
                        String adVideoUrl = finalVideoPlayInfo.getAdExtra();
                        adVideoUrl = presenter.appendAdToken(adVideoUrl, adToken);
                        VastViewFileLoader.setVideoSource(presenter.originVastView,
                                adVideoUrl);
                        presenter.recordStat("set_file_path_time",
                                String.valueOf(System.currentTimeMillis()));
                        presenter.recordStat("set_file_path", adVideoUrl);
                        String originLog = "origin url: " + adVideoUrl;
                    } else {
                        String localPath = finalVideoPlayInfo.getUrl();
                        VastViewFileLoader.setVideoSource(presenter.originVastView,
                                localPath);
                        presenter.recordStat("set_file_path_time",
                                String.valueOf(System.currentTimeMillis()));
                        presenter.recordStat("set_file_path", localPath);
                        String localLog = "origin localPath: " + localPath;
                    }
                    // Shown and autoplayed unless the ad is on screen or a switch is pending; then
                    // it is attached hidden and waits for its prepared callback.
                    if (presenter.currentViewId != 101
                            && !presenter.resolutionChanging) {
                        presenter.originVastView.setAutoPlay(true);
                        presenter.addViewToLayout(presenter.originVastView);
                        presenter.startSpeedUp();
                        presenter.onVideoReady();
                        if (!isSeek) {
                            presenter.seekToSavedPosition();
                        }
                    } else {
                        presenter.originVastView.setAutoPlay(false);
                        presenter.attachHiddenVastView(presenter.originVastView);
                    }
                    presenter.recordStat("fsid",
                            finalVideoPlayInfo.getOnlineUrl());
                    presenter.recordStat("vast_view_type", "origin");
                    presenter.recordStartVastViewTime();
                    presenter.originVastView.start();
                    break;
                case MSG_SHOW_LAST_POSITION_HINT:
                    // The hint is shown only when a positive last position exists.
                    if (presenter.playProgressRecord != null && presenter.playProgressRecord.getLastPos() > 0
                            && presenter.playerView != null) {
                        presenter.playerView.showLastPostionRecorderHint();
                    }
                    break;
                // The PREPARED messages posted by attachVastView only call play on their view.
                case MSG_STATUS_VAST_VIEW_PREPARED_ORIGIN:
                    if (presenter.originVastView != null) {
                        presenter.originVastView.play();
                    }
                    break;
                case MSG_PLAY_360:
                    presenter.attachVastView(presenter, presenter.vastView360, MSG_STATUS_VAST_VIEW_PREPARED_360);
                    break;
                case MSG_PLAY_480:
                    presenter.attachVastView(presenter, presenter.vastView480, MSG_STATUS_VAST_VIEW_PREPARED_480);
                    break;
                case MSG_PLAY_720:
                    presenter.attachVastView(presenter, presenter.vastView720, MSG_STATUS_VAST_VIEW_PREPARED_720);
                    break;
                case MSG_PLAY_1080:
                    presenter.attachVastView(presenter, presenter.vastView1080, MSG_STATUS_VAST_VIEW_PREPARED_1080);
                    break;
                case MSG_STATUS_VAST_VIEW_PREPARED_360:
                    if (presenter.vastView360 != null) {
                        presenter.vastView360.play();
                    }
                    break;
                case MSG_STATUS_VAST_VIEW_PREPARED_480:
                    if (presenter.vastView480 != null) {
                        presenter.vastView480.play();
                    }
                    break;
                case MSG_STATUS_VAST_VIEW_PREPARED_720:
                    if (presenter.vastView720 != null) {
                        presenter.vastView720.play();
                    }
                    break;
                case MSG_STATUS_VAST_VIEW_PREPARED_1080:
                    if (presenter.vastView1080 != null) {
                        presenter.vastView1080.play();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
