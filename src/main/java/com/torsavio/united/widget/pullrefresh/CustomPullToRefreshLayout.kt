/*
 * Wraps a pull-to-refresh layout so that it is its own pull-refresh and push-load-more listener,
 * and hands the refresh and load-more callbacks on to optional OnPullListener and OnPushListener
 * objects that callers set. The distance and enable callbacks only write a log line. The
 * constructor reads two boolean style attributes and enables each gesture. It then registers
 * itself as listener and inflates a header and a footer view. It starts one loaded animation on an
 * image in each. Callers end either indicator with stopLoading once their work finishes.
 */
package com.torsavio.united.widget.pullrefresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.renbevo.app.R.styleable
import com.cyviren.compass.business.widget.pullrefresh.PullToRefreshLayout

/**
 * <pre>
 * CustomPullToRefreshLayout:
 *   1、封装自定义的下拉刷新上拉刷新布局
 *   2、通过回调方式对下拉刷新和上拉刷新进行监听
 * </pre>
 */
@Tag("CustomPullToRefreshLayout")
open class CustomPullToRefreshLayout : PullToRefreshLayout, PullToRefreshLayout.OnPushLoadMoreListener,
        PullToRefreshLayout.OnPullRefreshListener {

    /**
     * JvmOverloads generates both the (Context) and the (Context, AttributeSet) constructors, so
     * the view can be created in code or inflated from XML.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // The attributes are read by index 0 and 1 of the styleable. Each defaults to true when
        // attrs is null or the attribute is absent.
        val array = context.obtainStyledAttributes(attrs, styleable.CustomPullToRefreshLayout)
        val enablePush = array.getBoolean(0, true)
        val enablePull = array.getBoolean(1, true)
        // The typed array must be recycled only after both values are read, because reading from
        // it after recycle is not allowed.
        array.recycle()
        enablePullEvent(enablePull)
        enablePushEvent(enablePush)
        // Both registrations are needed for onLoadMore and onRefresh below to be called, and so
        // for the outer listeners to be reached.
        setOnPushLoadMoreListener(this)
        setOnPullRefreshListener(this)

        val anim = AnimationUtils.loadAnimation(context, R.anim.widget_refresh_loading)
        // A linear interpolator keeps the animation speed constant rather than easing in and out.
        anim.interpolator = LinearInterpolator()
        // The header is inflated without a parent, so the layout attributes of its root are not
        // turned into layout params here.
        val head = LayoutInflater.from(context).inflate(R.layout.widget_view_pull_header, null)
        setPullHeaderView(head)
        val animationImageView = head.findViewById<ImageView>(R.id.animation_pull_loading)
        animationImageView.startAnimation(anim)
        val footer = LayoutInflater.from(context).inflate(R.layout.widget_view_push_footer, null)
        setPushFooterView(footer)
        val pushAnimationImageView = footer.findViewById<ImageView>(R.id.animation_push_loading)
        // The same Animation instance is started on both the header image and the footer image.
        pushAnimationImageView.startAnimation(anim)
    }

    /**
     * <pre>
     * 设置下拉刷新
     *  如果对下拉刷新有特殊要求
     *  请自定义一个view，设置给他
     * </pre>
     */
    private fun setPullHeaderView(head: View) {
        setHeaderView(head)
    }

    /**
     * <pre>
     * 设置上拉加载更多的布局
     *  如果对上拉加载更多有特殊要求
     *  请自己定义一个View，设置给他
     * </pre>
     */
    private fun setPushFooterView(foot: View) {
        setFooterView(foot)
    }

    /**
     * 上拉加载监听接口，目前外部无需感知拖动的事件
     */
    interface OnPushListener {
        // 上拉加载监听，进行真正的逻辑操作
        fun onLoadMore()
    }

    // 上拉加载监听，进行真正的逻辑操作
    override fun onLoadMore() {
        // If no push listener has been set, the load-more event is dropped silently.
        mPushListener?.onLoadMore()
    }

    // 下拉的距离，仅记录日志
    override fun onPullDistance(value: Int) {
        if (Logger.enable) {
            d("onPullDistance")
        }
    }

    // 下拉是否可用，仅记录日志
    override fun onPullEnable(value: Boolean) {
        if (Logger.enable) {
            d("onPullEnable")
        }
    }

    // 上拉的距离，仅记录日志
    override fun onPushDistance(value: Int) {
        if (Logger.enable) {
            d("onPushDistance")
        }
    }

    // 上拉是否可用，仅记录日志
    override fun onPushEnable(value: Boolean) {
        if (Logger.enable) {
            d("onPushEnable")
        }
    }

    /**
     * 下拉刷新监听，提供处理逻辑操作的接口
     */
    interface OnPullListener {
        fun onRefresh()
    }

    // 下拉刷新监听，进行真正的逻辑操作
    override fun onRefresh() {
        // If no pull listener has been set, the refresh event is dropped silently.
        mPullListener?.onRefresh()
    }

    fun setPullListener(pullListener: OnPullListener) {
        mPullListener = pullListener
    }

    fun setPushListener(pushListener: OnPushListener) {
        mPushListener = pushListener
    }

    /**
     * Clears both the refresh and the load-more indicator whichever one is active, so one call
     * suits the end of either operation.
     */
    fun stopLoading() {
        setRefreshing(false)
        setLoadMore(false)
    }

    /**
     * Both listeners stay null until their setters are called, and each setter replaces the
     * previous listener.
     */
    private var mPullListener: OnPullListener? = null
    private var mPushListener: OnPushListener? = null
}
