package com.cyviren.compass.vip.strategy.i

import com.jaldevel.drive.kernel.util.RFile

/**
 * 文件上传场景策略
 */
interface IFileUploadSceneStrategy {

    /**
     * 是否暂停上传
     */
    var isUploadPaused: Boolean

    /**
     *  是否允许上传
     */
    fun canUpload(file: RFile): Boolean


    /**
     * 获取上传类型
     */
    fun getUploadType(): Int
}
