/*
 * Binds one related-tag row. A click on the row container reports the holder's layout position to
 * the listener passed in. The row then fills its cover from the thumbnail URL and shows the tag's
 * name.
 */
package com.torsavio.united.widget.preview.menu

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.united.widget.imageloader.IImageLoader
import com.torsavio.united.widget.recyclerview.adapter.viewholder.BaseViewHolder

internal class TagViewHolder(parent: ViewGroup, private val imageLoader: IImageLoader) : BaseViewHolder(parent, R.layout.widget_view_bottom_menu_related_tag_item) {

    @Suppress("UNUSED_PARAMETER")
    private fun notifyClick(listener: ((Int) -> Unit)?, holder: TagViewHolder, view: View) {
        // layoutPosition is read when the click happens, so it follows where the row is laid out
        // then, not where it was bound.
        listener?.invoke(holder.layoutPosition)
    }

    fun bind(data: MaterialPreviewRelatedTag, itemClickListener: ((Int) -> Unit)?) {
        // The click handler is replaced on every bind, so a recycled row never reports through an
        // earlier item's listener.
        findView<LinearLayout>(R.id.ll_tag).setOnClickListener { v -> notifyClick(itemClickListener, this, v) }

        // With a null thumbUrl the cover is cleared, so a recycled row does not keep the image it
        // last showed.
        val thumbUrl = data.thumbUrl
        if (thumbUrl != null) {
            imageLoader.loadImage(findView<ImageView>(R.id.iv_tag_cover), thumbUrl, crossFade = false)
        } else {
            findView<ImageView>(R.id.iv_tag_cover).setImageDrawable(null)
        }
        findView<TextView>(R.id.tv_tag_name).text = data.name
    }
}
