/*
 * Builds one tappable hot-search-word chip from the shared history layout and passes the tapped
 * word to a callback. The chip is not attached to a parent when created. The constructor sets up a
 * one-shot layout listener that notifies the owner and stores the measured width. bindHotWord can
 * be called again to put a new word on the chip.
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
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * ViewHolder for a hot search word item
 */
class HotSearchItemViewHolder(private val rootView: ViewGroup, private val onItemClickCallback: OnItemClickCallback,
                              private val onLayoutChange: () -> Unit) {

    interface OnItemClickCallback {
        fun onHotWordClick(hotWord: String)
    }

    /**
     * Inflated with attachToRoot false, so the owner must add itemView to a parent itself; the
     * listener in init fires only after that layout pass.
     */
    val itemView: View by lazy {
        LayoutInflater.from(rootView.context).inflate(R.layout.layout_search_btn_history_inner, rootView, false)
    }

    private val contentView: View by lazy { itemView.findViewById(R.id.fl_content) }
    private val ivIcon: ImageView by lazy { itemView.findViewById(R.id.iv_icon) }
    private val ivClose: ImageView by lazy { itemView.findViewById(R.id.iv_close) }
    private val ivExpand: CheckedTextView by lazy { itemView.findViewById(R.id.ct_expand) }
    private val tvContent: TextView by lazy { itemView.findViewById(R.id.content) }

    private var layoutWidth = 0f

    init {
        // remove any max width limit on the text
        tvContent.maxWidth = Int.MAX_VALUE

        // Removes itself after the first global layout, so onLayoutChange runs once per holder,
        // and it runs before layoutWidth takes the measured width.
        itemView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    onLayoutChange.invoke()
                    layoutWidth = itemView.width.toFloat()
                    itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        )
    }

    fun setLayoutWidth(width: Float) {
        layoutWidth = width
    }

    fun bindHotWord(hotWord: String) {
        ViewVisibilityUtils.show(tvContent)
        ViewVisibilityUtils.show(contentView)
        // Only the text, frame and expand toggle are set here; the icon and close button keep
        // whatever visibility the layout gives them.
        ViewVisibilityUtils.hide(ivExpand)

        tvContent.text = hotWord

        // Replacing the listener on each bind makes a click report the word bound most recently.
        itemView.setOnClickListener {
            onItemClickCallback.onHotWordClick(hotWord)
        }
    }
}
