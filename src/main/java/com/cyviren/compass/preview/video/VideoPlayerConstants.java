/*
 * Groups the playback enums for video type, resolution, quality, speed, resolution labels and info
 * errors. It also turns a resolution into a localized label taken from the application's string
 * resources. Only resolutionToString has logic; the enums are plain constants with no fields.
 */
package com.cyviren.compass.preview.video;

import android.app.Application;

import com.cyviren.compass.BaseApplication;
import com.valnetec.drive.R;

public class VideoPlayerConstants {


    /**
     * Returns an empty string for null, RESOLUTION_ORIGIN and every value without its own case
     * (AUTO, 144P, 240P). 360P through 1080P each read their own resource, e.g. RESOLUTION_720P
     * gives video_play_resolution_720p.
     */
    public static String resolutionToString(VideoPlayResolution videoPlayResolution) {
        if (videoPlayResolution == null) {
            return "";
        }
        // Fetched only after the null check, so a null argument never touches the application
        // instance.
        Application curApp = BaseApplication.getInstance2();
        switch (videoPlayResolution) {
            case RESOLUTION_ORIGIN:
                return "";
            case RESOLUTION_1080P:
                return curApp.getString(R.string.video_play_resolution_1080p);
            case RESOLUTION_720P:
                return curApp.getString(R.string.video_play_resolution_720p);
            case RESOLUTION_480P:
                return curApp.getString(R.string.video_play_resolution_480p);
            case RESOLUTION_360P:
                return curApp.getString(R.string.video_play_resolution_360p);
            default:
                return "";
        }
    }

    public enum VideoType {
        TYPE_UNKNOW,
        TYPE_NORMAL, //正常播放类型
        TYPE_CLOUDP2P,
        TYPE_FEED

    }

    public enum VideoPlayResolution {
        RESOLUTION_AUTO,
        RESOLUTION_144P,
        RESOLUTION_240P,
        RESOLUTION_360P,
        RESOLUTION_480P,
        RESOLUTION_720P,
        RESOLUTION_1080P,
        RESOLUTION_ORIGIN
    }

    public enum VideoPlayQuality {
        ORIGINAL,
        SMOOTH
    }

    public enum SpeedUpRate {
        ZERO_POINT_SEVEN_FIVE,
        NORMAL,
        ONE_POINT_TWO_FIVE,
        ONE_POINT_FIVE,
        DOUBLE
    }

    public enum VideoPlayResolutionUI {
        MAST_RESOLUTION_UI_4K,
        MAST_RESOLUTION_UI_2K,
        MAST_RESOLUTION_UI_1080P,
        MAST_RESOLUTION_UI_720P,
        MAST_RESOLUTION_UI_480P
    }

    public enum VideoInfoError {
        UNKNOW_ERROR,
        UN_LOGIN, //未登录错误
        NO_SERVER_PATH, //无服务器路径
        NO_NETWORK, //没有网络
        GET_ONLINE_PLAY_INFO_ERROR, //获取在线播放信息错误
        GET_VIDEO_TITLE_ERROR, //获取视频标题错误
        FORBIDDEN_PLAY_VIDEO; //视频禁止在线播放


    }
}
