/*
 * Holds a RecyclerView item view and adds no binding logic of its own.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ShareResourceItemViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
