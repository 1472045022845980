/*
 * Builds one home-feed row for a category: a title, a horizontal list of at most nine of its items
 * with ads mixed in, and a "more" button. The Long in the pair is the category id used for
 * navigation, while the type's typeId is only passed on to the inner adapter. Tapping any inner
 * item and tapping "more" both go through openAggregation, which picks the destination from that
 * id.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.core.util.collection.CollectionUtils
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.server.HotOrderType
import com.cyviren.compass.shareresource.domain.job.server.response.ResAggregationType
import com.cyviren.compass.shareresource.model.FollowListType
import com.cyviren.compass.shareresource.model.VideoCategories
import com.cyviren.compass.shareresource.ui.FollowListActivity
import com.cyviren.compass.shareresource.ui.ShareResourceFeedRichActivity
import com.cyviren.compass.shareresource.viewmodel.ShareResourceAdInserter

class ResAggregationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Returns before touching any view when the type or its list is null or the list is empty, so
     * a recycled row keeps whatever the previous bind set on it.
     */
    fun bind(aggregationData: Pair<Long, ResAggregationType?>, title: String) {
        val aggregationResult = aggregationData.second ?: return
        val videoList = aggregationResult.list ?: return
        if (videoList.isEmpty()) {
            return
        }
        val context = itemView.context
        itemView.findViewById<TextView>(R.id.tv_title)?.let {
            it.text = title
        }
        itemView.findViewById<RecyclerView>(R.id.recycler_view)?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Caps the row at nine items: a list of 12 becomes its first 9, and a list of 9 or
            // fewer is copied whole.
            val fileItems = (if (videoList.size >= 10) {
                CollectionUtils.toArrayList(
                    videoList.subList(0, 9)
                )
            } else {
                CollectionUtils.toArrayList(videoList)
            }) ?: ArrayList()
            // Runs before the adapter is created, so the adapter is built with fileItems as this
            // call leaves it.
            ShareResourceAdInserter.insertAds(fileItems, "home_slide_ad_config")
            val adapter = AggregationInnerAdapter(
                aggregationResult.typeId.toString(),
                fileItems,
            ) {
                openAggregation(it.context, aggregationData.first, title)
            }
            it.adapter = adapter
        }

        // Goes to the same place as tapping an inner item, since both end in openAggregation with
        // the same id and title.
        itemView.findViewById<View>(R.id.tv_more)?.setOnClickListener {
            onMoreClick(aggregationData, title, it)
        }
    }

    private fun onMoreClick(
        aggregationData: Pair<Long, ResAggregationType?>,
        title: String,
        view: View
    ) {
        openAggregation(view.context, aggregationData.first, title)
    }

    // Video categories open the video tab, 3001 opens the recommended follow list,
    // anything else opens the feed page for the category
    private fun openAggregation(context: Context, categoryId: Long, title: String) {
        // Id 7 is sent to the video tab together with the premium video category ids.
        if (VideoCategories.getPremiumCategoryIds().contains(categoryId.toInt())
            || categoryId == 7L
        ) {
            ExploreTabLauncher.openVideoTab(categoryId, context)
        } else if (categoryId.toInt() == 3001) {
            // Uses the tracked current activity rather than the passed context, and does nothing
            // if there is none.
            val activity = ActivityLifecycleManager.getCurrentActivity()
            if (activity != null) {
                FollowListActivity.start(
                    activity,
                    FollowListType.FollowRec.followRecInstance,
                    "home_slide_more",
                    false
                )
            }
        } else {
            // The feed page gets the row title, the fixed value 4, the category id and the plays
            // ordering.
            context.startActivity(
                ShareResourceFeedRichActivity.getIntent(
                    context,
                    title,
                    4,
                    categoryId.toInt(),
                    HotOrderType.PLAYS_PV.hotOrderType
                )
            )
        }
    }
}
