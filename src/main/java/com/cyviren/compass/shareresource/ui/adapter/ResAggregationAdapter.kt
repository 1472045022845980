/*
 * Backs the home aggregation feed, where each entry of channelList pairs a category id with its
 * aggregation type, or with null for a trailing guide row. updateData and refresh rebuild that
 * list through rebuildItems, which sorts the types, filters them by title and config, and appends
 * the guide row. getItemViewType then sends id 9 to the uploader holder, null to the guide holder
 * and every other id to the generic holder. updateFollowState and setFollowingResources edit rows
 * after binding, using the RecyclerView captured in onAttachedToRecyclerView. Titles come from one
 * category title map read at construction; without it, no category row is rebuilt or bound.
 */
package com.cyviren.compass.shareresource.ui.adapter

import androidx.collection.ArrayMap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.shareresource.domain.job.server.response.ResAggregationResponse
import com.cyviren.compass.shareresource.domain.job.server.response.ResAggregationType
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.VideoCategories
import com.cyviren.compass.shareresource.ui.view.ShareTimestampStore
import com.cyviren.compass.statistics.viewEventTrace
import com.cyviren.compass.util.DeviceUtil
import java.util.ArrayList

class ResAggregationAdapter(
    private val followListener: ((FollowInfoItem, (Boolean) -> Unit) -> Unit)? = null,
    private val onUserClickListener: ((FollowInfoItem) -> Unit)? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * List order is display order, and adapter positions index straight into it.
     */
    private val channelList: ArrayList<Pair<Long, ResAggregationType?>> = arrayListOf()
    /**
     * The map is read once, and its keys are category ids as decimal strings, so every lookup uses
     * the id's toString().
     */
    private val titleMap: ArrayMap<String, String>? = DeviceUtil.getCategoryTitleMap()
    private var recyclerView: RecyclerView? = null
    /**
     * Holds the last holder bound at each position.
     */
    private val holderMap: MutableMap<Int, RecyclerView.ViewHolder> = mutableMapOf()
    /**
     * Keeps the last raw response list so refresh can filter it again without a new request.
     */
    private var dataList: List<ResAggregationType> = arrayListOf()

    private fun rebuildItems(
        list: List<ResAggregationType>,
        catTitleMap: ArrayMap<String, String>,
    ) {
        channelList.clear()
        // Sorting on the negated weight gives descending order, so weights 2, 8, 5 become 8, 5, 2.
        // A type is then dropped if it has no resources, has no title or is hidden by config.
        val filtered = list
            .sortedBy { -it.weight }
            .filter { type ->
                !type.list.isNullOrEmpty()
                        && !catTitleMap[type.typeId.toString()].isNullOrEmpty()
                        && !isTypeHidden(type.typeId.toInt())
            }
        filtered.forEach { channelList.add(Pair(it.typeId, it)) }
        // trailing guide row
        if (channelList.isNotEmpty()) {
            // The guide row uses key 0 with a null type, and it is added only when at least one
            // category passed the filter.
            channelList.add(Pair(0L, null))
        }
    }

    private fun isTypeHidden(typeId: Int): Boolean {
        // A reserved category is hidden only when this config value is above 1; at 0 or 1, every
        // reserved id stays visible.
        return ConfigManager3.getInstance().getInt("KEY_BAN_ADULT_SELECT_INDEX") > 1 &&
                VideoCategories.getReservedCategoryIds().contains(typeId)
    }

    fun refresh() {
        // With no title map the rows stay as they were, but the full redraw still happens.
        titleMap?.let { map ->
            rebuildItems(dataList, map)
        }
        notifyDataSetChanged()
    }

    fun updateData(
        response: ResAggregationResponse,
        onFinish: (items: ArrayList<Pair<Long, ResAggregationType?>>) -> Unit = {},
    ) {
        // A null or empty title map returns before anything changes: there is no redraw, and
        // onFinish is not called.
        val catTitleMap: ArrayMap<String, String> = titleMap?.takeIf { it.isNotEmpty() } ?: return
        // A response with null data keeps the current rows and the stored list, yet the adapter
        // still redraws and reports them.
        response.data?.let { list ->
            rebuildItems(list, catTitleMap)
            dataList = list
        }
        notifyDataSetChanged()
        // onFinish receives the live channelList rather than a copy, so later edits by this
        // adapter show through it.
        onFinish(channelList)
        // Reports the time from the stored timestamp to now, and the log line below records the
        // same figure.
        viewEventTrace("home_feed_time_spend") {
            to(
                "time",
                (System.currentTimeMillis() - ShareTimestampStore.getSavedTimestamp()).toString()
            )
        }
        "内容成功展示  耗时${(System.currentTimeMillis() - ShareTimestampStore.getSavedTimestamp())}".d()
    }

    fun updateFollowState(item: FollowInfoItem) {
        // Only the first recommended-uploaders row (key 9) is searched.
        val index = channelList.indexOfFirst {
            it.first == 9L
        }
        if (index == -1) return
        channelList[index].second?.list?.let {
            val followIndex = it.indexOfFirst { followItem ->
                followItem.shareInfo.uk == item.id
            }
            if (followIndex != -1) {
                // The model is changed in place, so any later rebind shows the new follower count
                // and status even if the row is off screen now.
                it[followIndex].shareUser.followerNum = item.followerNum
                it[followIndex].shareUser.followStatus = item.followStatus

                // Only a row that is currently laid out has a holder. In that case its inner
                // adapter is told directly, and the whole row is not rebound.
                val holder = recyclerView?.findViewHolderForAdapterPosition(index)
                (holder as? RecommendUploaderViewHolder)?.itemView?.findViewById<RecyclerView>(R.id.recycler_view)
                    ?.let { recyclerView ->
                        val adapter = recyclerView.adapter as? UploaderInnerAdapter
                        adapter?.updateFollowState(item)
                    }
            }
        }

    }

    fun setFollowingResources(followingResData: List<ShareResourceDataItem>) {
        // An existing following row (key 7) is replaced. Otherwise the new row goes right after
        // the last key-9 row, and the search covers the whole list when no key 7 exists.
        val followEnd = channelList.indexOfFirst { it.first == 7L }
        val searchingEnd = if (followEnd == -1) channelList.size else followEnd
        // last recommended uploaders row before the following row
        val followIndex =
            (0 until searchingEnd).lastOrNull { channelList[it].first == 9L }
                ?: -1
        val followItem: ResAggregationType =
            ResAggregationType(
                followingResData,
                7L,
                followingResData.size,
                0,
                ""
            )
        val followPair = Pair<Long, ResAggregationType?>(followItem.typeId, followItem)
        if (followEnd != -1) {
            channelList[followEnd] = followPair
            notifyItemChanged(followEnd)
        } else if (followIndex != -1) {
            // Keys 3, 9, 5, 0 give followIndex 1, so the row is inserted at 2, giving 3, 9, 7, 5,
            // 0. With neither key 7 nor key 9 present, nothing is added, and the inserted row
            // binds only if the title map has an entry for 7.
            channelList.add(followIndex + 1, followPair)
            notifyItemInserted(followIndex + 1)
        }
    }

    override fun getItemCount(): Int {
        return channelList.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null type marks the guide row (2), key 9 gets the uploader holder (1), and every other
        // category, including the following row 7, uses type 0.
        return when (channelList[position].second) {
            null -> 2
            else -> if (channelList[position].first == 9L) 1 else 0
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The reference is stored so updateFollowState can find the on-screen holder for a
        // position.
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ResAggregationViewHolder) {
            val itemData = channelList[position]
            // A row whose id has no title is left unbound and keeps any content from its recycled
            // holder.
            titleMap?.get(itemData.first.toString())?.let { title ->
                holder.bind(itemData, title)
            }
        } else if (holder is RecommendUploaderViewHolder) {
            val itemData = channelList[position]
            titleMap?.get(itemData.first.toString())?.let { title ->
                holder.bind(itemData, title)
            }
        }
        // This is a separate check because the guide holder is neither of the types above.
        if (holder is ShareResourceGuideViewHolder) {
            holder.bind()
        }
        if (holderMap.containsKey(position)) {
            holderMap.remove(position)
        }
        holderMap[position] = holder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Types 0 and 1 inflate the same layout and differ only in the holder class.
            0 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.res_aggregation_layout, parent,
                    false
                )
                ResAggregationViewHolder(itemView)
            }

            1 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.res_aggregation_layout, parent,
                    false
                )
                RecommendUploaderViewHolder(itemView, followListener, onUserClickListener)
            }

            else -> {
                // Any other view type, which in practice is 2 for the guide row, gets the guide
                // layout.
                val itemView =
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.explore_tab_guide_layout,
                            parent,
                            false
                        )
                ShareResourceGuideViewHolder(itemView)
            }
        }
    }
}
