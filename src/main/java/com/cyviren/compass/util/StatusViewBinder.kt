/*
 * Shows a file's offline status in an icon and a text view. The offline and in-progress states get
 * an indented label and a visible icon, which spins for in-progress. Any other state shows the
 * plain text and hides the icon.
 */
package com.cyviren.compass.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.LeadingMarginSpan
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.valnetec.drive.R
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.utils.SizeUtils

fun updateOfflineStatus(
    context: Context,
    status: Int,
    viewIcon: ImageView?,
    viewStatus: TextView?,
    commonVo: String?
) {
    // Does nothing unless both views are present.
    viewIcon ?: return
    viewStatus ?: return
    // Stops any earlier animation, so a view reused for another status does not keep moving.
    viewIcon.clearAnimation()
    if (status == OfflineStatus.STATUS_OFFLINE.status || status == OfflineStatus.STATUS_ONGOING.status) {
        if (commonVo != null) {
            val spannableString = SpannableString(commonVo)
            // Indents only the first line of each paragraph by 18 dp. Later lines start at 0.
            val indent = LeadingMarginSpan.Standard(SizeUtils.dp2px(18f), 0)
            spannableString.setSpan(indent, 0, commonVo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            viewStatus.text = spannableString
        } else {
            viewStatus.text = null
        }
        when (status) {
            OfflineStatus.STATUS_OFFLINE.status -> {
                viewIcon.setImageResource(R.drawable.status_offline_icon)
            }
            OfflineStatus.STATUS_ONGOING.status -> {
                viewIcon.setImageResource(R.drawable.status_ongoing_icon)
                val animation = AnimationUtils.loadAnimation(context, R.anim.anim_backup_status)
                // Linear interpolation runs the animation at a constant rate.
                animation.interpolator = LinearInterpolator()
                viewIcon.startAnimation(animation)
            }
        }
        ViewUtils.showView(viewIcon)
    } else {
        // Other statuses show the text without the indent span.
        viewStatus.text = commonVo
        ViewUtils.hideView(viewIcon)
    }
}
