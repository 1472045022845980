/*
 * Binds the front face of a radar card in one of two layouts: media cards get a blurred cover
 * image plus a thumbnail, and other cards get a type icon and file name. bind dispatches on
 * isMedia and then sets the saved marker. Each branch resets the root background, shows its own
 * group and hides the other, so a recycled holder that switches between kinds keeps no leftover
 * state.
 */
package com.cyviren.compass.radar.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.business.widget.BlurTransformation
import com.cyviren.compass.radar.domain.RadarCardResponse
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView

class CardFrontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val clFrontRoot: ConstraintLayout by lazy { itemView.findViewById(R.id.cl_card_front) }
    /**
     * Read at construction, forcing clFrontRoot's lookup; bindFileCard puts this original
     * background back after bindVideoCard has replaced it.
     */
    private val fileCardBackground: Drawable? = clFrontRoot.background
    private val ivFileIcon: ImageView by lazy { itemView.findViewById(R.id.iv_file_icon) }
    private val tvFileName: TextView by lazy { itemView.findViewById(R.id.tv_file_name) }
    private val groupFile: Group by lazy { itemView.findViewById(R.id.group_file) }

    private val ivVideoThumb: RoundedImageView by lazy { itemView.findViewById(R.id.iv_video_thumbnail) }
    private val ivThumbBg: RoundedImageView by lazy { itemView.findViewById(R.id.iv_thumbnail_bg) }
    private val tvVideoName: TextView by lazy { itemView.findViewById(R.id.tv_video_name) }

    private val groupVideo: Group by lazy { itemView.findViewById(R.id.group_video) }

    private val groupSaved: Group by lazy { itemView.findViewById(R.id.group_saved) }

    fun bind(cardInfo: RadarCardResponse) {
        if (cardInfo.isMedia) {
            bindVideoCard(cardInfo)
        } else {
            bindFileCard(cardInfo)
        }

        // Set on every bind in both directions, so a reused holder never keeps the saved marker
        // from an earlier card.
        ViewUtils.setVisible(groupSaved, cardInfo.isSaved)
    }

    /**
     * 普通文件信息展示
     */
    private fun bindFileCard(cardInfo: RadarCardResponse) {
        val type = cardInfo.resourceInfo.type
        // Types 4, 5 and 6 get their own icons; every other value falls back to the generic icon.
        when (type) {
            4-> ivFileIcon.setImageResource(R.drawable.icon_list_audiofile_n)
            5-> ivFileIcon.setImageResource(R.drawable.icon_list_compressfile_n)
            6-> ivFileIcon.setImageResource(R.drawable.icon_list_apk_n)
            else-> ivFileIcon.setImageResource(R.drawable.icon_list_others_n)
        }

        // 分享资源已经保存，最大两行
        if (cardInfo.isSaved) {
            tvFileName.maxLines = 2
        } else {
            // 分享资源未保存，最大三行
            tvFileName.maxLines = 3
        }
        tvFileName.text = cardInfo.shareInfo.fileName
        // Needed because a media bind on this same holder replaces the root background.
        clFrontRoot.background = fileCardBackground
        ViewUtils.hide(groupVideo)
        ViewUtils.show(groupFile)
    }

    /**
     * 视频或者图片信息展示
     */
    private fun bindVideoCard(cardInfo: RadarCardResponse) {
        clFrontRoot.background =
            itemView.context.getDrawable(R.drawable.bg_141414_radius_10)

        // The placeholder depends on whether the type is 1 or anything else.
        if (cardInfo.resourceInfo.type == 1) {
            ivThumbBg.setImageResource(R.drawable.radar_card_front_image_placeholder)
        } else {
            ivThumbBg.setImageResource(R.drawable.radar_card_front_video_placeholder)
        }
        // The cover from getResourceCover(1) is requested with a blur of radius 20 and loaded into
        // ivThumbBg.
        val options = RequestOptions().transform(BlurTransformation(20))
        val builder: RequestBuilder<Drawable> = Glide.with(itemView.context)
            .load(cardInfo.shareInfo.getResourceCover(1))
        builder.apply(options)
        builder.into(ivThumbBg)
        // For adult cards the thumbnail stays empty. Clearing the Glide request stops a load
        // started for an earlier card on this recycled view from landing later. Setting the
        // drawable to null removes an image already shown.
        if (!cardInfo.isAdult) {
            // A null cover is passed to the loader as an empty string.
            ImageViewLoader.loadImage(ivVideoThumb, cardInfo.shareInfo.getResourceCover() ?: "")
        } else {
            Glide.with(itemView.context).clear(ivVideoThumb)
            ivVideoThumb.setImageDrawable(null)
        }
        // Saved media cards hide the name entirely, whereas saved file cards keep it with a
        // smaller line limit.
        if (cardInfo.isSaved) {
            ViewUtils.hide(tvVideoName)
        } else {
            tvVideoName.text = cardInfo.shareInfo.fileName
            ViewUtils.show(tvVideoName)
        }
        ViewUtils.hide(groupFile)
        ViewUtils.show(groupVideo)
    }
}
