/*
 * Hosts a drag-select grid of paged items inside a pull-to-refresh layout, backed by one lazily
 * built PagedAdapter. The constructor arguments are handed on to that adapter, and new pages reach
 * it through updateDataSource. When the view is created, the grid layout manager, spacing
 * decoration and span lookup are all tied to that same adapter instance. Pull gestures are closed
 * at once, and the onViewCreated callback then receives the configured list. With no config
 * nothing is wired, and with no data view factory no adapter exists.
 */
package com.jaldevel.drive.business.widget.paging

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.jaldevel.drive.business.widget.recyclerview.GridSpacingDecoration
import com.torsavio.kotlin.extension.Tag

@Tag("SelectablePagingFragment")
class SelectablePagingFragment<T : PagingItem> constructor(
    private val config: AdapterConfig<T>? = null,
    private val sectionViewFactory: ViewHolderFactory? = null,
    private val dataViewFactory: ViewHolderFactory? = null,
    private val headerViewFactory: HeaderViewHolderFactory? = null,
    private val footerViewFactory: HeaderViewHolderFactory? = null,
    private val onPreviewClick: ((item: T, view: View, position: Int) -> Unit)? = null,
    private val onLongClick: ((item: T, view: View, position: Int) -> Unit)? = null,
    private val onSelectedChanged: (() -> Unit)? = null,
    private val onEditModelChanged: ((isInEditMode: Boolean) -> Unit)? = null,
    private val onViewCreated: ((recyclerView: RecyclerView) -> Unit)? = null,
    private val itemDecoration: RecyclerView.ItemDecoration = GridSpacingDecoration(config?.itemSpacing() ?: 0),
) :
    Fragment() {

    /**
     * Looked up in the current view on each access; requireView throws if read before the view
     * exists.
     */
    val recyclerView: DragSelectRecyclerView
        get() = requireView().findViewById(R.id.rv_list)
    val pullRefreshLayout: CustomPullToRefreshLayout
        get() = requireView().findViewById(R.id.pull_to_refresh_layout)

    /**
     * Built once on first read and then shared by updateDataSource, the span lookup and the list.
     * It stays null unless both config and dataViewFactory were given, so every use goes through a
     * null check.
     */
    val adapter: PagedAdapter<T>? by lazy {
        if (config != null && dataViewFactory != null) {
            PagedAdapter(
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
     * With no adapter the list is dropped and the callback never runs.
     */
    fun updateDataSource(dataSource: PagedList<T>, callback: Runnable? = null) {
        adapter?.submitList(dataSource, callback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_singledragselect_universal, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a config the view stays bare: no layout manager, decoration, adapter, pull
        // listener or onViewCreated callback.
        config ?: return
        recyclerView.addItemDecoration(itemDecoration)
        // A null animator turns off RecyclerView's add, remove and change animations.
        recyclerView.itemAnimator = null
        recyclerView.apply {
            layoutManager = GridLayoutManager(view.context, config.spanSize).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // The qualified this reaches the fragment's adapter rather than the
                        // RecyclerView's property. With no adapter, each position takes one span.
                        return this@SelectablePagingFragment.adapter?.spanSizeAt(position, config.spanSize) ?: 1
                    }
                }
            }
            // This is the same instance the span lookup queries, so spans and bound items come
            // from one source.
            adapter = this@SelectablePagingFragment.adapter
        }

        pullRefreshLayout.enablePushEvent(false)
        // Both refresh and load-more end the loading state immediately; no data is fetched here.
        pullRefreshLayout.setPullListener(object : CustomPullToRefreshLayout.OnPullListener {
            override fun onRefresh() {
                pullRefreshLayout.stopLoading()
            }

            override fun onLoadMore() {
                pullRefreshLayout.stopLoading()
            }
        })

        // Runs last, after the layout manager and adapter are in place.
        onViewCreated?.let { it(recyclerView) }
    }
}
