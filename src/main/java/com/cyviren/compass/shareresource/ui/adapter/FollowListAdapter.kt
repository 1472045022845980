/*
 * Shows a paged list of follow entries and asks for the next page while the user scrolls.
 * appendItems and replaceItems point loadMorePosition at the middle of the newest chunk. When that
 * row is bound, it is handed to the auto-load detector, which onAttachedToRecyclerView wires to
 * the RecyclerView and the scroll manager. updateItem and updateSubscribeState redraw the matching
 * rows in place.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.united.international.webplayer.account.subscribe.state.ChannelSubscription
import com.cyviren.compass.lib_business_share_resource.bindings.FollowListItemBinding
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.model.FollowInfoUtils
import com.cyviren.compass.shareresource.util.ResourceListAutoLoadMoreDetectUtil
import com.cyviren.compass.shareresource.util.RvScrollChangeManager
import com.cyviren.compass.util.DeviceUtil
import kotlin.math.ceil

class FollowListAdapter(
    private val onContentClick: (FollowInfoItem) -> Unit = {},
    private val onFollowBtnClick: (FollowInfoItem) -> Unit = {},
    private val onLoadMore: () -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: MutableList<FollowInfoItem?> = mutableListOf()

    // 记录需要进行加载更多检测的item
    private var loadMorePosition: Int = -1
    // Example: with 10 items and 10 appended, the position is ceil(11 / 2f) + 10 - 1 = 15, the
    // sixth new row. Appending nothing sets it to the old item count, a row that does not exist.
    fun appendItems(newItems: Collection<FollowInfoItem>) {
        // 追加items，则范围更新倍数添加
        val itemCountBeforeNewItems = items.size
        items.addAll(newItems)
        // position从0开始，新增部分的一半位置需要进行加载更多检测
        loadMorePosition = ceil((items.size - itemCountBeforeNewItems + 1) / 2f).toInt() + itemCountBeforeNewItems - 1
        notifyItemRangeInserted(itemCountBeforeNewItems, newItems.size)
    }


    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(newItems: Collection<FollowInfoItem>) {
        // Example: 20 items give ceil(21 / 2f) - 1 = 10, the eleventh row. An empty list gives 0,
        // which is never bound while the list stays empty.
        this.items.clear()
        this.items.addAll(newItems)
        // 重新计算加载更多检测位置
        loadMorePosition = ceil((this.items.size + 1) / 2f).toInt() - 1
        notifyDataSetChanged()
    }

    fun updateItem(newItem: FollowInfoItem) {
        // 注意：这里遍历更新的话，是把所有与新数据匹配的item都进行更新
        val indexes: MutableList<Int> = mutableListOf()
        // All matches are collected before any are replaced. Every entry that isSameFollowInfo
        // pairs with newItem is then swapped for that same object and redrawn.
        this.items.forEachIndexed { index, item ->
            if (FollowInfoUtils.isSameFollowInfo(item, newItem)) {
                indexes.add(index)
            }
        }
        indexes.forEach {
            items[it] = newItem
            notifyItemChanged(it)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ItemClickHandler {
        fun onContentClicked(itemData: FollowInfoItem?) {
            onContentClick.invoke(itemData ?: return)
        }

        fun onFollowClicked(itemData: FollowInfoItem?) {
            onFollowBtnClick.invoke(itemData ?: return)
        }
    }

    fun updateSubscribeState(subscribeState: ChannelSubscription) {
        // Any state without isSubscribedState leaves the list untouched.
        if (!subscribeState.isSubscribedState) return
        val indexes: MutableList<Int> = mutableListOf()
        items.forEachIndexed { index, item ->
            if (item?.youtubeSubscribeInfo?.channelId == subscribeState.channelId) {
                indexes.add(index)
            }
        }
        indexes.forEach {
            // apply changes isFollowing on the existing object, so the assignment stores the same
            // instance and only the redraw follows.
            items[it] = items[it]?.apply {
                isFollowing = subscribeState.subscribed
            }
            notifyItemChanged(it)
        }
    }

    // 加载更多检测工具
    private val autoLoadMoreDetectUtil: ResourceListAutoLoadMoreDetectUtil by lazy {
        ResourceListAutoLoadMoreDetectUtil()
    }

    // 列表滚动变化管理
    private val scrollChangeManager: RvScrollChangeManager by lazy { RvScrollChangeManager() }

    // The detector is registered as a scroll-manager callback here. This lets watchers that
    // onBindViewHolder adds later be checked during scrolling.
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // 服务加载更多使用的工具类
        autoLoadMoreDetectUtil.bindRecyclerView(recyclerView)
        scrollChangeManager.run {
            bindScrollContainer(recyclerView)
            addCallback(autoLoadMoreDetectUtil.detectedLoadMoreCallback)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position is cleared before the watcher is added, so binding the same row again
        // registers no second watcher until the list changes.
        if (this.loadMorePosition == position) {
            this.loadMorePosition = -1
            autoLoadMoreDetectUtil.addWatcher(holder.itemView, 0f) {
                onLoadMore.invoke()
            }
        }
        if (holder is FollowItemViewHolder) {
            val itemData = items.getOrNull(position) ?: return
            holder.bind(itemData)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return FollowItemViewHolder(FollowListItemBinding.inflate(inflater, parent, false))
    }

    inner class FollowItemViewHolder(private val binding: FollowListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(itemData: FollowInfoItem) {
            binding.apply {
                followInfo = itemData
                // followed is true for entries without youtubeSubscribeInfo and for every entry on
                // a restricted device.
                followed = itemData.youtubeSubscribeInfo == null || DeviceUtil.isRestrictedDevice()
                itemHandler = ItemClickHandler()
                // The values apply immediately, so a recycled row does not show the previous
                // item's data until the next frame.
                executePendingBindings()
            }
        }
    }
}
