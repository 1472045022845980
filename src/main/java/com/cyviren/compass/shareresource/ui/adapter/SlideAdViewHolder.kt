/*
 * Hosts one native ad slot in a RecyclerView row. The ad presenter is obtained lazily on the first
 * bind: from AdPrefetchPool when the context is a FragmentActivity, otherwise from AdManager. bind
 * hides the slot, asks AdShowUtil to show the ad, and only in that callback reveals the slot and
 * sizes it through updateHeight. The slot is 140dp wide, and its height matches the parent view
 * or, failing that, a maximum height published through the optional LiveData.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.AdShowUtil
import com.cyviren.compass.ads.prefetch.AdPrefetchPool
import com.cyviren.compass.util.DensityUtils

@Tag("HeaderViewHolder")
class SlideAdViewHolder(
    itemView: View,
    private val maxHeightLiveData: MutableLiveData<Int>? = null
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Nullable because the inflated layout may lack these views. Without an ad container, bind
     * does nothing.
     */
    private val adContainer: FrameLayout? =
        itemView.findViewById(R.id.ad_container)

    private val slideAdParent: ConstraintLayout? =
        itemView.findViewById(R.id.slide_ad_parent)

    /**
     * Lazy, so the ad is only created or taken from the pool on the first successful bind.
     */
    private val nativeAd: MonitoredAdPresenter by lazy {
        val activity = itemView.context as? FragmentActivity
        if (activity == null) {
            AdManager.instance.createSlideAd()
        } else {
            AdPrefetchPool.instance.obtainAd("ad_home_slide_native", activity)
        }
    }

    private fun updateHeight() {
        // Uses the parent's laid-out height, else its measured height. For example, height 0 with
        // measuredHeight 600 gives 600. No parent, or a non-View parent, gives 0.
        val height = itemView.parent?.let {
            val parentView = it as? View ?: return@let 0
            if (parentView.height > 0) {
                parentView.height
            } else {
                parentView.measuredHeight
            }
        } ?: 0
        var tempHeight = height
        if (height == 0) {
            val liveData = maxHeightLiveData ?: run {
                // Without a LiveData, retries every 200 ms until the parent has a size, with no
                // retry limit.
                itemView.postDelayed({ updateHeight() }, 200)
                return
            }
            // Registers at most one observer per LiveData. If any observer is already attached,
            // this holder adds none.
            if (!liveData.hasObservers()) {
                liveData.observe(
                    itemView.context as FragmentActivity
                ) { maxHeight ->
                    tempHeight = maxHeight + DensityUtils.dpToPx(10f)
                    val params = slideAdParent?.layoutParams as? ViewGroup.MarginLayoutParams
                    // Applied only when slideAdParent sits directly inside a RecyclerView. The
                    // params are reassigned so the new size is picked up.
                    if (params is RecyclerView.LayoutParams) {
                        // fixed width, height follows the observed maximum height
                        params.width = DensityUtils.dpToPx(140f)
                        params.height = tempHeight
                        slideAdParent?.layoutParams = params
                    }
                }
            }
        } else {
            // Here the existing params object is edited in place and not reassigned to
            // slideAdParent.
            slideAdParent?.layoutParams?.apply {
                width = DensityUtils.dpToPx(140f)
                this.height = tempHeight
            }
        }
    }

    fun bind() {
        // The ad API needs a FragmentActivity, so other contexts skip the slot entirely.
        val activity = itemView.context as? FragmentActivity ?: return
        if (adContainer != null) {
            // hidden until the ad has been shown
            slideAdParent?.let { ViewUtils.hide(it) }
            // The slot stays hidden if the ad never shows, since the callback is the only place it
            // is revealed and sized.
            AdShowUtil.showAdNative(nativeAd, activity, adContainer) {
                slideAdParent?.let { ViewUtils.show(it) }
                updateHeight()
            }
        }
    }
}
