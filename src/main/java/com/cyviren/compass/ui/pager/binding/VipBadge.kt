package com.cyviren.compass.ui.pager.binding

import android.widget.ImageView

/** Marks the button as a VIP one (its selected state draws the badge). */
fun ImageView.setVipBadge(show: Boolean) {
    isSelected = show
}
