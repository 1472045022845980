/*
 * Shows a native fill ad as one page of a shorts pager, with a spinner while the ad is pending.
 * The host reports page selection through onPageSelected. checkLoading shows the spinner only when
 * the page is selected and no ad is available, and it hides it otherwise. showAd runs once the
 * view exists; its success callback hides the spinner, reveals the root, and triggers loadNextAd.
 * loadNextAd depends on that earlier success and fires at most once per instance.
 */
package com.cyviren.compass.shareresource.ui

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
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.AdShowUtil

class ShortsFillAdItemFragment : Fragment() {

    var attachedPos = -1

    private var isViewCreated = false
    private var isPageSelected = false
    private var showAdSuccess = false
    /**
     * This flag is never reset, so a fragment instance requests the next ad only once.
     */
    private var loadNextAdTriggered = false

    fun loadNextAd() {
        // The next ad is requested only after this page's ad has been shown successfully.
        if (!showAdSuccess) return
        if (loadNextAdTriggered) return
        activity ?: return
        AdManager.instance.getYoutubeShortsFillAd().showWithIvt(true)
        loadNextAdTriggered = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shorts_fill_ad_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        showAd()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the flag makes checkLoading do nothing until a new view is created.
        isViewCreated = false
    }

    fun onPageSelected(isPageSelected: Boolean) {
        this.isPageSelected = isPageSelected
        checkLoading()
    }

    override fun onResume() {
        super.onResume()
        checkLoading()
        // This retries a request that was skipped earlier, for example while the activity was
        // null; the one-shot flag stops a second request.
        loadNextAd()
    }

    private fun checkLoading() {
        // These guards keep requireView from being used when there is no view or the fragment is
        // not resumed.
        if (isViewCreated.not() || isResumed.not() || isDetached) return
        activity ?: return
        // Unselected: hide. Selected with an ad available: hide. Selected with no ad available:
        // show the spinner.
        if (!isPageSelected || AdManager.instance.getYoutubeShortsFillAd().isAvailableFor()) {
            dismissLoading()
        } else {
            showLoading()
        }
    }

    private fun showLoading() {
        context ?: return
        requireView().findViewById<LinearLayout>(R.id.ll_loading_root)?.let { ViewUtils.show(it) }
        val rotateAnim = AnimationUtils.loadAnimation(
            BaseShellApplication.getInstance(),
            R.anim.embedded_player_rotate_anim
        ).apply {
            interpolator = LinearInterpolator()
        }
        // The animation is both attached to the view and started on it.
        requireView().findViewById<ImageView>(R.id.img_loading)?.animation = rotateAnim
        requireView().findViewById<ImageView>(R.id.img_loading)?.startAnimation(rotateAnim)
    }

    private fun dismissLoading() {
        // The safe call on view makes this a no-op once the view is destroyed.
        view?.findViewById<LinearLayout>(R.id.ll_loading_root)?.let { ViewUtils.hide(it) }
    }

    fun showAd() {
        val activity = this.activity ?: return
        val rootView = requireView().findViewById<FrameLayout>(R.id.flRoot) ?: return
        val adContainer = requireView().findViewById<FrameLayout>(R.id.flAdContainer) ?: return
        // The lambda runs when the ad is shown, and it is the only place showAdSuccess becomes
        // true.
        AdShowUtil.showAdNative(AdManager.instance.getYoutubeShortsFillAd(), activity, adContainer) {
            dismissLoading()
            showAdSuccess = true
            ViewUtils.show(rootView)
            // 广告展示成功后加载下一条广告
            loadNextAd()
        }
    }
}
