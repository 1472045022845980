/*
 * Always returns true, so this switch never blocks feed ad creation.
 */
package com.cyviren.compass.ads

/**
 * 信息流是否创建广告
 *
 */
object CreateFeedAdSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
