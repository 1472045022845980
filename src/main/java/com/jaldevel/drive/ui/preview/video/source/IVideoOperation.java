/*
 * Declares the operations a video source offers the player: which operation types apply to a
 * video, its server path and share option, a hook that lets a source take over an operation, and
 * the save, download and destroy actions. VideoOperationPresenter calls doCustomOperation before
 * each default share, delete, save and download.
 */
package com.jaldevel.drive.ui.preview.video.source;

import android.app.Activity;
import android.content.Context;

import com.jaldevel.drive.preview.video.VideoPlayerConstants;
import com.jaldevel.drive.preview.video.model.VideoInfo2;
import com.jaldevel.drive.ui.share.ShareOption;

/**
 * 不同{@link com.jaldevel.drive.preview.video.source.IVideoSource}的操作定义
 */
public interface IVideoOperation {

    /**
     * 不同播放操作
     */
    enum VideoOperationType {
        SHARE("share"),
        DELETE("delete"),
        DLNA("dlna"),
        SAVE("save"),
        DOWNLOAD("download");

        /**
         * The lowercase key for each constant, returned by getValue.
         */
        private String value;

        VideoOperationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * @param videoInfo 视频信息
     * @return 不同播放来源对应的操作定义
     */
    VideoOperationType[] getVideoOperationTypes(VideoInfo2 videoInfo);

    /**
     * @return 视频ServerPath
     */
    String getVideoServerPath();

    /**
     * VideoOperationPresenter treats a null result as nothing to share and shows no share view.
     */
    ShareOption getShareFileOption(Context context);

    /**
     * 自定义工作按照需求实现
     *
     * @return boolean 是否进行了自定义操作，返回true将不再执行sdk操作（如：分享）
     */
    boolean doCustomOperation(VideoOperationType type);

    /**
     * 播放器删除保存操作的资源（如 destroy，推出）
     */
    void doDestroy();

    /**
     * 下载操作
     */
    void doDownloadOperation(Activity activityContext, VideoPlayerConstants.VideoPlayQuality videoDownloadQuality);

    /**
     * 保存操作
     */
    void doSaveOperation(Context context);

    /**
     * Both sources shown here return true.
     */
    boolean isShareVideo();
}
