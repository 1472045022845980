/*
 * Adds a temporary hint banner to an activity's main_parent CoordinatorLayout, and maps search
 * keys to icons. The banner shows a given icon and an optional label, and forwards clicks to the
 * caller. It is removed after five seconds, or sooner by an upward swipe. Nothing is added when
 * the activity is null, is finishing, or has no main_parent view.
 */
package com.cyviren.compass.backup.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.system.MainThreadHandler
import com.torsavio.united.widget.show
import kotlin.math.abs
import kotlin.math.roundToInt

fun FragmentActivity?.showLinkGuide(@DrawableRes iconRes: Int, labelVisible: Boolean, onClickListener: View.OnClickListener) {
    if (this == null || this.isFinishing) {
        return
    }
    val parentView = findViewById<CoordinatorLayout>(R.id.main_parent) ?: return
    val linkGuideView = View.inflate(this, R.layout.layout_home_link_hint, null)
    val params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    // This converts an 18dp top margin to pixels. For example, a density of 3 gives 54 px.
    params.topMargin = (resources.displayMetrics.density * 18).roundToInt()
    parentView.addView(linkGuideView, params)

    val iconView = linkGuideView.findViewById<ImageView>(R.id.ivImg)
    val labelView = linkGuideView.findViewById<ImageView>(R.id.ivLabel)
    // The label lookup is null-tolerant, but the icon view must exist in the layout.
    labelView?.show(labelVisible)
    iconView.setImageResource(iconRes)
    linkGuideView.setOnClickListener(onClickListener)
    // The listener always returns false, so the view's own touch handling still runs and the click
    // listener still fires.
    linkGuideView.setOnTouchListener(object : View.OnTouchListener {
        var downX = 0f
        var downY = 0f
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    val dx = event.x - downX
                    val dy: Float = event.y - downY
                    // 向上滑动时移除提示
                    if (abs(dy) > abs(dx)) {
                        val distance = -50f
                        if (dy < distance) {
                            parentView.removeView(linkGuideView)
                        }
                    }
                }
            }
            return false
        }
    })

    // This timer runs whether or not the banner was already swiped away.
    MainThreadHandler.getHandler().postDelayed({
        parentView.removeView(linkGuideView)
    }, 5_000L)
}

/**
 * Any key other than the four listed falls back to the magnet icon.
 */
fun getSearchIconRes(key: String) = when (key) {
    "tiktok" -> R.drawable.ic_net_search_tiktok
    "facebook" -> R.drawable.ic_net_search_fb
    "instagram" -> R.drawable.ic_net_search_ins
    "video" -> R.drawable.ic_net_search_video
    else -> R.drawable.ic_net_search_magnet
}
