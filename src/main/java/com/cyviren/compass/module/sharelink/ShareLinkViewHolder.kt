/*
 * Holds the views of one share-link list row, looking each one up by id from the item view once,
 * when the holder is constructed, so binding code reuses them instead of searching again on every
 * bind. Seven of the eleven views are public for a binder to fill; headImage, vipStatus,
 * userSignature and userInfoView are private to the holder.
 */
package com.cyviren.compass.module.sharelink

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R

class ShareLinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val headImage: ImageView = itemView.findViewById(R.id.user_head_img)
    val userName: TextView = itemView.findViewById(R.id.user_name)
    val shareTime: TextView = itemView.findViewById(R.id.share_time)
    val shareFileCount: TextView = itemView.findViewById(R.id.share_file_count)
    val validPeriod: TextView = itemView.findViewById(R.id.valid_period)
    private val vipStatus: ImageView = itemView.findViewById(R.id.vip_status)
    private val userSignature: TextView = itemView.findViewById(R.id.user_signature)
    val addFriendsButton: Button = itemView.findViewById(R.id.add_friends_button)
    val sendMessageButton: Button = itemView.findViewById(R.id.send_message_button)
    private val userInfoView: View = itemView.findViewById(R.id.userInfo)
    val validPeriodView: View = itemView.findViewById(R.id.valid_period_view)
}
