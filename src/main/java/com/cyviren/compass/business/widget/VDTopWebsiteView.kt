/*
 * RecyclerView that lays out a fixed list of video websites in a three-column grid. Each cell
 * loads the site icon through Glide and shows the site name. A tap passes that site to
 * `onItemClickListener`. The list comes lazily from `DeviceUtil` on first use, which is the
 * adapter's first size query, and is never reloaded.
 */
package com.cyviren.compass.business.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.config.VDConfigWebsite
import com.cyviren.compass.util.DeviceUtil

class VDTopWebsiteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var onItemClickListener: ((VDConfigWebsite) -> Unit)? = null

    /**
     * The array is fetched once and kept for the life of the view, so later changes from the
     * source are not shown.
     */
    val websites: Array<VDConfigWebsite> by lazy {
        DeviceUtil.getVideoWebsites()
    }

    init {
        layoutManager = GridLayoutManager(context, 3)
        adapter = WebsiteAdapter()
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: State
            ) {
                // Every item gets the same bottom gap, and there is no left, right or top spacing.
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dimen_20dp)
            }
        })
    }

    private inner class WebsiteAdapter : RecyclerView.Adapter<BaseViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.video_downloader_website_item, parent, false)
            return BaseViewHolder(v)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // If the layout has no `img_web` view, the icon step is skipped, but the name and
            // click handling still apply.
            holder.findViewOrNull<ImageView>(R.id.img_web)?.let { imageView ->
                val requestBuilder = Glide.with(imageView).load(websites[position].iconUrl)
                // Options are applied before `into`. Placeholder and error use the same color, so
                // a failed icon looks the same as one still loading.
                requestBuilder.apply(RequestOptions().placeholder(R.color.color_F8F8F8).error(R.color.color_F8F8F8))
                requestBuilder.into(imageView)
            }
            holder.setText2(R.id.tv_web, websites[position].name)
            // The position is captured at bind time. This is enough here because the list never
            // changes after it loads.
            holder.itemView.setOnClickListener {
                onWebsiteClick(position, it)
            }
        }

        private fun onWebsiteClick(pos: Int, view: View) {
            // When no listener is set, taps are ignored.
            onItemClickListener?.invoke(websites[pos])
        }

        override fun getItemCount(): Int {
            return websites.size
        }
    }
}
