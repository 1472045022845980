/*
 * Grid cell view that inflates its own item layout into itself. It exposes its thumbnail, status,
 * selection, duration, GIF and detail child views.
 */
package com.jaldevel.drive.business.widget.paging

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class TimelineUniversalItemView : FrameLayout {

    /**
     * Each child is found on first read and then cached. This works because the constructor has
     * already inflated the layout.
     */
    val imgThumbnail: ImageView by lazy { findViewById<ImageView>(R.id.img_thumb) }
    val imgStatus: ImageView by lazy { findViewById<ImageView>(R.id.img_status) }
    val imgSelectedStatusView: ImageView by lazy { findViewById<ImageView>(R.id.img_selected_status) }
    val tvDuration: TextView by lazy { findViewById(R.id.tv_duration) }
    val tvGif: TextView by lazy { findViewById(R.id.tv_gif) }
    val imgViewDetail: ImageView by lazy { findViewById(R.id.img_view_detail) }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.item_singledragselect_universal, this, true)
    }
}
