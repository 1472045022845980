package com.jaldevel.drive.backup.filebackup;

public interface IBackupListener {
    /**
     * 备份状态回调
     *
     * @param state 备份状态
     */
    void onBackState(int state, int value);
}
