/*
 * Each call builds an interstitial controller for image preview and wraps it in a new
 * ImagePreviewInsertAdScene.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.insert.ImagePreviewInsertAdScene
import com.cyviren.compass.config.RemoteConfigHolder

internal object ImagePreviewInsertAd: () -> ImagePreviewInsertAdScene {

    override fun invoke(): ImagePreviewInsertAdScene {
        val adController = AdSourceFactory().createInterstitialAdSource(
            "image_preview_insert",
            getInterstitialAdUnitList(),
        ) {
            RemoteConfigHolder.instance.getBoolean("ad_switch_image_preview")
                    && AdManager.instance.config.value.let { it == null || !it.blockAdClose }
        }

        return ImagePreviewInsertAdScene(adController)
    }

}
