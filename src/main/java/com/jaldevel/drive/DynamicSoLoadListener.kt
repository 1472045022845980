package com.jaldevel.drive

/**
 * so动态库加载回调接口
 */
interface DynamicSoLoadListener {
    /**
     * so库加载完成回调
     */
    fun onSoLoaded()
}
