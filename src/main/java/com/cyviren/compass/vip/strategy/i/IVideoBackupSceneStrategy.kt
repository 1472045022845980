package com.cyviren.compass.vip.strategy.i

/**
 * 视频备份场景策略
 */
interface IVideoBackupSceneStrategy {

    /**
     * 是否启动备份
     */
    fun isBackupEnabled(): Boolean

    /**
     * 启动备份
     */
    fun startBackup()

    /**
     * 是否展示视频备份引导
     */
    fun shouldShowGuide(): Boolean

    /**
     * 引导被关闭
     */
    fun onGuideClosed()
}
