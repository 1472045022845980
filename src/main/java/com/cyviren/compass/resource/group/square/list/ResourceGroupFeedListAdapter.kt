/*
 * Shows a mixed list of feed rows (question cards, answer cards and an empty header row) in a
 * RecyclerView and forwards card and link taps to two caller-supplied callbacks. The caller
 * replaces the whole list through setData. getItemViewType maps each item's class to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row and attaches
 * its click handlers. When a question row is attached to the window, a show event is reported with
 * its question id.
 */
package com.cyviren.compass.resource.group.square.list

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.bumptech.glide.Glide
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.setVisible
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController
import com.cyviren.compass.resource.group.post.list.PostFormatUtils
import com.cyviren.compass.resource.group.square.list.grid.AnswerItem
import com.cyviren.compass.resource.group.square.list.grid.EmptyGridItem
import com.cyviren.compass.resource.group.square.list.grid.FeedItem
import com.cyviren.compass.resource.group.square.list.grid.QuestionItem
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * The adapter keeps its own copy of the items, so changes to the list passed to setData afterwards
 * do not reach the rows. Both callbacks receive the position at bind time, the item and the tapped
 * view.
 */
@Tag("ResourceGroupFeedListAdapter")
class ResourceGroupFeedListAdapter(
    private val onLinkClickListener: (Int, FeedItem, View) -> Unit,
    private val onCardClickListener: (Int, FeedItem, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This list is only replaced as a whole in setData and is read by index when binding and
     * attaching rows.
     */
    private val dataList = mutableListOf<FeedItem>()
    /**
     * One controller is shared by every row, so its double-click check covers link taps across all
     * answer cards, not just repeated taps on one card.
     */
    private val feedLinkClickCtrlUtil by lazy { DoubleClickController() }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // These view-type numbers must stay in step with getItemViewType. Type 0, used for any
        // other FeedItem, falls through to the answer layout.
        return when (viewType) {
            2 -> QuestionViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_feed_question, parent, false)
            )

            3 -> AnswerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_feed_answer, parent, false)
            )

            1 -> FeedHeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_feed_header, parent, false)
            )

            else -> AnswerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_feed_answer, parent, false)
            )
        }
    }

    /**
     * 给列表设置数据
     */
    fun setData(newData: List<FeedItem>) {
        // Clearing before adding replaces the old contents instead of appending to them.
        // notifyDataSetChanged then rebinds every visible row.
        dataList.clear()
        dataList.addAll(newData)
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataList.count()

    override fun getItemViewType(position: Int): Int {
        // A position outside the list gives null here, which maps to type 0.
        val item = dataList.getOrNull(position)
        return when (item) {
            is QuestionItem -> 2
            is AnswerItem -> 3
            is EmptyGridItem -> 1
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = dataList.getOrNull(position)
        itemData?.let {
            // The card click is set for every item type. The position is captured when the row is
            // bound.
            holder.itemView.setOnClickListener { v ->
                onCardClickListener.invoke(position, itemData, v)
            }
            // An item that got type 0 is shown in an answer layout but is not an AnswerItem. It
            // gets only the card click and keeps whatever content the recycled view last showed.
            if (holder is AnswerViewHolder && itemData is AnswerItem) {
                holder.bindAnswer(itemData, position)
                // The link area exists only in the answer layout, so its listener is attached
                // inside this branch.
                holder.itemView.findViewById<View>(R.id.rl_link_group).setOnClickListener { v ->
                    //防止连点
                    if (!feedLinkClickCtrlUtil.isDoubleClick()) {
                        onLinkClickListener.invoke(position, itemData, v)
                    }
                }
            }
            if (holder is QuestionViewHolder && itemData is QuestionItem) {
                holder.bindQuestion(itemData, position)
            }
            if (holder is FeedHeaderViewHolder && itemData is EmptyGridItem) {
                holder.bindFeedHeader(itemData, position)
            }
        }
    }

    @Tag("FeedHeaderViewHolder")
    private class FeedHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Header rows show only their inflated layout; nothing is bound.
         */
        fun bindFeedHeader(itemData: EmptyGridItem, position: Int) {}
    }

    @Tag("QuestionViewHolder")
    internal class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        private val tvHot: TextView by lazy { itemView.findViewById(R.id.tv_hot) }
        private val tvQuestion: TextView by lazy { itemView.findViewById(R.id.tv_question) }
        private val tvAnswerInfo: TextView by lazy { itemView.findViewById(R.id.tv_answer_info) }
        fun bindQuestion(itemData: QuestionItem, position: Int) {
            val drawable = GradientDrawable()
            drawable.setColor(Color.parseColor("#FF6600"))
            // The corner radius is given in dp and converted to pixels for the device's density.
            drawable.cornerRadius = DeviceInfoUtils.dpToPx(tvHot.context, 4f).toFloat()
            tvHot.background = drawable
            tvHot.setVisible(itemData.isHot)
            tvQuestion.text = itemData.question
            tvAnswerInfo.text = tvAnswerInfo.context
                .getString(
                    R.string.resource_group_reply_info,
                    itemData.replyNum,
                    itemData.resourceNum
                )
        }
    }

    @Tag("AnswerViewHolder")
    internal class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        private val tvUserAvatar: ImageView by lazy { itemView.findViewById(R.id.tv_user_avatar) }
        private val tvUserName: TextView by lazy { itemView.findViewById(R.id.tv_user_name) }
        private val tvTime: TextView by lazy { itemView.findViewById(R.id.tv_time) }
        private val tvTitle: TextView by lazy { itemView.findViewById(R.id.tv_title) }
        private val ivIcon: ImageView by lazy { itemView.findViewById(R.id.iv_icon) }
        private val tvLinkName: TextView by lazy { itemView.findViewById(R.id.tv_name) }
        private val tvLink: TextView by lazy { itemView.findViewById(R.id.tv_link) }

        fun bindAnswer(itemData: AnswerItem, position: Int) {
            ImageViewLoader.load(
                tvUserAvatar,
                itemData.respondentAvatar,
                R.drawable.default_user_head_icon
            )
            tvUserName.text = itemData.respondentName
            tvTime.text = PostFormatUtils.formatRelativeTime(itemData.replyTime)
            // only spaces and line breaks are trimmed
            val text = itemData.replyContent?.content?.trim { it == ' ' || it == '\n' }
            tvTitle.text = text
            // A null reply content gives null text here, so the title is hidden. Text made only of
            // spaces and line breaks trims to empty and is hidden too.
            tvTitle.visibility = if (!text.isNullOrEmpty()) View.VISIBLE else View.GONE
            // Only the first URL of the reply is shown.
            val linkItem = itemData.replyContent?.urlList?.getOrNull(0)
            if (linkItem != null && !linkItem.iconLinkUrl.isNullOrEmpty()) {
                Glide.with(itemView)
                    .load(linkItem.iconLinkUrl)
                    .into(ivIcon)
            } else {
                // Clearing cancels any Glide load still pending on this recycled view, so a late
                // image cannot overwrite the type icon set next. A missing link uses category 0.
                Glide.with(itemView).clear(ivIcon)
                ivIcon.setImageResource(PostFormatUtils.getTypeIcon(linkItem?.fileCategory ?: 0))
            }
            if (linkItem != null && linkItem.isValid == true) {
                // For example, fileName "a.zip" with fileNum 3 is formatted with name_with_count
                // using "a.zip" and "3". With fileNum 1 the plain fileName is shown.
                val name =
                    if (linkItem.fileName.isNotEmpty() && linkItem.fileNum > 1) {
                        tvLinkName.context.getString(
                            R.string.name_with_count,
                            linkItem.fileName ?: "",
                            linkItem.fileNum.toString()
                        )
                    } else {
                        linkItem.fileName ?: tvLinkName.context.getString(R.string.link)
                    }
                tvLinkName.text = name
            } else {
                // A missing link, or one whose isValid is not true, shows the generic link label.
                tvLinkName.text = tvLinkName.context.getString(R.string.link)
            }

            tvLink.text = PathUtils.formatFileSize(linkItem?.fileSize ?: 0L)
            // For example, a fileSize of 2048 with fileNum 1 shows the size. With fileNum 2, or a
            // size of 0, it is hidden, because the name already carries a count.
            val tvSizeVisible = (linkItem?.fileSize ?: 0L) > 0L && (linkItem?.fileNum ?: 0) <= 1
            tvLink.setVisible(tvSizeVisible)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // If the holder has no adapter position, getOrNull returns null and nothing is reported.
        val pos = holder.adapterPosition
        val itemData = dataList.getOrNull(pos)
        // Only question rows report a show event, and only when they have a non-empty questionId.
        // This runs on every attach, so a row scrolled back into view reports again.
        if (holder is QuestionViewHolder) {
            if (itemData != null && itemData.questionId.isNullOrEmpty().not()) {
                StatisticsReporter.reportEvent(
                    "resource_group_feed_card_show",
                    itemData.questionId
                )
            }
        }
    }
}
