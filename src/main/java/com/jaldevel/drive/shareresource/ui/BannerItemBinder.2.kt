package com.jaldevel.drive.shareresource.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaldevel.drive.base.imageloader.ImageLoader2
import com.jaldevel.drive.embedded.player.playback.BannerUrls
import com.jaldevel.drive.share_resource.R
import com.jaldevel.drive.vip.util.applyVipTextStyle

internal object BannerItemBinder : (View, Int) -> Unit {
    override fun invoke(view: View, position: Int) {
        bindBannerItem(view, position)
    }

    fun bindBannerItem(view: View, position: Int) {
        val tv: TextView = view.findViewById(R.id.title)
        // Image errors, including a position past the end of the banner URL list, are swallowed so
        // the title styling below still runs.
        try {
            val image: ImageView = view.findViewById(R.id.image)
            ImageLoader2.getInstance().displayImage(
                BannerUrls.getBannerImageUrls()[position],
                image
            )
        } catch (e: Throwable) {
            // 图片加载失败时忽略
        }
        tv.applyVipTextStyle(tv.text.toString())
        // Only the first banner gets the Premium label.
        if (position == 0) {
            view.findViewById<TextView>(R.id.tv_premium).let {
                it.text = "Premium"
                it.applyVipTextStyle("Premium")
            }
        }
        view.isEnabled = false
    }
}
