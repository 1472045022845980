package com.cyviren.compass.resource.group.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo

/**
 * The joined groups tab: the groups the user joined, then, while there are recommendations, a
 * header and the recommended groups with their join buttons.
 */
class ResourceGroupJoinedListAdapter(
    private val onClickGroup: (ResourceGroupInfo) -> Unit,
    private val onJoinGroup: (ResourceGroupInfo) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val joinedGroups = mutableListOf<ResourceGroupInfo>()
    private val recommendGroups = mutableListOf<ResourceGroupInfo>()

    /** True while no recommended group is held, so the tab may ask for them. */
    val isRecommendEmpty: Boolean
        get() = recommendGroups.isEmpty()

    @SuppressLint("NotifyDataSetChanged")
    fun setJoinedGroups(groups: List<ResourceGroupInfo>?) {
        joinedGroups.clear()
        groups?.let { joinedGroups.addAll(it) }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setRecommendGroups(groups: List<ResourceGroupInfo>) {
        recommendGroups.clear()
        recommendGroups.addAll(groups)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int =
        joinedGroups.size + if (recommendGroups.isEmpty()) 0 else recommendGroups.size + 1

    override fun getItemViewType(position: Int): Int = when {
        position < joinedGroups.size -> TYPE_JOINED
        position == joinedGroups.size -> TYPE_RECOMMEND_HEADER
        else -> TYPE_RECOMMEND
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_RECOMMEND_HEADER -> HeaderViewHolder(
                inflater.inflate(R.layout.resource_group_joined_recommend_header, parent, false)
            )
            // Joined rows need no join button; recommended rows show it.
            else -> ResourceGroupViewHolder(
                inflater.inflate(R.layout.resource_group_item_layout, parent, false),
                needShowJoinStatus = viewType == TYPE_RECOMMEND
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ResourceGroupViewHolder) return
        if (position < joinedGroups.size) {
            holder.bind(joinedGroups[position], true, null, onClickGroup)
        } else {
            val group = recommendGroups[position - joinedGroups.size - 1]
            holder.bind(group, group.isJoined(), onJoinGroup, onClickGroup)
        }
    }

    private companion object {
        const val TYPE_JOINED = 0
        const val TYPE_RECOMMEND_HEADER = 1
        const val TYPE_RECOMMEND = 2
    }
}
