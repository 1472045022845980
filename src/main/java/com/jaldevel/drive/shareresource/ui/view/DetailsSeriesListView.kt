/*
 * Shows a horizontal list of episodes for one shared resource, fed by a SeriesFeedViewModel.
 * loadData asks the view model to load the episodes and observes its pages LiveData. Each emission
 * updates the count text, marks and scrolls to the initial episode, and hands the list to the
 * adapter. Clicks from the adapter and calls to playSeriesByPosition both select the item and pass
 * it to onItemClickListener. The shared state is the current resource and a function that detaches
 * the previous observer, so loading a different resource replaces the old subscription.
 */
package com.jaldevel.drive.shareresource.ui.view

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.R
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.ui.state.SeriesUiItemState
import com.jaldevel.drive.shareresource.viewmodel.SeriesFeedViewModel
import com.jaldevel.drive.util.DisplayUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

/**
 * 分享资源选集列表View
 */
@Tag("DetailsSeriesListView")
class DetailsSeriesListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Resource shown now; loadData compares its id to skip reloading the same resource.
     */
    private var shareResourceItem: ShareResourceDataItem? = null

    /**
     * Detaches the observer added by the last loadData; it is invoked and cleared before a new
     * observer is attached, so only one pages observer stays registered.
     */
    private var removeSeriesObserver: (() -> Unit)? = null

    private val seriesAdapter by lazy {
        createSeriesAdapter()
    }

    var onItemClickListener: ((SeriesUiItemState, Int) -> Unit)? = null
    var onMoreBtnClickListener: (() -> Unit)? = null

    private val itemSpacing by lazy {
        DisplayUtils.dp2px(ITEM_SPACING_DP)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.details_series_list_view, this, true)
        findViewById<RecyclerView>(R.id.rv_series)?.adapter = seriesAdapter
        // With no item animator, selection changes redraw at once without change animations.
        findViewById<RecyclerView>(R.id.rv_series)?.itemAnimator = null
        findViewById<RecyclerView>(R.id.rv_series)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only items after the first get the left gap, so the first item sits flush with
                // the start of the list.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.left = itemSpacing
                }
            }
        })
    }

    private fun createSeriesAdapter(): SeriesAdapter {
        val adapter = SeriesAdapter()
        adapter.setOnItemClick(::onItemClick)
        return adapter
    }

    fun loadData(
        dataItem: ShareResourceDataItem,
        viewModel: SeriesFeedViewModel,
        owner: LifecycleOwner,
        initialPosition: Int,
        onSelectedCallback: ((List<SeriesUiItemState>, SeriesUiItemState) -> Unit)? = null
    ) {
        // Same resource id as before: return early, keeping the existing observer and adapter
        // data.
        if (shareResourceItem?.resourceInfo?.id == dataItem.resourceInfo.id) return
        shareResourceItem = dataItem
        removeSeriesObserver?.invoke()
        removeSeriesObserver = null
        // The share path is stored URI-encoded and is decoded before it goes to loadSeries.
        val path = Uri.decode(dataItem.shareInfo.path).toString()
        viewModel.loadSeries(dataItem.shareInfo.shareId,
            dataItem.resourceInfo.tvCnt, dataItem.shareInfo.uk, path, false)
        val pages = viewModel.pages
        val pagesObserver = Observer<List<SeriesUiItemState>?> { list ->
            findViewById<TextView>(R.id.episode_count_text_view)?.text = resources.getString(
                R.string.detail_episode_title_hide, (list?.size ?: 0).toString()
            )
            findViewById<AppCompatTextView>(R.id.more_btn)?.setOnClickListener {
                onMoreBtnClickListener?.invoke()
            }
            // A null list is treated as empty, so the count shows 0 and nothing is marked or
            // selected.
            val bookmarkPagesData: List<SeriesUiItemState> = list ?: emptyList()
            // An initialPosition outside the list, e.g. 7 for a 5-item list, marks nothing and
            // also skips onSelectedCallback below.
            if (initialPosition in bookmarkPagesData.indices) {
                bookmarkPagesData[initialPosition].currentPlayingItem = true
                seriesAdapter.markPlaying(initialPosition)
            }
            seriesAdapter.setData(bookmarkPagesData)
            // Scrolls so the episode before the current one sits at the start, e.g.
            // initialPosition 5 scrolls to 4, leaving one earlier episode in view; 0 stays 0.
            scrollToPosition(if (initialPosition == 0) initialPosition else initialPosition - 1)
            if (initialPosition in bookmarkPagesData.indices) {
                onSelectedCallback?.invoke(bookmarkPagesData, bookmarkPagesData[initialPosition])
            }
        }
        pages.observe(owner, pagesObserver)
        // Keeps a closure over this pages instance and observer so the next loadData for another
        // resource can unregister it.
        removeSeriesObserver = { pages.removeObserver(pagesObserver) }
    }

    fun scrollToPosition(index: Int) {
        // Any failure here, including a missing RecyclerView, is caught and only logged.
        try {
            val layoutManager = findViewById<RecyclerView>(R.id.rv_series).layoutManager
            // Only a LinearLayoutManager is scrolled; any other layout manager is left as it is.
            when (layoutManager) {
                is LinearLayoutManager -> layoutManager.scrollToPositionWithOffset(index, 0)
            }
        } catch (e: Throwable) {
            "scrollToPosition 失败了 $e".d()
        }
    }

    fun selectItemPosition(index: Int) {
        seriesAdapter.selectItem(index)
    }

    /**
     * Adapter clicks and playSeriesByPosition both come through here, so selection is updated
     * before the listener hears of it.
     */
    private fun onItemClick(itemData: SeriesUiItemState, position: Int) {
        seriesAdapter.selectItem(position)
        onItemClickListener?.invoke(itemData, position)
    }

    /**
     * True when index + 1 is a valid adapter position, e.g. with 5 items index 3 gives true and
     * index 4 gives false.
     */
    fun hasNextSeries(index: Int): Boolean {
        val nextPosition = index + 1
        return seriesAdapter.itemCount > nextPosition
                && nextPosition >= 0
    }

    fun playSeriesByPosition(position: Int): Boolean {
        // Positions at or past the end return false without changing selection, e.g. position 5
        // with 5 items.
        if (seriesAdapter.itemCount <= position) return false
        seriesAdapter.selectItem(position)
        scrollToPosition(position)
        onItemClick(seriesAdapter.getItem(position), position)
        return true
    }

    companion object {

        private const val ITEM_SPACING_DP = 10f
    }
}
