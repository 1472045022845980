/*
 * Shows a single ad page inside a scrolling list of shorts. The view lifecycle, page selection and
 * ad-load callbacks all update shared flags. checkLoading reads these flags to show or hide a
 * spinning loader, and it waits until the view exists and the fragment is resumed. After an ad has
 * been shown, loadNextAd asks AdManager to preload the next ad once.
 */
package com.jaldevel.drive.shareresource.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.ads.AdManager
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show

class ShortsFillAdItemFragment : Fragment() {
    var attachedPos = -1

    /**
     * Makes requestNextAd run at most once per fragment instance.
     */
    private var loadNextAdTriggered = false
    private var isViewCreated = false
    private var isPageSelected = false
    /**
     * Set only in the onAdLoaded callback. Until then, loadNextAd does nothing.
     */
    private var showAdSuccess = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_item_short_fill_ad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        showAd()
    }

    /**
     * The owner reports selection changes here, and the loader state is re-evaluated each time.
     */
    fun onPageSelected(isPageSelected: Boolean) {
        this.isPageSelected = isPageSelected
        checkLoading()
    }

    private fun checkLoading() {
        // Returns early until the view exists and the fragment is resumed; onResume checks
        // again.
        if (!isViewCreated || !isResumed || isDetached) {
            return
        }
        if (activity == null) {
            return
        }
        val isAdLoaded = AdManager.instance.isAdLoaded()
        // The spinner shows only when the page is selected and no ad is loaded. For example,
        // selected with an ad loaded means hidden, and not selected means hidden.
        if (isPageSelected && !isAdLoaded) {
            showLoading()
        } else {
            dismissLoading()
        }
    }

    fun showAd() {
        val activity = activity ?: return
        val adHolder = requireView().findViewById<FrameLayout>(R.id.short_ad_view_holder) ?: return
        val adContainer = requireView().findViewById<FrameLayout>(R.id.short_ad_container) ?: return
        // Visibility checks always pass. When the ad loads, the loader is hidden, success is
        // marked, the holder is shown and the next ad is preloaded.
        AdManager.instance.showAd(
            activity = activity,
            parent = adContainer,
            isCheckViewVisibility = { true },
            onAdLoaded = {
                dismissLoading()
                showAdSuccess = true
                adHolder.show()
                loadNextAd()
            }
        )
    }

    private fun dismissLoading() {
        view?.findViewById<LinearLayout>(R.id.progress_loading_container)
            ?.hide()
    }

    private fun showLoading() {
        if (context == null) {
            return
        }
        requireView().findViewById<LinearLayout>(R.id.progress_loading_container)
            ?.show()
        val rotateAnimation = AnimationUtils.loadAnimation(
            BaseApplication.getInstance(),
            R.anim.ad_rotate
        )
        // A linear interpolator keeps the rotation at a steady speed, with no easing at each turn.
        rotateAnimation.interpolator = LinearInterpolator()
        requireView().findViewById<ImageView>(R.id.iv_ad_loading)
            ?.animation = rotateAnimation
        requireView().findViewById<ImageView>(R.id.iv_ad_loading)
            ?.startAnimation(rotateAnimation)
    }

    fun loadNextAd() {
        if (!showAdSuccess) {
            return
        }
        if (loadNextAdTriggered) {
            return
        }
        if (activity == null) {
            return
        }
        AdManager.instance.requestNextAd(isAutoPreload = true)
        loadNextAdTriggered = true
    }

    /**
     * Earlier calls may have returned before the fragment was resumed, so both checks run again
     * here.
     */
    override fun onResume() {
        super.onResume()
        checkLoading()
        loadNextAd()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing this keeps checkLoading away from the destroyed view. onViewCreated sets it
        // again and shows the ad anew.
        isViewCreated = false
    }
}
