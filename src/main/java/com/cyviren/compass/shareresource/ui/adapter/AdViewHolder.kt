/*
 * Binds a native ad into a RecyclerView row and sizes the ad card and its media area. The ad
 * presenter is created lazily the first time applyStyle reaches the show step. It comes from the
 * prefetch pool for a FragmentActivity context, falling back to AdManager.createFeedAd otherwise
 * or when the pool yields null. applyStyle sets a 3:4 ratio on the card, sizes the media
 * container, then shows the ad and resizes again in its callback. The computed minimum height is
 * cached as a tag on the row view so later calls reuse it.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.AdShowUtil
import com.cyviren.compass.ads.prefetch.AdPrefetchPool
import com.cyviren.compass.util.DensityUtils

@Tag("HeaderViewHolder")
class AdViewHolder(itemView: View,
    private val placement: String) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * Both views are nullable, so a layout without them silently skips styling or showing.
     */
    private val cardParent: CardView? = itemView.findViewById(R.id.ad_card_parent)
    private val adContainer: FrameLayout? = itemView.findViewById(R.id.ad_container)

    private val nativeAd : Lazy<MonitoredAdPresenter> = lazy {
        (itemView.context as? FragmentActivity)?.run {
            AdPrefetchPool.instance.obtainAd(placement, this)
        }?:AdManager.instance.createFeedAd(placement)
    }

    private fun adjustMediaHeight(parentView: View){
        if (parentView.getTag(R.id.aft_expandable_text) == null || parentView.getTag(R.id.aft_expandable_text)
                .toString().toInt() == 0) {
            //这里可能是第一次走 father还没有渲染出来的状态  所以有可能是宽度是0
            //需要自己计算一下
            var visibleWidth = parentView.width
            if (parentView.width <= 0) {
                //当父控件尚未绘制的时候，获取不到宽。强制获取
                //当前屏幕的1/2 - 30dp
                visibleWidth = DeviceInfoUtils.getScreenWidth() / 2 - DensityUtils.dp2px(30f)
            }
            // Height is four thirds of the width in integer math: a 300 px width stores 400, and a
            // 301 px width stores 401.
            parentView.setTag(R.id.aft_expandable_text, 4 * visibleWidth / 3)
        }
        // A row without media_view_container is left unsized.
        val mediaViewContainer = parentView.findViewById<ViewGroup?>(R.id.media_view_container) ?: return
        val minHeight = parentView.getTag(R.id.aft_expandable_text)?.toString()?.toInt()
        if (minHeight != null) {
            "A_准备设置的最小高低=" + minHeight
            mediaViewContainer.setMinimumHeight(minHeight)
            "B_容器对象=" + mediaViewContainer
            "C_实际生效的广告最小高低=" + mediaViewContainer.minimumHeight
            return
        }
        val defaultHeight = DensityUtils.dp2px(130f)
        "D_准备设置的最小高低=" + defaultHeight
        "E_容器对象=" + mediaViewContainer
        mediaViewContainer.setMinimumHeight(defaultHeight)
        "F_准备设置的最小高低=" + defaultHeight
    }

    fun applyStyle(ifShadow: Boolean = true) {
        // Without shadow the card goes flat, with a fixed background colour and no elevation.
        if (!ifShadow){
            cardParent?.setCardBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.color_f8f8fa
                )
            )
            cardParent?.setCardElevation(0f)
        }
        val layoutParams = cardParent?.layoutParams
        // Only a card whose layout params are ConstraintLayout params gets the ratio and the ad;
        // any other parent returns before the ad is shown.
        if (layoutParams is ConstraintLayout.LayoutParams){
            with(layoutParams){
                this.dimensionRatio = "H,3:4"
                //触发一次高度调整，在设置完成属性之后
                adjustMediaHeight(itemView)
            }
        }else{
            return
        }

        (itemView.context as? FragmentActivity)?.let { activity ->
            adContainer?.run {
                // In the callback the row is resized again, and for the flat style the ad's title
                // and body text turn black; findViewById here searches inside the ad container.
                AdShowUtil.showAdNative(nativeAd.value, activity, this){
                    adjustMediaHeight(this@AdViewHolder.itemView)
                    if (!ifShadow){
                        findViewById<TextView>(R.id.title_text_view)?.run {
                            setTextColor(ContextCompat.getColor(this@AdViewHolder.itemView.context,
                                R.color.black))
                        }
                        findViewById<TextView>(R.id.body_text_view)?.run {
                            setTextColor(ContextCompat.getColor(this@AdViewHolder.itemView.context,
                                R.color.black))
                        }
                    }
                }
            }
        }
    }

}
