package com.cyviren.compass.preview.video.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.preview.video.IBaseVideoSource;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.controller.IVideoAsynTaskFinishCallbacker;

/**
 * Class description: 服务器端视频信息的请求回调
 */
public interface IVideoSource extends Parcelable, IBaseVideoSource {
    /**
     * Every implementation is Parcelable and must provide its own CREATOR. NO_ERRNO 0 means
     * success. Client-side failures are negative: NETWORK_ERROR is -1000, and -100001 to -100005
     * cover path, request and response failures. 1001 and 1003 are positive, so sign alone does
     * not tell success from failure. This nested interface declares no members.
     */
    interface VideoSourceType {
    }

    /**
     * 无错
     */
    int NO_ERRNO = 0;

    /**
     * 网络错误
     */
    int NETWORK_ERROR = -1000;

    /**
     * 本地文件并且文件名获取 serverPath 文件为空
     */
    int NO_VIDEO_SERVER_PATH_ERROR = -100001;

    /**
     * 获取请求串失败
     */
    int GET_REQUEST_URL_FAILED = -100002;

    /**
     * 无响应或者响应错误
     */
    int NO_RESPONSE_OR_WRONG_RESPONSE = -100003;

    /**
     * 没有 error_no 返回字段
     */
    int API_RESPONSE_FAILED_BUT_NO_ERRNO = -100004;

    /**
     * 请求 api 服务器失败
     */
    int REQUEST_API_FAILED = -100005;

    /**
     * 没有返回视频信息
     */
    int NO_VIDEO_INFO_ERROR = 1001;

    /**
     * 获取转码播放信息失败
     */
    int GET_ONLINE_PLAY_INFO_ERROR = 1003;
    /**
     * p2p播放webtype, pcs
     */
    int P2P_WEBTYPE_PCS = 1;

    /**
     * p2p播放webtype, feed
     */
    int P2P_WEBTYPE_FEED = 2;

    /**
     * Passed to getOnlineVideoInfo to choose video or audio. Renaming a constant such as VIDOE
     * changes its name() and valueOf() lookup.
     */
    enum MediaType {
        VIDOE,
        AUDIO
    }

    /**
     * @param context         context
     * @param rFile           video local path
     * @param videoPlayHistoryData the final video info to bridge the video
     *                        controller and the view
     */
    void getVideoPlayHistory(Context context, String rFile,
                             IVideoAsynTaskFinishCallbacker videoPlayHistoryData);

    /**
     * 判断离线文件是否存在
     */
    boolean checkOfflineFileExistByQuality(Context context, RFile videoPlayHistoryData,
                                           VideoPlayerConstants.VideoPlayQuality quality);

    /**
     * @param context             context
     * @param videoTitleSdkCallback the final video info to bridge the video
     *                            controller and the view
     */
    void getVideoTitle(Context context, IVideoAsynTaskFinishCallbacker videoTitleSdkCallback);

    /**
     * 获取服务器端视频的真实名称
     */
    String getTitle();

    /**
     * 获取视频的服务器端路径
     */
    String getServerPath();

    /**
     * 获取视频文件校验值
     */
    String getVideoMd5(Context context);


    /**
     * 获取离线视频信息
     *
     * @param context       the context for asynchronous task
     * @param videoInfoSdkCallback the final video info to bridge the video
     *                      controller and the view
     */
    void getOfflineVideoInfo(Context context, IVideoAsynTaskFinishCallbacker videoInfoSdkCallback);

    /**
     * 异步获取在线视频信息，需传入媒体类型（视频/音频）
     *
     * @param context                  the context for asynchronous task
     * @param videoStreamInfoSdkCallback the search result video info to bridge
     *                                 the controller and the view
     */
    void getOnlineVideoInfo(Context context, MediaType mediaType,
                            IVideoAsynTaskFinishCallbacker videoStreamInfoSdkCallback);

    /**
     * 获取离线下载video 下载的状态
     *
     * @return status
     */
    int getOfflineStatus();

    /**
     * 判断离线下载 smooth 文件是否已经存在
     *
     * @return true exist, false not exist.
     */
    boolean isOfflineSmoothDownloadBySDK(Context context);

    /**
     * 视频时长
     */
    long getDuration();

    /**
     * 获得视频流视频播放URL地址
     */
    String getDlink(Context context);

    String getTypeParam();

    /**
     * Expected to return P2P_WEBTYPE_PCS (1) or P2P_WEBTYPE_FEED (2).
     */
    int getP2pWebType();

    /**
     * Returned as a String here, while SubtitleInfo holds fsid as a long.
     */
    String getFsId();

    /**
     * 获取在线视频转码播放地址
     */
    String getOnlineSmoothPath(Context context);

    /**
     * 获取离线视频转码播放地址
     */
    String getSmoothOnlinePath(Context context);

    /**
     * Pairs with getOnlinePlayDefaultResolution below. One gives the UI-level choice and the other
     * the transcoding resolution.
     */
    VideoPlayerConstants.VideoPlayResolutionUI getOnlinePlayDefaultResolutionUI(Context context);

    VideoPlayerConstants.VideoPlayResolution getOnlinePlayDefaultResolution(Context context);

    /**
     * 视频类型
     */
    int getType();

    /**
     * 视频大小
     */
    long getSize();

    /**
     * 来源
     */
    int getFromType();

    /**
     * 转码列表
     */
    String getFormatName();

    /**
     * The m3u8 format the online play asks the server for.
     */
    String getSmoothFormat();

    int getAdResultCode();

    String getAdToken();

    int getAdTime();

    int getLTime();

    Bitmap getThumb();

    String getThumbUrl();

    long getCTime();

    String getOwnerUk(Context context);

    int getWidth();

    int getHeight();

    boolean isShareToMeFile();

    /**
     * 加载广告相关信息
     */
    void getVideoAdvertisement(Context context,
                               IVideoAsynTaskFinishCallbacker videoAdvertisementSdkCallback);
}
