package com.cyviren.compass.backup.filebackup;

/**
 * 注册的Backup的状态回调
 */
public interface IBackupListener {

    /**
     * 通知状态的更新，通知当前状态和错误码
     *
     * @param state     备份状态
     * @param errorCode 如果是失败的状态，失败的错误
     */
    public void onStateChanged(int state, int errorCode);

}
