package com.cyviren.compass.ui.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R

/**
 * Rows of a dialog's list, one per map: the "icon" value (a Drawable or a drawable resource id)
 * goes into the row's item_icon and the "text" value into its item_text. [style] 1 shows both;
 * any other style shows the text only.
 */
class CustomListAdapter(
    private val context: Context,
    private val layoutId: Int,
    private val data: List<Map<String, Any?>>,
    private val style: Int
) : BaseAdapter() {

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): Map<String, Any?> = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutId, parent, false)
        val item = data[position]
        view.findViewById<TextView>(R.id.item_text)?.text = item["text"]?.toString().orEmpty()
        view.findViewById<ImageView>(R.id.item_icon)?.let { iconView ->
            if (style != 1) {
                iconView.visibility = View.GONE
                return@let
            }
            iconView.visibility = View.VISIBLE
            when (val icon = item["icon"]) {
                is Drawable -> iconView.setImageDrawable(icon)
                is Int -> iconView.setImageResource(icon)
                else -> iconView.setImageDrawable(null)
            }
        }
        return view
    }
}
