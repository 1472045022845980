/*
 * Drives one chip of the search history row in one of two modes: a record chip with an optional
 * icon and delete button, or an expand/collapse toggle that carries no record. Each mode call sets
 * every sub-view's visibility and rebinds the click listeners, so the last call decides what the
 * chip shows and does. Clicks go out through onRecordAction with an action code. showRecordItem
 * saves the record and edit flag so that updateExpanded can redraw the chip later.
 */
package com.jaldevel.drive.shareresource.ui.search.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.jaldevel.drive.R
import com.jaldevel.drive.dynamic.business.db.shareresource.model.SearchRecord
import com.jaldevel.drive.statistics.StatisticsLogger
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * ViewHolder for a search history record item, or the expand toggle of the history list
 */
class SearchRecordItemViewHolder(private val rootView: ViewGroup, private val onItemClickCallback: OnItemClickCallback,
                                 private val onLayoutChange: () -> Unit) {

    interface OnItemClickCallback {
        /**
         * action: 0 = record click, 1 = record close, 2 = expand toggle
         */
        fun onRecordAction(action: Int, searchRecord: SearchRecord?)
    }

    val itemView: View by lazy {
        LayoutInflater.from(rootView.context).inflate(R.layout.layout_search_btn_history_inner, rootView, false)
    }

    private val contentView: View by lazy { itemView.findViewById(R.id.fl_content) }
    private val ivIcon: ImageView by lazy { itemView.findViewById(R.id.iv_icon) }
    private val ivClose: ImageView by lazy { itemView.findViewById(R.id.iv_close) }
    private val ivExpand: CheckedTextView by lazy { itemView.findViewById(R.id.ct_expand) }
    private val tvContent: TextView by lazy { itemView.findViewById(R.id.content) }

    private var layoutWidth = 0f
    private var record: SearchRecord? = null
    private var isEditModel = false
    private var isExpanded = false

    init {
        itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                onLayoutChange.invoke()
                layoutWidth = itemView.width.toFloat()
                itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun setLayoutWidth(width: Float) {
        layoutWidth = width
    }

    fun getLayoutWidth(): Float {
        return layoutWidth
    }

    fun hasRecord(): Boolean {
        return record != null
    }

    /**
     * The defaults reuse the stored record and edit flag, so calling showRecordItem() with no
     * arguments redraws the current state.
     */
    fun showRecordItem(searchRecord: SearchRecord? = record, isEditModel: Boolean = this.isEditModel) {
        record = searchRecord
        this.isEditModel = isEditModel

        ViewVisibilityUtils.show(ivIcon)
        ViewVisibilityUtils.show(ivClose)
        ViewVisibilityUtils.show(tvContent)
        ViewVisibilityUtils.show(contentView)
        ViewVisibilityUtils.hide(ivExpand)

        // A null record gives null here, not 0, so the icon stays visible; only an explicit
        // show_icon of 0 hides it.
        if (searchRecord?.show_icon == 0) {
            ViewVisibilityUtils.hide(ivIcon)
        } else {
            ViewVisibilityUtils.show(ivIcon)
        }

        if (isEditModel) {
            ViewVisibilityUtils.show(ivClose)
        } else {
            ViewVisibilityUtils.hide(ivClose)
        }

        tvContent.text = searchRecord?.content.orEmpty()

        // These lambdas capture the isEditModel parameter, not the field, so a change of edit mode
        // reaches the clicks only through another showRecordItem call.
        ivClose.setOnClickListener { if (isEditModel) onItemClickCallback.onRecordAction(1, searchRecord) }

        tvContent.setOnClickListener {
            if (!isEditModel) {
                // Only taps on the text are logged; a tap elsewhere on the chip reports the same
                // action 0 without a log entry.
                StatisticsLogger.clickEventTrace(
                    "search_item_click", "search", "history"
                ) {
                }
                onItemClickCallback.onRecordAction(0, searchRecord)
            }
        }

        itemView.setOnClickListener {
            if (!isEditModel) {
                onItemClickCallback.onRecordAction(0, searchRecord)
            }
        }
    }

    /**
     * Toggle mode leaves any stored record in place, so hasRecord stays true and a later
     * updateExpanded would draw the record again.
     */
    fun setExpanded(isExpanded: Boolean) {
        this.isExpanded = isExpanded

        ViewVisibilityUtils.hide(ivIcon)
        ViewVisibilityUtils.hide(ivClose)
        ViewVisibilityUtils.hide(tvContent)
        ViewVisibilityUtils.show(contentView)
        ViewVisibilityUtils.show(ivExpand)
        ivExpand.isChecked = this.isExpanded

        itemView.setOnClickListener {
            onItemClickCallback.onRecordAction(2, null)
        }
    }

    /**
     * When a record is stored, the isExpanded argument is ignored and the chip is redrawn with its
     * saved record and edit flag.
     */
    fun updateExpanded(isExpanded: Boolean) {
        if (hasRecord()) {
            showRecordItem()
        } else {
            setExpanded(isExpanded)
        }
    }

    /**
     * Only the frame is hidden; either mode call shows it again.
     */
    fun hideContent() {
        ViewVisibilityUtils.hide(contentView)
    }
}
