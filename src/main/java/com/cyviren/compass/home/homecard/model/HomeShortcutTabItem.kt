/*
 * A home tab label that shows a single-line TextView and can swap it for an operation badge, an
 * inflated icon and title, in the same place. showOperationOnTab inflates the badge on first use,
 * fills it from an OperationEntry and hides the text. hideOperationOnTab removes the badge, shows
 * the text again and marks the entry read through OperationEntryHelper. Selecting the tab enlarges
 * and bolds the text and removes any badge. Only the HomeToolTab constructor adds the TextView to
 * the layout; the attribute constructors leave it unattached.
 */
package com.cyviren.compass.home.homecard.model

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.R
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.cyviren.compass.base.imageloader.loadImage
import com.cyviren.compass.home.homecard.domain.OperationEntry
import com.cyviren.compass.home.homecard.usecase.OperationEntryHelper

class HomeShortcutTabItem : ConstraintLayout {
    private var operationTab: View? = null
    private var tabInfo: HomeToolTab? = null
    private var operation: OperationEntry? = null
    private val textView: TextView = TextView(context)

    constructor(context: Context, tab: HomeToolTab) : super(context) {
        tabInfo = tab

        // Width wraps the text; height comes from the radius_25 dimension, pinned to the parent's
        // top, start and bottom.
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            context.resources.getDimensionPixelOffset(R.dimen.radius_25)
        )
        textView.id = android.R.id.text1
        layoutParams.topToTop = LayoutParams.PARENT_ID
        layoutParams.startToStart = LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = LayoutParams.PARENT_ID
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.maxLines = 1
        addView(textView, layoutParams)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun hideOperationOnTab() {
        // Does nothing without a badge, so an entry is marked read only when a badge is actually
        // removed.
        if (operationTab != null) {
            textView.visible()
            removeView(operationTab)
            operation?.let { OperationEntryHelper.markAsRead(context, it) }
            // operation is kept, so showing the same entry again re-inflates the badge because
            // operationTab is null.
            operationTab = null
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Selected text is 18dp and bold; unselected text is 14dp and normal.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (selected) 18f else 14f)
        textView.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        val color = if (selected) R.color.black else R.color.home_tab_unselected_color
        textView.setTextColor(resources.getColor(color))
        // Selecting the tab counts as seeing the badge, so the entry is marked read here as well.
        if (isSelected) {
            hideOperationOnTab()
        }
    }

    fun showOperationOnTab(operationEntry: OperationEntry) {
        // Skips work only when this same entry is already displayed. A new entry, or no badge yet,
        // refills the badge; an existing badge view is reused rather than inflated again.
        if (this.operation == null || operationTab == null || this.operation != operationEntry) {
            if (operationTab == null) {
                operationTab =
                    LayoutInflater.from(context).inflate(R.layout.home_shortcut_operation_tab, null)
                val layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    context.resources.getDimensionPixelOffset(R.dimen.radius_25)
                )
                layoutParams.topToTop = LayoutParams.PARENT_ID
                layoutParams.startToStart = LayoutParams.PARENT_ID
                layoutParams.bottomToBottom = LayoutParams.PARENT_ID
                // Unlike the text view, the badge is also pinned to the parent's end edge.
                layoutParams.endToEnd = LayoutParams.PARENT_ID
                addView(operationTab, layoutParams)
            }

            val icon: ImageView? = operationTab?.findViewById(R.id.home_card_shortcut_operation_icon)
            // A null or empty image hides the icon; otherwise the URL is loaded into it.
            if (operationEntry.img.isNullOrEmpty()) {
                icon?.gone()
            } else {
                icon?.visible()
                operationEntry.img?.let { imgUrl ->
                    if (icon != null) {
                        icon.loadImage(imgUrl)
                    }
                }
            }

            operationTab?.findViewById<TextView>(R.id.home_card_shortcut_operation_txt)?.text = operationEntry.title
            // Stays hidden until hideOperationOnTab, which selecting the tab also triggers.
            textView.gone()

            this.operation = operationEntry
        }
    }
}
