package com.jaldevel.drive.backup;

/**
 * 备份监听
 */
public interface IBackupListener {

    /**
     * 备份已取消
     */
    void onCancelled();

    /**
     * 备份错误
     */
    void onError(int errCode);

    /**
     * 备份进度
     * 
     * @param backupServiceType
     *            当前备份的类型
     * @param totalTasks
     *            任务总数
     * @param currentTask
     *            当前任务
     */
    void onProgress(int backupServiceType, int totalTasks, int currentTask);

    /**
     * 备份已完成
     */
    void onFinished(int backupServiceType);

    /**
     * 状态改变
     */
    void onStateChanged(int state);
}
