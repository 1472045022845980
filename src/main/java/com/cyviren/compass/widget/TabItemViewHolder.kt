/*
 * Holds the views of one tab item and looks each one up by id under rootView on first access.
 * Equality and hashing use only rootView.
 */
package com.cyviren.compass.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valnetec.drive.R
import com.cyviren.compass.ui.widget.CircleImageView

data class TabItemViewHolder(val rootView: View) {

    /**
     * NONE skips locking, so these lookups are meant for a single thread such as the UI thread.
     */
    val iconIv: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        rootView.findViewById<ImageView>(R.id.tab_item_icon)
    }

    val ivReset: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        rootView.findViewById<ImageView>(R.id.tab_item_icon_reset)
    }

    val titleTv: TextView by lazy(LazyThreadSafetyMode.NONE) {
        rootView.findViewById<TextView>(R.id.tab_item_title)
    }

    val redSpotIv: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        rootView.findViewById<ImageView>(R.id.tab_item_redpot)
    }

    val iconLargeIv: CircleImageView by lazy(LazyThreadSafetyMode.NONE) {
        rootView.findViewById<CircleImageView>(R.id.tab_item_icon_large)
    }

}
