/*
 * Holds everything the player needs for one video in a mutable bean: paths and URLs, title,
 * quality and transcode resolution, resume position and subtitle, checksum and server path,
 * thumbnail, P2P share identifiers and advertisement data. Each setter only assigns its field,
 * with no validation or cross-field logic, so callers decide which fields matter for online or
 * local playback. It is not Parcelable, and toString is its only derived output.
 */
package com.cyviren.compass.preview.video.model;

import android.graphics.Bitmap;

import com.cyviren.compass.preview.video.VideoPlayerConstants;

/**
 * Class description: 统一的视频播放需要的相关信息
 */
public class FinalVideoPlayInfo {
    /**
     * 需要播放视频的路径
     */
    private String url;

    /**
     * 视频的名称
     */
    private String title;

    /**
     * 视频的备用名称
     */
    private String altTitle;

    /**
     * 是否网络视频
     */
    private boolean online = false;

    /**
     * 视频播放的清晰度，默认为原画
     */
    private VideoPlayerConstants.VideoPlayQuality quality = VideoPlayerConstants.VideoPlayQuality.ORIGINAL;

    /**
     * 视频播放所用的视频转码清晰度
     */
    private VideoPlayerConstants.VideoPlayResolution resolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;

    /**
     * 上次播放到的位置
     */
    private int lastPosition = 0;

    /**
     * 上次播到字幕信息
     */
    private SubtitleLocalInfo lastSubtitle;

    /**
     * 视频文件校验值
     */
    private String md5;

    /**
     * 视频服务器路径
     */
    private String serverPath;

    /**
     * 是否可播放
     */
    private boolean playable = false;

    /**
     * 转码列表
     */
    private String smoothFormat;

    /**
     * 转码后的播放路径
     */
    private String smoothPath;

    /**
     * 在线播放地址
     */
    private String onlineUrl;

    /**
     * 视频播放前的缩略图
     */
    private String thumbUrl;
    /**
     * Keeps the caller's Bitmap reference as given; nothing here ties it to thumbUrl, so the two
     * are set independently.
     */
    private Bitmap thumb;

    /**
     * 视频创建时间
     */
    private long cTime;

    /**
     * p2p的webtype， 1:pcs方案分享到我，2:feed方案分享到我
     */
    private int p2pWebType;

    /**
     * p2p播放的puk
     */
    private String p2pPuk;

    /**
     * p2p播放的uk
     */
    private String p2pUk;

    /*
     * 视频size
     */
    private long size;

    /**
     * 广告token返回码
     */
    private int adResultCode = -1;

    /**
     * 广告时间
     */
    private int adTime;


    /**
     * 广告token
     */
    private String adToken;

    /**
     * 广告额外信息
     */
    private String adExtra;

    /**
     * 视频时长
     */
    private int adLTime;

    /**
     * Leaves each field at its initializer: online and playable false, quality ORIGINAL,
     * resolution RESOLUTION_480P, lastPosition 0 and adResultCode -1; other references are null
     * and other numbers 0.
     */
    public FinalVideoPlayInfo() {
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSmoothPath(String smoothPath) {
        this.smoothPath = smoothPath;
    }

    public void setP2pPuk(String p2pPuk) {
        this.p2pPuk = p2pPuk;
    }

    public void setP2pUk(String p2pUk) {
        this.p2pUk = p2pUk;
    }

    /**
     * Values 1 and 2 match IVideoSource.P2P_WEBTYPE_PCS and P2P_WEBTYPE_FEED; any int is stored
     * unchecked, and 0 remains until this is called.
     */
    public void setP2pWebType(int p2pWebType) {
        this.p2pWebType = p2pWebType;
    }

    public void setQuality(VideoPlayerConstants.VideoPlayQuality quality) {
        this.quality = quality;
    }

    /**
     * Resolution has no getter in this class; the value stored here is read back only by toString.
     */
    public void setResolution(VideoPlayerConstants.VideoPlayResolution resolution) {
        this.resolution = resolution;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public void setSmoothFormat(String smoothFormat) {
        this.smoothFormat = smoothFormat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCTime(long cTime) {
        this.cTime = cTime;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }


    public int getAdLTime() {
        return adLTime;
    }

    /**
     * Token and extra are stored independently of adResultCode; nothing here links them to a
     * particular result code.
     */
    public void setAdToken(String token) {
        this.adToken = token;
    }

    public void setAdExtra(String extra) {
        this.adExtra = extra;
    }

    public void applyResolutionUi(VideoPlayerConstants.VideoPlayResolutionUI resolutionUi) {
    }

    public void resetResolutionUi(VideoPlayerConstants.VideoPlayResolutionUI resolutionUi) {
    }

    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Returns -1 until setAdResultCode is called, which separates an unset code from an explicitly
     * stored 0.
     */
    public int getAdResultCode() {
        return adResultCode;
    }

    public int getAdTime() {
        return adTime;
    }

    public String getAdToken() {
        return adToken;
    }

    public String getAdExtra() {
        return adExtra;
    }

    /**
     * Typed as SubtitleLocalInfo, so its local path and md5 stay reachable; toString prints it
     * through SubtitleInfo's toString, which shows neither.
     */
    public void setLastSubtitle(SubtitleLocalInfo lastSubtitle) {
        this.lastSubtitle = lastSubtitle;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    /**
     * Stays 0 until setLastPosition is called; the class does not fix the unit.
     */
    public int getLastPosition() {
        return lastPosition;
    }

    public String getAltTitle() {
        return altTitle;
    }

    public String getMd5() {
        return md5;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public String getSmoothPath() {
        return smoothPath;
    }

    public String getP2pPuk() {
        return p2pPuk;
    }

    public String getP2pUk() {
        return p2pUk;
    }

    public int getP2pWebType() {
        return p2pWebType;
    }

    public VideoPlayerConstants.VideoPlayQuality getQuality() {
        return quality;
    }

    public String getServerPath() {
        return serverPath;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getCTime() {
        return cTime;
    }

    public long getSize() {
        return size;
    }

    /**
     * False until setPlayable(true); no other field affects it.
     */
    public boolean isPlayable() {
        return playable;
    }

    @Override
    public String toString() {
        // Builds a debug string of most fields with m-prefixed labels; altTitle, smoothPath,
        // onlineUrl and adExtra are left out, numeric size and ad values are wrapped in quotes,
        // and null fields appear as the text null.
        return "FinalVideoPlayInfo{"
            + "mUrl='" + url + '\''
            + ", mTitle='" + title + '\''
            + ", mIsOnline=" + online
            + ", mQuality=" + quality
            + ", mResolution=" + resolution
            + ", mLastPosition=" + lastPosition
            + ", mLastSubtitle=" + lastSubtitle
            + ", mMd5='" + md5 + '\''
            + ", mServerPath='" + serverPath + '\''
            + ", mSmoothFormat='" + smoothFormat + '\''
            + ", mThumbUrl='" + thumbUrl + '\''
            + ", mThumb=" + thumb
            + ", mCTime=" + cTime
            + ", mP2pWebtype=" + p2pWebType
            + ", mP2pPuk='" + p2pPuk + '\''
            + ", mP2pUk='" + p2pUk + '\''
            + ", mSize='" + size + '\''
            + ", mAdResultCode='" + adResultCode + '\''
            + ", mAdTime='" + adTime + '\''
            + ", mAdToken='" + adToken + '\''
            + ", mAdLTime=" + adLTime
            + '}';
    }

    public void setAltTitle(String altTitle) {
        this.altTitle = altTitle;
    }

    /**
     * False by default; setOnlineUrl does not change it, so callers set this flag separately.
     */
    public boolean isOnline() {
        return online;
    }

    public void setAdLTime(int adLTime) {
        this.adLTime = adLTime;
    }

    public void setAdResultCode(int adResultCode) {
        this.adResultCode = adResultCode;
    }

    public void setAdTime(int adTime) {
        this.adTime = adTime;
    }
}
