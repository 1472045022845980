package com.jaldevel.drive.vip.strategy.i

/**
 * 下载功能点是否需要做引导拦截
 */
interface IDownloadSceneStrategy {

    /**
     * 是否显示引导
     * [true] 会显示引导浮层
     * [false] 正常下载
     */
    fun shouldShowDownloadGuide(): Boolean

}
