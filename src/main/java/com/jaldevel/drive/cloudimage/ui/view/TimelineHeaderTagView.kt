/*
 * Shows a horizontal strip of tags at the top of the timeline, with a view-all link that opens the
 * tag list and tag taps that open that tag's media screen and log a statistics event. The
 * constructor inflates the layout into this view, sets up the RecyclerView with a horizontal
 * layout, spacing and the shared adapter, and callers then push tag lists through updateData.
 */
package com.jaldevel.drive.cloudimage.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudimage.tag.model.TagInfo
import com.jaldevel.drive.cloudimage.tag.ui.TagListActivity
import com.jaldevel.drive.cloudimage.tag.ui.TagMediaActivity
import com.jaldevel.drive.cloudimage.ui.adapter.TimelineTagAdapter
import com.jaldevel.drive.statistics.StatisticsLogger
import com.torsavio.kotlin.extension.Tag
import kotlin.math.roundToInt

@Tag("TimelineHeaderTagView")
class TimelineHeaderTagView : ConstraintLayout {

    /**
     * Created with the view and kept for its whole life; the item decoration below reads its
     * itemCount, so both must use this same instance.
     */
    val adapter: TimelineTagAdapter = TimelineTagAdapter()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.timeline_header_tag_view, this, true)
        findViewById<TextView>(R.id.tv_tag_album_view_all).setOnClickListener {
            context.startActivity(TagListActivity.getIntent(context))
        }

        findViewById<RecyclerView>(R.id.rv_time_line_tag_list).apply {
            // With no item animator, lists pushed through updateData are drawn at once, without
            // item change animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }

        // 15dp in pixels, rounded; at density 1.5 this is 22.5, which becomes 23, and the inner
        // halves become 11 px by integer division.
        val spacing = (15f * context.resources.displayMetrics.density).roundToInt()
        // 特殊情况处理，补全第一个和最后一个item的边距
        findViewById<RecyclerView>(R.id.rv_time_line_tag_list)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                // Outer edges get the full spacing and each inner edge half, so two neighbours
                // leave about one spacing between them: with 30 px, the first item gets 30 left
                // and 15 right, a middle item 15 and 15, and the last 15 and 30; a single item is
                // both first and last and gets 30 on each side.
                outRect.set(
                    if (itemPosition != 0) spacing / 2 else spacing,
                    0,
                    if (itemPosition == adapter.itemCount - 1) spacing else spacing / 2,
                    0
                )
            }
        })
        findViewById<RecyclerView>(R.id.rv_time_line_tag_list).adapter = adapter

        adapter.setOnTagClickListener {
            context.startActivity(TagMediaActivity.getIntent(context, it.tagId, it.tagName))
            StatisticsLogger.logEvent("click_timeline_header_tag_enter")
        }
    }

    fun updateData(newData: List<TagInfo>) {
        adapter.updateData(newData)
    }
}
