/*
 * Binds a guide card in a RecyclerView. It fills the title and button text from string resources
 * and loads the background image from a URL supplied by ExploreTabLauncher. When the button is
 * tapped, it reports a statistics event and asks DriveContext to switch the main screen to the
 * video tab.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.statistics.StatisticsReporter
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class ShareResourceGuideViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    fun bind() {
        val context = itemView.context
        // Each view lookup is null-safe, so a layout missing one of these ids skips that step
        // instead of crashing.
        itemView.findViewById<TextView>(R.id.tv_title)?.apply {
            text = context.getString(2132280625)
        }
        itemView.findViewById<Button>(R.id.btn_guide)?.apply {
            text = context.getString(2132280952)
        }
        // The listener is set again on every bind, replacing any earlier one.
        itemView.findViewById<View>(R.id.btn_guide)?.setOnClickListener {
            onSeeAllClick(context)
        }
        GlideImageLoader.getInstance().loadImageSimple(
            ExploreTabLauncher.getCdnBackgroundUrl(),
            itemView.findViewById<ImageView>(R.id.iv_hint)
        )
    }

    private fun onSeeAllClick(
        context: Context
    ) {
        // The event is reported before the tab switch, so it is sent even if the switch throws.
        StatisticsReporter.reportEvent("share_resource_home_card_see_all_click")
        DriveContext.switchMainAction(context, "TAB_VIDEO", "")
    }
}
