/*
 * A RecyclerView nested in a ViewPager2 that stops the pager from swiping while a touch is in
 * progress, so the gesture goes to the list. On attach it registers the edge scroll callback and
 * looks up the pager, and each touch event repeats the lookup. DOWN disables pager input and the
 * scroll callback re-enables it at the list's end. UP and CANCEL restore it and clear isScrolled.
 */
package com.cyviren.compass.shareresource.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.valnetec.drive.R
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.shareresource.util.ScrollChangeCallback

class FollowingFeedInnerRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    internal var explorePager: ViewPager2? = null

    /**
     * Cleared on UP or CANCEL and set by every scroll callback, letting the edge check tell a
     * fresh gesture from one already scrolling.
     */
    internal var isScrolled = false

    val onScrollCallback: ScrollChangeCallback by lazy {
        EdgeScrollCallback(this)
    }

    /**
     * 处理滑动状态
     */
    private fun checkPagerState(action: Int) {
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                explorePager?.isUserInputEnabled = false
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                explorePager?.isUserInputEnabled = true
                isScrolled = false
            }
        }
    }

    private fun findScrollableParent(): Boolean {
        // A cached pager skips the fragment search.
        if (explorePager != null) return true

        // The lookup goes from the top activity to a fragment whose class name contains
        // "HomeExploreFragment", then to its child containing "ShareResourcePagerFragment", then
        // to R.id.viewPager2. Any missing link returns false and leaves explorePager null, so the
        // next event retries.
        val currentActivity = ActivityLifecycleManager.getTopActivity() as? AppCompatActivity ?: return false

        val exploreFragment = currentActivity.supportFragmentManager.fragments.filter {
            it.javaClass.name.contains("HomeExploreFragment")
        }.getOrNull(0) ?: return false

        val shareResourcePagerFragment = exploreFragment.childFragmentManager.fragments.filter {
            it.javaClass.name.contains("ShareResourcePagerFragment")
        }.getOrNull(0) ?: return false

        val view = shareResourcePagerFragment.view?.findViewById<ViewPager2>(R.id.viewPager2)
        if (view != null) {
            explorePager = view
            return true
        }
        return false
    }

    /**
     * 获取方向
     */
    internal fun getOrientation(): Int =
        when (val layoutManager = layoutManager) {
            is LinearLayoutManager -> layoutManager.orientation
            is StaggeredGridLayoutManager -> layoutManager.orientation
            else -> LinearLayoutManager.VERTICAL
        }

    /**
     * 为了获取父布局
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // View.setOnScrollChangeListener needs API 23. Below it the edge callback never fires, so
        // pager input returns only on UP or CANCEL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setOnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
                onScrollCallback.onCallback(view, scrollX, scrollY, oldScrollX, oldScrollY)
            }
        }
        findScrollableParent()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cleared so the lookup runs again after reattaching.
        explorePager = null
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        if (e == null) return false
        // Without a pager, events are neither intercepted nor handled by the list.
        if (!findScrollableParent()) return false
        checkPagerState(e.action)
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if (e == null) return false
        if (!findScrollableParent()) {
            return false
        }
        checkPagerState(e.action)
        return super.onTouchEvent(e)
    }

}
