/*
 * Shows a home ad card: bind hands the ad container to the recently-section ad and reports a show
 * event. The card uses type 24 and a file count of 1, and its title is the bucket key built from
 * its timestamp and type.
 */
package com.cyviren.compass.home.homecard.model

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * Ad card for the "Recently" section.
 */
class RecentlyAdHomeCard(timestamp: Long) :
    HomeCard(24, timestamp, 1) {

    override val title: String get() = HomeCardUtils.buildBucketKey(timestamp, type)

    override fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit,
    ) {
        super.bind(fragment, holder, onNotifyDataSetChanged, onDeleted)
        val adContainer = holder.findViewById<FrameLayout>(R.id.fm_ad_parent)
        // Without an attached activity, bind returns here, so neither the ad nor the show report
        // happens.
        AdManager.homeRecentlyCardAd.showInLayout(fragment.activity ?: return, adContainer)
        StatisticsReporter.reportShow("home_card_ad_recently_show")
    }
}
