/*
 * Fragment that shows a paged, selectable grid. It builds a SelectablePagingAdapter from the
 * constructor arguments and wires it into the RecyclerView with a grid layout. New PagedLists
 * arrive through updateDataSource. The span of each position comes from the adapter. Once setup
 * ends, the recycler view is handed to the onViewCreated callback.
 */
package com.cyviren.compass.business.widget.paging

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.business.widget.recyclerview.SpacingItemDecoration

/**
 * 基于paging的可选择列表
 */
@Tag("SelectablePagingFragment")
class SelectablePagingFragment<T : PageDelayProvider>(
    private val config: SelectablePagingAdapter.SelectionConfig<T>? = null,
    private val sectionViewFactory: ViewHolderFactory? = null,
    private val dataViewFactory: ViewHolderFactory? = null,
    private val headerViewFactory: HeaderViewHolderFactory? = null,
    private val footerViewFactory: HeaderViewHolderFactory? = null,
    private val onPreviewClick: ((item: T, view: View, position: Int) -> Unit)? = null,
    private val onLongClick: ((item: T, view: View, position: Int) -> Unit)? = null,
    private val onSelectedChanged: (() -> Unit)? = null,
    private val onEditModelChanged: ((Boolean) -> Unit)? = null,
    private val onViewCreated: ((recyclerView: RecyclerView) -> Unit)? = null,
    private val itemDecoration: RecyclerView.ItemDecoration = SpacingItemDecoration(config?.itemDividerWidth ?: 0)
) :
    Fragment() {

    /**
     * Lazy, so it is made once per fragment instance and kept when the view is recreated; it is
     * null unless both config and dataViewFactory are given.
     */
    val adapter: SelectablePagingAdapter<T>? by lazy {
        if (config != null && dataViewFactory != null) {
            SelectablePagingAdapter(
                config,
                sectionViewFactory,
                dataViewFactory,
                headerViewFactory,
                footerViewFactory,
                onPreviewClick,
                onLongClick,
                onEditModelChanged,
                onSelectedChanged
            )
        } else {
            null
        }
    }

    /**
     * requireView() throws if read before onCreateView or after the view is destroyed; each read
     * looks in the current view, so a view made again after the back stack is the one returned.
     */
    val pullRefreshLayout: CustomPullToRefreshLayout
        get() = requireView().findViewById(R.id.pull_refresh_layout)

    val recyclerView: DragSelectRecyclerView
        get() = requireView().findViewById(R.id.rv_list)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_selectable_paging, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without config nothing is set up: no decoration, layout manager, adapter, pull listener
        // or callback.
        if (config == null) {
            return
        }

        // apply returns the recycler view, so the adapter is assigned only after the decoration
        // and layout manager are in place.
        requireView().findViewById<DragSelectRecyclerView>(R.id.rv_list).apply {
            addItemDecoration(itemDecoration)
            // With no item animator, list updates show without change animations.
            itemAnimator = null
            layoutManager = GridLayoutManager(view.context, config.spanSize).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Asks the adapter for each position's span given the full span count; with no
                    // adapter every item takes one span, so with spanSize 3 three items share a
                    // row.
                    override fun getSpanSize(position: Int): Int {
                        return this@SelectablePagingFragment.adapter?.getSpanSize(position, config.spanSize) ?: 1
                    }
                }
            }
        }.adapter = adapter

        requireView().findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout).apply {
            enablePushEvent(false)
            // Both callbacks only call stopLoading, so a pull ends at once without loading
            // anything from here.
            setPullListener(object : CustomPullToRefreshLayout.OnPullListener {
                override fun onRefresh() {
                    stopLoading()
                }

                override fun onLoadMore() {
                    stopLoading()
                }
            })
        }

        // Called last, so the callback sees the recycler view with its adapter and layout manager
        // already set.
        onViewCreated?.invoke(requireView().findViewById(R.id.rv_list))
    }

    /**
     * Passes the list and callback to the adapter's submitList; with no adapter both are dropped.
     */
    fun updateDataSource(dataSource: PagedList<T>, callback: Runnable? = null) {
        adapter?.submitList(dataSource, callback)
    }
}
