/*
 * Item view that inflates its timeline layout into itself on construction. It exposes the layout's
 * thumbnail, status, selection, duration, GIF and detail views.
 */
package com.cyviren.compass.business.widget.paging

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R

class TimelineUniversalItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Each child is looked up on first read and then cached; the lookup works because init has
     * already inflated the layout by the time the constructor returns.
     */
    val imgThumbnail: ImageView by lazy { findViewById(R.id.img_thumbnail) }
    val imgStatus: ImageView by lazy { findViewById(R.id.img_status) }
    val imgSelectedStatusView: ImageView by lazy { findViewById(R.id.img_selected_status_view) }
    val tvDuration: TextView by lazy { findViewById(R.id.tv_duration) }
    val tvGif: TextView by lazy { findViewById(R.id.tv_gif) }
    val imgViewDetail: ImageView by lazy { findViewById(R.id.img_view_detail) }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_universal_timeline_data, this, true)
    }
}
