/*
 * A RecyclerView nested in a ViewPager2 that turns off the pager's swiping while a finger is down
 * on this list. It turns swiping back on when the gesture ends, or when a scroll reaches the end
 * of the list. The pager is found by walking from the current activity's fragments down to a named
 * child fragment and its pager view, then cached until detach. Touch events drive checkPagerState,
 * scroll changes drive onScrollCallback, and the isScrolled flag links the two by being reset on
 * finger up.
 */
package com.jaldevel.drive.shareresource.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.R
import com.jaldevel.drive.shareresource.util.ScrollChangeCallback

/**
 * 处理本列表滚动到底后与外层ViewPager2的手势冲突
 */
class FollowingFeedInnerRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Cached pager; null until findScrollableParent succeeds and again after detach.
     */
    private var explorePager: ViewPager2? = null
    /**
     * Set after the first scroll change of a gesture and reset on up or cancel, so a list with no
     * scroll room releases the pager only once a scroll change has fired.
     */
    private var isScrolled = false

    val onScrollCallback: ScrollChangeCallback by lazy {
        object : ScrollChangeCallback {
            override fun onCallback(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                when (getOrientation()) {
                    // 0 is the horizontal orientation value of both layout managers; anything else
                    // is treated as vertical.
                    0 -> {
                        val offset = computeHorizontalScrollOffset()
                        // Largest reachable offset, e.g. range 1200 minus extent 400 gives 800, so
                        // at offset 800 the list is at its end and the pager may take over.
                        val extent = computeHorizontalScrollRange() - computeHorizontalScrollExtent()
                        // offset是当前 View 距离左侧的偏移量，extent是整个可以滚动的偏移量
                        if (offset >= extent || extent <= 0 && isScrolled) {
                            // 解锁锁定状态
                            explorePager?.setUserInputEnabled(true)
                        }
                    }

                    else -> {
                        val offset = computeVerticalScrollOffset()
                        val extent = computeVerticalScrollRange() - computeVerticalScrollExtent()
                        if (offset >= extent || extent <= 0 && isScrolled) {
                            explorePager?.setUserInputEnabled(true)
                        }
                    }
                }
                isScrolled = true
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // View.setOnScrollChangeListener needs API 23, so older devices release the pager only on
        // finger up, not by scrolling to the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                onScrollCallback.onCallback(v, scrollX, scrollY, oldScrollX, oldScrollY)
            }
        }
        findScrollableParent()
    }

    private fun getOrientation():Int{
        // A missing or other layout manager counts as vertical.
        return when(this.layoutManager) {
            is LinearLayoutManager -> (this.layoutManager as LinearLayoutManager).orientation
            is StaggeredGridLayoutManager -> (this.layoutManager as StaggeredGridLayoutManager).orientation
            else -> 1
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        // Without a pager the event is not handled at all, so the list does not scroll until the
        // lookup succeeds.
        if (!findScrollableParent()) return false
        checkPagerState(event.action)
        return super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        if (!findScrollableParent()) return false
        checkPagerState(event.action)
        return super.onInterceptTouchEvent(event)
    }

    private fun findScrollableParent(): Boolean {
        if (explorePager != null) return true
        // The lookup depends on fragment class names containing these strings and on the pager id;
        // any missing link returns false and is retried on the next touch.
        val activity = ActivityLifecycleManager.currentActivity() as? AppCompatActivity ?: return false
        val parentFragment = activity.supportFragmentManager.fragments.filter {
                it.javaClass.name.contains("HomeExploreFragment")
            }.getOrNull(0) ?: return false
        val childFragment = parentFragment.childFragmentManager.fragments.filter {
                it.javaClass.name.contains("ShareResourcePagerFragment")
            }.getOrNull(0) ?: return false
        val viewPager = childFragment.view?.findViewById<ViewPager2>(R.id.pager_share_resource_details) ?: return false
        explorePager = viewPager
        return true
    }

    private fun checkPagerState(action: Int) {
        when (action) {
            // Down locks the pager so this list gets the gesture first.
            MotionEvent.ACTION_DOWN -> explorePager?.setUserInputEnabled(false)
            // 落起手势重置状态
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                explorePager?.setUserInputEnabled(true)
                isScrolled = false
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the cached pager so a later attach looks it up again.
        explorePager = null
    }

}
