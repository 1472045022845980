/*
 * Shows the radar start screen: an endlessly scrolling row of category tags and a start button. A
 * first search of the day opens RadarReceivingFragment with the radar image as a shared element.
 * Otherwise, cached results are loaded into the activity-scoped RadarViewModel and
 * RadarResultFragment opens. The tag row is moved by a runnable that is posted on resume and
 * removed on pause.
 */
package com.cyviren.compass.radar.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.radar.viewmodel.RadarViewModel
import com.cyviren.compass.statistics.reportEvent
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.torsavio.united.core.util.time.TimeUtils

import kotlinx.android.synthetic.main.fragment_radar_start_layout.*

class RadarStartFragment : BaseFragment() {

    // Paired with icons by index, so both arrays must keep the same length and order.
    private val tags = arrayOf(
        R.string.radar_film,
        R.string.radar_teleplay,
        R.string.radar_educational_abroad,
        R.string.radar_software
    )

    private val icons = arrayOf(
        R.drawable.ic_radar_photo,
        R.drawable.ic_radar_teleplay,
        R.drawable.ic_radar_movie,
        R.drawable.ic_radar_soft
    )

    // Scrolls the row 2 pixels and reposts itself every 16 ms, about once per frame at 60 Hz,
    // until it is removed.
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            recyclerView.scrollBy(2, 0)
            recyclerView.postDelayed(this, 16)
        }
    }

    private val radarViewModel by lazy {
        activity?.run {
            val curApplication = application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication)).get(RadarViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_radar_start_layout, container, false)
    }

    override fun onPause() {
        super.onPause()
        recyclerView.removeCallbacks(runnable)
    }

    override fun onResume() {
        super.onResume()
        // Removing before posting keeps a single runnable queued, so repeated resumes do not speed
        // up the scroll.
        recyclerView.removeCallbacks(runnable)
        recyclerView.postDelayed(runnable, 16)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        recyclerView.adapter = object : RecyclerView.Adapter<BaseViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val view = layoutInflater.inflate(R.layout.radar_tag_item, recyclerView, false)
                return BaseViewHolder(view)
            }

            // A near-maximal count makes the list practically endless, so the auto-scroll never
            // reaches the end while positions wrap onto the four tags.
            override fun getItemCount() = Integer.MAX_VALUE - 1

            override fun onBindViewHolder(holder: BaseViewHolder, i: Int) {
                val view = holder.itemView
                // Items whose view is not a TextView are left unbound.
                if (view is TextView) {
                    // Position 9, for example, gives 9 % 4 = 1, which is the teleplay label and
                    // icon.
                    val index = i % tags.size
                    view.text = getString(tags[index])
                    view.setCompoundDrawablesWithIntrinsicBounds(icons[index], 0, 0, 0)
                }
            }
        }
        startTv.setOnClickListener {
            if (isFirstSearch()) {
                openLoadingPage()
                reportEvent("radar_home_page_explore_click")
            } else {
                radarViewModel?.loadCachedResults()
                openResultPage()
                reportEvent("radar_home_page_today_result_click")
            }
        }
        // The label depends on the remaining count, while the click target depends on
        // isFirstSearch; a count of 0 shows the today's-result label.
        if (remainTimes() == 0L) {
            startTv.text = getString(R.string.radar_enter_today_result)
        } else {
            startTv.text = getString(R.string.radar_start_now)
        }
    }

    private fun isFirstSearch(): Boolean {
        // A search counts as the first one when the stored last-success time is not on the current
        // day; TimeUtils.isSameDay makes that call.
        return !TimeUtils.isSameDay(ConfigManager.getInstance().getLong("radar_search_success_time"))
    }

    private fun openLoadingPage() {
        activity?.run {
            supportFragmentManager.beginTransaction()
                .addSharedElement(findViewById<ImageView>(R.id.radarIv), ViewCompat.getTransitionName(findViewById<ImageView>(R.id.radarIv)) ?: "")
                .replace(R.id.contentLayout, RadarReceivingFragment(), "RadarReceivingFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }

    private fun openResultPage() {
        activity?.run {
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentLayout, RadarResultFragment(), "RadarResultFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }

    /**
     * 获取剩余次数
     */
    private fun remainTimes(): Long {
        // With no view model the count falls back to 6, which keeps the start label.
        return radarViewModel?.getRemainingChances() ?: 6
    }
}
