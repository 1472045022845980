/*
 * Base FragmentStateAdapter for the home short tabs that tracks scrolling inside each tab page and
 * reports (page position, Boolean) through onTabScroll. ShortTabLayoutListener waits for a page to
 * lay out and finds a RecyclerView for tabs 2 and 3 or a ListView for tab 4, searching down first
 * children only. It turns off nested scrolling on that view, attaches the matching scroll listener
 * and then unregisters itself. BonusTabObserver binds a bonus web fragment to its lifecycle: it
 * reloads buildBonusUrl on resume when BaseWebViewActivity.needRefreshBonusTab is set, and
 * unregisters bonusFragmentHolder from MessageDispatcher on destroy.
 */
package com.cyviren.compass.home.homecard.model

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.base.AppUrlConfig
import com.cyviren.compass.base.utils.BaseHandler
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.business.widget.webview.BaseWebViewActivity
import com.cyviren.compass.business.widget.webview.BaseWebViewFragment

abstract class HomeShortTabAdapter protected constructor(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Must be assigned before any attached scroll listener fires; reading an unset lateinit
     * throws.
     */
    private lateinit var onTabScroll: (Int, Boolean) -> Unit
    /**
     * Read only on ON_DESTROY; null means there is nothing to unregister.
     */
    private var bonusFragmentHolder: BonusWebFragmentHolder? = null

    // 只沿第一个子 View 向下查找
    private fun findListView(group: ViewGroup): ListView? {
        for (child in group.children) {
            // The loop returns on its first iteration, so an empty group, or a first child that is
            // neither a ListView nor a ViewGroup, yields null even when a later sibling holds a
            // list.
            return when (child) {
                is ListView -> child
                is ViewGroup -> findListView(child)
                else -> null
            }
        }
        return null
    }

    // 只沿第一个子 View 向下查找
    private fun findRecyclerView(group: ViewGroup): RecyclerView? {
        for (child in group.children) {
            // Same first-iteration return as findListView: later siblings are never searched.
            return when (child) {
                is RecyclerView -> child
                is ViewGroup -> findRecyclerView(child)
                else -> null
            }
        }
        return null
    }

    private fun buildBonusUrl(): String {
        val basicUrl = AppUrlConfig.getBonusUrl()
        val additional = ConfigManager3.getInstance().getString("key_new_user_guide_append")
        return buildString {
            append(basicUrl)
            // A base URL without a query gets "?link_from=android_home", and one that already has
            // a query gets "&link_from=android_home". The config value is appended as is, directly
            // after that.
            append(if (basicUrl.contains("?")) "&" else "?")
            append("link_from=android_home")
            append(additional)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachScrollListener(group: ViewGroup, pos: Int) {
        val listView = findListView(group) ?: return
        listView.isNestedScrollingEnabled = false
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // 0 is AbsListView's idle state; at rest with row 0 visible, the flag is true when
                // that row's top is at or above the list's top edge.
                if (scrollState == 0 && view != null && view.firstVisiblePosition == 0) {
                    view.getChildAt(0)?.let {
                        onTabScroll(pos, it.top <= 0)
                    }
                }
            }

            // Reports on every scroll callback while row 0 is visible; once it scrolls away,
            // nothing is sent and the last reported flag stands.
            override fun onScroll(view: AbsListView?, first: Int, visible: Int, total: Int) {
                if (first == 0 && view != null) {
                    view.getChildAt(0)?.let {
                        onTabScroll(pos, it.top <= 0)
                    }
                }
            }
        })
    }

    inner class BonusWebFragmentHolder protected constructor() : BaseHandler<BaseWebViewFragment>(null)

    /**
     * Bonus tab 的 lifecycle 观察者：
     * ON_RESUME 时若 BaseWebViewActivity.needRefreshBonusTab 为 true，则重新加载网页并重置该标志；
     * ON_DESTROY 时注销 bonusFragmentHolder，
     * 其他状态忽略。
     */
    internal class BonusTabObserver : LifecycleEventObserver {
        /**
         * Both must be set before lifecycle events arrive: ON_RESUME with the refresh flag set
         * reads both, and ON_DESTROY reads adapter.
         */
        lateinit var fragment: BaseWebViewFragment
        lateinit var adapter: HomeShortTabAdapter

        override fun onStateChanged(
            source: LifecycleOwner,
            event: Lifecycle.Event
        ) {
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    if (BaseWebViewActivity.needRefreshBonusTab) {
                        // If webView is null nothing loads, but the flag below is still cleared.
                        fragment.webView?.loadUrl(adapter.buildBonusUrl())
                        // The flag is global, so one request triggers one reload across all
                        // observers.
                        BaseWebViewActivity.needRefreshBonusTab = false
                    }
                }

                Lifecycle.Event.ON_DESTROY -> {
                    adapter.bonusFragmentHolder?.let { MessageDispatcher.unregisterHandler(it) }
                }

                else -> {
                }
            }
        }
    }

    private class ShortTabScrollListener(
        private val adapter: HomeShortTabAdapter,
        private val pos: Int
    ) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, scrollState: Int) {
            super.onScrollStateChanged(recyclerView, scrollState)
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                // Reports true only when the vertical offset is exactly 0, and only once scrolling
                // has come to rest.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    adapter.onTabScroll(pos, true)
                } else {
                    adapter.onTabScroll(pos, false)
                }
            }
        }
    }

    private class ShortTabLayoutListener(
        private val curTab: Int,

        private val adapter: HomeShortTabAdapter,
        private val pos: Int,
        private val holder: FragmentViewHolder
    ) : View.OnLayoutChangeListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onLayoutChange(
            v: View?,
            left: Int, top: Int,
            right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int,
            oldRight: Int, oldBottom: Int
        ) {
            // A non-ViewGroup view returns before the removal below, so the listener stays
            // registered.
            val group = v as? ViewGroup ?: return
            // 2、3 号 tab 监听 RecyclerView，4 号 tab 监听 ListView
            when (curTab) {
                2, 3 -> {
                    // If no RecyclerView exists yet, the early return keeps this listener
                    // registered, so the search repeats on the next layout change.
                    val recycler = adapter.findRecyclerView(group) ?: return
                    recycler.isNestedScrollingEnabled = false
                    recycler.addOnScrollListener(ShortTabScrollListener(adapter, pos))
                }

                4 -> {
                    adapter.attachScrollListener(group, pos)
                }
            }
            // Reached after any tab number, including ones that attach nothing, so the scroll
            // listener is added at most once per registration.
            holder.itemView.removeOnLayoutChangeListener(this)
        }
    }
}
