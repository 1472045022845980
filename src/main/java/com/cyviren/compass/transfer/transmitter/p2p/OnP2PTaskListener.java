package com.cyviren.compass.transfer.transmitter.p2p;

/**
 * P2P下载任务状态回调
 */
public interface OnP2PTaskListener {

    /**
     * P2P下载任务完成
     *
     * @param taskId        P2P下载任务ID
     * @param isHit         是否命中P2P下载
     */
    void onTaskFinished(long taskId, boolean isHit);

    /**
     * P2P下载任务失败
     *
     * @param taskId        P2P下载任务ID
     * @param canRetry      任务异常是否可以重试
     */
    void onTaskFailed(long taskId, boolean canRetry);

    /**
     * P2P下载任务被移除
     *
     * @param taskId        P2P下载任务ID
     */
    void onTaskRemoved(long taskId);

    /**
     * P2P下载异常（非任务异常）
     */
    void onTaskError(String taskKey);

}
