/*
 * A header row that lists tag groups horizontally. Tapping "more" opens the tag list, and tapping
 * an item opens that tag's media and reports a click statistic. Data comes in only through
 * updateData, which replaces the adapter's items.
 */
package com.cyviren.compass.cloudimage.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.cloudimage.tag.model.TagGroup
import com.cyviren.compass.cloudimage.tag.ui.TagListActivity
import com.cyviren.compass.cloudimage.tag.ui.TagMediaActivity
import com.cyviren.compass.cloudimage.ui.adapter.TimelineHeaderTagAdapter
import com.cyviren.compass.statistics.StatisticsReporter
import kotlin.math.roundToInt

@Tag("TimelineHeaderTagView")
class TimelineHeaderTagView : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_timeline_header_tag, this, true)

        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            context.startActivity(TagListActivity.createIntent(context))
        }


        // Setting the animator to null turns off item change animations when updateData swaps the
        // list.
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = null
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // 15 dp in pixels, rounded; at density 2 this is 30.
        val itemSpace = (15 * context.resources.displayMetrics.density).roundToInt()
        findViewById<RecyclerView>(R.id.recycler_view)?.addItemDecoration(SpacingItemDecoration(itemSpace, this))

        // The adapter property is already set here, because a secondary constructor body runs
        // after all property initializers.
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.onClickItemListener = {
            context.startActivity(TagMediaActivity.getIntent(context, it.tagId, it.tagName))
            StatisticsReporter.reportClickEvent("click_timeline_header_tag_enter")
        }
    }

    val adapter = TimelineHeaderTagAdapter()

    fun updateData(newData: List<TagGroup>) {
        adapter.items = newData
    }

    /**
     * The first item gets the full spacing on its left and the last gets it on its right. Every
     * other edge gets half, so two neighbours add up to the full gap: with spacing 30, each side
     * gives 15. A single item gets full spacing on both sides.
     */
    class SpacingItemDecoration(private val spacing: Int, private val view: TimelineHeaderTagView) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
            outRect.set(if (position == 0) spacing else spacing / 2,
                0,
                if (position == view.adapter.itemCount - 1) spacing else spacing / 2,
                0)
        }
    }
}
