/*
 * Starts VideoLinkDetailActivity with the resource stored under "video", the extra key that
 * activity's initView reads.
 */
package com.cyviren.compass.network.search.ui

import android.content.Context
import android.content.Intent
import com.jaldevel.drive.sniffer.model.ResourceItem

object VideoLinkNavigator {
    @JvmStatic
    fun startVideoLinkDetail(context: Context, webLink: ResourceItem) {
        val intent =
            Intent(context, VideoLinkDetailActivity::class.java)
        intent.putExtra("video", webLink)
        context.startActivity(intent)
    }
}
