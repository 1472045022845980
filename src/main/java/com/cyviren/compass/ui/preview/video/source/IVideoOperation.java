package com.cyviren.compass.ui.preview.video.source;

import android.app.Activity;
import android.content.Context;

import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;
import com.cyviren.compass.ui.share.ShareOption;

/**
 * 视频操作接口
 */
public interface IVideoOperation {


    /**
     * 获取可操作的操作类型集合
     */
    VideoOperationType[] getVideoOperationTypes(FinalVideoPlayInfo playInfo);

    /**
     * 执行自定义操作
     *
     * @param type custom operation type
     * @return if do operation return true, else return false
     */
    boolean doCustomOperation(VideoOperationType type);

    /**
     * 执行下载操作
     *
     * @param context context
     */
    void doDownloadOperation(Activity context,
                             VideoPlayerConstants.VideoPlayQuality mCurrentPlayQuality);

    /**
     * 做分享文件操作
     */
    ShareOption getShareFileOption(Context context);

    /**
     * 做保存文件操作
     */
    void doSaveOperation(Context context);

    /**
     * 是否分享文件
     */
    boolean isShareVideo();

    /**
     * 获取视频在服务器上的绝对路径
     *
     * @return 返回服务器上绝对路径
     */
    String getVideoServerPath();

    /**
     * getValue returns the lowercase string given to each constant; it is that string, not the
     * constant name, that getValue exposes.
     */
    enum VideoOperationType {
        SHARE("share"), DELETE("delete"), DLNA("dlna"), SAVE("save"), DOWNLOAD("download");
        private String value;

        VideoOperationType(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 销毁
     */
    void doDestroy();
}
