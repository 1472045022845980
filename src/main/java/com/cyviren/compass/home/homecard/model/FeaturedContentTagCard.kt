/*
 * Sizes a home card to fill the space between its own top on screen and the bottom bar, less the
 * height of any ad card. bind stores the holder and stops early when the host HomeCardFragment is
 * collapsed, unless setForceShow(true) was called. Otherwise it waits for one layout pass plus 500
 * ms, measures screen positions and calls initCard. initCard writes the height into the
 * companion's cardHeight and sets initialized, which every instance shares. updateItemHeight then
 * scales that stored height by a fraction, and does nothing until some instance has run initCard.
 */
package com.cyviren.compass.home.homecard.model

import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainThread
import com.torsavio.united.widget.visible
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.home.homecard.fragment.HomeCardFragment
import com.cyviren.compass.ui.util.device.screen.ScreenUtils

@Tag("FeaturedContentTagCard")
class FeaturedContentTagCard(
    cTimeMillis: Long,
) : HomeCard(29, cTimeMillis, 1) {

    /**
     * Shared by all instances, so a height measured while binding one card is reused by every
     * later bind and by updateItemHeight.
     */
    companion object {
        private var initialized = false
        private var cardHeight = 0
    }

    /**
     * setItemAlpha and updateItemHeight do nothing while this is null.
     */
    private var holder: BaseViewHolder? = null
    /**
     * One-shot bypass of the collapsed-state check; the delayed task clears it whether or not
     * initCard ran.
     */
    private var forceShow = false

    private var moreFeatureView: View? = null

    /**
     * Defaults to a no-op, so taps before setMoreClickListener do nothing.
     */
    private var onMoreClick: () -> Unit = {}

    override val title: String
        get() = HomeCardUtils.buildBucketKey(timestamp, 29)

    override fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit
    ) {
        // Stored before the early returns below, so later setItemAlpha or updateItemHeight calls
        // can still reach this view.
        this.holder = holder
        super.bind(fragment, holder, onNotifyDataSetChanged, onDeleted)

        d("onBindView screenHeight=" + ScreenUtils.getScreenHeight(BaseShellApplication.getInstance()), prefix = "")

        val homeCardFragment = fragment as? HomeCardFragment ?: return
        if (homeCardFragment.isCollapsedState() && !forceShow) {
            return
        }

        setItemAlpha(1f)
        val itemView = holder.itemView
        // A zero-height view is given the full stored height (factor 1); before the first initCard
        // this call changes nothing.
        if (itemView.height == 0) {
            updateItemHeight(1f)
        }
        // 布局完成后延迟 500ms 再根据 item 与底部栏的位置计算卡片高度
        itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on first call, so measurement runs once per bind rather than on every
                // layout pass.
                itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                MainThread.getMainHandler().postDelayed({
                    val itemTop = IntArray(2).also { itemView.getLocationOnScreen(it) }[1]
                    d("onGlobalLayout itemTop=$itemTop", prefix = "")
                    // When the item top is at or above the screen's top edge, nothing is measured
                    // and the previous height stays.
                    if (itemTop > 0) {
                        // Without a view tagged main_home_bottom_bar this is 0, so distance below
                        // is negative and the card height becomes 0.
                        val bottomBarTop =
                            fragment.activity?.window?.decorView?.findViewWithTag<View>("main_home_bottom_bar")
                                ?.run { IntArray(2).also { getLocationOnScreen(it) }[1] } ?: 0
                        initCard(itemView, itemTop, bottomBarTop, homeCardFragment)
                    }
                    forceShow = false
                }, 500)
            }
        })
    }

    private fun initCard(
        itemView: View,
        itemTop: Int,
        bottomBarTop: Int,
        homeCardFragment: HomeCardFragment,
    ) {
        val appBarHeight = homeCardFragment.activity?.run { findViewById<View>(R.id.app_bar_layout_home) }?.height ?: 0
        d("initCardView  appBarHeight=$appBarHeight", prefix = "")
        // A missing adapter gives (-1, null), which makes adHeight 0.
        val (adPosition, adCard) = homeCardFragment.homeCardAdapter?.findAdCard() ?: Pair(-1, null)
        val adHeight = if (adPosition != -1 && adCard != null) {
            adCard.getItemHeight()
        } else 0
        d("adHeight = $adHeight bottomBarTop=$bottomBarTop  itemTop=$itemTop", prefix = "home_debug")
        // 卡片高度为 item 顶部到底部栏的距离，空间足够时再减去广告高度，最小为 0
        val distance = bottomBarTop - itemTop
        // The ad height is subtracted only if the result stays non-negative; otherwise distance
        // alone is used, and a negative distance gives 0. Example: bottomBarTop 1800 and itemTop
        // 600 give a distance of 1200. An ad of 400 leaves 800, while an ad of 1500 would go
        // negative, so the height stays 1200.
        cardHeight = ((distance - adHeight).takeUnless { it < 0 } ?: distance).takeUnless { it < 0 } ?: 0
        initialized = true
        val layoutParams = itemView.layoutParams
        layoutParams.height = cardHeight
        d("精选内容item initCardView height=${layoutParams.height}", prefix = "home_debug")
        itemView.layoutParams = layoutParams

        // The more link is shown and wired only once the height has been set.
        moreFeatureView = itemView.findViewById(R.id.moreFeatureContent)
        moreFeatureView?.visible()
        moreFeatureView?.setOnClickListener { onMoreClick() }
    }

    fun setItemAlpha(alpha: Float) {
        holder?.itemView?.alpha = alpha
    }

    fun setForceShow(show: Boolean) {
        forceShow = show
    }

    fun setMoreClickListener(onMoreClick: () -> Unit) {
        this.onMoreClick = onMoreClick
    }

    // 根据current的值更新卡片高度
    fun updateItemHeight(current: Float) {
        d("精选内容item updateHeight isInit=$initialized", prefix = "")
        if (!initialized.not()) {
            // 只有在初始化完成后，才能开始根据current值更新卡片
            val itemView = holder?.itemView ?: return
            val layoutParams = itemView.layoutParams
            // Example: cardHeight 1200 with current 0.5 gives 600; the fraction is truncated
            // toward zero by toInt.
            layoutParams.height = (cardHeight * current).toInt()
            d("精选内容item updateHeight height=${layoutParams.height}", prefix = "")
            itemView.layoutParams = layoutParams
        }
    }
}
