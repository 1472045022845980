package com.jaldevel.drive.backup;

/**
 * 媒体备份功能接口
 */
public interface IMediaBackupManageable {

    /**
     * 添加监听动作
     */
    void addListener(IBackupListener listener);

    /**
     * 删除监听动作
     */
    void removeListener(IBackupListener listener);

    /**
     * 启动备份
     */
    void startBackup();

    /**
     * 结束备份
     */
    void stopBackup();

    /**
     * 暂停备份
     */
    void pauseBackup();

    /**
     * 恢复备份（已暂停）
     */
    void resumeBackup();

    /**
     * 取消备份
     */
    void cancelBackup();
    
    /**
     * 设置是否暂停
     */
    void setPaused(boolean toPaused);
}
