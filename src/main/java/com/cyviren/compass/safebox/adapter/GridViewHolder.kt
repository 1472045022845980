/*
 * Holds the child views of one grid cell, each found by id on first access and then cached by the
 * lazy delegate, so repeated binds of the same holder do not repeat the findViewById lookups.
 */
package com.cyviren.compass.safebox.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R

class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val checkableItemLayout: View by lazy {
        itemView.findViewById(R.id.checkable_layout) as View
    }
    val thumbnailView: ImageView by lazy { itemView.findViewById(R.id.image1) as ImageView }
    val actionImageButton: ImageButton by lazy { itemView.findViewById(R.id.button1) as ImageButton }
    val fileName: TextView by lazy { itemView.findViewById(R.id.text1) as TextView }
    val ivIcon: ImageView by lazy { itemView.findViewById(R.id.iv_icon) as ImageView }
    val ivVideoIcon: ImageView by lazy { itemView.findViewById(R.id.iv_video_icon) as ImageView }
}
