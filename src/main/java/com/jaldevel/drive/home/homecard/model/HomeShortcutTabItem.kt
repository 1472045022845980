/*
 * A ConstraintLayout tab header for one HomeToolTab. Built from a tab, it adds a single-line,
 * vertically centred TextView pinned to the parent's start, and setSelected restyles that text and
 * drops any operation tag. showOperationOnTab lazily inflates an operation tag layout on top of
 * the tab, fills its icon and title from an OperationEntry and records the entry.
 * hideOperationOnTab removes the tag and reports the recorded entry to OperationUseCase. The
 * recorded entry outlives the hide, so the same entry can be shown again once the tag view is
 * gone.
 */
package com.jaldevel.drive.home.homecard.model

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
import com.jaldevel.drive.base.imageloader.loadImage
import com.jaldevel.drive.home.homecard.domain.OperationEntry
import com.jaldevel.drive.home.homecard.usecase.OperationUseCase
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show

class HomeShortcutTabItem : ConstraintLayout {

    /**
     * Set only by the tab constructor, so it stays null when the view is built through the
     * attribute-set constructors.
     */
    private var tabInfo: HomeToolTab? = null
    private val textView: TextView = TextView(context)
    /**
     * The inflated operation tag. It is non-null only while attached, and the show and hide
     * methods use that null check to decide whether to add or remove it.
     */
    private var operationTab: View? = null
    /**
     * Last entry passed to showOperationOnTab. Hiding does not clear it, so it serves both the
     * duplicate check and the hidden report.
     */
    private var operation: OperationEntry? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Only this constructor adds textView to the layout. Its height comes from the same
     * home_shortcut_tab_height dimension used for the operation tag, so both overlay the same
     * band.
     */
    constructor(context: Context, tab: HomeToolTab) : super(context) {
        tabInfo = tab
        val textLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            context.resources.getDimensionPixelOffset(R.dimen.home_shortcut_tab_height)
        )
        with(textView) {
            id = android.R.id.text1
            with(textLayoutParams) {
                topToTop = LayoutParams.PARENT_ID
                startToStart = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
            }
            gravity = Gravity.CENTER_VERTICAL
            maxLines = 1
        }
        addView(textView, textLayoutParams)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        with(textView) {
            // Selected gives 18sp bold in main_color, and unselected gives 14sp normal in
            // gray_2f2f33, so toggling selection switches the whole style at once.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (selected) 18f else 14f)
            setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
            setTextColor(resources.getColor(if (selected) R.color.main_color else R.color.gray_2f2f33))
        }
        // isSelected reads the value super.setSelected just stored, so a selected tab always drops
        // its operation tag.
        if (isSelected) {
            // hide operation tab
            hideOperationOnTab()
        }
    }

    fun showOperationOnTab(operationEntry: OperationEntry) {
        // Returns early only when an equal entry is already on an attached tag. After a hide,
        // operationTab is null, so the same entry passes and the tag is rebuilt.
        if (operation != null && operationTab != null && operation == operationEntry) {
            return
        }
        if (operationTab == null) {
            // Inflated without a parent, so the XML root's layout params are not used; the params
            // built below give its size and constraints.
            operationTab = LayoutInflater.from(context).inflate(R.layout.layout_home_shortcut_operation_tag, null)
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                context.resources.getDimensionPixelOffset(R.dimen.home_shortcut_tab_height)
            )
            // Constrained to all four parent edges with wrap-content width, it is centred
            // horizontally. Added after textView, it draws above it.
            with(layoutParams) {
                topToTop = LayoutParams.PARENT_ID
                startToStart = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
            }
            addView(operationTab, layoutParams)
        }
        val iconView = operationTab?.findViewById<ImageView>(R.id.home_shortcut_operation_icon)
        if (operationEntry.img.isNullOrEmpty()) {
            iconView?.show()
        } else {
            iconView?.hide()
            operationEntry.img?.let {
                iconView?.let { v ->
                    v.loadImage(it)
                }
            }
        }
        // The title is refreshed on every non-duplicate call, including when the tag view already
        // existed.
        operationTab?.findViewById<TextView>(R.id.home_shortcut_operation_text)?.text = operationEntry.title
        textView.show()
        operation = operationEntry
    }

    fun hideOperationOnTab() {
        // Does nothing when no tag is attached, so the hidden callback fires at most once per
        // attached tag.
        operationTab?.let {
            textView.hide()
            removeView(it)
            operation?.let { entry -> OperationUseCase.onOperationTabHidden(context, entry) }
            operationTab = null
        }
    }
}
