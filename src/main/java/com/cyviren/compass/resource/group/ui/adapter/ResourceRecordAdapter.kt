/*
 * Shows a list of request records mixed with entrance rows that lead to the resource square feed.
 * setRecords replaces the whole list and redraws everything. getItemViewType maps each entry to
 * type 0, 1 or 2, and onCreateViewHolder inflates the matching layout for that type. Record rows
 * send clicks and long clicks to the constructor callbacks, while other rows open the feed
 * activity and report statistics.
 */
package com.cyviren.compass.resource.group.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.resource.group.base.domain.job.server.response.BaseSearchResourceRecordData
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordItem
import com.cyviren.compass.resource.group.square.list.ResourceGroupFeedListActivity
import com.cyviren.compass.resource.group.ui.request.data.QuestionSquareFooterEntrance
import com.cyviren.compass.resource.group.ui.request.data.QuestionSquareInlineEntrance
import com.cyviren.compass.statistics.StatisticsReporter

class ResourceRecordAdapter(
    private val onItemClickListener: (SearchResourceRecordItem) -> Unit,
    private val onItemLongClickListener: (SearchResourceRecordItem) -> Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter keeps its own list: setRecords clears and refills it rather than holding on to
     * the caller's list.
     */
    private val records = mutableListOf<BaseSearchResourceRecordData>()

    fun setRecords(newRecordList: List<BaseSearchResourceRecordData>) {
        records.clear()
        records.addAll(newRecordList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = records.size

    /**
     * Footer entrances are type 1 and inline entrances type 2. Everything else, including an
     * out-of-range position, is type 0.
     */
    override fun getItemViewType(position: Int): Int {
        val data = records.getOrNull(position)
        return when (data) {
            is QuestionSquareFooterEntrance -> 1
            is QuestionSquareInlineEntrance -> 2
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = records.getOrNull(position) ?: return
        // Both checks must pass. A type-0 holder bound to an item that is not a record falls into
        // the entrance branch.
        if (holder is RequestResourceRecordViewHolder && data is SearchResourceRecordItem) {
            holder.bind(data, onItemClickListener)
            holder.itemView.setOnLongClickListener {
                onItemLongClickListener(data)
            }
        } else {
            // Entrance items open the resource square feed
            holder.itemView.setOnClickListener {
                val context = holder.itemView.context
                ResourceGroupFeedListActivity.start(context)
                StatisticsReporter.reportClickEvent("resource_group_feed_request_resource_entrance_click", "request_record_list_page")
            }
            // The show event is reported on every bind, so scrolling a row back into view reports
            // it again.
            StatisticsReporter.reportShowEvent("resource_group_feed_request_resource_entrance_show", "request_record_list_page")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            1 -> FooterViewHolder(inflater.inflate(R.layout.item_go_to_resource_square_1, parent, false))
            2 -> HeaderViewHolder(inflater.inflate(R.layout.item_go_to_resource_square_2, parent, false))
            else -> RequestResourceRecordViewHolder(inflater.inflate(R.layout.item_request_resource_record, parent, false))
        }
    }
}
