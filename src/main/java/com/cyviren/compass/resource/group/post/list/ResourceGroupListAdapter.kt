/*
 * Shows one resource group's posts as a flat RecyclerView list of typed rows: a group name header,
 * and per post a user row, a body row, a like and view bar and a fold toggle that share the same
 * postId. getItemViewType turns each PostBase subclass into an int, onCreateViewHolder inflates
 * the layout and holder for that int, and onBindViewHolder binds a row only when both the holder
 * and the item have the expected types. Every user action goes back to the caller through the
 * three constructor lambdas, along with the row position, the item and the clicked view. The
 * adapter owns its item list: updateData replaces it, while updateFold and updateCount change
 * fields on the items already in it, and each of them then redraws every row.
 */
package com.cyviren.compass.resource.group.post.list

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.util.TimeUtil
import com.bumptech.glide.Glide
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.click.ClickUtils
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.resource.group.post.list.data.GroupPostFoldData
import com.cyviren.compass.resource.group.post.list.data.GroupPostItemData
import com.cyviren.compass.resource.group.post.list.data.GroupPostItemLikeAndViewData
import com.cyviren.compass.resource.group.post.list.data.GroupPostNameData
import com.cyviren.compass.resource.group.post.list.data.GroupPostUserInfoData
import com.cyviren.compass.resource.group.post.list.data.PostBase
import com.cyviren.compass.resource.group.ui.adapter.NumberFormatter
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * The caller must handle everything through these lambdas. onItemClickListener receives body,
 * image, like and fold clicks, so the caller has to tell them apart by item type and view. The
 * Boolean from onLongClickListener is returned as the long-press consume flag.
 */
@Tag("ResourceGroupListAdapter")
internal class ResourceGroupListAdapter(
    private val onItemClickListener: (position: Int, item: PostBase, view: View) -> Unit,
    private val onLongClickListener: (position: Int, item: PostBase, view: View) -> Boolean,
    private val onSaveClickListener: (position: Int, item: PostBase, view: View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every adapter method reads this list. updateData is the only method that replaces its
     * contents, and the rows hold the same element objects that updateFold and updateCount change.
     */
    private val items = mutableListOf<PostBase>()

    // 获取 ViewHolder 的类型
    override fun getItemViewType(position: Int): Int {
        // getOrNull returns null for an out-of-range position, and null falls through to the else
        // branch.
        val item = items.getOrNull(position)
        // These numbers must match the branches in onCreateViewHolder. A null item or an unlisted
        // subclass becomes 0, so it gets a PostViewHolder that onBindViewHolder leaves unbound,
        // because the item is not GroupPostItemData.
        return when (item) {
            is GroupPostItemData -> 0
            is GroupPostUserInfoData -> 1
            is GroupPostNameData -> 2
            is GroupPostItemLikeAndViewData -> 3
            is GroupPostFoldData -> 4
            else -> 0
        }
    }

    // 根据数据类型创建不同的 ViewHolder
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Each layout is paired with the holder whose lazy findViewById lookups expect that
        // layout's ids.
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_resource_group_userinfo, parent, false)
                UserInfoViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_resource_group_list_header, parent, false)
                ListHeaderViewHolder(view)
            }

            3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_resource_group_like_and_view, parent, false)
                LikeAndViewViewHolder(view)
            }

            4 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_resource_group_list_fold, parent, false)
                PostFoldViewHolder(view)
            }
            // 接口卡片
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_resource_group_post, parent, false)
                PostViewHolder(view)
            }
            // 兜底
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_resource_group_post, parent, false)
                PostViewHolder(view)
            }
        }
    }

    // 绑定数据到 ViewHolder
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position past the end of the list binds nothing and sets no listeners.
        val item = items.getOrNull(position) ?: return
        // Every row type gets this listener. The lambda captures the position and item from this
        // bind, so it reports those values until the row is bound again.
        holder.itemView.setOnLongClickListener { view ->
            onLongClickListener(position, item, view)
        }
        // Holder and item must both match. On a mismatch that row keeps only the long-press
        // listener set above.
        if (holder is PostViewHolder && item is GroupPostItemData) {
            holder.bind(item, position)

            // A click on the link area reaches the caller only when ClickUtils.checkClickable
            // passes true. The image area click below calls the listener without that check.
            holder.itemView.findViewById<View>(R.id.rl_link_group).setOnClickListener { v ->
                ClickUtils.checkClickable { passed ->
                    if (passed) {
                        onItemClickListener(position, item, v)
                    }
                }
            }
            holder.itemView.findViewById<View>(R.id.rl_image_content).setOnClickListener {
                onItemClickListener(position, item, it)
            }

            // The link area has its own click listener, so it takes the touch and the row-level
            // long-press would not fire there. That is why the link area gets its own long-press
            // listener.
            holder.itemView.findViewById<View>(R.id.rl_link_group)
                .setOnLongClickListener {
                    onLongClickListener(position, item, it)
                }
        }
        if (holder is UserInfoViewHolder && item is GroupPostUserInfoData) {
            holder.bind(item, position)
        }
        if (holder is ListHeaderViewHolder && item is GroupPostNameData) {
            holder.bind(item, position)
        }
        if (holder is LikeAndViewViewHolder && item is GroupPostItemLikeAndViewData) {
            // The like click is reported from inside the holder after its animation, so the holder
            // receives the item listener directly.
            holder.bind(item, position, onItemClickListener)
            // The save click is gated by ClickUtils.checkClickable in the same way as the link
            // click.
            holder.itemView.findViewById<View>(R.id.tv_save).setOnClickListener { v ->
                ClickUtils.checkClickable { passed ->
                    if (passed) {
                        onSaveClickListener(position, item, v)
                    }
                }
            }
        }
        if (holder is PostFoldViewHolder && item is GroupPostFoldData) {
            holder.bind(item, position)
            // 点击折叠
            holder.itemView.findViewById<View>(R.id.tv_fold_text)
                .setOnClickListener {
                    onItemClickListener(position, item, it)
                }
        }
    }

    // 返回数据总数
    override fun getItemCount(): Int = items.size

    // 更新数据
    fun updateData(newData: List<PostBase>) {
        // The adapter copies the elements into its own list, so later edits to the caller's list
        // do not show here. The elements themselves are not copied.
        items.clear()
        items.addAll(newData)

        // Every row is redrawn here, with no per-item diff or animation.
        notifyDataSetChanged()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // adapterPosition can be -1 when the holder is not bound to a position. getOrNull then
        // returns null and nothing is reported.
        val pos = holder.adapterPosition
        val item = items.getOrNull(pos)
        // Only the user row reports, so each post card is counted once per attach. A card that
        // scrolls out and back in reports again.
        if (holder is UserInfoViewHolder) {
            // An empty postId skips the report.
            item?.postId?.takeIf { it.isNotEmpty() }?.let {
                StatisticsReporter.reportWithValue(
                    "resource_group_post_card_show",
                    it
                )
            }
        }
    }

    // 更新单个数据的折叠状态
    fun updateFold(postId: String, isFold: Boolean) {
        // GroupPostNameData is left out, so the group header never takes a post's fold state. For
        // example, updateFold("a", true) marks the user, body, like and fold rows of post "a" and
        // leaves every other post unchanged.
        val list = items.filter {
            it is GroupPostItemData || it is GroupPostUserInfoData || it is GroupPostItemLikeAndViewData || it is GroupPostFoldData
        }
        list.forEach {
            if (it.postId == postId) {
                it.isFold = isFold
            }
        }
        // A full redraw is needed because the matching rows' positions are not tracked.
        notifyDataSetChanged()
    }

    // 更新资源组分享的个数
    fun updateCount(count: Int) {
        // Every body row gets the same value. bindLinkInfo passes it to setColor for the link area
        // background.
        val list = items.filterIsInstance<GroupPostItemData>()
        list.forEach {
            it.count = count
        }
        notifyDataSetChanged()
    }

    // 用户行
    @Tag("UserInfoViewHolder")
    internal class UserInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each lookup runs on first use inside bind and is cached for the life of the holder.
         */
        private val clUserGroup by lazy { itemView.findViewById<View>(R.id.cl_user_group) }
        private val tvUserAvatar by lazy { itemView.findViewById<ImageView>(R.id.tv_user_avatar) }
        private val tvUserName by lazy { itemView.findViewById<TextView>(R.id.tv_user_name) }
        private val tvUpdateTime by lazy { itemView.findViewById<TextView>(R.id.tv_update_time) }

        fun bind(
            itemData: GroupPostUserInfoData,
            position: Int
        ) {
            // isFold switches between the two background colors. The like bar row and the post
            // body row use the same rule.
            clUserGroup.setBackgroundColor(
                clUserGroup.resources.getColor(
                    if (itemData.isFold) {
                        R.color.color_F9F9FB
                    } else {
                        R.color.color_FFFFFF
                    }
                )
            )
            // ImageViewLoader gets a default avatar to use when no picture is available.
            ImageViewLoader.load(tvUserAvatar, itemData.picture, R.drawable.default_user_head_icon)
            tvUserName.text = itemData.userName
            tvUpdateTime.text = formatRelativeTime(itemData.time)
        }
    }

    @Tag("PostViewHolder")
    internal class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rlGroup by lazy { itemView.findViewById<RelativeLayout>(R.id.rl_group) }
        private val tvTitle by lazy { itemView.findViewById<TextView>(R.id.tv_title) }
        private val ivIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_icon) }
        private val tvLinkName by lazy { itemView.findViewById<TextView>(R.id.tv_name) }
        private val tvLink by lazy { itemView.findViewById<TextView>(R.id.tv_link) }
        private val rlLinkGroup by lazy { itemView.findViewById<View>(R.id.rl_link_group) }
        private val rlImageContent by lazy { itemView.findViewById<View>(R.id.rl_image_content) }
        private val ivImage by lazy { itemView.findViewById<ImageView>(R.id.iv_image) }
        private val imageShadow by lazy { itemView.findViewById<View>(R.id.image_shadow) }
        private val tvFileCount by lazy { itemView.findViewById<TextView>(R.id.tv_file_count) }
        private val viewPlay by lazy { itemView.findViewById<View>(R.id.view_play) }
        private val tvVideoDuration by lazy { itemView.findViewById<TextView>(R.id.tv_video_duration) } // 视频时长
        private val viewLine by lazy { itemView.findViewById<View>(R.id.view_line) } // 图片右侧和点链接的线

        /**
         * Reading the lazy views here forces those lookups at construction. The two backgrounds
         * are then built once per holder instead of on every bind.
         */
        init {
            tvFileCount.background = GradientDrawable().apply {
                setColor(Color.parseColor("#ECEBF2"))
                cornerRadius = DeviceInfoUtils.dp2px(tvFileCount.context, 4f).toFloat()
            }

            // GradientDrawable reads cornerRadii as x/y pairs for top-left, top-right,
            // bottom-right and bottom-left, so only the two bottom corners get the 12dp radius.
            val radi = DeviceInfoUtils.dp2px(imageShadow.context, 12f).toFloat()
            imageShadow.background = GradientDrawable().apply {
                colors = listOf(
                    Color.TRANSPARENT,
                    imageShadow.context.resources.getColor(R.color.color_1a_000000)
                ).toIntArray()
                cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, radi, radi, radi, radi)
            }
        }

        // 大图信息
        @SuppressLint("SetTextI18n")
        private fun bindPostExternal(item: GroupPostItemData, position: Int) {
            val postExternal = item.postExternal

            // 3.1.1.帖内容外链情况
            if (!postExternal?.iconLinkUrl.isNullOrEmpty()) {
                Glide.with(itemView)
                    .load(postExternal?.iconLinkUrl)
                    .into(ivImage)

                // For example, fileNum 3 shows "+3", while fileNum 1 or null hides the badge.
                if ((postExternal?.fileNum ?: 0) > 1) {
                    tvFileCount.text = "+${postExternal?.fileNum}"
                    tvFileCount.show()
                } else {
                    tvFileCount.hide()
                }

                // 视频标记
                viewPlay.setVisible(item.postExternal?.isVideo == true)
                rlImageContent.show()

                // A null duration formats as 0. The text is set for every image post but is
                // visible only for videos.
                tvVideoDuration.text = TimeUtil.formatDuration((item.postExternal?.duration ?: 0).toInt())
                tvVideoDuration.setVisible(item.postExternal?.isVideo == true)
            } else {
                // 3.1.2.帖内容外链情况, 不展示图片
                rlImageContent.hide()
            }
        }

        // 链接信息
        private fun bindLinkInfo(item: GroupPostItemData, position: Int) {
            // 文件分类
            ivIcon.setImageResource(getTypeIcon(item.postExternal?.fileCategory ?: 0))

            // 3.2.链接信息
            val postExternal = item.postExternal
            if (postExternal?.isValid == true) {
                // A valid external with a non-empty name and more than one file uses a formatted
                // string resource that takes the name. Otherwise the plain name is shown.
                tvLinkName.text = if (postExternal.fileName.isNotEmpty() && postExternal.fileNum > 1) {
                    // 有效的多文件
                    tvLinkName.context.getString(2132280610, postExternal.fileName)
                } else {
                    postExternal.fileName ?: tvLinkName.context.getString(R.string.link)
                }
            } else {
                // An invalid or missing external always falls back to the generic link label.
                tvLinkName.text = tvLinkName.context.getString(R.string.link)
            }

            tvLink.text = item.link

            // 3.2.1.帖内容链接信息情况
            rlLinkGroup.isVisible = !item.link.isNullOrEmpty()
            // The tinted background is applied only when count is non-null and a link is shown. It
            // has a 9dp radius and a Drawable alpha of 13 on the 0–255 scale.
            item.count?.let {
                if (rlLinkGroup.isVisible) {
                    rlLinkGroup.background = GradientDrawable().apply {
                        setColor(it)
                        cornerRadius = DeviceInfoUtils.dp2px(rlLinkGroup.context, 9f).toFloat()

                    }
                    rlLinkGroup.background.alpha = 13
                }
            }

            // 3.2.2.分享线
            viewLine.setVisible(item.isSelected)
        }

        /**
         * Binding order is background, title, image area, then link area. Each step only sets
         * views and does not depend on the others.
         */
        fun bind(
            item: GroupPostItemData,
            position: Int
        ) {
            rlGroup.setBackgroundColor(
                if (item.isFold) {
                    rlGroup.context.resources.getColor(R.color.color_F9F9FB)
                } else {
                    Color.WHITE
                }
            )

            // 3.贴
            // 3.0.贴内容，只去掉首尾的空格和换行
            val text = item.message?.trim { it == ' ' || it == '\n' }
            // The trim above strips only spaces and newlines, so tabs stay. For example, "  hi\n"
            // becomes "hi", and text that is empty after trimming hides the title.
            tvTitle.text = text
            tvTitle.isVisible = !text.isNullOrEmpty()

            // 3.1 贴内信息
            bindPostExternal(item, position)

            // 3.2 链接信息
            bindLinkInfo(item, position)
        }
    }

    @Tag("ListHeaderViewHolder")
    internal class ListHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvGroupName by lazy { itemView.findViewById<TextView>(R.id.tv_group_name) }
        private val tvCount by lazy { itemView.findViewById<TextView>(R.id.tv_count) }

        fun bind(
            itemData: GroupPostNameData,
            position: Int
        ) {
            tvGroupName.text = itemData.groupName
            // NumberFormatter formats the header count. The like bar uses its own formatCount.
            tvCount.text = NumberFormatter.formatCount(itemData.count)
        }
    }

    /**
     * The like bar shows counts and like state. It plays the like animation and reports likes,
     * unlikes and saves back through the adapter's listeners.
     */
    internal class LikeAndViewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvViews by lazy { itemView.findViewById<TextView>(R.id.tv_views) }
        private val tvLikes by lazy { itemView.findViewById<TextView>(R.id.tv_likes) }
        private val tvLinkCount by lazy { itemView.findViewById<TextView>(R.id.tv_link_count) }
        private val lottieLike by lazy { itemView.findViewById<LottieAnimationView>(R.id.lottie_like) }
        private val ivLike by lazy { itemView.findViewById<ImageView>(R.id.iv_like) }
        private val viewLike by lazy { itemView.findViewById<View>(R.id.view_like) }
        private val tvSave by lazy { itemView.findViewById<TextView>(R.id.tv_save) }

        fun bind(
            itemData: GroupPostItemLikeAndViewData,
            position: Int,
            onItemClickListener: (position: Int, item: PostBase, view: View) -> Unit,
        ) {
            itemView.setBackgroundColor(
                itemView.resources.getColor(
                    if (itemData.isFold) {
                        R.color.color_F9F9FB
                    } else {
                        R.color.color_FFFFFF
                    }
                )
            )
            tvViews.text = formatCount(itemData.views)
            tvLikes.text = formatCount(itemData.likes)
            // linkCount is converted to Long before the same formatter is applied as for views and
            // likes.
            tvLinkCount.text = formatCount(itemData.linkCount.toLong())

            val likedColor = itemView.resources.getColor(R.color.color_ff3333)
            val unLikeColor = itemView.resources.getColor(R.color.color_737373)

            // 更新点赞状态
            if (itemData.isLiked) {
                // The static icon and text color show the stored state. The holder never flips
                // isLiked itself, so a new state appears only after the caller updates the data
                // and rebinds.
                tvLikes.setTextColor(likedColor)
                ivLike.setImageResource(R.drawable.icon_liked)
            } else {
                tvLikes.setTextColor(unLikeColor)
                ivLike.setImageResource(R.drawable.icon_unlike)
            }

            // Each bind resets to the static icon. A recycled holder therefore never shows a
            // leftover animation from another item.
            ivLike.show()
            lottieLike.hide()

            lottieLike.setSafeMode(true)

            // 定义动画
            val animatorListener = object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {
                }

                // A like is reported only when the animation ends. An unlike is reported
                // immediately from the click handler.
                override fun onAnimationEnd(animation: Animator) {
                    // 动画结束来改善视图的层叠与重复状态
                    ivLike.setImageResource(R.drawable.icon_liked)
                    ivLike.show()
                    lottieLike.hide()
                    tvLikes.setTextColor(likedColor)
                    // viewLike stays disabled after this callback and is enabled again only on the
                    // next bind.
                    onItemClickListener(position, itemData, viewLike)
                }

                // Cancel re-enables the button without reporting, so a cancelled like animation
                // sends nothing to the caller.
                override fun onAnimationCancel(animation: Animator) {
                    viewLike.isEnabled = true
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            }

            // Lottie keeps animator listeners across binds. Without this removal, a recycled
            // holder would also call back for the items it showed before.
            lottieLike.removeAllAnimatorListeners()
            lottieLike.addAnimatorListener(animatorListener)

            viewLike.isEnabled = true
            viewLike.setOnClickListener {
                // Disabling the button blocks repeat taps until the row is rebound or the
                // animation is cancelled.
                it.isEnabled = false
                // The branch reads isLiked as it was at bind time. The holder does not change it
                // itself, so a second tap before a rebind would take the same branch.
                if (itemData.isLiked) {
                    // 取消点赞
                    tvLikes.setTextColor(unLikeColor)
                    ivLike.setImageResource(R.drawable.icon_unlike)
                    onItemClickListener(position, itemData, it)

                    StatisticsReporter.report("group_post_unlike_click")

                } else {
                    // 点赞
                    ivLike.hide()
                    lottieLike.show()
                    lottieLike.playAnimation()

                    StatisticsReporter.report("group_post_like_click")
                }
                // The vibrator comes from the top activity. With no top activity the tap does not
                // vibrate.
                val vibrator =
                    ActivityLifecycleManager.getTopActivity()?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                vibrator?.vibrate(100L)
            }

            // The save button's visibility follows canSave. Its rounded background is built only
            // when the button is shown.
            tvSave.setVisible(itemData.canSave)

            if (itemData.canSave) {
                tvSave.background = GradientDrawable().apply {
                    setColor(0x1A0797C4)
                    cornerRadius = DeviceInfoUtils.dp2px(tvSave.context, 24f).toFloat()
                }
            }
        }
    }

    /**
     * The fold row shows a toggle text with an arrow and shares the post's background rule.
     */
    class PostFoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rlGroup by lazy { itemView.findViewById<View>(R.id.rl_group) }
        private val tvFoldText by lazy { itemView.findViewById<TextView>(R.id.tv_fold_text) }

        fun bind(
            itemData: GroupPostFoldData,
            position: Int
        ) {
            rlGroup.setBackgroundColor(
                if (itemData.isFold) {
                    rlGroup.context.resources.getColor(R.color.color_F9F9FB)
                } else {
                    Color.WHITE
                }
            )
            // isFold and isFolded are separate fields. isFold sets the background, and isFolded
            // chooses the string resource and whether the arrow points down or up.
            if (itemData.isFolded) {
                tvFoldText.text = tvFoldText.context.getString(2132279830)
                tvFoldText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    tvFoldText.context.getDrawable(R.drawable.arrow_down_a2abbd),
                    null
                )
            } else {
                tvFoldText.text = tvFoldText.context.getString(2132279828)
                tvFoldText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    tvFoldText.context.getDrawable(R.drawable.arrow_up_a2abbd),
                    null
                )
            }
        }
    }
}
