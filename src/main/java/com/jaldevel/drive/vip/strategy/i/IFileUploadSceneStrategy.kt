package com.jaldevel.drive.vip.strategy.i

import com.jaldevel.drive.kernel.util.RFile

/**
 * 上传功能点拦截配置
 */
interface IFileUploadSceneStrategy {

    /**
     * 设置是否暂停文件上传逻辑
     */
    fun setUploadPaused(paused: Boolean)

    /**
     * 是否需要拦截
     */
    val isUploadBlocked: Boolean

    /**
     * 获取上传限制类型
     */
    val uploadLimitType: Int

    /**
     * 单个文件是否可以上传
     */
    fun isSingleFileCanBeUploaded(file: RFile): Boolean
}
