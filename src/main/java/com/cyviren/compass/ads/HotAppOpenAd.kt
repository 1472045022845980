/*
 * Each call returns a new HotAppOpenInsertAdScene, and this provider passes it no arguments or
 * conditions.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.ads.insert.HotAppOpenInsertAdScene

internal object HotAppOpenAd : () -> HotAppOpenInsertAdScene {

    override fun invoke(): HotAppOpenInsertAdScene {
        return HotAppOpenInsertAdScene()
    }
}
