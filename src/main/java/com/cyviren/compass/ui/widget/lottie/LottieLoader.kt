/*
 * Loads a Lottie animation from a URL and falls back to a composition from the app assets when
 * loading gives no result or throws. A path with no http or https scheme is first turned into a
 * full URL on the configured data host.
 */
package com.cyviren.compass.ui.widget.lottie

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.business.paths.AppConfig
import java.io.File

object LottieLoader {

    /**
     * Calls onResult with the composition if there is one. Otherwise it calls onResult with the
     * fallback once that loads, and not at all if the fallback is also null.
     */
    private fun dispatchOrFallback(onResult: (LottieComposition) -> Unit, composition: LottieComposition?) {
        if (composition == null) {
            getFallbackComposition()?.addListener {
                if (it == null) return@addListener
                onResult(it)
            }
            return
        }
        onResult(composition)
    }

    fun load(remoteUrl: String, onResult: (LottieComposition) -> Unit) {
        runCatching {
            var scheme = "http://"
            val modifyUrl = if (remoteUrl.startsWith("https://") || remoteUrl.startsWith("http://")) {
                remoteUrl
            } else {
                // data.<domain>/<path>
                scheme += "data."+ AppConfig.getDomain() + if (remoteUrl.startsWith(File.separator)) {
                    remoteUrl
                } else {
                    File.separator + remoteUrl
                }
                scheme
            }
            LottieCompositionFactory.fromUrl(BaseShellApplication.getInstance(), modifyUrl).addListener {
                dispatchOrFallback(onResult, it)
            }
        }.onFailure {
            getFallbackComposition()?.addListener {
                if (it == null) return@addListener
                onResult(it)
            }
        }
    }

    fun getFallbackComposition(): LottieTask<LottieComposition>? {
        return LottieCompositionFactory.fromAsset(BaseShellApplication.getInstance(), "")
    }
}
