/*
 * Shows the radar searching screen. As soon as its view exists it starts a search in the
 * activity-scoped RadarViewModel, then watches the view model's loading and hasResult values. A
 * positive result replaces this screen with RadarResultFragment. A negative result, or a true
 * loading value, puts the screen into a failed state, where a retry button restarts both the
 * animation and the search.
 */
package com.cyviren.compass.radar.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionInflater

import com.valnetec.drive.R
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.radar.viewmodel.RadarViewModel
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.viewmodel.AppViewModelFactory

import kotlinx.android.synthetic.main.fragment_radar_receiving_layout.*

class RadarReceivingFragment : BaseFragment() {

    // Scoped to the host activity, so it is the same instance RadarStartFragment uses. It is null
    // if the fragment has no activity at first access, and it fails fast when the application is
    // not a BaseApplication.
    private val vm by lazy {
        activity?.run {
            val curApplication = application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication)).get(RadarViewModel::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Matches the radar image that RadarStartFragment adds as a shared element, so that image
        // moves across into this screen.
        sharedElementEnterTransition = TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_radar_receiving_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity ?: return
        vm?.startSearch(activity)
        vm?.loading?.observe(viewLifecycleOwner) {
            // A true loading value is handled here exactly like a failed search: show retry, allow
            // the animation one more repeat, and show the failure text.
            if (it == true) {
                retryTv.show()
                lottie_radar_searching.repeatCount = 1
                loadingTv.text = getString(
                    R.string.search_failed,
                )
            }
        }
        vm?.hasResult?.observe(viewLifecycleOwner) {
            if (it == null) {
                return@observe
            }
            if (it) {
                // Pops this screen before adding the result screen, so pressing back from the
                // results skips the searching animation.
                activity.supportFragmentManager.popBackStack()
                activity.supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.contentLayout,
                        RadarResultFragment(),
                        "RadarResultFragment"
                    )
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            } else {
                retryTv.show()
                lottie_radar_searching.repeatCount = 1
                loadingTv.text = getString(
                    R.string.search_failed,
                )
            }
        }
        retryTv.setOnClickListener {
            retryTv.gone()
            // -1 repeats the animation without end, until the next failure sets a finite count
            // again.
            lottie_radar_searching.repeatCount = -1
            lottie_radar_searching.playAnimation()
            loadingTv.text =
                getString(R.string.searching)
            vm?.startSearch(activity)
        }
    }
}
