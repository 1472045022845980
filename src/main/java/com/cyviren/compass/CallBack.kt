/*
 * Declares a single-method callback that receives one value of type T.
 */
package com.cyviren.compass

/**
 * 回调函数
 */
interface CallBack<T> {
    fun invoke(t: T)
}
