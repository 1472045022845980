/*
 * Binds the back face of a radar card: it picks an icon from the resource type, shows up to two
 * tags, and swaps the card background when no flips remain. The remaining count is recomputed on
 * every bind from the radar config and a stored used count.
 */
package com.cyviren.compass.radar.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.radar.domain.RadarCardResponse
import com.cyviren.compass.util.DeviceUtil

class CardBackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val clCardBack: ConstraintLayout by lazy { itemView.findViewById(R.id.cl_card_back) }
    private val ivIcon: ImageView by lazy { itemView.findViewById(R.id.iv_icon) }
    private val tvTag1: TextView by lazy { itemView.findViewById(R.id.tv_tag_1) }
    private val tvTag2: TextView by lazy { itemView.findViewById(R.id.tv_tag_2) }
    /**
     * Read at construction, which forces the lazy lookup of clCardBack; it keeps the layout's own
     * background so bind can restore it after a recycled holder showed the no-chance background.
     */
    private val defaultCardBackBackground: Drawable? = clCardBack.background

    fun bind(cardInfo: RadarCardResponse) {

        val type = cardInfo.resourceInfo.type
        when (type) {
            1->ivIcon.setImageResource(R.drawable.ic_radar_photo)
            2->ivIcon.setImageResource(R.drawable.ic_radar_movie)
            3->ivIcon.setImageResource(R.drawable.ic_radar_teleplay)
            else->ivIcon.setImageResource(R.drawable.ic_radar_soft)
        }
        val tag = cardInfo.resourceInfo.tag?.trim()
        // Example: tag " a,b,c " trims to "a,b,c" and splits into [a, b, c]; only a and b are
        // shown below.
        val tags = tag?.split(",")
        if (tag.isNullOrBlank() || tags.isNullOrEmpty()) {
            tvTag1.text = itemView.resources.getString(R.string.radar_card_back_desc)
            tvTag2.text = ""
        } else {
            tvTag1.text = tags.getOrNull(0) ?: ""
            tvTag2.text = tags.getOrNull(1) ?: ""
        }
        // Both branches assign the background because holders are reused; without the else, a card
        // bound after a no-chance card would keep that background.
        if (getRemainingChance() <= 0) {
            clCardBack.background =
                itemView.resources.getDrawable(R.drawable.radar_card_back_background_no_chance)
        } else {
            clCardBack.background = defaultCardBackBackground
        }
    }

    /**
     * 获取剩余机会
     */
    private fun getRemainingChance(): Long {
        val config = DeviceUtil.getRadarConfig()
        val maxChance = config?.radarFlipMaxCount ?: 6L
        // The maximum is 6 when the config or its field is null; for example, a maximum of 6 with
        // 8 used gives -2, which is clamped to 0.
        val remainingChance =
            maxChance - ConfigManager3.getInstance().getLong("radar_card_click_used_chance", 0L)
        return if (remainingChance < 0) 0 else remainingChance
    }
}
