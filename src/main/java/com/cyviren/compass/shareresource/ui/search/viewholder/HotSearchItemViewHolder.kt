/*
 * Builds one hot-search row from item_search_record: binding a word shows its text, hides the
 * expand toggle and makes a click report the word through OnItemClickCallback. Constructing it
 * inflates the row, since init touches the lazy views, and registers a one-shot layout listener
 * that calls onLayoutChange and then onWidthChanged with the laid-out width.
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
import com.torsavio.united.widget.ViewUtils

class HotSearchItemViewHolder(
    private val rootView: ViewGroup,
    private val onItemClickCallback: OnItemClickCallback,
    private val onLayoutChange: () -> Unit
) {
    // 定义回调接口
    interface OnItemClickCallback {
        fun onHotWordClick(hotWord: String)
    }
    /**
     * Inflated with attachToRoot false, so rootView only supplies the context and layout params,
     * and the caller must add itemView itself.
     */
    val itemView by lazy {
        LayoutInflater.from(rootView.context).inflate(
            R.layout.item_search_record,
            rootView,
            false
        )
    }

    // 自定义内容块
    private val contentView by lazy {
        itemView.findViewById<View>(R.id.record_content_view)
    }

    // 热搜图标
    private val ivIcon by lazy {
        itemView.findViewById<ImageView>(R.id.iv_icon)
    }

    // 删除按钮
    private val ivClose by lazy {
        itemView.findViewById<ImageView>(R.id.iv_close)
    }

    private val ivExpand by lazy {
        itemView.findViewById<android.widget.CheckedTextView>(R.id.iv_expand)
    }

    private val tvContent by lazy {
        itemView.findViewById<TextView>(R.id.content)
    }

    init {
        tvContent.maxWidth = Integer.MAX_VALUE
        itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                onLayoutChange()
                onWidthChanged(itemView.width.toFloat())
                // Removing itself here limits both callbacks to the first global layout.
                itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun onWidthChanged(width: Float) = Unit

    fun bindHotWord(hotWord: String) {
        ViewUtils.show(tvContent)
        ViewUtils.show(contentView)
        ViewUtils.gone(ivExpand)

        tvContent.text = hotWord

        // Each bind replaces the listener, so a reused row reports only its latest word.
        itemView.setOnClickListener {
            onItemClickCallback.onHotWordClick(hotWord)
        }
    }
}
