/*
 * Binds a banner row: loads the image for its position, restyles the title with its own current
 * text, labels row 0 as Premium, and disables the row. invoke does this with ViewTextBinder and
 * BannerUrls.getUrls, while bindBannerItem uses applyVipTextStyle and
 * BannerUrls.getBannerImageUrls. The object keeps no state, so either method can be called for any
 * row in any order.
 */
package com.jaldevel.drive.shareresource.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.embedded.player.playback.BannerUrls
import com.jaldevel.drive.share_resource.R
import com.jaldevel.drive.vip.widget.ViewTextBinder
import com.jaldevel.drive.vip.util.applyVipTextStyle

/**
 * 横幅项绑定外提 object：填充 [itemView] 图片 / 标题 / Premium 文案，并禁用点击。
 */
internal object BannerItemBinder : ((View, Int) -> Unit) {
    override fun invoke(itemView: View, position: Int) {
        val bannerName: TextView = itemView.findViewById(R.id.title)
        // 图片加载异常时忽略
        runCatching {
            val iconView: ImageView = itemView.findViewById(R.id.image)
            GlideImageLoader.getInstance().displayImage(BannerUrls.getUrls()[position], iconView)
        }

        // This rebinds the title with the text it already holds, so the title must be filled in
        // before this runs.
        ViewTextBinder.bind(bannerName, bannerName.text.toString())
        if (position == 0) {
            val bannerPremium: TextView = itemView.findViewById(R.id.tv_premium)
            bannerPremium.text = "Premium"
            ViewTextBinder.bind(bannerPremium, "Premium")
        }
        itemView.isEnabled = false
    }

    fun bindBannerItem(view: View, position: Int) {
        val tv: TextView = view.findViewById(R.id.title)
        try {
            val image: ImageView = view.findViewById(R.id.image)
            GlideImageLoader.getInstance().displayImage(
                BannerUrls.getBannerImageUrls()[position],
                image
            )
        } catch (e: Throwable) {
            // 图片加载失败时忽略
        }
        tv.applyVipTextStyle(tv.text.toString())
        if (position == 0) {
            view.findViewById<TextView>(R.id.tv_premium).let {
                it.text = "Premium"
                it.applyVipTextStyle("Premium")
            }
        }
        view.isEnabled = false
    }
}
