/*
 * Holder for the footer row, adding nothing to RecyclerView.ViewHolder.
 */
package com.torsavio.united.widget.recyclerview.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
