/*
 * Sort option with three states held in isDesc: null for not selected, true for descending and
 * false for ascending. initView sets the label and the starting state, onClick switches direction
 * and selects, and unSelected resets. The companion object holds the background and colour
 * resources for both states.
 */
package com.cyviren.compass.business.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.gone

@Tag("SortTextView")
class SortTextView : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_sort_filter, this, true)
        // The view starts in the unselected styling until initView or onClick changes it.
        view.findViewById<ConstraintLayout>(R.id.cl_root).setBackgroundResource(textBgNor)
        view.findViewById<TextView>(R.id.tv_name).setTextColor(resources.getColor(textColorNor))
    }

    private var isDesc: Boolean? = null

    private fun selected() {
        val imgIcon: ImageView = this.findViewById(R.id.iv_icon)
        imgIcon.visibility = View.VISIBLE
        imgIcon.setImageResource(
            when (isDesc) {
                true -> R.drawable.business_widget_sort_icon_arrow_down
                false -> R.drawable.business_widget_sort_icon_arrow_up
                else -> R.drawable.cloud_image_icon_sort_arrow_placeholder
            }
        )
        findViewById<ConstraintLayout>(R.id.cl_root).setBackgroundResource(textBgSelected)
        findViewById<TextView>(R.id.tv_name).setTextColor(resources.getColor(textColorSelected))
    }

    fun initView(isSelected: Boolean, isDesc: Boolean, textId: Int) {
        findViewById<TextView>(R.id.tv_name).setText(textId)
        if (!isSelected) {
            unSelected()
        } else {
            this.isDesc = isDesc
            selected()
        }
    }

    fun onClick(): Boolean {
        // Null and false both become true, so the first click on an unselected option sorts
        // descending, and each later click flips the direction.
        isDesc = isDesc != true
        selected()
        // isDesc is never null after the assignment above, so the fallback is not reached.
        return isDesc ?: true
    }

    fun unSelected() {
        // Clearing the direction means the next onClick starts again at descending.
        this.isDesc = null
        findViewById<ConstraintLayout>(R.id.cl_root).setBackgroundResource(textBgNor)
        val imgIcon: ImageView = this.findViewById(R.id.iv_icon)
        imgIcon.gone()
        findViewById<TextView>(R.id.tv_name).setTextColor(resources.getColor(textColorNor))
    }

    companion object {
        val textBgNor = R.drawable.background_radius_9_50_1a1b22
        val textBgSelected = R.drawable.background_radius_9_1a1b22
        val textColorNor = R.color.color_33FFFFFF
        val textColorSelected = R.color.color_b3ffffff

        // The same backgrounds and colours under the names FilterTextView reads.
        val sort_text_un_select_bg_id get() = textBgNor
        val sort_text_select_bg_id get() = textBgSelected
        val sort_text_un_select_color_id get() = textColorNor
        val sort_text_select_color_id get() = textColorSelected
    }
}
