package com.cyviren.compass.extdownload

import java.io.Serializable

/**
 * @Description 用于获取外部下载信息
 */
interface IStatusListener : Serializable {
    /**
     * 进度回调
     * @param size Long 当前进度
     * @param total Long 总大小
     */
    fun onProgress(size: Long, total: Long)

    /**
     * 完成回调
     */
    fun onFinish()
}
