/*
 * Binds one related-person row. A click on the row container reports the holder's layout position
 * to the listener passed in. The cover shows the loaded thumbnail, or a default avatar when there
 * is no URL, and the name goes under it.
 */
package com.torsavio.united.widget.preview.menu

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.united.widget.imageloader.IImageLoader
import com.torsavio.united.widget.imageview.roundedimageview.RoundedImageView
import com.torsavio.united.widget.recyclerview.adapter.viewholder.BaseViewHolder

internal class PersonViewHolder(parent: ViewGroup, private val imageLoader: IImageLoader) :
        BaseViewHolder(parent, R.layout.widget_view_bottom_menu_related_person_item) {

    @Suppress("UNUSED_PARAMETER")
    private fun notifyClick(listener: ((Int) -> Unit)?, holder: PersonViewHolder, view: View) {
        // layoutPosition is read when the click happens, so it follows where the row is laid out
        // then, not where it was bound.
        listener?.invoke(holder.layoutPosition)
    }

    fun bind(data: MaterialPreviewRelatedPerson, itemClickListener: ((Int) -> Unit)?) {
        // The click handler is replaced on every bind, so a recycled row never reports through an
        // earlier item's listener.
        findView<LinearLayout>(R.id.ll_person).setOnClickListener { v -> notifyClick(itemClickListener, this, v) }

        if (data.thumbUrl == null) {
            findView<RoundedImageView>(R.id.iv_person_cover).setImageResource(R.drawable.widget_ic_default_avatar)
        } else {
            imageLoader.loadImage(findView<ImageView>(R.id.iv_person_cover), data.thumbUrl, crossFade = false)
        }
        findView<TextView>(R.id.tv_person_name).text = data.name
    }
}
