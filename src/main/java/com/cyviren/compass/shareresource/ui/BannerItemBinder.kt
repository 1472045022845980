/*
 * Fills one banner page: loads the image for its position, puts a gradient on the title and, on
 * the first page only, sets a gradient "Premium" label, then disables the view.
 */
package com.cyviren.compass.shareresource.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.embedded.player.banner.PlayerUrlUtils
import com.cyviren.compass.vip.text.TextGradient

internal fun bindBannerWebItem(view: View, position: Int) {
    val nameTv = view.findViewById<TextView>(androidx.media.R.id.title)
    // Indexing the URL list throws when position is past its end; runCatching drops that failure
    // so the text is still bound.
    runCatching {
        GlideImageLoader.getInstance().loadImageSimple(
            PlayerUrlUtils.getLoadingBannerUrls()[position],
            view.findViewById<ImageView>(R.id.image)
        )
    }
    nameTv.text.toString().let {
        TextGradient.applyGradientText(nameTv, it)
    }
    if (position == 0) {
        val premiumTv = view.findViewById<TextView>(R.id.tv_premium)
        "Premium".let { str ->
            premiumTv.text = str
            TextGradient.applyGradientText(premiumTv, str)
        }
    }
    view.isEnabled = false
}
