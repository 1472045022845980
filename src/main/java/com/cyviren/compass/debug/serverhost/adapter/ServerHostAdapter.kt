/*
 * Lists server config entries, each with a checkbox marking whether it is used. Toggling a
 * checkbox sets the entry's flag and saves that entry through the debug persistence immediately.
 * Tapping a row opens a detail screen for its mock URL. setDataList replaces the list and redraws
 * it, and getUsedItems reads the currently flagged entries.
 */
package com.cyviren.compass.debug.serverhost.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.debug.sever.DebugServerHostPersistence
import com.jaldevel.drive.kernel.architecture.debug.sever.ServerConfigData
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.debug.sever.activity.DebugSwitchServerHostDetailActivity
import com.cyviren.compass.statistics.StatisticsReporter

internal class ServerHostAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var dataList = arrayListOf<ServerConfigData>()

    private fun onUsedChanged(data: ServerConfigData, buttonView: CompoundButton, isChecked: Boolean) {
        // This changes the list item in place, so getUsedItems sees the new flag without a rebind.
        data.isUsed = isChecked
        DebugServerHostPersistence.saveData(data)
        if (isChecked) {
            StatisticsReporter.reportEvent("my_test_switch_single_server_host_done")
        }
    }

    private fun onItemClicked(data: ServerConfigData, view: View) {
        DebugSwitchServerHostDetailActivity.start(view.context, data.mockUrl)
    }

    fun getUsedItems(): List<ServerConfigData> {
        // Keeps list order; the result is empty when no entry is flagged.
        val result = dataList.filter { it.isUsed }
        return result.map { it.copy(it.mockUrl, it.isUsed) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.debug_item_server_host_config, parent, false)
        return BaseViewHolder(view)
    }

    fun setDataList(dataList: List<ServerConfigData>) {
        // The given entries go into the adapter's own list, so later adds or removes on the
        // caller's list don't affect it; the whole list is then redrawn.
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder always returns a BaseViewHolder, so this only guards against other
        // holder types.
        if (holder !is BaseViewHolder) {
            return
        }
        val data = dataList[position]
        holder.setText2(R.id.tv_key, data.mockUrl)
        holder.itemView.findViewById<CheckBox>(R.id.rb_select)?.run {
            // The old listener is cleared first because setting isChecked on a recycled row would
            // otherwise fire it and save the previous entry with this row's state.
            setOnCheckedChangeListener(null)
            isChecked = data.isUsed
            setOnCheckedChangeListener { buttonView, isChecked ->
                onUsedChanged(data, buttonView, isChecked)
            }
        }

        // The listener is rebound on every bind so a recycled row opens the detail screen for its
        // current entry.
        holder.itemView.setOnClickListener {
            onItemClicked(data, it)
        }
    }
}
