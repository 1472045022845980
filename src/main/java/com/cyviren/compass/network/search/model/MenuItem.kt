package com.cyviren.compass.network.search.model

import android.graphics.drawable.Drawable

/**
 * One row of the net search page's menu: [id] tells the click handler which action it is; rows
 * are listed by [sortOrder], highest first.
 */
data class MenuItem(
    val id: Int,
    val icon: Drawable?,
    val title: String,
    val sortOrder: Int = 0
)
