/*
 * Shows speed-dial entries, each as an icon loaded from the item's URL above its name, and passes
 * the tapped HomeCardItem to a callback set through setOnClickItemListener. setData replaces the
 * adapter's own list and redraws all rows.
 */
package com.cyviren.compass.home.homecard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.home.response.HomeCardItem
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView

@Tag("HomeCardSpeedDialAdapter")
class HomeCardSpeedDialAdapter : RecyclerView.Adapter<HomeCardSpeedDialAdapter.ViewHolder>() {

    private val items: MutableList<HomeCardItem> = mutableListOf()

    private var onClickItemListener: (HomeCardItem) -> Unit = {}  // 默认无操作

    fun setOnClickItemListener(listener: (HomeCardItem) -> Unit) {
        this.onClickItemListener = listener
    }

    /** 外部更新数据 */
    fun setData(newData: List<HomeCardItem>) {
        items.clear()
        // An empty input leaves the list cleared, so the card shows no rows.
        if (newData.isNotEmpty()) {
            items.addAll(newData)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_speed_dial, parent, false)
        return ViewHolder(view)
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions past the end of the list return without binding or setting a click handler.
        val itemData = items.getOrNull(position) ?: return
        holder.bind(itemData)

        // Reset on each bind so a recycled holder reports its current item. The listener field is
        // read only when tapped.
        holder.itemView.setOnClickListener { view ->
            onClickItemListener.invoke(itemData)
        }
    }

    override fun getItemCount(): Int = items.size

    @Tag("ViewHolder")
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both views are found once, on first use, and reused for every later bind of this holder.
         */
        private val rivSpeedDialItem: RoundedImageView by lazy { itemView.findViewById(R.id.riv_speed_dial_item) }
        private val tvSpeedDialItemName: TextView by lazy { itemView.findViewById(R.id.tv_speed_dial_item_name) }


        fun bind(speedDial: HomeCardItem) {
            GlideImageLoader.getInstance().loadThumbnailView(speedDial.iconUrl, R.drawable.icon_speed_dial_default, rivSpeedDialItem, false)
            tvSpeedDialItemName.text = speedDial.name
        }

    }
}
