/*
 * Gathers what is needed to play one video from an IVideoSource and hands it to an
 * IVideoStatusListener once four gates are all open. loadVideo resets the gates and asks for
 * offline info and the title. The offline result either supplies a local file or starts
 * loadOnlineInfo, the title result starts the history request, and online info starts the
 * advertisement request unless it was already made. Each callback fills part of videoInfo, reports
 * a status step and calls checkAndNotifyReady.
 */
package com.cyviren.compass.preview.video.controller;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.base.network.NetworkUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;
import com.cyviren.compass.preview.video.model.SubtitleLocalInfo;
import com.cyviren.compass.preview.video.source.IVideoSource;
import com.cyviren.compass.transfer.P2pQualityHelper;
import com.cyviren.compass.util.GalaxySwitch;

public class VideoController extends BaseVideoController {
    protected IVideoSource videoSource;
    protected IVideoStatusListener statusListener;
    protected Context mContext;
    /**
     * Opened either by a local original-quality file or by online info; subclasses may also open
     * it directly.
     */
    protected boolean onlineInfoFinished = false;

    /**
     * Along with historyFinished, advertiseFinished and onlineInfoFinished, this is one of the
     * four gates that checkAndNotifyReady tests, and loadVideo clears all of them.
     */
    private boolean titleFinished = false;
    private boolean historyFinished = false;
    protected boolean advertiseFinished = false;
    /**
     * Set when loadOnlineInfo has already requested the advertisement, so
     * onGetOnlineVideoInfoFinish does not request it again. loadVideo resets it.
     */
    protected boolean advertisementRequested = false; 
    /**
     * Created once per controller and not replaced by loadVideo, so values from an earlier load
     * stay until a later callback overwrites them.
     */
    protected FinalVideoPlayInfo videoInfo = new FinalVideoPlayInfo();

    /**
     * The url argument is not read, and all values come from videoSource. The resolution UI is
     * reset and then applied from the same default value before the link and smooth path are
     * filled.
     */
    @Override
    public void onGetOnlineVideoInfoFinish(String url) {
        fillMaxResolution();
        fillDefaultResolution();
        fillDlink(videoInfo);
        fillSmoothPath(videoInfo);
        onlineInfoFinished = true;
        // When loadOnlineInfo found no server path, the advertisement is requested here instead,
        // so the two paths do not both request it.
        if (!advertisementRequested) {
            videoSource.getVideoAdvertisement(mContext, this);
        }
        if (onlineInfoFinished) {
            if (statusListener != null) {
                statusListener.onStatusChanged("online_info_finish", System.currentTimeMillis());
            }
        }
        checkAndNotifyReady();
    }

    /**
     * A file counts as local only when it is non-null and the source confirms it exists at
     * ORIGINAL quality. In that case its URI is used directly and the advertisement gate opens
     * without a request; otherwise the video is marked online.
     */
    @Override
    public void onGetOfflineVideoInfoFinish(RFile file) {
        if (file != null && videoSource.checkOfflineFileExistByQuality(mContext, file,
                VideoPlayerConstants.VideoPlayQuality.ORIGINAL)) {
            videoInfo.setQuality(VideoPlayerConstants.VideoPlayQuality.ORIGINAL);
            videoInfo.setUrl(file.getUriString());
            onlineInfoFinished = true;
            advertiseFinished = true;
        } else {
            videoInfo.setOnline(true);
        }
        if (statusListener != null) {
            statusListener.onStatusChanged("offline_info_finish", System.currentTimeMillis());
        }
        // In the local branch isOnline is not set above, so it reflects whatever videoInfo already
        // held. loadOnlineInfo runs before the check below, so a subclass whose loadOnlineInfo
        // opens the online gate at once also reports online_info_finish here.
        if (videoInfo.isOnline()) {
            loadOnlineInfo();
        }

        if (onlineInfoFinished) {
            if (statusListener != null) {
                statusListener.onStatusChanged("online_info_finish", System.currentTimeMillis());
            }
        }
        checkAndNotifyReady();
    }


    /**
     * resultCode is not read, because the ad result itself is copied from videoSource in
     * checkAndNotifyReady.
     */
    @Override
    public void onGetAdvertiseInfoFinish(int resultCode) {
        advertiseFinished = true;
        if (statusListener != null) {
            statusListener.onStatusChanged("advertise_info_finish", System.currentTimeMillis());
        }
        checkAndNotifyReady();
    }

    @Override
    public void onGetVideoHistoryFinish(int time, SubtitleLocalInfo info) {
        videoInfo.setLastPosition(time);
        videoInfo.setLastSubtitle(info);
        historyFinished = true;
        if (statusListener != null) {
            statusListener.onStatusChanged("get_history_finish", System.currentTimeMillis());
        }
        checkAndNotifyReady();
    }

    @Override
    public void onGetVideoTitleFinish(String title) {
        videoInfo.setTitle(title);
        titleFinished = true;
        // The history request is made only here and is given the title, so the history gate cannot
        // open before a title has arrived.
        videoSource.getVideoPlayHistory(mContext, title, this);
        if (statusListener != null) {
            statusListener.onStatusChanged("get_title_finish", System.currentTimeMillis());
        }
        checkAndNotifyReady();
    }

    /**
     * Errors are forwarded without opening any gate, so the load stays not ready.
     */
    @Override
    public void onGetVideoInfoError(VideoPlayerConstants.VideoType type, VideoPlayerConstants.VideoInfoError error,
                                    int code, String msg) {
        if (statusListener != null) {
            statusListener.onError(type, error, code, msg);
        }
    }

    /**
     * A null argument keeps the value from an earlier call, but the requests at the end use the
     * arguments as given. A null source therefore makes no request and leaves every gate closed.
     * The quality argument is not used.
     */
    @Override
    public void loadVideo(Context context, IVideoSource source, IVideoStatusListener listener,
                          VideoPlayerConstants.VideoPlayQuality quality) {
        if (context != null) {
            mContext = context;
        }
        if (source != null) {
            videoSource = source;
        }
        if (listener != null) {
            statusListener = listener;
        }
        if (listener != null) {
            listener.onLoadStart("");
        }
        // Clearing all five flags lets the same controller be reused. advertisementRequested must
        // be cleared as well, or the next online result would skip the advertisement request.
        onlineInfoFinished = false;
        titleFinished = false;
        historyFinished = false;
        advertiseFinished = false;
        advertisementRequested = false;
        // Only these two requests start here; every other request is chained from their callbacks.
        if (source != null) {
            source.getOfflineVideoInfo(context, this);
            source.getVideoTitle(context, this);
        }
    }

    /**
     * Does nothing until all four gates are open, or when there is no listener. Each call made
     * while all four are open notifies again, since nothing records an earlier notification. The
     * title stored by onGetVideoTitleFinish is replaced here by videoSource.getTitle(). The
     * creation-time test counts the characters of the decimal string, so 0 (length 1) stays 0, and
     * a 10-digit value times 1000 gives 13 digits.
     */
    protected void checkAndNotifyReady() {
        if (onlineInfoFinished && titleFinished && historyFinished && advertiseFinished) {
            if (statusListener != null) {
                if (videoInfo != null) {
                    videoInfo.setMd5(videoSource.getVideoMd5(mContext));
                    videoInfo.setOnlineUrl(videoSource.getFsId());
                    videoInfo.setServerPath(videoSource.getServerPath());
                    videoInfo.setSmoothFormat(videoSource.getSmoothFormat());
                    videoInfo.setP2pUk(videoSource.getOwnerUk(mContext));
                    videoInfo.setP2pPuk(String.valueOf(Account.INSTANCE.getExpireTime()));
                    videoInfo.setP2pWebType(videoSource.getP2pWebType());
                    videoInfo.setThumb(videoSource.getThumb());
                    videoInfo.setSize(videoSource.getSize());
                    videoInfo.setThumbUrl(videoSource.getThumbUrl());
                    videoInfo.setTitle(videoSource.getTitle());
                    videoInfo.setAdResultCode(videoSource.getAdResultCode());
                    videoInfo.setAdLTime(videoSource.getLTime());
                    videoInfo.setAdTime(videoSource.getAdTime());
                    videoInfo.setAdToken(videoSource.getAdToken());
                    // 非 13 位（毫秒）的时间戳按秒处理，转换为毫秒
                    videoInfo.setCTime(
                            String.valueOf(videoSource.getCTime()).length() != 13 ?
                                    videoSource.getCTime() * 1000L :
                                    videoSource.getCTime()
                    );
                    statusListener.onVideoInfoReady(videoInfo);
                } else {
                    // Reached only if videoInfo has been set to null, since the field starts
                    // non-null.
                    statusListener.onError(VideoPlayerConstants.VideoType.TYPE_UNKNOW,
                            VideoPlayerConstants.VideoInfoError.UNKNOW_ERROR, 1001, "null info");
                }
            }
        }
    }

    /**
     * Without a server path, the advertisement request waits for the online info callback.
     */
    protected void loadOnlineInfo() {
        videoSource.getOnlineVideoInfo(mContext, IVideoSource.MediaType.VIDOE, this);
        if (!TextUtils.isEmpty(videoSource.getServerPath())) {
            advertisementRequested = true;
            videoSource.getVideoAdvertisement(mContext, this);
        }
    }

    /**
     * Builds a link from the source's dlink and stores it with setAdExtra, while an empty dlink
     * leaves the previous value in place. The separator is chosen twice because convertUrl may
     * change the string. Before conversion, "x" becomes "x?user=1" and "x?a=1" becomes
     * "x?a=1&user=1". After conversion, cuid is appended with whichever separator the converted
     * string needs, encoded by Uri.encode.
     */
    protected void fillDlink(FinalVideoPlayInfo videoInfo) {
        String dLink = videoSource.getDlink(mContext);
        if(TextUtils.isEmpty(dLink)) {
            return;
        }
        dLink += dLink.contains("?") ? "&" : "?";
        dLink += "user=1";
        dLink = P2pQualityHelper.convertUrl(dLink);
        dLink += dLink.contains("?") ? "&" : "?";
        dLink += "cuid=" + Uri.encode(new GalaxySwitch(BaseApplication.getInstance()).getCuid());
        videoInfo.setAdExtra(dLink);
    }

    /**
     * An empty smooth path leaves playable and url untouched. An http or https path is marked not
     * playable, then gets esl=1&isplayer=1, auth params and, when a context exists, common params
     * before it becomes the url. Any other path marks the video playable, stores
     * getSmoothOnlinePath as the smooth path and uses the raw value as the url.
     */
    protected void fillSmoothPath(FinalVideoPlayInfo videoInfo) {
        String smoothPath = videoSource.getOnlineSmoothPath(mContext);
        if (TextUtils.isEmpty(smoothPath)) {
            return;
        }
        if (smoothPath.startsWith("http://") || smoothPath.startsWith("https://")) {
            videoInfo.setPlayable(false);
            smoothPath += smoothPath.contains("?") ? "&" : "?";
            smoothPath += "esl=1&isplayer=1";
            smoothPath = NetworkUtils.appendAuthParams(smoothPath, Account.INSTANCE.getSecretKey(),
                    Account.INSTANCE.getAccessToken());
            if (mContext != null) {
                smoothPath = NetworkUtils.appendCommonParams(mContext, smoothPath);
            }
        } else {
            videoInfo.setPlayable(true);
            videoInfo.setSmoothPath(videoSource.getSmoothOnlinePath(mContext));
        }
        videoInfo.setUrl(smoothPath);
    }

    /**
     * Reads the same default resolution UI as fillDefaultResolution, but calls resetResolutionUi
     * rather than applyResolutionUi and sets no resolution. fillDefaultResolution is private, so
     * OriginalVideoController, which calls only this method, gets no default resolution.
     */
    protected void fillMaxResolution() {
        VideoPlayerConstants.VideoPlayResolutionUI ui = videoSource.getOnlinePlayDefaultResolutionUI(mContext);
        videoInfo.resetResolutionUi(ui);
    }

    private void fillDefaultResolution() {
        VideoPlayerConstants.VideoPlayResolutionUI ui = videoSource.getOnlinePlayDefaultResolutionUI(mContext);
        videoInfo.applyResolutionUi(ui);

        VideoPlayerConstants.VideoPlayResolution mode = videoSource.getOnlinePlayDefaultResolution(mContext);
        videoInfo.setResolution(mode);
    }
}
