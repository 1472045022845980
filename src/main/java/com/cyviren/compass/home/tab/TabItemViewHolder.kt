/*
 * Binds one HomeToolTab row, taking its label and description from the tab and choosing how the
 * select button behaves from the activated flag. An activated row shows a remove icon and a drag
 * handle whose long press passes this holder to onLongClick. For a pinned tab, both of those
 * controls are disabled. A hidden row shows an add icon and no handle. In every case, tapping
 * select hands the tab to opCallback.
 */
package com.cyviren.compass.home.tab

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.cyviren.compass.home.homecard.model.HomeToolTab

class TabItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        item: HomeToolTab,
        onLongClick: ((TabItemViewHolder) -> Unit)?,
        opCallback: (HomeToolTab) -> Unit
    ) {
        itemView.apply {
            val select = findViewById<ImageView>(R.id.select)
            val content = findViewById<TextView>(R.id.content)
            val desc = findViewById<TextView>(R.id.desc)
            val drag = findViewById<ImageView>(R.id.drag)

            content.text = item.label(context)
            desc.text = item.desc(context)
            if (item.activated) {
                select.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources, R.drawable.home_selector_add_or_remove_tab, null
                    )
                )
                // A disabled select button ignores taps, so a pinned tab cannot be moved to the
                // hidden list.
                select.isEnabled = !item.isPinned
                drag.show()
                drag.setOnLongClickListener {
                    onLongClick?.invoke(this@TabItemViewHolder)
                    // Returning true consumes the long press, so the handle does not also get a
                    // click.
                    true
                }
                drag.isEnabled = !item.isPinned
            } else {
                select.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.home_ic_add_tab, null)
                )
                select.isEnabled = true
                drag.gone()
            }

            select.setOnClickListener {
                opCallback(item)
            }
        }
    }
}
