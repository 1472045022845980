/*
 * A RelativeLayout that inflates a refresh wrapper, a drag-select list, an empty view and a
 * loading view, and uses setState to choose which of them is visible. The wrapper's refresh and
 * load-more events are passed to lambdas that callers set later. The handlers read those fields
 * when an event fires, so setting them after construction still works. The list helpers delegate
 * to the inner list, and enablePushEvent keeps the wrapper's load-more switch and the footer of a
 * BaseLoadMoreAdapter in step.
 */
package com.torsavio.united.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.EmptyView
import com.torsavio.united.widget.progress.LoadingView
import com.torsavio.united.widget.recyclerview.adapter.BaseLoadMoreAdapter
import com.torsavio.united.widget.recyclerview.dragselect.singledragselect.DragSelectRecyclerView
import com.torsavio.united.widget.smartrefresh.RefreshLayoutWrapperView

@Tag("StateRecycleView")
class StateRecycleView : RelativeLayout {
    /**
     * EMPTY, ERROR and NET_ERROR all show the same empty view and hide the list. Only NET_ERROR
     * also stops loading.
     */
    enum class State {
        // 初始化
        INIT_LOADING,
        // 正常显示列表
        NORMAL,
        // 列表为空
        EMPTY,
        // 异常状态
        ERROR,
        // 无网络
        NET_ERROR,
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // The layout is inflated and attached to this view, which must happen before the
        // findViewById lookups below or they would find nothing.
        LayoutInflater.from(context).inflate(R.layout.widget_state_recycle_view, this)
        refreshLayout = findViewById(R.id.refresh_layout)
        list = findViewById(R.id.list)
        empty = findViewById(R.id.empty_view)
        initLoading = findViewById(R.id.loading_view)
        // These closures read refreshEvent and loadMoreEvent when an event fires, so an event that
        // arrives before a lambda is set does nothing.
        refreshLayout.setOnRefreshEvent {
            refreshEvent?.invoke()
        }
        refreshLayout.setOnLoadMoreEvent {
            loadMoreEvent?.invoke()
        }
    }

    private val refreshLayout: RefreshLayoutWrapperView
    val list: DragSelectRecyclerView
    val empty: EmptyView
    val initLoading: LoadingView
    /**
     * Setting this to false disables load-more on the wrapper and tells a BaseLoadMoreAdapter to
     * show its footer, and true does the reverse. Only the adapter present at that moment is
     * updated, so an adapter set later through setAdapter is not told.
     */
    var enablePushEvent: Boolean = true
        set(value) {
            field = value
            refreshLayout.enableLoadMore(value)
            val adapter = list.adapter
            if (adapter is BaseLoadMoreAdapter) {
                adapter.setFooterShown(!enablePushEvent)
            }
        }

    fun addItemDecoration(decor: RecyclerView.ItemDecoration) {
        list.addItemDecoration(decor)
    }

    fun enablePullEvent(isEnable: Boolean) {
        refreshLayout.enableRefresh(isEnable)
    }

    fun getAdapter() = list.adapter

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        list.adapter = adapter
    }

    fun setLayoutManager(layout: RecyclerView.LayoutManager) {
        list.layoutManager = layout
    }

    fun setOnLoadMoreEvent(event: () -> Unit) {
        loadMoreEvent = event
    }

    fun setOnRefreshEvent(event: () -> Unit) {
        refreshEvent = event
    }

    fun setState(state: State) {
        // Logs the name of each requested state before applying it.
        d(state.name)
        when (state) {
            State.NORMAL -> {
                initLoading.visibility = View.GONE
                empty.visibility = View.GONE
                refreshLayout.visibility = View.VISIBLE
                // Entering NORMAL also ends any running refresh or load-more indicator on the
                // wrapper.
                stopLoading()
                list.visibility = View.VISIBLE
            }
            State.EMPTY -> {
                initLoading.visibility = View.GONE
                empty.visibility = View.VISIBLE
                refreshLayout.visibility = View.GONE
                // Unlike NORMAL and NET_ERROR, this branch leaves the wrapper's loading state as
                // it is.
                list.visibility = View.GONE
            }
            State.NET_ERROR -> {
                initLoading.visibility = View.GONE
                empty.visibility = View.VISIBLE
                refreshLayout.visibility = View.GONE
                stopLoading()
                list.visibility = View.GONE
            }
            State.INIT_LOADING -> {
                initLoading.visibility = View.VISIBLE
                empty.visibility = View.GONE
                refreshLayout.visibility = View.GONE
                // Only the loading view stays visible while the first load runs.
                list.visibility = View.GONE
            }
            State.ERROR -> {
                initLoading.visibility = View.GONE
                empty.visibility = View.VISIBLE
                refreshLayout.visibility = View.GONE
                list.visibility = View.GONE
            }
        }
    }

    fun stopLoading() {
        refreshLayout.stopLoading()
    }

    /**
     * Both stay null until set, and each setter replaces the previous lambda.
     */
    private var loadMoreEvent: (() -> Unit)? = null
    private var refreshEvent: (() -> Unit)? = null
}
