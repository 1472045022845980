/*
 * Shows a sort chip that toggles between descending and ascending order and shows a matching arrow
 * icon. isDesc holds the state, and null means unselected. initView sets the label and the
 * starting state, onClick flips the order, and unSelected clears it when another chip becomes
 * active.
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
 * 文本排序（筛选）TextView
 */
@Tag("SortTextView")
class SortTextView : ConstraintLayout {
    /**
     * These color and drawable ids are also read by FilterTextView, so changing them restyles both
     * chip types.
     */
    companion object {
         val textColorNor = R.color.color_666666
         val textColorSelected = R.color.color_336afc
        val textBgNor = R.drawable.base_bg_gray_e5e5e5_c20_border_drawable
        val textBgSelected = R.drawable.base_bg_gray_f2f3f5_c20_drawable
    }
    /**
     * 当前是否为降序
     * 非选中状态为null
     */
    private var isDesc : Boolean? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.base_widget_sort_textview, this, true)

        // View本身背景未设置
        this.findViewById<ConstraintLayout>(R.id.text_layout).setBackgroundResource(textBgNor)
        findViewById<TextView>(R.id.item_txt).setTextColor(resources.getColor(textColorNor))
    }

    /**
     * desc is stored only for a selected chip; the unselected branch ignores it and resets isDesc
     * to null.
     */
    fun initView(selected: Boolean, desc: Boolean, text: Int) {
        findViewById<TextView>(R.id.item_txt).setText(text)
        if (!selected) {
            unSelected()
            return
        }
        this.isDesc = desc
        selected()
    }

    /**
     * 非选中状态
     */
    fun unSelected() {
        isDesc = null
        findViewById<ConstraintLayout>(R.id.text_layout).setBackgroundResource(textBgNor)
        ViewVisibilityUtils.hide(findViewById(R.id.iv_icon))
        findViewById<TextView>(R.id.item_txt).setTextColor(resources.getColor(textColorNor))
    }
    /**
     * 选中状态
     */
    fun onClick(): Boolean {
        // Trace: null becomes true (descending), true becomes false (ascending), and false becomes
        // true, so the first click on an unselected chip always sorts descending.
        isDesc = isDesc != true
        selected()
        // isDesc is non-null after the flip, so this returns the new order, with true meaning
        // descending.
        return isDesc ?: true
    }
    private fun selected() {
        val imgRes = when (isDesc) {
            // true为降序
            true -> R.drawable.icon_sort_desc
            false -> R.drawable.icon_sort_asc
            // 防止isDesc为null，设置默认图标
            null -> R.drawable.icon_sort_nor
        }
        findViewById<ImageView>(R.id.iv_icon).setImageResource(imgRes)
        // The icon may have been hidden by unSelected, so it is made visible again here.
        findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.text_layout).setBackgroundResource(textBgSelected)
        findViewById<TextView>(R.id.item_txt).setTextColor(resources.getColor(textColorSelected))
    }
}
