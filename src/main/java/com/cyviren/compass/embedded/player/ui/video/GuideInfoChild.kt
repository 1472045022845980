/*
 * Lets an implementer fill time and title views and report a duration.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.view.View
import android.widget.TextView

interface GuideInfoChild {
    fun bindInfoView(tvTime: TextView, tvTitle: View)
    fun getDuration(): Long
}
