/*
 * Renders one feed row of recommended uploaders. bind fills the row title, builds a horizontal
 * inner list from the row's resources and wires the row tap. Resources are turned into follow-info
 * items by toFollowInfoList before they reach UploaderInnerAdapter. Row taps and inner item taps
 * both go through navigateToResource, which picks a destination from the row's category id. The
 * follow and user-click callbacks pass unchanged from the constructor to the inner adapter.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.core.util.collection.toArrayList
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.server.HotOrderType
import com.cyviren.compass.shareresource.domain.job.server.response.ResAggregationType
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.model.FollowListType
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.VideoCategories
import com.cyviren.compass.shareresource.ui.FollowListActivity
import com.cyviren.compass.shareresource.ui.ShareResourceFeedRichActivity

/**
 * Either listener may be null, and that null is handed to the inner adapter as is.
 */
class RecommendUploaderViewHolder(
    itemView: View,
    private val followListener: ((FollowInfoItem, (Boolean) -> Unit) -> Unit)?,
    private val onUserClickListener: ((FollowInfoItem) -> Unit)?,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * aggregationData.first is the category id used for navigation, and second carries the
     * resources to show.
     */
    fun bind(aggregationData: Pair<Long, ResAggregationType?>, title: String) {
        // A null type or an empty list returns before any view is touched, so a recycled holder
        // keeps the title and list it showed last.
        val aggregationType = aggregationData.second ?: return
        val resourceList = aggregationType.list
        if (resourceList.isNullOrEmpty()) {
            return
        }

        val context = itemView.context
        itemView.findViewById<TextView>(R.id.tv_title)?.text = title

        val tabRecyclerView = itemView.findViewById<RecyclerView>(R.id.recycler_view)
        tabRecyclerView?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Lists of ten or more are cut to their first nine entries because the subList end is
            // exclusive. Shorter lists pass whole, so at most nine uploaders appear: 12 items give
            // 9, and 9 items give 9.
            var followList = if (resourceList.size >= 10) {
                resourceList.subList(0, 9).toArrayList()
            } else {
                resourceList.toArrayList()
            }
            // A new layout manager and inner adapter are built on every bind; slideId is the row's
            // type id as text.
            adapter = UploaderInnerAdapter(
                transStyle = false,
                pageFrom = "home",
                slideId = aggregationType.typeId.toString(),
                dataList = toFollowInfoList(followList),
                clickListener = {
                    navigateToResource(it.context, aggregationData.first, title)
                },
                onFollowBtnClick = followListener,
                onUserClick = onUserClickListener
            )
        }

        // The whole row and each inner item lead to the same destination for this category.
        itemView.setOnClickListener {
            navigateToResource(it.context, aggregationData.first, title)
        }
    }

    private fun navigateToResource(context: Context, catId: Long, catTitle: String) {
        // Branch order matters: premium ids and id 7 are tested first, so an id matching both a
        // premium id and 9 would open the video tab.
        when {
            // 7 is the following row
            VideoCategories.getPremiumCategoryIds()
                .contains(catId.toInt()) || catId == 7L -> {
                ExploreTabLauncher.openVideoTab(catId, context)
            }

            // 9 is the recommended uploaders row
            catId == 9L -> {
                // The follow list starts from the top tracked activity rather than the passed
                // context, and nothing opens if no activity is tracked.
                ActivityLifecycleManager.getTopActivity()?.let { activity ->
                    FollowListActivity.start(activity, FollowListType.FollowRec.followRecInstance, "home_slide_more")
                }
            }

            else -> {
                // Any other id opens the rich feed for that category, with the row title, the id
                // narrowed to Int and the PLAYS_PV hot order.
                context.startActivity(
                    ShareResourceFeedRichActivity.getIntent(
                        context,
                        catTitle,
                        4,
                        catId.toInt(),
                        HotOrderType.PLAYS_PV.hotOrderType
                    )
                )
            }
        }
    }

    private fun toFollowInfoList(list: List<ShareResourceDataItem>): List<FollowInfoItem> {
        val result = mutableListOf<FollowInfoItem>()
        list.forEach {
            // An item whose construction throws is dropped instead of failing the whole row, so
            // the result can be shorter than the input; 9 resources with one broken entry give 8
            // uploaders.
            val followInfoItem = runCatching {
                FollowInfoItem(
                    id = it.shareInfo.uk,
                    title = it.shareUser.userName,
                    iconPath = it.shareUser.userHeadUrl,
                    followStatus = it.shareUser.followStatus,
                    followerNum = it.shareUser.followerNum
                )
            }.getOrNull()
            followInfoItem?.let { item ->
                result.add(item)
            }
        }
        return result
    }
}
