/*
 * Binds one loading-banner page as a (view, position) callback. It loads that position's banner
 * image, applies the gradient to the title's current text, and fills and gradients the Premium
 * label on the first page only.
 */
package com.cyviren.compass.shareresource.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.embedded.player.banner.PlayerUrlUtils
import com.cyviren.compass.vip.text.TextGradient

internal object BannerLoadingViewBinder : (View, Int) -> Unit {
    private fun bindBannerItem(itemView: View, position: Int) {
        val ivTitle: TextView = itemView.findViewById(androidx.media.R.id.title)
        // Loading the banner image is best-effort; failures are ignored
        runCatching {
            // The view lookup and the indexed URL fetch both run inside runCatching, so a missing
            // image view or a position past the URL list leaves the icon unloaded instead of
            // throwing.
            val ivIcon: ImageView = itemView.findViewById(com.valnetec.drive.R.id.image)
            GlideImageLoader.getInstance()
                .loadImageSimple(PlayerUrlUtils.getLoadingBannerUrls()[position], ivIcon)
        }
        TextGradient.applyGradientText(ivTitle,ivTitle.text.toString())
        if (position == 0) {
            val ivPremium: TextView = itemView.findViewById(com.valnetec.drive.R.id.tv_premium)
            ivPremium.text = "Premium"
            TextGradient.applyGradientText(ivPremium,"Premium")

        }
        itemView.isEnabled = false
    }

    override fun invoke(itemView: View, position: Int) {
        bindBannerItem(itemView,position)
    }
}
