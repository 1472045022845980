package com.cyviren.compass.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.valnetec.drive.R

/**
 * A list that refreshes when pulled down at its top and loads more when scrolled to its end.
 *
 * Pulling down shows a header with a tip ([setHeaderText]); released past the header's height the
 * list refreshes: [IOnPullDownListener.onRefresh] (or [IPullListener.onRefresh]) runs and the header
 * stays until [onRefreshComplete]. With a footer shown ([showLoadMoreFooter]) and more to load
 * ([setLoadMoreFinished] true), reaching the end calls [IPullListener.onLoadMore].
 */
open class PullWidgetListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.listViewStyle
) : ListView(context, attrs, defStyleAttr) {

    fun interface IOnPullDownListener {
        fun onRefresh()
    }

    interface IPullListener {
        fun onLoadMore()
        fun onRefresh()
    }

    private val density = resources.displayMetrics.density
    private val headerHeight = (56 * density).toInt()

    private val headerText = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setTextColor(0xFF8A8F99.toInt())
        setText(R.string.pull_widget_pull_tip)
    }
    private val header = LinearLayout(context).apply {
        gravity = Gravity.CENTER
        addView(headerText, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setPadding(0, -headerHeight, 0, 0)
        minimumHeight = 0
    }
    private val footer = LinearLayout(context).apply {
        gravity = Gravity.CENTER
        orientation = LinearLayout.HORIZONTAL
        minimumHeight = (48 * density).toInt()
        addView(ProgressBar(context).apply { isIndeterminate = true },
            LinearLayout.LayoutParams((20 * density).toInt(), (20 * density).toInt()))
        addView(TextView(context).apply {
            setText(R.string.pull_widget_loading_more)
            setTextColor(0xFF8A8F99.toInt())
            setPadding((8 * density).toInt(), 0, 0, 0)
        })
        visibility = View.GONE
    }

    private var refreshable = true
    private var refreshing = false
    private var pulling = false
    private var downY = 0f
    private var pullDistance = 0
    private var tipFullShown = false

    private var loadMoreShown = false
    private var hasMore = false
    private var loadingMore = false

    private var pullDownListener: IOnPullDownListener? = null
    private var pullListener: IPullListener? = null
    private var pullDownCallback: ((Boolean) -> Unit)? = null
    private var preLoadListener: PreLoadScrollListener? = null
    private var autoCloseFastScroll = false

    init {
        addHeaderView(header, null, false)
        super.setOnScrollListener(object : OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                preLoadListener?.onScrollStateChanged(view, scrollState)
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && autoCloseFastScroll && isFastScrollEnabled) {
                    isFastScrollAlwaysVisible = false
                }
            }

            override fun onScroll(view: AbsListView, first: Int, visibleCount: Int, totalCount: Int) {
                preLoadListener?.onScroll(view, first, visibleCount, totalCount)
                if (totalCount > 0 && first + visibleCount >= totalCount) {
                    maybeLoadMore()
                }
            }
        })
    }

    fun initView() {
        resetScrollState()
    }

    fun setHeaderText(text: CharSequence?) {
        headerText.text = text
    }

    fun setIsRefreshable(refreshable: Boolean) {
        this.refreshable = refreshable
        if (!refreshable) resetScrollState()
    }

    /** Switches the header to its bare form: the pull tip is hidden (for lists that don't refresh). */
    fun changeLottieView() {
        headerText.visibility = View.GONE
    }

    fun canRefresh(): Boolean = refreshable && !refreshing

    fun isRefreshing(): Boolean = refreshing

    fun setOnRefreshListener(listener: IOnPullDownListener?) {
        pullDownListener = listener
    }

    fun setOnPullListener(listener: IPullListener?) {
        pullListener = listener
    }

    /** [callback] hears whether the header's tip is fully pulled into view. */
    fun registerPullDownCallBack(callback: (Boolean) -> Unit) {
        pullDownCallback = callback
    }

    fun setOnPreLoadCallback(callback: PreLoadScrollListener.OnPreLoadCallback?) {
        preLoadListener = callback?.let { PreLoadScrollListener(it) }
    }

    fun setAutomaticCloseFastScroll(close: Boolean) {
        autoCloseFastScroll = close
    }

    /** Ends a refresh (successful or not): the header folds away. */
    fun onRefreshComplete(success: Boolean) {
        refreshing = false
        headerText.setText(R.string.pull_widget_pull_tip)
        resetScrollState()
    }

    /** Folds the header away and forgets any pull in progress. */
    fun resetScrollState() {
        pulling = false
        pullDistance = 0
        header.setPadding(0, if (refreshing) 0 else -headerHeight, 0, 0)
        setTipShown(refreshing)
    }

    /** Starts a refresh as a pull would, when one may start; returns whether it started. */
    fun triggerRefresh(): Boolean {
        if (!canRefresh()) return false
        startRefresh()
        return true
    }

    private fun setTipShown(shown: Boolean) {
        if (tipFullShown != shown) {
            tipFullShown = shown
            pullDownCallback?.invoke(shown)
        }
    }

    private fun startRefresh() {
        refreshing = true
        headerText.setText(R.string.pull_widget_refreshing)
        resetScrollState()
        pullDownListener?.onRefresh()
        pullListener?.onRefresh()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!refreshable || refreshing) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                val atTop = firstVisiblePosition == 0 && (getChildAt(0)?.top ?: 0) >= 0
                val dy = ((ev.y - downY) / 2).toInt()
                if (atTop && dy > 0) {
                    pulling = true
                    pullDistance = dy
                    header.setPadding(0, (dy - headerHeight).coerceAtMost(headerHeight), 0, 0)
                    headerText.setText(if (dy >= headerHeight) R.string.pull_widget_release_tip else R.string.pull_widget_pull_tip)
                    setTipShown(dy >= headerHeight)
                    return true
                } else if (pulling) {
                    resetScrollState()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pulling) {
                val release = pullDistance >= headerHeight && ev.actionMasked == MotionEvent.ACTION_UP
                pulling = false
                if (release) startRefresh() else resetScrollState()
                return true
            }
        }
        return super.onTouchEvent(ev)
    }

    // ---- load more

    fun showLoadMoreFooter() {
        if (!loadMoreShown) {
            addFooterView(footer, null, false)
            loadMoreShown = true
        }
        footer.visibility = if (hasMore) View.VISIBLE else View.GONE
    }

    /** Whether there is more to load; false hides the footer. Ends a load in progress. */
    fun setLoadMoreFinished(hasMore: Boolean) {
        this.hasMore = hasMore
        loadingMore = false
        footer.visibility = if (loadMoreShown && hasMore) View.VISIBLE else View.GONE
    }

    fun canLoadMore(): Boolean = loadMoreShown && hasMore && !loadingMore && !refreshing

    fun setLoadingMore() {
        loadingMore = true
        footer.visibility = View.VISIBLE
    }

    private fun maybeLoadMore() {
        if (canLoadMore()) pullListener?.onLoadMore()
    }

    // ---- checked items, by adapter position (headers included)

    /** Leaving the choice mode drops the checks, so the next choice starts with none. */
    override fun setChoiceMode(choiceMode: Int) {
        if (choiceMode == CHOICE_MODE_NONE) clearChoices()
        super.setChoiceMode(choiceMode)
    }

    fun setAllItemChecked(checked: Boolean) {
        val count = adapter?.count ?: return
        for (position in headerViewsCount until count - footerViewsCount) {
            setItemChecked(position, checked)
        }
    }

    fun setCurrentItemChecked(position: Int) = setItemChecked(position, true)

    fun clearCurrentItemChecked(position: Int) = setItemChecked(position, false)
}
