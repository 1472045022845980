/*
 * Lets a child bind a guide text view and report its id.
 */
package com.jaldevel.drive.embedded.player.ui.video

import android.view.View
import android.widget.TextView

interface GuideInfoChild {
    fun bindGuideView(bindGuideView: TextView, contentView: View)
    fun getGuideId(): Long
}
