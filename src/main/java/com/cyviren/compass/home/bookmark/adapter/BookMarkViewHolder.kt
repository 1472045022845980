/*
 * Binds one bookmark row: it fills the icon, name and content views, toggles the divider and check
 * box, and connects clicks back to the adapter's listeners. The child views are looked up once in
 * the constructor and reused when the holder is recycled. Because of this, each bind must set
 * every property it touches. The listeners and the position are captured in the click lambdas at
 * bind time.
 */
package com.cyviren.compass.home.bookmark.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.home.bookmark.model.BookMark
import com.cyviren.compass.home.bookmark.viewmodel.BookmarkViewState

class BookMarkViewHolder (view: View): RecyclerView.ViewHolder(view) {

    private val rootView = view

    private val iconView = view.findViewById<ImageView>(R.id.iv_book_mark_img)

    private val nameView = rootView.findViewById<TextView>(R.id.tv_book_mark_name)

    private val contentView = rootView.findViewById<TextView>(R.id.tv_book_mark_content)

    private val divideLine = rootView.findViewById<View>(R.id.view_divide_line)

    private val checkView = rootView.findViewById<ImageView>(R.id.iv_check_book_mark)

    private fun onItemClick(function: ((bookMark: BookMark, position: Int) -> Unit)?, data: BookMark, position: Int, view: View){
        function?.invoke(data, position)
    }

    /**
     * Returning true consumes the long press, so Android does not also fire the normal click.
     */
    private fun onItemLongClick(function: ((bookMark: BookMark, position: Int) -> Unit)?, data: BookMark, position: Int, view: View): Boolean {
        function?.invoke(data, position)
        return true
    }

    private fun onCheckClick(function: ((bookMark: BookMark, position: Int) -> Unit)?, data: BookMark, position: Int, view: View) {
        function?.invoke(data, position)
    }


    fun bind(data: BookMark, isLast: Boolean, position: Int,
             itemClickListener: ((bookMark: BookMark, position: Int) -> Unit)?,
             itemLongClickListener: ((bookMark: BookMark, position: Int) -> Unit)?,
             uiState: BookmarkViewState,
             checkClickListener: ((bookMark: BookMark, position: Int) -> Unit)?) {
        // These are reassigned on every bind, replacing the lambdas left by whatever bookmark this
        // recycled holder showed before.
        itemView.setOnClickListener {
            onItemClick(itemClickListener, data, position, it);
        }
        itemView.setOnLongClickListener {
            onItemLongClick(itemLongClickListener, data, position, it);
        }

        GlideImageLoader.getInstance().loadThumbnailView(data.iconUrl, R.drawable.icon_book_mark_default_img, iconView, false)
        nameView.text = data.name
        contentView.text = data.content

        // The divider is hidden on the last row, so no line appears below the final bookmark.
        if (isLast) {
            ViewUtils.hide(divideLine)
        } else {
            ViewUtils.show(divideLine)
        }

        // If uiState is neither Idle nor Ready, no branch runs, and the check view keeps whatever
        // visibility and image the previous bind set.
        if (uiState == BookmarkViewState.Idle) {
            ViewUtils.hide(checkView)
        } else if (uiState == BookmarkViewState.Ready) {
            ViewUtils.show(checkView)

            if (data.isChecked) {
                checkView.setImageResource(R.drawable.flie_icon_selected)
            } else {
                checkView.setImageResource(R.drawable.bg_dn_btn_multiselect)
            }
        }

        // This is set in every state, even while the check view is hidden.
        checkView.setOnClickListener {
            onCheckClick(checkClickListener, data, position, it)
        }
    }
}
