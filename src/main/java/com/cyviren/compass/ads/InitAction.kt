package com.cyviren.compass.ads

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.monitor.StartupMonitor

/**
 * Init callback: marks the ads as initialized and, when the current activity is available,
 * starts the cold app-open ad and preloads the share-link native ad.
 */
object InitAction : () -> Unit {

    override fun invoke() {

        // Raised before the activity check, so it is set even when the return below fires.
        AdManager.mutableFlag.value = true

        // Without a FragmentActivity, neither the app-open ad nor the preload runs.
        val activity = AdManager.instance.initParamsOf().topActivity.invoke() as? FragmentActivity ?: return

        AdManager.instance.coldAppOpenAd.loadAd(activity)

        if (!StartupMonitor.isTimedOut()) {
            AdManager.instance.shareLinkNativeAd.preload()
        }
    }

}
