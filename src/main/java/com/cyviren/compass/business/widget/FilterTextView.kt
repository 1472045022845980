/*
 * A filter chip that inflates its own layout and switches between a selected look and an
 * unselected look. The selected look shows a checked icon with the selected background and text
 * colour; the unselected look hides the icon. It uses SortTextView's background and colour
 * resources. onClick only selects, so callers must call unSelected to clear it.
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
import com.torsavio.united.widget.hide

@Tag("SortTextView")
class FilterTextView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    /**
     * Applies the unselected background and text colour here, but leaves the icon as the layout
     * defines it until a state method runs.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_sort_filter, this, true)
        findViewById<ConstraintLayout>(R.id.cl_root).setBackgroundResource(SortTextView.sort_text_un_select_bg_id)
        findViewById<TextView>(R.id.tv_name).setTextColor(resources.getColor(SortTextView.sort_text_un_select_color_id))
    }

    private fun selected() {
        val ivIcon = findViewById<ImageView>(R.id.iv_icon)
        ivIcon.setImageResource(R.drawable.business_widget_filter_icon_checked)
        ivIcon.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_root).setBackgroundResource(SortTextView.sort_text_select_bg_id)
        findViewById<TextView>(R.id.tv_name).setTextColor(resources.getColor(SortTextView.sort_text_select_color_id))
    }

    fun unSelected() {
        findViewById<ConstraintLayout>(R.id.cl_root).setBackgroundResource(SortTextView.sort_text_un_select_bg_id)
        val ivIcon = findViewById<ImageView>(R.id.iv_icon)
        ivIcon.hide()
        findViewById<TextView>(R.id.tv_name).setTextColor(resources.getColor(SortTextView.sort_text_un_select_color_id))
    }

    fun onClick() {
        selected()
    }

    /**
     * text is a string resource id. The state is applied after the label so either branch leaves
     * the view fully styled.
     */
    fun initView(selected: Boolean,text : Int){
        findViewById<TextView>(R.id.tv_name).setText(text)
        if (!selected) {
            unSelected()
            return
        }
        selected()
    }

}
