package com.cyviren.compass.transfer.base;

/**
 * Receives progress and every subtask a Processor produces while it runs.
 */
public interface OnProcessListener {
    /**
     * 回调进度
     * @param progress 进度
     */
    void onProgress(int progress);

    /**
     * 回调处理出的子任务
     * @param total 子任务总数
     * @param subTask 子任务
     */
    void onProcessItem(int total, TransferTask subTask);
}
