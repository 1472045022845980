/*
 * Footer row for a result list: once bound, it hides the load-more tip and turns the find-more
 * area into a button. The Factory inflates the layout, then bindMoreContent must be called to set
 * the label and attach the adapter's click callback.
 */
package com.cyviren.compass.shareresource.ui.adapter.viewholder

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag

@Tag("FooterViewHolder")
class FooterViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each lazy lookup runs findViewById once, on first access, and the view is reused on every
     * later bind of this holder.
     */
    private val moreLayout by lazy { itemView.findViewById<ConstraintLayout>(R.id.find_more_layout) }
    private val labelFindMore by lazy { itemView.findViewById<TextView>(R.id.label_find_more) }
    private val loadMoreTip by lazy { itemView.findViewById<TextView>(R.id.tv_footer) }

    private fun onMoreClicked(onMoreContentClickListener: () -> Unit) {
        onMoreContentClickListener()
    }

    fun bindMoreContent(onMoreContentClickListener: () -> Unit) {
        loadMoreTip.visibility = View.GONE
        // The string resource is parsed as HTML, so any markup it contains shows as styled text.
        labelFindMore.text =
            Html.fromHtml(labelFindMore.context.getString(R.string.check_more_results))
        moreLayout.setOnClickListener {
            onMoreClicked(
                onMoreContentClickListener
            )
        }
    }

    companion object Factory {
        /**
         * attachToRoot is false because the RecyclerView adds the item view itself.
         */
        fun create(parent: ViewGroup, layoutId: Int): RecyclerView.ViewHolder {
            return FooterViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
        }
    }
}
