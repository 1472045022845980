/*
 * Animates the home title bar from AppBarLayout offset changes using a fraction p = (range −
 * |offset|) / range, which is 1 when expanded and 0 when collapsed. On each change the big search
 * bar, flipper and button move toward the small bar's position, the logo fades, and the first
 * FeaturedContentTagCard may shrink. The offset is then classified into a title-bar state stored
 * on the fragment, and the listener is notified only on a change. Reaching collapsed enables
 * pull-to-refresh, pins the bar and blocks dragging; returning to expanded after a collapse undoes
 * this. lastOffset, totalScrollRange and wasCollapsed carry state between callbacks.
 */
package com.cyviren.compass.home.homecard.fragment

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.home.homecard.model.FeaturedContentTagCard
import com.cyviren.compass.util.DensityUtils
import kotlin.math.abs

internal class HomeAppBarOnOffsetChangedListener(private val fragment:HomeCardFragment) :
    AppBarLayout.OnOffsetChangedListener {
    /**
     * The offset from the previous callback, compared in updateTitleBarState to tell the scroll
     * direction.
     */
    private var lastOffset: Int = 0
    /**
     * The last non-zero range reported, reused when the layout reports 0.
     */
    private var totalScrollRange: Int = 0
    /**
     * True from a COLLAPSED notification until the next EXPANDED one, so the expand-side work runs
     * only after a collapse.
     */
    private var wasCollapsed = false
    /**
     * A single callback instance, reused by every Behavior that setDragEnabled creates.
     */
    private val dragCallback = DragEnabledCallback()
    /**
     * Invoked by notifyStateChanged only when the state differs from the fragment's current one;
     * it does nothing until set.
     */
    private var quarkModeTitleBarStateListener: (AppBarLayout?, HomeCardFragment.TitleBarState) -> Unit = { _,_-> }

    fun setTitleBarStateListener(listener: (AppBarLayout?, HomeCardFragment.TitleBarState) -> Unit) {
        quarkModeTitleBarStateListener = listener
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        appBarLayout ?: return
        if (appBarLayout.totalScrollRange != 0) {
            totalScrollRange = appBarLayout.totalScrollRange
        }

        updateSearchLayouts(appBarLayout, verticalOffset)
        updateLogoAlpha(appBarLayout, verticalOffset)

        // Example: with a range of 300 and an offset of −120, (300 − 120) / 300 = 0.6.
        val proportionOfMovingDistance = (totalScrollRange - abs(verticalOffset)) * 1f / totalScrollRange

        // Stops at the first FeaturedContentTagCard. While refresh is disabled, that card's alpha
        // and height follow the fraction; casts on other cards give null, so their calls do
        // nothing. card ends null if no such card exists.
        var card :FeaturedContentTagCard? = null
        for(index in 0 until fragment.homeCardAdapter.getCards().size){
            card = fragment.homeCardAdapter.getCards()[index] as? FeaturedContentTagCard
            if(fragment.ptrHome?.isEnableRefresh() == false){
                card?.setItemAlpha(proportionOfMovingDistance)
                card?.updateItemHeight(proportionOfMovingDistance)
            }
            card ?: continue
            break
        }


        updateTitleBarState(verticalOffset, appBarLayout, card)
    }

    private fun updateLogoAlpha(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        appBarLayout ?: return
        // Same fraction as the search layouts, so the logo goes from opaque when expanded to
        // invisible when collapsed.
        val alpha = (totalScrollRange - abs(verticalOffset))  * 1f / totalScrollRange
        fragment.ivBigLogo?.alpha = alpha
    }

    private fun updateSearchLayouts(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        appBarLayout ?: return
        val smallSearchWidth = fragment.homeSmallSearchBgLayout?.width ?: 0
        val smallSearchHeight = fragment.homeSmallSearchBgLayout?.height ?: 0
        val bigSearchWidth = fragment.homeBigSearchBgLayout?.width ?: 0
        val bigSearchHeight = fragment.homeBigSearchBgLayout?.height ?: 0
        // Skipped until the big background has a laid-out size, which also keeps the scale
        // divisions below from dividing by zero.
        if (bigSearchWidth == 0 || bigSearchHeight == 0) return

        val proportionOfMovingDistance = (totalScrollRange - abs(verticalOffset)) * 1f / totalScrollRange

        scaleBigSearchBg(smallSearchWidth, smallSearchHeight, bigSearchWidth, bigSearchHeight, proportionOfMovingDistance)
        moveViewFlipper(proportionOfMovingDistance)
        updateSmallSearchPosition(proportionOfMovingDistance)
    }

    private fun scaleBigSearchBg(
        smallX: Int, smallY: Int, bigX: Int, bigY: Int,
        proportionOfMovingDistance: Float
    ) {
        // These are the collapsed scales. Example: small 200 wide and big 400 gives 0.5, and at p
        // = 0.6 the applied scale is 0.5 + 0.5 × 0.6 = 0.8.
        val scaleX = smallX * 1f / bigX
        val scaleY = smallY * 1f / bigY

        fragment.homeBigSearchBgLayout?.scaleX = scaleX + (1 - scaleX) * proportionOfMovingDistance
        fragment.homeBigSearchBgLayout?.scaleY = scaleY + (1 - scaleY) * proportionOfMovingDistance


        d("移动距离的比例=$proportionOfMovingDistance finalScaleX=$scaleX  finalScaleY=$scaleY ","")
        d("fragment.layoutTitleBarSearchLayoutBig?.scaleX=${fragment.homeBigSearchBgLayout?.scaleX}","")
        d("fragment.layoutTitleBarSearchLayoutBig?.scaleY=${fragment.homeBigSearchBgLayout?.scaleY}","")

        val finalX = fragment.homeSmallSearchLayout?.left?.toFloat() ?: 0f
        val bigStartX = fragment.layoutTitleBarSearchLayoutBig?.left?.toFloat() ?: 0f
        // The shift grows from 0 when expanded to the full gap when collapsed. margin removes half
        // the width lost to scaling by the same factor; bigX / 2 is integer division.
        val distanceToMoveX = (finalX - bigStartX) * (1 - proportionOfMovingDistance)
        val margin = bigX / 2 * (1 - proportionOfMovingDistance) * (1 - scaleX)
        fragment.layoutTitleBarSearchLayoutBig?.x = bigStartX + distanceToMoveX - margin


        val bigStartY = fragment.layoutTitleBarSearchLayoutBig?.top?.toFloat() ?: 0f
        // The result is y = top − ((bigY − smallY) / 2 × (1 − scaleY) − 7dp) × (1 − p): at p = 1
        // the bar sits at its top, and as p falls it rises by the half-difference term and drops
        // by 7dp.
        val distanceToMoveY = ((bigY - smallY)/2f) * (1 - proportionOfMovingDistance) * (1 - scaleY) - DensityUtils.dp(7f) * (1 - proportionOfMovingDistance)
        fragment.layoutTitleBarSearchLayoutBig?.y = bigStartY - distanceToMoveY
        d("fragment.layoutTitleBarSearchLayoutBig?.y=${fragment.layoutTitleBarSearchLayoutBig?.y}","")
    }

    private fun moveViewFlipper(proportionOfMovingDistance: Float) {
        val iconFinalXY = intArrayOf(0, 0)
        // The target is the small flipper's on-screen x; the big flipper slides linearly from its
        // layout left toward it as p falls.
        fragment.homeSmallSearchViewFlipper?.getLocationOnScreen(iconFinalXY)
        val textFinalX = iconFinalXY[0]

        val bigTextStartX = fragment.homeBigSearchViewFlipper?.left?.toFloat() ?: 0f
        val textDistanceToMoveX = (textFinalX - bigTextStartX) * (1 - proportionOfMovingDistance)

        fragment.homeBigSearchViewFlipper?.x = bigTextStartX + textDistanceToMoveX

        d("textFinalX=$textFinalX  bigTextStartX=$bigTextStartX   textDistanceToMoveX=$textDistanceToMoveX ","")
        d("proportionOfMovingDistance=$proportionOfMovingDistance","")
    }


    private fun updateSmallSearchPosition(proportionOfMovingDistance: Float) {
        val smallXY = intArrayOf(0, 0)
        // Same linear slide as moveViewFlipper, applied to the search button.
        fragment.homeSmallSearchButton?.getLocationOnScreen(smallXY)
        val finalX = smallXY[0]
        val bigSearchDestX = fragment.homeBigSearchButton?.left?.toFloat() ?: 0f
        val distanceToMoveX = (finalX - bigSearchDestX) * (1 - proportionOfMovingDistance)
        fragment.homeBigSearchButton?.x = bigSearchDestX + distanceToMoveX
    }

    private fun updateTitleBarState(verticalOffset: Int, layout: AppBarLayout?, card: FeaturedContentTagCard?) {
        // An offset of exactly 0 means expanded, and |offset| equal to the range means collapsed.
        // Otherwise the direction comes from lastOffset: offsets run from 0 down to −range, so a
        // rising value moves toward expanded and is named ScrollingDown here.
        if (verticalOffset == 0) {
            if (fragment.mCurrentTitleBarState != HomeCardFragment.TitleBarState.EXPANDED) {
                notifyStateChanged(layout, HomeCardFragment.TitleBarState.EXPANDED)
            }
            fragment.mCurrentTitleBarState = HomeCardFragment.TitleBarState.EXPANDED
            fragment.layoutTitleBarSearchLayoutBig?.visibility = View.VISIBLE
            fragment.homeSmallSearchLayout?.visibility = View.INVISIBLE
            // Restores the card to full height when expanded; the collapsed branch sets its height
            // and alpha to 0.
            card?.updateItemHeight(1f)
        } else if (abs(verticalOffset) == totalScrollRange) {
            if (fragment.mCurrentTitleBarState != HomeCardFragment.TitleBarState.COLLAPSED) {
                notifyStateChanged(layout, HomeCardFragment.TitleBarState.COLLAPSED)
            }
            fragment.mCurrentTitleBarState = HomeCardFragment.TitleBarState.COLLAPSED
            fragment.layoutTitleBarSearchLayoutBig?.visibility = View.INVISIBLE
            fragment.homeSmallSearchLayout?.visibility = View.VISIBLE
            card?.updateItemHeight(0f)
            card?.setItemAlpha(0f)
        } else if (lastOffset < verticalOffset) {
            if (fragment.mCurrentTitleBarState != HomeCardFragment.TitleBarState.ScrollingDown) {
                notifyStateChanged(layout, HomeCardFragment.TitleBarState.ScrollingDown)
            }
            fragment.mCurrentTitleBarState = HomeCardFragment.TitleBarState.ScrollingDown
            fragment.layoutTitleBarSearchLayoutBig?.visibility = View.VISIBLE
            fragment.homeSmallSearchLayout?.visibility = View.INVISIBLE
        } else if (lastOffset > verticalOffset) {
            if (fragment.mCurrentTitleBarState != HomeCardFragment.TitleBarState.ScrollingUp) {
                notifyStateChanged(layout, HomeCardFragment.TitleBarState.ScrollingUp)
            }
            fragment.mCurrentTitleBarState = HomeCardFragment.TitleBarState.ScrollingUp
            fragment.layoutTitleBarSearchLayoutBig?.visibility = View.VISIBLE
            fragment.homeSmallSearchLayout?.visibility = View.INVISIBLE
        } else {
            // An unchanged offset sets IDLE without notifying the listener.
            fragment.mCurrentTitleBarState = HomeCardFragment.TitleBarState.IDLE
        }
        // Saved after every branch for the next direction check.
        lastOffset = verticalOffset
    }

    private fun notifyStateChanged(layout: AppBarLayout?, state: HomeCardFragment.TitleBarState) {
        quarkModeTitleBarStateListener.invoke(layout, state)
        d("onStateChanged  titleBarState=$state","")

        // On collapse, refresh is turned on and the bar is pinned collapsed without animation,
        // with dragging off. The recycler is unlinked only when dyChange is true and its scroll
        // state is 0, meaning idle.
        if (state == HomeCardFragment.TitleBarState.COLLAPSED) {
            wasCollapsed = true
            fragment.ptrHome?.setEnableRefresh(true)
            collapseAppBar()
            d("dyChange=${fragment.dyChange}  rvHome?.scrollState=${fragment.rvHome?.scrollState}","")
            if (fragment.dyChange && fragment.rvHome?.scrollState == 0) {
                fragment.controlRvLinkageToAppBarLayout(false)
            }
        } else if (state == HomeCardFragment.TitleBarState.EXPANDED && wasCollapsed) {
            wasCollapsed = false
            fragment.ptrHome?.setEnableRefresh(false)
            expandAppBar()
            fragment.controlRvLinkageToAppBarLayout(true)
        }
    }



    private fun collapseAppBar() {
        fragment.appBarLayoutHome?.setExpanded(false, false)
        fragment.appBarLayoutHome?.isActivated = false
        setDragEnabled(false)
    }

    private fun setDragEnabled(enabled: Boolean) {
        // A new Behavior carrying the shared callback is installed each time. If the params are
        // not CoordinatorLayout params, only the callback flag changes.
        val params = fragment.appBarLayoutHome?.layoutParams as? CoordinatorLayout.LayoutParams
        val behavior = AppBarLayout.Behavior()
        dragCallback.setDragEnabled(enabled)
        behavior.setDragCallback(dragCallback)
        params?.behavior = behavior
    }

    private fun expandAppBar() {
        fragment.appBarLayoutHome?.setExpanded(true, false)
        fragment.appBarLayoutHome?.isActivated = true
        setDragEnabled(true)
    }

    /**
     * Switches AppBarLayout dragging on or off; dragging is allowed by default.
     */
    class DragEnabledCallback : AppBarLayout.Behavior.DragCallback() {
        private var dragEnabled = true

        fun setDragEnabled(enabled: Boolean) {
            dragEnabled = enabled
        }

        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return dragEnabled
        }
    }
}
