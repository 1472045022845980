package com.cyviren.compass.ui.widget.titlebar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.cyviren.compass.ui.widget.CircleImageView
import com.valnetec.drive.R

/**
 * The user's avatar in a title bar: the round picture, a VIP badge at its lower right (gold for a
 * VIP, grey otherwise; hidden while VIP is switched off) and a red dot at the upper right for news.
 */
class VipAvatarIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density

    private val avatar: CircleImageView = CircleImageView(context).apply {
        setImageResource(R.drawable.default_user_head_icon)
    }

    val avatarView: CircleImageView
        @JvmName("avatarView") get() = avatar

    private val vipBadge = ImageView(context).apply {
        setImageResource(R.drawable.vip_avatar_badge_normal)
    }

    private val noticeDot = ImageView(context).apply {
        setImageResource(R.drawable.main_tab_red_dot)
        visibility = View.GONE
    }

    init {
        addView(avatar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val badge = (12 * density).toInt()
        addView(vipBadge, LayoutParams(badge, badge, Gravity.BOTTOM or Gravity.END))
        val dot = (8 * density).toInt()
        addView(noticeDot, LayoutParams(dot, dot, Gravity.TOP or Gravity.END))
    }

    fun getAvatarView(): CircleImageView = avatar

    /** The badge shows the user as VIP or not. */
    fun changeVipState(isVip: Boolean) {
        vipBadge.setImageResource(if (isVip) R.drawable.vip_avatar_badge_vip else R.drawable.vip_avatar_badge_normal)
    }

    /** With VIP switched off ([vipDisabled]) there is no badge. */
    fun showVipState(vipDisabled: Boolean) {
        vipBadge.visibility = if (vipDisabled) View.GONE else View.VISIBLE
    }

    fun showNotice(show: Boolean) {
        noticeDot.visibility = if (show) View.VISIBLE else View.GONE
    }
}
