/*
 * Adapter for ExpandableFlowLayout that creates one view per string tag. Each view is inflated
 * from the tag item layout and shows the tag with a leading "#".
 */
package com.cyviren.compass.shareresource.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.valnetec.drive.R
import com.cyviren.compass.shareresource.ui.view.ExpandableFlowLayout

class TagAdapter(list: List<String>) : ExpandableFlowLayout.FlowLayoutAdapter<String>(list) {

    @SuppressLint("SetTextI18n")
    override fun createView(parent: ExpandableFlowLayout, position: Int): View {
        // attachToRoot is false so that the flow layout adds the view itself while still applying
        // the parent's layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.layout_source_tag_item, parent, false
            )
        // For example, the tag "music" is displayed as "#music". The lint suppression covers this
        // concatenated text.
        view.findViewById<TextView>(R.id.tag_name_tv).text = "#" + getItem(position)
        return view
    }
}
