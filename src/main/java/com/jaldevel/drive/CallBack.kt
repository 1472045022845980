package com.jaldevel.drive

/**
 * A fun interface, so a Kotlin lambda can be passed as a CallBack.
 */
fun interface CallBack<T> {

    /**
     * 回调方法
     * @param value 回调的数据
     */
    fun invoke(value: T)
}
