/*
 * Drives one chip in a search-history list, switching it between a record mode that shows one
 * SearchRecord and an expand mode that shows only a toggle. The owner calls update, showRecordItem
 * or showExpandMode, and each call rebinds the click listeners. Taps go to OnItemClickCallback
 * with one of the ACTION_ constants. A selected record reacts only to its close icon, with cancel,
 * while an unselected one reports the record on a tap. After the first layout pass, onLayoutChange
 * runs once and the item's width is cached.
 */
package com.cyviren.compass.shareresource.ui.search.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.cyviren.compass.dynamic.business.db.shareresource.model.SearchRecord
import com.cyviren.compass.statistics.clickEventTrace

class SearchRecordItemViewHolder(private val parent: ViewGroup,
    private val callback: OnItemClickCallback,
    private val onLayoutChange: () -> Unit) {

    interface OnItemClickCallback {
        fun onRecordAction(action: Int, item: SearchRecord?)
    }

    companion object {
        const val ACTION_FROM_RECORD = 0
        const val ACTION_FROM_CANCEL = 1
        const val ACTION_FROM_MORE = 2
    }

    /**
     * These hold the last values given to showRecordItem so that update can redraw with them; a
     * null record makes update fall back to expand mode.
     */
    private var record: SearchRecord? = null
    private var selected: Boolean = false

    /**
     * Inflated with attachToRoot false, so the caller must add itemView to a parent; init touches
     * it, which forces inflation when the holder is built.
     */
    val itemView by lazy { LayoutInflater.from(parent.context).inflate(R.layout.item_search_record, parent, false) }
    private val contentView by lazy { itemView.findViewById<View>(R.id.record_content_view) }
    private val ivIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_icon) }
    private val ivClose by lazy { itemView.findViewById<ImageView>(R.id.iv_close) }
    private val ivExpand by lazy { itemView.findViewById<CheckedTextView>(R.id.iv_expand) }
    private val tvContent by lazy { itemView.findViewById<TextView>(R.id.content) }

    /**
     * Stays 0 until the first global layout has run.
     */
    var width: Float = 0f

    init {
        // The listener removes itself on its first call, so the callback and width capture happen
        // once per holder; onLayoutChange runs before width is assigned, so it still sees the old
        // value, 0 the first time.
        itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                onLayoutChange()
                width = itemView.width.toFloat()
                itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun hasRecord() = record != null
    /**
     * With a stored record this replays showRecordItem using the saved record and selection;
     * otherwise showArrowAll only sets the toggle's checked state.
     */
    fun update(showArrowAll: Boolean) {
        if (hasRecord()) {
            showRecordItem()
        } else {
            showExpandMode(showArrowAll)
        }
    }

    /**
     * 展开模式：用于展示[更多]按钮
     */
    fun showExpandMode(expand: Boolean) {
        ivIcon.gone()
        ivClose.gone()
        tvContent.gone()
        contentView.visible()
        ivExpand.visible()
        ivExpand.isChecked = expand
        itemView.setOnClickListener {
            onMoreClick()
        }
    }

    /**
     * 记录模式：用于展示单条记录
     * @param record 搜索记录关键词
     * @param selected 是否被选中
     */
    fun showRecordItem(record: SearchRecord? = this.record, selected: Boolean = this.selected) {
        // Defaults let update redraw with the stored values; passed values replace them for later
        // redraws.
        this.record = record
        this.selected = selected
        ivIcon.visible()
        ivClose.visible()
        tvContent.visible()
        contentView.visible()
        ivExpand.gone()
        // The icon is hidden only for a non-null record whose show_icon is 0; a null record or any
        // other value keeps it shown, overriding the visible() above.
        if (record != null && record.show_icon == 0) {
            ivIcon.gone()
        } else {
            ivIcon.visible()
        }
        // The close icon shows only in the selected state, which matches onCloseClick acting only
        // when selected.
        if (selected) {
            ivClose.visible()
        } else {
            ivClose.gone()
        }
        // A null record shows empty text.
        tvContent.text = record?.content ?: ""

        // Each listener captures this call's selected and record, so tap behaviour changes only
        // after the next showRecordItem.
        ivClose.setOnClickListener { onCloseClick(selected, record) }
        tvContent.setOnClickListener { onContentClick(selected, record) }
        itemView.setOnClickListener { onItemViewClick(selected, record) }
    }

    fun hideContent() {
        // Only the content container is hidden; the next showRecordItem or showExpandMode makes it
        // visible again.
        contentView.gone()
    }

    private fun onMoreClick() {
        callback.onRecordAction(ACTION_FROM_MORE, null)
    }

    /**
     * 移除搜索记录
     */
    private fun onCloseClick(selected: Boolean, record: SearchRecord?) {
        if (selected) {
            callback.onRecordAction(ACTION_FROM_CANCEL, record)
        }
    }

    private fun onContentClick(selected: Boolean, record: SearchRecord?) {
        if (!selected) {
            // A history-item click event is logged before the record is forwarded; a tap on the
            // item outside the text is forwarded untraced.
            clickEventTrace("search_item_click", "search", "history") {
            }
            callback.onRecordAction(ACTION_FROM_RECORD, record)
        }
    }

    /**
     * 搜索记录点击，或者推荐词点击
     */
    private fun onItemViewClick(selected: Boolean, item: SearchRecord?) {
        if (!selected) {
            callback.onRecordAction(ACTION_FROM_RECORD, item)
        }
    }
}
