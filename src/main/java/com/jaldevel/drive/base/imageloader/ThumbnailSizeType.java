package com.jaldevel.drive.base.imageloader;

/**
 * 缩略图加载的size类型
 */
public enum ThumbnailSizeType {
    /**
     * 图片尺寸为48
     */
    THUMBNAIL_SIZE_48,

    /**
     * 图片尺寸为64
     */
    THUMBNAIL_SIZE_64,

    /**
     * 图片尺寸为96
     */
    THUMBNAIL_SIZE_96,

    /**
     * 图片尺寸为144
     */
    THUMBNAIL_SIZE_144,

    /**
     * 图片尺寸为200
     */
    THUMBNAIL_SIZE_200,

    /**
     * 图片尺寸为300
     */
    THUMBNAIL_SIZE_300,

    /**
     * 图片加载预取功能：尺寸为64
     */
    THUMBNAIL_FULL_PRELOAD_SIZE_64,

    /**
     * 全屏尺寸类型
     */
    THUMBNAIL_FULL_SCREEN_SIZE,

    /**
     * 文件缩略图最大尺寸
     */
    THUMBNAIL_MAX_SIZE_1600
}
