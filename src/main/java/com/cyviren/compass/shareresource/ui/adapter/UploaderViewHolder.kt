/*
 * Binds one uploader row: avatar, name, formatted follower count, and a follow button whose look
 * depends on the follow state. Clicks on the avatar, name or count go to onUserClick. A click on
 * the follow button hands the item and a result callback to onFollowBtnClick. The row updates
 * itself only when that callback reports success and the holder still shows the same item, and the
 * button's tag carries the bound item from bind to click.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.show
import com.torsavio.united.widget.textview.TextViewUtils
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.util.NumberFormatter

@Tag("DataViewHolder")
class UploaderViewHolder(
    private val transStyle: Boolean,
    pageFrom: String,
    slideId: String,
    itemView: View,
    private val onFollowBtnClick: ((FollowInfoItem, (Boolean) -> Unit) -> Unit)?,
    private val onUserClick: ((FollowInfoItem) -> Unit)?
) :
    RecyclerView.ViewHolder(itemView) {

    private val avatarView = itemView.findViewById<ImageView>(R.id.iv_avatar)
    private val uploaderNameView = itemView.findViewById<TextView>(R.id.tv_uploader_name)
    private val followerDesView = itemView.findViewById<TextView>(R.id.tv_uploader_follower_des)
    private val followButton = itemView.findViewById<TextView>(R.id.btn_add_follow)

    @SuppressLint("StringFormatMatches")
    fun bind(itemData: FollowInfoItem) {
        if (transStyle) {
            itemView.setBackgroundResource(R.drawable.aggregation_item_layout_trans_bg)
        }
        // avatar
        val avatarRequest: RequestBuilder<Drawable> = Glide.with(itemView.context).load(itemData.iconPath)
        avatarRequest.apply(RequestOptions().placeholder(R.drawable.default_user_head_icon))
        avatarRequest.into(avatarView)
        avatarView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
        // uploader name
        uploaderNameView.show()
        uploaderNameView.text = itemData.title
        // Context.getColor(int) exists only from API 23, hence the version check; on older
        // versions the default text colors stay.
        if (transStyle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uploaderNameView.setTextColor(itemView.context.getColor(R.color.white))
            followerDesView.setTextColor(itemView.context.getColor(R.color.color_b3ffffff))
        }
        // fans num
        followerDesView.show()
        followerDesView.text =
            itemView.context.getString(
                R.string.following_uploader_follower_cnt,
                NumberFormatter.formatCount(itemData.followerNum)
            )
        // follow button state
        applyFollowState(itemData.followStatus == 1)

        // The tag lets the click handler find the item this holder currently shows, even after the
        // holder has been rebound to another item.
        followButton.tag = itemData
        followButton.isEnabled = true
        followButton.setOnClickListener {
            val item = it.tag as? FollowInfoItem ?: return@setOnClickListener
            // The button stays disabled until the callback answers, which blocks a second request
            // for the same item.
            it.isEnabled = false
            onFollowBtnClick?.invoke(item) { success ->
                if (success) {
                    if (item.isFollowing) {
                        item.followerNum--
                    } else {
                        item.followerNum++
                    }
                    item.isFollowing = !item.isFollowing
                }
                // Identity check: if the holder was rebound while waiting, the button now belongs
                // to another item and is left alone, because the new bind has already re-enabled
                // it. The item's data is updated either way.
                if (it.tag === item) {
                    if (success) {
                        applyFollowState(item.isFollowing)
                        followerDesView.text =
                            itemView.context.getString(
                                R.string.following_uploader_follower_cnt,
                                NumberFormatter.formatCount(item.followerNum)
                            )
                    }
                    it.isEnabled = true
                }
            }
        }
        avatarView.setOnClickListener { onUserClick?.invoke(itemData) }
        followerDesView.setOnClickListener { onUserClick?.invoke(itemData) }
        uploaderNameView.setOnClickListener { onUserClick?.invoke(itemData) }
    }

    /**
     * Text, text color, left icon and background are switched together, so the button never mixes
     * followed and unfollowed styling.
     */
    private fun applyFollowState(followed: Boolean) {
        followButton.setText(if (followed) R.string.following_uploader_followed else R.string.following_uploader_follow)
        TextViewUtils.setTextColorRes(
            followButton,
            if (followed) R.color.color_8E8E8E else R.color.color_FFFFFF
        )
        TextViewUtils.setDrawableLeft(followButton, if (followed) 0 else R.drawable.ic_follow_add)
        followButton.setBackgroundResource(
            if (followed) R.drawable.bg_radius_20_f5f5f5 else R.drawable.bg_selector_btn
        )
    }
}
