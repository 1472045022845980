/*
 * Drives a search bar. Tapping the bar opens the search route, carrying the hint that is showing
 * at that moment, while a ViewFlipper rotates hint texts between two TextViews. bindViews must be
 * called first: it sets the click listener, then looks up five views, and it stops before loading
 * hints if any of them is missing. With two or more hints, each time the flipper's in-animation
 * ends, one TextView is refilled with the next hint, and currentIndex cycles through the list.
 */
package com.cyviren.compass.home.homecard.model

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.lifecycle.LifecycleOwner
import com.valnetec.drive.R
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.util.DeviceUtil
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * darkModel is sent as the route's darkmode parameter, and statPage tags the trace event on click.
 */
class SearchViewExtension(
    private val itemView: View,
    private val activity: Activity,
    owner: LifecycleOwner,
    private val darkModel: Boolean = false,
    private val statPage: String = ""
) {
    private var viewFlipper: ViewFlipper? = null
    private var foregroundText: TextView? = null
    private var backgroundText: TextView? = null

    private var searchButton: ImageView? = null
    private var backgroundImage: ImageView? = null

    /**
     * Index of the next hint to place. After setup with two or more hints it is 2.
     */
    private var currentIndex = 0
    /**
     * Holds a copy of the last non-empty hint list given to setTexts.
     */
    private var texts = mutableListOf<String>()

    fun bindViews() {
        // Set before the lookups, so clicks still open search even if a later lookup returns
        // early.
        itemView.setOnClickListener {
            onSearchIconClick(it)
        }
        foregroundText = itemView.findViewById(R.id.search_text_foreground) ?: return
        backgroundText = itemView.findViewById(R.id.search_text_background) ?: return
        viewFlipper = itemView.findViewById(R.id.viewflipper) ?: return
        searchButton = itemView.findViewById(R.id.search_button) ?: return
        backgroundImage = itemView.findViewById(R.id.search_background_id) ?: return
        setTexts(DeviceUtil.getSearchHints(activity))
    }


    private fun onSearchIconClick(view: View) {
        // Clicks are ignored while the activity is finishing or already destroyed.
        if (activity.isDestroyed || activity.isFinishing) return
        val currentView = viewFlipper?.getCurrentView()
        // If the current child is not a TextView, textView is null and the string template writes
        // "null" into the hint parameter.
        val textView = currentView as? TextView
        DriveContext.openRouter(
            view.context,
            "moder://resources/search?param_jump_from=extra_from_home_icon&darkmode=$darkModel&extra_params_search_hint=${textView?.text}"
        )
        StatisticsReporter.reportEvent("search_entrance_click_home_icon")
        EventTraceReporter.trace("search_bt_click", statPage)
    }

    private fun setTexts(list: List<String>) {
        // An empty list returns here, which keeps the texts and flipping state from before.
        if (list.isEmpty()) return
        currentIndex = 0
        when (list.size) {
            0 -> {
                viewFlipper?.stopFlipping()
            }
            1 -> {
                // With one hint, it goes in the foreground, currentIndex becomes 1, and the
                // flipper does not rotate.
                foregroundText?.text = list[currentIndex++]
                viewFlipper?.stopFlipping()
            }
            else -> {
                // With two or more hints, the foreground gets list[0] and the background gets
                // list[1], leaving currentIndex at 2.
                foregroundText?.text = list[currentIndex++]
                backgroundText?.text = list[currentIndex++]
                viewFlipper?.startFlipping()
                // The listener is attached only if the flipper has an in-animation. Without one,
                // hints after the first two are never loaded.
                viewFlipper?.inAnimation?.setAnimationListener(createAnimationListener(list))
            }
        }
        texts.clear()
        texts.addAll(list)
    }

    private fun createAnimationListener(textList: List<String>): Animation.AnimationListener {
        return object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // When displayedChild is 0, backgroundText is refilled; otherwise foregroundText
                // is.
                if (viewFlipper?.displayedChild == 0) {
                    backgroundText?.text = textList[advanceIndex(textList.size)]
                } else {
                    foregroundText?.text = textList[advanceIndex(textList.size)]
                }
            }
        }
    }

    private fun advanceIndex(size: Int): Int {
        // Wraps around. With hints [A, B, C] and currentIndex 3, it resets to 0, returns 0 (A) and
        // leaves currentIndex at 1. With currentIndex 2, it returns 2 (C) and leaves 3.
        if (currentIndex == size) {
            currentIndex = 0
        }
        return currentIndex++
    }

    fun release() {
    }
}
