/*
 * Shows a labeled filter chip, inflated from the sort chip layout, that switches between a gray
 * unselected look and a highlighted look with a downward filter icon. It reads its colors and
 * backgrounds from SortTextView's companion object, so both chip types look the same in each
 * state. Callers set the label and state with initView, reset it with unSelected, and mark it
 * selected with onClick.
 */
package com.jaldevel.drive.business.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * 文本过滤（筛选）TextView
 */
@Tag("SortTextView")
class FilterTextView : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    /**
     * The one-argument constructor delegates here, so every instance gets the unselected
     * background and text color; the icon keeps its layout-defined visibility until a state method
     * runs.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.base_widget_sort_textview, this, true)

        // View本身背景未设置
        this.findViewById<ConstraintLayout>(R.id.text_layout).setBackgroundResource(SortTextView.textBgNor)
        findViewById<TextView>(R.id.item_txt).setTextColor(resources.getColor(SortTextView.textColorNor))
    }

    /**
     * text is a string resource id; the label is set before branching so both states show it.
     */
    fun initView(selected: Boolean, text: Int) {
        findViewById<TextView>(R.id.item_txt).setText(text)
        if (!selected) {
            unSelected()
            return
        }
        selected()
    }

    /**
     * 非选中状态
     */
    fun unSelected() {
        findViewById<ConstraintLayout>(R.id.text_layout).setBackgroundResource(SortTextView.textBgNor)
        ViewVisibilityUtils.hide(findViewById(R.id.iv_icon))
        findViewById<TextView>(R.id.item_txt).setTextColor(resources.getColor(SortTextView.textColorNor))
    }
    /**
     * 选中状态
     */
    fun onClick() {
        // Nothing records the current state, so repeated clicks re-apply the selected style and
        // never deselect the chip.
        selected()
    }
    private fun selected() {
        findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.icon_filter_down)
        findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.text_layout).setBackgroundResource(SortTextView.textBgSelected)
        findViewById<TextView>(R.id.item_txt).setTextColor(resources.getColor(SortTextView.textColorSelected))
    }
}
