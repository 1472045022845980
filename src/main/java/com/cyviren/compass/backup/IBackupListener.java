package com.cyviren.compass.backup;

/**
 * 文件备份监听接口
 */
public interface IBackupListener {
    /**
     * 上传线程启动时回调
     *
     * @param type 上传类型
     */
    void onStart(int type);

    /**
     * 给定上传项全部成功时回调
     */
    void onFinish();

    /**
     * 错误回调
     *
     * @param type 回调类型
     */
    void onError(int type);

    /**
     * 取消回调
     *
     * @param type 回调类型
     */
    void onCancel(int type);

    /**
     * 上传进度回调
     */
    void onProgress(int type, int completed, int total);
}
