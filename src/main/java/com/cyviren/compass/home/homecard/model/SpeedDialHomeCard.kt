/*
 * Shows a grid of speed-dial entries in a home card. The entries are read from HomeEntryCache once
 * per card instance, on first use, so that instance does not see later cache changes. bind
 * attaches a 4-column grid and the card's own adapter to rv_home_speed_dial only when they are not
 * already attached, then pushes the list and a click handler on every bind. A click reports a
 * trace event and routes by URL scheme: "moder" URLs go to the app router, and all others open in
 * a web view.
 */
package com.cyviren.compass.home.homecard.model

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.home.homecard.adapter.HomeCardSpeedDialAdapter
import com.cyviren.compass.home.response.HomeCardItem
import com.cyviren.compass.home.util.HomeEntryCache
import com.cyviren.compass.statistics.EventTraceReporter
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.util.Locale

@Tag("SpeedDialHomeCard")
class SpeedDialHomeCard(cTimeMillis: Long) : HomeCard(28, cTimeMillis, 1) {
    companion object {
        private fun String.isModerScheme(): Boolean {
            val uri = Uri.parse(this)
            val scheme = uri.scheme?.lowercase(Locale.US)
            return "moder" == scheme
        }
    }

    override val title: String
        get() = HomeCardUtils.buildBucketKey(timestamp, 28)
    /**
     * First read in bind. An empty list makes bind return before touching the RecyclerView.
     */
    private val speedDialList: List<HomeCardItem> by lazy {
        HomeEntryCache.getEntries()
    }

    private val homeCardSpeedDialAdapter by lazy {
        HomeCardSpeedDialAdapter()
    }

    override fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit
    ) {
        super.bind(fragment, holder, onNotifyDataSetChanged, onDeleted)
        if (speedDialList.isEmpty()) {
            return
        }
        val rvHomeSpeedDial = holder.findViewOrNull(R.id.rv_home_speed_dial) as RecyclerView?
            ?: return
        // Layout manager and adapter are set when this card's adapter is not yet attached to the
        // RecyclerView. Later binds only push new data.
        if (rvHomeSpeedDial.adapter !== homeCardSpeedDialAdapter) {
            rvHomeSpeedDial.itemAnimator = null

            // Four columns, so for example 6 entries fill one row of 4 and one row of 2.
            rvHomeSpeedDial.layoutManager = GridLayoutManager(holder.itemView.context, 4)
            rvHomeSpeedDial.adapter = homeCardSpeedDialAdapter
        }
        homeCardSpeedDialAdapter.setData(speedDialList)
        // The handler is replaced on every bind and receives the clicked item.
        homeCardSpeedDialAdapter.setOnClickItemListener { homeCardItem ->
            "\u8df3\u8f6c $homeCardItem".d()
            // Exceptions from reporting or navigation are logged and swallowed, so a failed click
            // does not crash.
            try {
                // A null url becomes an empty string, which has no scheme and so opens in the web
                // view.
                val url = homeCardItem.url ?: ""
                EventTraceReporter.clickEventTrace("speed_dial_bt_click", "home", "", "") {
                    to("id", homeCardItem.id)
                }
                if (url.isModerScheme()) {
                    if (url.contains("home/bookmark")) {
                        DriveContext.routerManagerProxyByUrl(holder.itemView.context, url, from = "home")
                    } else {
                        DriveContext.openRouter(holder.itemView.context, url)
                    }
                } else {
                    CommonWebViewActivity.start(holder.itemView.context, url)
                }
            } catch (t: Throwable) {
                "${SpeedDialHomeCard::class.java.simpleName} onClickItemListener ${t.message}".d()
            }
        }
    }
}
