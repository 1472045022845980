/*
 * Shows the radar start page: a strip of tag chips that scrolls without end and a ready button.
 * The strip is a RecyclerView reporting nearly Int.MAX_VALUE items that cycle four tags with
 * matching icons, moved by a self-reposting runnable between onResume and onPause. The button
 * reads the time of the last successful search: not today opens RadarReceivingFragment with a
 * shared radar image, otherwise today's result is reset in the shared RadarViewModel and
 * RadarResultFragment opens.
 */
package com.jaldevel.drive.radar.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.common.CommonViewHolder
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.radar.viewmodel.RadarViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.torsavio.united.core.util.time.TimeFormatter

class RadarStartFragment : BaseFragment() {
    /**
     * Tags and icons are paired by index, so both arrays must keep the same length and order.
     */
    private val tags = arrayOf(
        R.string.radar_tag_anime,
        R.string.radar_tag_book,
        R.string.radar_tag_music,
        R.string.radar_tag_school
    )
    private val icons = arrayOf(
        R.drawable.radar_tag_icon_anime,
        R.drawable.radar_tag_icon_book,
        R.drawable.radar_tag_icon_music,
        R.drawable.radar_tag_icon_school
    )

    // Keeps the tag list scrolling while the page is visible
    private val runnable = object : Runnable {
        // Each run scrolls 2 pixels and reposts itself 16 ms later, about one step per frame at 60
        // fps, until removeCallbacks breaks the chain.
        override fun run() {
            requireView().findViewById<RecyclerView>(R.id.rcv_radar_tag).scrollBy(2, 0)
            requireView().findViewById<RecyclerView>(R.id.rcv_radar_tag).postDelayed(this, 16)
        }
    }

    private val radarViewModel: RadarViewModel? by lazy {
        activity?.let { activity: FragmentActivity ->
            val curApplication = activity.application
            check(curApplication is BaseApplication) { "curApplication($curApplication) is not BaseApplication" }
            ViewModelProvider(activity, ViewModelFactories.getFactory(curApplication)).get(
                RadarViewModel::class.java
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.layout_radar_start, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Removing before posting keeps a single chain running; a repeated onResume would
        // otherwise double the scroll speed.
        requireView().findViewById<RecyclerView>(R.id.rcv_radar_tag).removeCallbacks(runnable)
        requireView().findViewById<RecyclerView>(R.id.rcv_radar_tag).postDelayed(runnable, 16)
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<RecyclerView>(R.id.rcv_radar_tag).removeCallbacks(runnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rcv_radar_tag).adapter =
            object : RecyclerView.Adapter<CommonViewHolder>() {

                override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
                    bindItemView(holder, position)
                }

                override fun onCreateViewHolder(
                    parent: ViewGroup, viewType: Int
                ): CommonViewHolder {
                    return inflateItemView(parent, viewType)
                }

                private fun inflateItemView(parent: ViewGroup?, viewType: Int): CommonViewHolder {
                    // Inflated against the RecyclerView for its layout params, with attachToRoot
                    // false since the RecyclerView attaches holders itself.
                    return CommonViewHolder(
                        layoutInflater.inflate(
                            R.layout.radar_tag_view,
                            requireView().findViewById<RecyclerView>(R.id.rcv_radar_tag),
                            false
                        )
                    )
                }

                private fun bindItemView(holder: CommonViewHolder, position: Int) {
                    (holder.itemView as? TextView)?.apply {
                        // Modulo wraps the position so the four tags repeat: position 9 gives 9 %
                        // 4 = 1, the book label with the book icon.
                        setText(getString(tags[position % tags.size]))
                        setCompoundDrawablesWithIntrinsicBounds(
                            icons[position % tags.size], 0, 0, 0
                        )
                    }
                }

                // Nearly endless so the tags repeat while scrolling
                override fun getItemCount(): Int {
                    return Integer.MAX_VALUE - 1
                }
            }

        requireView().findViewById<TextView>(R.id.tv_ready).setOnClickListener {
            // True when no successful search is recorded for today, so a new search starts; after
            // a success today the button calls resetTodayResult and opens the result page instead.
            if (isFirstSearch()) {
                openLoadingPage()
                StatisticsLogger.logEvent("radar_home_page_explore_click")
            } else {
                radarViewModel?.resetTodayResult()
                openResultPage()
                StatisticsLogger.logEvent("radar_home_page_today_result_click")
            }
        }
        // A remainTimes of 0 selects resource_new and any other count come_on; without a view
        // model the fallback of 6 applies.
        if (remainTimes() == 0L) {
            requireView().findViewById<TextView>(R.id.tv_ready).setText(getString(R.string.resource_new))
        } else {
            requireView().findViewById<TextView>(R.id.tv_ready).setText(getString(R.string.come_on))
        }
    }

    private fun isFirstSearch(): Boolean {
        val successTheDate =
            AppConfig.getPreferences().getLong("radar_search_success_time")
        // Compares the stored last-success time with today, so the choice flips at the day
        // boundary as TimeFormatter defines it.
        return !TimeFormatter.isToday(successTheDate)
    }

    private fun remainTimes(): Long {
        return radarViewModel?.getRemainTimes() ?: 6L
    }

    private fun openLoadingPage() {
        activity?.let { fragmentActivity ->
            fragmentActivity.supportFragmentManager.beginTransaction().apply {
                // Pairs with the move transition set in RadarReceivingFragment.onCreate so the
                // radar image animates into the next page.
                addSharedElement(
                    fragmentActivity.findViewById(R.id.imv_radar),
                    ViewCompat.getTransitionName(fragmentActivity.findViewById(R.id.imv_radar))
                        ?: ""
                )
            }.replace(
                R.id.fragment_container, RadarReceivingFragment(), "RadarReceivingFragment"
            ).addToBackStack(null).commitAllowingStateLoss()
        }
    }

    private fun openResultPage() {
        // Added to the back stack so Back returns here; commitAllowingStateLoss lets the commit
        // run even after state is saved, at the risk of losing it on restore.
        activity?.let { fragmentActivity ->
            fragmentActivity.supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container, RadarResultFragment(), "RadarResultFragment"
            ).addToBackStack(null).commitAllowingStateLoss()
        }
    }
}
