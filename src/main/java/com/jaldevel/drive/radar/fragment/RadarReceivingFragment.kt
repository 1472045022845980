/*
 * Shows the radar searching page by starting a search through the activity-scoped RadarViewModel
 * as soon as the view exists, then reacting to its LiveData. A failure flag or a false result
 * switches the page to a no-result state with a try-again button. A true result swaps this page
 * for RadarResultFragment. Try-again restores the searching state and starts another search on the
 * same view model, which other fragments of this activity share because the provider is keyed to
 * the activity.
 */
package com.jaldevel.drive.radar.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionInflater
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.radar.viewmodel.RadarViewModel
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.BaseFragment
import com.torsavio.united.widget.ViewVisibilityUtils

class RadarReceivingFragment : BaseFragment() {
    /**
     * Evaluated once on first access; if the fragment has no activity then, the null is kept and
     * every vm call below is skipped.
     */
    private val vm: RadarViewModel? by lazy {
        activity?.let { activity: FragmentActivity ->
            val curApplication = activity.application
            // Throws IllegalStateException unless the application is a BaseApplication; the check
            // also smart-casts it for getFactory.
            check(curApplication is BaseApplication) { "curApplication($curApplication) is not BaseApplication" }
            ViewModelProvider(activity, ViewModelFactories.getFactory(curApplication)).get(
                RadarViewModel::class.java
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Move transition for the shared radar image that RadarStartFragment adds when it opens
        // this page.
        sharedElementEnterTransition =
            TransitionInflater.from(this.context).inflateTransition(android.R.transition.move)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.layout_radar_receiving, container, false)
    }

    @Suppress("MagicNumber")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity ?: return
        vm?.startSearch(activity)

        vm?.getSearchFailed()?.observe(viewLifecycleOwner) { isFailed ->
            if (isFailed == true) {
                val btnTryAgain = requireView().findViewById<TextView>(R.id.tv_try_again)
                ViewVisibilityUtils.show(btnTryAgain)
                requireView().findViewById<DynamicHostLottieView>(R.id.lav_radar).apply {
                    setRepeatCount(1)
                }
                requireView().findViewById<TextView>(R.id.tv_radar_desc).apply {
                    setText(getString(R.string.no_result_for_radar))
                }
            }
        }


        vm?.getSearchResult()?.observe(viewLifecycleOwner) { hasResult ->
            hasResult?.let {
                if (hasResult) {
                    // Popping first drops this page's back-stack entry, so Back from the result
                    // page skips the searching page.
                    activity.supportFragmentManager.popBackStack()
                    activity.supportFragmentManager.beginTransaction().replace(
                        R.id.fragment_container, RadarResultFragment(), "RadarResultFragment"
                    ).addToBackStack(null).commitAllowingStateLoss()
                } else {
                    // A false result is handled like a search failure; a null one is ignored by
                    // the let above.
                    val btnTryAgain = requireView().findViewById<TextView>(R.id.tv_try_again)
                    ViewVisibilityUtils.show(btnTryAgain)
                    requireView().findViewById<DynamicHostLottieView>(R.id.lav_radar).apply {
                        setRepeatCount(1)
                    }

                    requireView().findViewById<TextView>(R.id.tv_radar_desc).apply {
                        setText(getString(R.string.no_result_for_radar))
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_try_again).setOnClickListener {
            val btnTryAgain = requireView().findViewById<TextView>(R.id.tv_try_again)
            ViewVisibilityUtils.gone(btnTryAgain)
            requireView().findViewById<DynamicHostLottieView>(R.id.lav_radar).apply {
                // Repeat count -1 plus playAnimation restarts the looping radar animation, undoing
                // the count of 1 set when a search ends without a result.
                setRepeatCount(-1)
            }
            requireView().findViewById<DynamicHostLottieView>(R.id.lav_radar).playAnimation()
            requireView().findViewById<TextView>(R.id.tv_radar_desc).apply {
                setText(getString(R.string.radar_hints))
            }
            vm?.startSearch(activity)
        }
    }
}
