/*
 * Wraps an item view in a plain ViewHolder that has no binding logic of its own.
 */
package com.cyviren.compass.resource.group.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
