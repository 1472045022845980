package com.cyviren.compass.shareresource.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.torsavio.united.widget.FlowLayout

/**
 * A flow layout whose items come from a [FlowLayoutAdapter]. Collapsed, it shows only the first
 * [collapsedLines] lines of items; [setExpanded] shows them all. Clicking an item reports its
 * position to the item click listener.
 */
class ExpandableFlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FlowLayout(context, attrs, defStyle) {

    /** Creates one view per item of its list. */
    abstract class FlowLayoutAdapter<T>(private val list: List<T>) {
        abstract fun createView(parent: ExpandableFlowLayout, position: Int): View

        fun getItem(position: Int): T = list[position]

        fun getCount(): Int = list.size
    }

    var collapsedLines = 2

    var isExpanded = false
        private set

    /** Whether some items sit beyond the collapsed lines. */
    var hasMore = false
        private set

    private var onItemClick: ((position: Int) -> Unit)? = null
    private var onExpandStateChanged: ((expanded: Boolean, hasMore: Boolean) -> Unit)? = null

    fun setAdapter(adapter: FlowLayoutAdapter<*>) {
        removeAllViews()
        for (position in 0 until adapter.getCount()) {
            val view = adapter.createView(this, position)
            view.setOnClickListener { onItemClick?.invoke(position) }
            addView(view)
        }
    }

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnExpandStateChanged(listener: (expanded: Boolean, hasMore: Boolean) -> Unit) {
        onExpandStateChanged = listener
    }

    fun setExpanded(expanded: Boolean) {
        if (isExpanded == expanded) return
        isExpanded = expanded
        requestLayout()
        onExpandStateChanged?.invoke(isExpanded, hasMore)
    }

    /** The number of children shown; the rest lie beyond the collapsed lines. */
    private var shownCount = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var line = 1
        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var height = 0
        shownCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (!unbounded && lineWidth > 0 && lineWidth + w > maxWidth) {
                line++
                if (line > collapsedLines && !isExpanded) {
                    shownCount = i
                    break
                }
                usedWidth = maxOf(usedWidth, lineWidth)
                height += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += w
            lineHeight = maxOf(lineHeight, h)
        }
        hasMore = line > collapsedLines
        usedWidth = maxOf(usedWidth, lineWidth)
        height += lineHeight
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (i >= shownCount) {
                // Beyond the collapsed lines: laid out empty, so it does not show.
                child.layout(0, 0, 0, 0)
                continue
            }
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += w
            lineHeight = maxOf(lineHeight, h)
        }
    }
}
