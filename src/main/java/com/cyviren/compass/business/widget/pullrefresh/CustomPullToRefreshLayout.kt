/*
 * A pull-to-refresh layout that registers itself as its parent's load-more and refresh listener,
 * depending on two XML flags. It relays both events to a single OnPullListener. Its header is an
 * inflated Lottie animation with a tip text. The animation starts when a refresh begins, and
 * stopLoading cancels it and clears both loading flags. Callers set the listener and then call
 * stopLoading once the data has arrived.
 */
package com.cyviren.compass.business.widget.pullrefresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.renbevo.app.R.styleable

@Tag("CustomPullToRefreshLayout")
open class CustomPullToRefreshLayout : PullToRefreshLayout,
    PullToRefreshLayout.OnPushLoadMoreListener, PullToRefreshLayout.OnPullRefreshListener {
    private var pullListener: OnPullListener? = null
    private var headerLottieView: LottieAnimationView? = null
    private var refreshTip: TextView? = null
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        // xml方式设置了，那么就监听手指上下滑动，同时xml里可设置整体功能开启关闭
        context.obtainStyledAttributes(attr, styleable.CustomPullToRefreshLayout).apply {
            // Attributes are read by index; each defaults to true when the XML does not set it.
            val pushLoadEnable = getBoolean(0, true)
            val pullRefreshEnable = getBoolean(1, true)
            // The values are already copied, so recycling here does not affect the registration
            // below.
            recycle()
            if (pushLoadEnable) {
                setOnPushLoadMoreListener(this@CustomPullToRefreshLayout)
            }
            if (pullRefreshEnable) {
                setOnPullRefreshListener(this@CustomPullToRefreshLayout)
            }
        }
        // 设置下拉头部
        val header = LayoutInflater.from(context).inflate(R.layout.loading_lottie, null)
        headerLottieView = header.findViewById(R.id.loading_lottie)
        refreshTip = header.findViewById(R.id.refresh_tip)
        setPullHeaderView(header)
    }

    private fun setPullHeaderView(head: View) {
        setHeaderView(head)
    }

    // 拉到底部加载更多
    override fun onLoadMore() {
        pullListener?.onLoadMore()
    }
    // 下拉头部刷新
    override fun onRefresh() {
        // Both Lottie calls run before the listener is notified, so the animation is playing while
        // the refresh is under way.
        headerLottieView?.setSafeMode(true)
        headerLottieView?.playAnimation()
        pullListener?.onRefresh()
    }

    /**
     * The drag-distance and enable callbacks are ignored; the header does not react to drag
     * progress.
     */
    override fun onPushDistance(distance: Int) {}

    override fun onPushEnable(enable: Boolean) {}

    override fun onPullDistance(distance: Int) {}

    override fun onPullEnable(enable: Boolean) {}

    fun setPullInfoTxt(resId: Int) {
        refreshTip?.apply {
            // Only a positive resource id sets and shows the tip; any other value hides it.
            if (resId > 0) {
                setText(resId)
                show()
            } else {
                hide()
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setPullListener(pullListener: OnPullListener) {
        this.pullListener = pullListener
    }

    interface OnPullListener {
        fun onRefresh()
        fun onLoadMore()
    }

    /**
     * Clears the inherited refreshing and loadMore flags and cancels the header animation.
     */
    fun stopLoading() {
        headerLottieView?.cancelAnimation()
        refreshing = false
        loadMore = false
    }
}
