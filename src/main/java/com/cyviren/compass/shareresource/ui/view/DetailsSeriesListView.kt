/*
 * Compound view that shows a shared resource's series episodes in a RecyclerView backed by
 * DetailsSeriesAdapter. loadData asks a SerialListViewModel for the series and observes its
 * LiveData. Each emission fills the adapter, marks the entry at the given index as playing,
 * updates the episode count text and scrolls near that entry. Row taps and playSeriesByPosition
 * both go through onItemClick, which moves the playing mark before forwarding to
 * onItemClickListener. Only one observer is kept at a time, because removeSeriesObserver holds the
 * removal for the previous one and runs before a new observation starts.
 */
package com.cyviren.compass.shareresource.ui.view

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
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState
import com.cyviren.compass.shareresource.viewmodel.SerialListViewModel
import com.cyviren.compass.util.DensityUtils

@Tag("DetailsSeriesListView")
class DetailsSeriesListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the tapped or programmatically played item and its position, after the adapter's
     * playing mark has moved.
     */
    var onItemClickListener: ((SeriesUiItemState, Int) -> Unit)? = null

    /**
     * Invoked from the see-more text, whose click handler is reattached on every series emission.
     */
    var onMoreBtnClickListener: (() -> Unit)? = null

    /**
     * The item last passed to loadData, kept so a reload for the same resource id can be skipped.
     */
    private var shareResourceItem: ShareResourceDataItem? = null

    /**
     * Removes the current LiveData observer; null when nothing is being observed.
     */
    private var removeSeriesObserver: (() -> Unit)? = null

    /**
     * Routing row clicks through onItemClick keeps the adapter's playing highlight in step with
     * every listener call.
     */
    private val seriesAdapter: DetailsSeriesAdapter by lazy {
        DetailsSeriesAdapter().apply {
            setOnItemClickListener(::onItemClick)
        }
    }

    /**
     * A 10dp gap, converted to pixels once.
     */
    private val itemSpacing: Int by lazy {
        DensityUtils.dpToPx(10f)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_details_series_list_view, this, true)

        findViewById<RecyclerView>(R.id.rv_series_list)?.apply {
            adapter = seriesAdapter
        }
        // Without an item animator, the notifyItemChanged calls from updatePlayingItem redraw rows
        // with no change animation.
        findViewById<RecyclerView>(R.id.rv_series_list)?.itemAnimator = null

        findViewById<RecyclerView>(R.id.rv_series_list)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every row except the first gets a left gap, so spacing appears only between
                // rows. For example, row 0 starts flush and each later row sits itemSpacing after
                // the previous one.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.left = itemSpacing
                }
            }
        })
    }

    /**
     * index is the entry to mark as playing. onLoadFinish receives the whole list and that entry,
     * but only when index falls inside the emitted list.
     */
    fun loadData(dataItem: ShareResourceDataItem, viewModel: SerialListViewModel, owner: LifecycleOwner, index: Int, onLoadFinish: ((List<SeriesUiItemState>, SeriesUiItemState) -> Unit)? = null) {

        // Only the resource id is compared, so a different dataItem with the same id leaves the
        // old observer and list in place.
        if (shareResourceItem != null) {
            val resourceInfo = shareResourceItem?.resourceInfo
            if (resourceInfo != null && dataItem.resourceInfo.id == resourceInfo.id) {
                // 资源信息没有更新，则不更新附加信息
                return
            }
        }
        shareResourceItem = dataItem
        // Detaching the previous observer first stops an earlier resource's emissions from
        // overwriting this list.
        removeSeriesObserver?.invoke()
        removeSeriesObserver = null

        // The share path is decoded before it is sent with the request.
        val path = Uri.decode(dataItem.shareInfo.path).toString()

        viewModel.requestSeriesList(
            shareId = dataItem.shareInfo.shareId,
            tvCnt = dataItem.resourceInfo.tvCnt,
            uk = dataItem.shareInfo.uk,
            path = path,
            isDirectPeek = false,
        )
        val seriesLiveData = viewModel.getSeriesList()
        val seriesObserver = Observer<List<SeriesUiItemState>?> { seriesList ->
            val safeList = seriesList ?: emptyList()
            findViewById<TextView>(R.id.tv_selected_drama_series)?.text =
                resources.getString(R.string.playing_full_episodes, safeList.size.toString())
            findViewById<AppCompatTextView>(R.id.tv_see_more_series)?.setOnClickListener {
                onMoreBtnClickListener?.invoke()
            }
            // The flag is set before setItems, so the first bind already draws this item as
            // playing.
            if (index in safeList.indices) {
                safeList[index].isCurrentPlayingItem = true
                seriesAdapter.setCurrentPlayingPosition(index)
            }
            seriesAdapter.setItems(safeList)
            // Puts the item before the playing one at the start; for example, index 4 brings item
            // 3 to the edge, and index 0 stays at 0.
            scrollToPosition(if (index == 0) index else index - 1)
            if (index in safeList.indices) {
                onLoadFinish?.invoke(safeList, safeList[index])
            }
        }
        // Tied to the owner's lifecycle, and removeSeriesObserver also allows explicit removal on
        // the next loadData.
        seriesLiveData.observe(owner, seriesObserver)
        removeSeriesObserver = { seriesLiveData.removeObserver(seriesObserver) }
    }

    /**
     * Returns false when position is not below itemCount. Otherwise it marks the row, scrolls it
     * to the start and reports it as a click, so onItemClickListener fires.
     */
    fun playSeriesByPosition(position: Int): Boolean {
        if (seriesAdapter.itemCount > position) {
            seriesAdapter.updatePlayingItem(position)
            scrollToPosition(position)
            onItemClick(seriesAdapter.getItem(position), position)
            return true
        } else {
            return false
        }
    }

    /**
     * An offset of 0 aligns the item with the list's start edge. Any throwable, such as from a
     * missing RecyclerView, is logged instead of propagated.
     */
    fun scrollToPosition(index: Int) {
        try {
            (findViewById<RecyclerView>(R.id.rv_series_list).layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(index, 0)
        } catch (e: Throwable) {
            "scrollToPosition 失败了 $e".d()
        }
    }

    /**
     * Moves the playing mark without scrolling or calling onItemClickListener.
     */
    fun selectItemPosition(index: Int) {
        seriesAdapter.updatePlayingItem(index)
    }

    private fun onItemClick(itemData: SeriesUiItemState, position: Int) {
        seriesAdapter.updatePlayingItem(position)
        onItemClickListener?.invoke(itemData, position)
    }

    /**
     * Example: with 5 items, index 3 gives nextIndex 4, so the result is true, while index 4 gives
     * 5, so it is false.
     */
    fun hasNextSeries(index: Int): Boolean {
        val nextIndex = index + 1
        return seriesAdapter.itemCount > nextIndex && nextIndex >= 0
    }
}
