/*
 * Lists discovered resource groups followed by one trailing hint row, and tracks joined groups in
 * a list kept in the companion object. That list is shared by every adapter instance and exposed
 * through getJoinedGroups. setGroups replaces both the displayed list and the joined list, and
 * updateGroup swaps one group in and records it as joined. Each bind looks the group up in the
 * joined list by groupId to decide its join state. Both click callbacks also report statistics
 * events.
 */
package com.cyviren.compass.resource.group.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.cyviren.compass.statistics.StatisticsReporter

class ResourceGroupDiscoverListAdapter(
    private val onClickJoin: ((ResourceGroupInfo) -> Unit)? = null,
    private val onClickGroup: ((ResourceGroupInfo) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val discoverGroupList = mutableListOf<ResourceGroupInfo>()

    init {
        // Set in init because RecyclerView rejects setHasStableIds once the adapter has registered
        // observers. The ids themselves come from getItemId.
        setHasStableIds(true)
    }

    companion object {
        /**
         * A single list shared by all instances, so setGroups on any adapter clears what another
         * one recorded.
         */
        private val joinedGroups = arrayListOf<ResourceGroupInfo>()

        fun getJoinedGroups(): ArrayList<ResourceGroupInfo> {
            return joinedGroups
        }
    }

    fun updateGroup(data: ResourceGroupInfo) {
        // Does nothing when no group with the same groupId is listed. Each match appends data to
        // joinedGroups without checking isJoined or existing entries, so repeated updates add
        // duplicates, and lookups by groupId still hit the first one.
        discoverGroupList.find { it.groupId == data.groupId }?.let {
            // Any exception in the swap, the append or the notify is caught and dropped by
            // runCatching.
            runCatching {
                // The element found by groupId is in the list, so its index is valid.
                val indexOf = discoverGroupList.indexOf(it)
                discoverGroupList[indexOf] = data
                joinedGroups.add(data)
                notifyItemChanged(indexOf)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setGroups(dataList: List<ResourceGroupInfo>) {
        discoverGroupList.clear()
        discoverGroupList.addAll(dataList)
        joinedGroups.clear()
        joinedGroups.addAll(dataList.filter { it.isJoined() })
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // For example, three groups give four items: positions 0 to 2 are groups and 3 is the
        // hint. An empty list gives 0, so the hint never shows on its own.
        return if (discoverGroupList.size > 0) discoverGroupList.size + 1 else 0 // 多出来一个 item 用于文案提醒
    }

    override fun getItemId(position: Int): Long {
        // A non-numeric groupId, and the hint row at position size, fall back to the position, so
        // the hint at position 3 gets id 3.
        return discoverGroupList.getOrNull(position)?.groupId?.toLongOrNull() ?: position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position just past the last group is type 1, the hint. Every other position is
        // type 0, a group row.
        return if (position == discoverGroupList.size) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The hint row is skipped because its holder has nothing to bind.
        if (position < discoverGroupList.size) {
            val data = discoverGroupList[position]
            joinedGroups.find { it.groupId == data.groupId }.let {
                // let runs even when find returns null, so isJoined simply records whether a
                // matching groupId exists in the shared list.
                val isJoined = it != null
                (holder as? ResourceGroupViewHolder)?.bind(data, isJoined, { group ->
                    onClickJoin?.invoke(group)
                    // The join click forwards the group first and then reports an event with its
                    // groupId as the value.
                    StatisticsReporter.reportValueEvent(
                        event = "resource_group_discover_group_join_click",
                        value = group.groupId
                    )
                }, { group ->
                    onClickGroup?.invoke(group)
                    StatisticsReporter.reportEvent("resource_group_discover_group_click")
                })
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Type 1 inflates the hint layout. Every other type inflates a group row that shows its
        // join status.
        return if (viewType == 1) {
            EmptyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.resource_group_more_group_hint_item_layout, parent, false)
            )
        } else {
            ResourceGroupViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.resource_group_item_layout, parent, false),
                needShowJoinStatus = true
            )
        }
    }

}
