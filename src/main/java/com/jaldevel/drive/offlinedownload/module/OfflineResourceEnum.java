package com.jaldevel.drive.offlinedownload.module;

/**
 * 云下载 任务状态
 */
public enum OfflineResourceEnum {
    TASK_INVALID(-1),        /*无效状态码*/
    DOWNLOAD_COMPLETE(0),    /* 下载完成*/
    DOWNLOADING(1),           /*下载中*/
    SYSTEM_ERROR(2),            /*系统错误*/
    RESOURCE_NO_EXISTS(3),    /*资源不存在*/
    DOWNLOAD_TIMEOUT(4),        /*下载超时*/
    DOWNLOAD_FAILED(5),        /* 下载失败/资源存在但下载出错*/
    NO_REMOTE_SPACE(6),        /* 存储空间不足*/
    TASK_EXISTS(7),            /*目标地址已存在*/
    DOWNLOAD_CANCEL(8),        /* 任务取消(下载取消)*/
    TASK_DELETE(9);            /* 任务已删除*/

    private int mValue;

    OfflineResourceEnum(int value) {
        mValue = value;
    }

    /**
     * Returns the status code, not the ordinal. DOWNLOAD_COMPLETE has ordinal 1 but code 0,
     * because TASK_INVALID (-1) is declared first.
     */
    public int valueOf() {
        return mValue;
    }
}
