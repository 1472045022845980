/*
 * Shows the top websites from FeatureSwitch as a three-column grid of icons and names. The view
 * installs its own layout manager, adapter and bottom spacing when it is built. The inner adapter
 * loads each icon with Glide and sets the name. It passes a tapped entry to onItemClickListener,
 * and the site list is read once and not reloaded.
 */
package com.jaldevel.drive.business.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.website.WebsiteEntry
import com.jaldevel.drive.business.widget.common.CommonViewHolder
import com.jaldevel.drive.util.FeatureSwitch
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Grid of top websites; a click on an item is passed to [onItemClickListener].
 */
class VDTopWebsiteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var onItemClickListener: ((item: WebsiteEntry) -> Unit)? = null
    /**
     * Loaded on first access, which is when the adapter first asks for the item count or binds a
     * row; it then stays fixed for the life of the view.
     */
    val websites: Array<WebsiteEntry> by lazy { FeatureSwitch.getTopWebsites() }

    init {
        layoutManager = GridLayoutManager(context, 3)
        adapter = WebsiteAdapter()
        addItemDecoration(object : ItemDecoration() {
            // Every item gets the same bottom gap, including items in the last row.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.web_view_item_bottom)
            }
        })
    }

    private inner class WebsiteAdapter : Adapter<CommonViewHolder>() {

        override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
            val view = holder.findView<ImageView>(R.id.icon_image_view)
            // If the item layout has no icon view, only the name is bound.
            if (view != null) {
                // The same drawable is shown while the icon loads and if loading fails.
                val options = RequestOptions()
                    .placeholder(R.drawable.jaldevel_common_icon_friend)
                    .error(R.drawable.jaldevel_common_icon_friend)
                Glide.with(view)
                    .load(websites[position].iconUrl)
                    .apply(options)
                    .into(view)
            }

            holder.setText(R.id.website_name_text_view, websites[position].name)
            // The position is captured at bind time; this matches the list because the site array
            // never changes after it is loaded.
            holder.itemView.setOnClickListener({ onWebsiteClicked(position) })
        }

        private fun onWebsiteClicked(position: Int) {
            // If no listener is set, the click is ignored.
            onItemClickListener?.invoke(websites[position])
        }

        override fun getItemCount(): Int {
            return websites.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
            // Inflated against the parent for layout params but not attached, since RecyclerView
            // adds the item view itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.jaldevel_common_top_website_item, parent, false)
            return CommonViewHolder(view)
        }
    }
}
