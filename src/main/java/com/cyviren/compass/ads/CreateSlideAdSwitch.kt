/*
 * Always returns true, so this switch never blocks slide ad creation.
 */
package com.cyviren.compass.ads

/**
 * 滑动广告是否创建广告
 *
 */
object CreateSlideAdSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
