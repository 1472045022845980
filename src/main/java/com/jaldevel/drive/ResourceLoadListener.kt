package com.jaldevel.drive

import java.io.File

/**
 * 文件加载监听
 */
interface ResourceLoadListener {

    /**
     * 加载成功后的通知
     *
     * @param resource 加载到了本地的文件
     */
    fun onResourceLoaded(resource: File)

    /**
     * 加载失败后的通知
     *
     * @param throwable 失败的原因
     */
    fun onError(throwable: Throwable)
}
