/*
 * Fills a flow layout with one clickable view per suggestion string, each inflated from the search
 * record layout. Existing children are removed first, so calling it again replaces the views
 * instead of appending, and an empty list leaves the layout empty.
 */
package com.cyviren.compass.shareresource.ui.view

import android.view.LayoutInflater
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.united.widget.FlowLayout
import com.torsavio.united.widget.ViewUtils

fun FlowLayout.bindSuggestions(
    suggestions: List<String>,
    itemClick: (String) -> Unit
) {
    removeAllViews()
    suggestions.forEach { item ->
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_search_record, this, false)
        val contentView = itemView.findViewById<TextView>(R.id.content)
        contentView.text = item
        ViewUtils.show(contentView)
        itemView.setOnClickListener { itemClick(item) }
        addView(itemView)
    }
}
