/*
 * Binds one resource group to a list row: its icon, name, latest file name, member and file
 * counts, an optional tag image, a red dot and a join-status button. The two constructor flags
 * decide whether the join button and the tag can appear at all. On every call, bind sets the
 * visibility of each optional view, so a recycled row keeps nothing from its last group. The icon
 * is loaded through Glide with GroupIconLoadListener attached. That listener reports failed loads
 * to StatisticsReporter and leaves Glide's normal handling in place.
 */
package com.cyviren.compass.resource.group.ui.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.showIf
import com.torsavio.united.widget.visible
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.statistics.StatisticsReporter
import rubik.generate.context.jaldevel_com_jaldevel_drive_login.LoginContext

/**
 * needShowJoinStatus defaults to true and needShowTag to false, so a caller must opt in to tag
 * images.
 */
class ResourceGroupViewHolder(
    itemView: View,
    private val needShowJoinStatus: Boolean = true,
    private val needShowTag: Boolean = false
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each view is looked up on first use and then kept, so findViewById runs at most once per
     * view per holder.
     */
    private val groupIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_group_icon) }
    private val groupName by lazy { itemView.findViewById<TextView>(R.id.tv_group_name) }
    private val fileName by lazy { itemView.findViewById<TextView>(R.id.tv_file_name) }
    private val joinStatus by lazy { itemView.findViewById<TextView>(R.id.tv_join_status) }
    private val groupMemberCount by lazy { itemView.findViewById<TextView>(R.id.tv_group_member_count) }
    private val tvGroupFileCount by lazy { itemView.findViewById<TextView>(R.id.tv_group_file_count) }
    private val ivTag by lazy { itemView.findViewById<ImageView>(R.id.iv_tag) }
    private val redPot by lazy { itemView.findViewById<ImageView>(R.id.iv_red_pot) }

    /**
     * isJoined defaults to group.isJoined(), and a passed value affects only the join button. A
     * null onJoinGroup makes tapping Join do nothing.
     */
    fun bind(
        group: ResourceGroupInfo,
        isJoined: Boolean = group.isJoined(),
        onJoinGroup: ((ResourceGroupInfo) -> Unit)? = null,
        onClickGroup: (ResourceGroupInfo) -> Unit
    ) {
        val requestBuilder = Glide.with(itemView).load(group.groupIcon)
        // The listener only observes the load, and the image still goes into groupIcon.
        requestBuilder.addListener(GroupIconLoadListener(group)).into(groupIcon)
        // A literal backslash followed by n becomes a real line break, so the four characters A,
        // backslash, n, B show as two lines.
        groupName.text = group.groupName?.replace("\\n", "\n")

        // The file name is hidden when it is null or empty.
        if (group.latestPostFileName.isNullOrEmpty()) {
            fileName.gone()
        } else {
            fileName.text = group.latestPostFileName
            fileName.visible()
        }
        // A null member count is formatted as 0.
        groupMemberCount.text = NumberFormatter.formatCount(group.memberCount ?: 0)

        tvGroupFileCount.text = group.fileCnt.toString()
        // The text is always set, but the view shows only for groups that are not recommended and
        // have fileCnt above 0. A null count counts as 0, so fileCnt 3 on a recommended group
        // stays hidden.
        tvGroupFileCount.showIf(!group.isRecommend && (group.fileCnt ?: 0) > 0)
        // The tag shows only when the flag is on and tagUrl is non-empty, and only then is its
        // image loaded.
        val isShowTag = needShowTag && (group.tagUrl?.isNotEmpty() == true)
        ivTag.showIf(isShowTag)
        if (isShowTag) {
            GlideImageLoader.getInstance().displayImage(group.tagUrl, ivTag)
        }
        redPot.showIf(group.canShowRedDot())
        // 点击 item 事件
        itemView.setOnClickListener {
            // The caller is notified first, then the red dot is hidden on this row only. A later
            // bind shows it again if canShowRedDot() still holds.
            onClickGroup(group)
            redPot.gone()
        }
        if (needShowJoinStatus) {
            joinStatus.visible()
            if (isJoined) {
                // A joined group shows a grey label, and tapping it acts the same as tapping the
                // row.
                joinStatus.text = itemView.resources.getString(R.string.already_joined)
                joinStatus.setTextColor(itemView.resources.getColor(R.color.color_8E8E8E))
                joinStatus.setBackgroundResource(R.drawable.bg_radius_20_f5f5f5)
                // 点击 item 事件
                joinStatus.setOnClickListener { onClickGroup(group) }
            } else {
                // A group not yet joined shows the join button, and tapping it hands the group to
                // onJoinGroup.
                joinStatus.text = itemView.resources.getString(R.string.join_group)
                joinStatus.setTextColor(itemView.resources.getColor(R.color.white))
                joinStatus.setBackgroundResource(R.drawable.bg_selector_btn)
                joinStatus.setOnClickListener {
                    onJoinGroup?.invoke(group)
                }
            }
        } else {
            joinStatus.gone()
        }
    }

    /**
     * Keeps the group so that a failed icon load can be reported with its id, name, icon URL and
     * LoginContext.getAccountUid().
     */
    private class GroupIconLoadListener(
        private val group: ResourceGroupInfo
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            // Null fields are sent as empty strings, so the array always has five entries in a
            // fixed order.
            StatisticsReporter.reportEvent(
                "discover_page_group_icon_error",
                arrayOf(
                    group.groupId,
                    group.groupName ?: "",
                    group.groupIcon ?: "",
                    LoginContext.getAccountUid() ?: "",
                    "onLoadFailed"
                )
            )
            // Returning false lets Glide go on to notify the target of the failure as usual.
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Successful loads are not reported, and false lets Glide set the drawable on the
            // target.
            return false
        }
    }
}
