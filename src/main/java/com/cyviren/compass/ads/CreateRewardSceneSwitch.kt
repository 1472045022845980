/*
 * Always returns true, so reward scenes always create their reward ads.
 */
package com.cyviren.compass.ads

/**
 * 激励场景是否创建激励广告
 *
 */
object CreateRewardSceneSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
