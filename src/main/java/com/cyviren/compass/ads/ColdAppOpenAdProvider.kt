/*
 * Each call gets its own new ColdAppOpenInsertAdScene; no instance is kept in this object.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.ads.insert.ColdAppOpenInsertAdScene

/**
 * 获取ColdAppOpenAd的provider
 *
 */
object ColdAppOpenAdProvider : () -> ColdAppOpenInsertAdScene {
    override fun invoke(): ColdAppOpenInsertAdScene {
        return ColdAppOpenInsertAdScene()
    }
}
