@file:JvmName("VideoLinkNavigator")

package com.cyviren.compass.network.search.ui

import android.content.Context
import android.content.Intent
import com.jaldevel.drive.sniffer.model.ResourceItem

fun startVideoLinkDetail(context: Context, webLink: ResourceItem) {
    val intent =
        Intent(context, VideoLinkDetailActivity::class.java)
    // The "video" key must match the key VideoLinkDetailActivity reads.
    intent.putExtra("video", webLink)
    context.startActivity(intent)
}
