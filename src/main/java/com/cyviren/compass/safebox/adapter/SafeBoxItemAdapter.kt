/*
 * Shows a fixed list of menu entries, each with an icon and a title, and sends every tap to one
 * shared click listener.
 */
package com.cyviren.compass.safebox.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.safebox.empty.MenuItem
import com.cyviren.compass.util.DeviceUtil

class SafeBoxItemAdapter(
    private val context: Context,
    private val itemList: List<MenuItem>,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.safe_box_empty_item_layout,
            parent,
            false
        )
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setImageRes(R.id.iv_icon, itemList[position].iconRes)
        holder.setTextRes(R.id.tv_title, itemList[position].titleRes)
        // Giving the row view the entry's id lets the shared listener, which receives that view,
        // tell the entries apart.
        holder.itemView.id = itemList[position].id
        holder.itemView.setOnClickListener {
            clickListener.onClick(it)
        }
        // The premium label appears only on the entry with id 2, and only when DeviceUtil allows
        // it; the else branch hides it on reused holders.
        if (itemList[position].id == 2 && DeviceUtil.shouldShowPremium()) {
            holder.setVisible(R.id.tv_premium, true)
        } else {
            holder.setVisible(R.id.tv_premium, false)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
}
