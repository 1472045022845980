/*
 * Shows search results in three layouts chosen by each item's uiType: 0 is a plain row, 2 is a
 * precise row, and any other value is a video card with video and audio tabs over a nested grid of
 * ResolutionAdapter options. setItems replaces the content as a whole. The holders read and write
 * selection and tab state directly on the shared item objects. The owner decides whether a row tap
 * changes selection through onCheckChanged, and a true result makes the holder repaint its check
 * icon. Taps on the name go to editNameListener, and the video card reports through the tab
 * listener whether the tab it shows has any resolutions.
 */
package com.cyviren.compass.network.search.ui.resource

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.network.search.ui.result.NetResourceItemUiState
import com.cyviren.compass.network.search.ui.result.ResultDataUiState
import com.torsavio.united.widget.updateVisibility

class ResourceAdapter(
    private val onCheckChanged: (item: NetResourceItemUiState) -> Boolean,
    private val editNameListener: (item: NetResourceItemUiState) -> Unit
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Called each time a video card shows a tab, on bind and on tab taps, with whether that tab
     * has resolutions. It stays null until setOnContentTabChangeListener runs, and reports made
     * before then are dropped.
     */
    private var tabChangeListener: ((hasResolutions: Boolean) -> Unit)? = null

    /**
     * The adapter's own list, refilled only by setItems. PreciseViewHolder reads its size to
     * decide whether selection is offered.
     */
    private val items = mutableListOf<NetResourceItemUiState>()

    /**
     * Plain row used for uiType 0.
     */
    inner class ResourceViewHolder(itemView: View) : BaseViewHolder(itemView) {
        fun bind(res: NetResourceItemUiState) {
            // The name is shown with its extension, so "clip" and "mp4" give "clip.mp4".
            setText(R.id.nameTv, "${res.name}.${res.ext}")

            // The size label is hidden only when data reports exactly 0. A null data gives null !=
            // 0L, which is true, so the label stays visible.
            setVisible(R.id.sizeTv, res.data?.size != 0L)
            setText(R.id.sizeTv, res.size)

            findViewOrNull<ImageView>(R.id.checkImg)?.updateCheckIcon(res.selected)
            findViewOrNull<ImageView>(R.id.iconImg)?.also {
                GlideImageLoader.getInstance().loadThumbnailByUrl(
                    res.icon, res.defaultIconResId, R.drawable.ic_net_video,
                    R.drawable.ic_net_video, true, null, it, null
                )
            }
            // The callback is expected to update res.selected itself. The icon is redrawn from
            // that flag only when the callback returns true; on false the old icon stays.
            itemView.setOnClickListener {
                if (onCheckChanged.invoke(res)) {
                    findViewOrNull<ImageView>(R.id.checkImg)?.updateCheckIcon(res.selected)
                }
            }
            // A tap on the name opens editing rather than toggling selection, because the name
            // view handles its own click.
            findViewOrNull<View>(R.id.nameTv)?.setOnClickListener {
                editNameListener.invoke(res)
            }
        }
    }

    /**
     * Precise row used for uiType 2. Selection is offered only when the adapter holds more than
     * one item. With a single item, the check icon is hidden and row taps do nothing.
     */
    inner class PreciseViewHolder(itemView: View) : BaseViewHolder(itemView) {
        fun bind(res: NetResourceItemUiState) {
            setText(R.id.nameTv, "${res.name}.${res.ext}")
            // Shows the size followed by the extension. When data size is 0, only a leading space
            // and the extension remain, for example " mp4".
            setText(R.id.sizeTv, "${if (res.data?.size == 0L) "" else res.size} ${res.ext}")

            findViewOrNull<ImageView>(R.id.iconImg)?.also {
                GlideImageLoader.getInstance().loadImage(
                    res.icon, res.defaultIconResId, res.defaultIconResId, res.defaultIconResId,
                    true, it, null
                )
            }

            findViewOrNull<View>(R.id.nameTv)?.setOnClickListener {
                editNameListener.invoke(res)
            }

            findViewOrNull<ImageView>(R.id.checkImg)?.also {
                // This reads the item count at bind time. setItems triggers a full rebind, so
                // visibility follows the current count.
                it.updateVisibility(items.size > 1)
                it.updateCheckIcon(res.selected)
            }
            findViewOrNull<ImageView>(R.id.labelImg)?.setImageResource(R.drawable.ic_net_search_image_label)
            itemView.setOnClickListener {
                if (items.size > 1) {
                    if (onCheckChanged.invoke(res)) {
                        findViewOrNull<ImageView>(R.id.checkImg)?.updateCheckIcon(res.selected)
                    }
                }
            }
        }
    }

    /**
     * Video card used for every uiType other than 0 and 2.
     */
    inner class VideoViewHolder(itemView: View) : BaseViewHolder(itemView) {
        fun bind(res: NetResourceItemUiState) {
            // The name is shown without its extension, and the duration fills the size slot.
            setText(R.id.nameTv, res.name)
            setText(R.id.sizeTv, res.duration)

            findViewOrNull<ImageView>(R.id.iconImg)?.also {
                GlideImageLoader.getInstance().loadImage(
                    res.icon, res.defaultIconResId, res.defaultIconResId, res.defaultIconResId,
                    true, it, null
                )
            }

            findViewOrNull<View>(R.id.nameTv)?.setOnClickListener {
                editNameListener.invoke(res)
            }

            // Restores the tab saved on the item (0 for video, anything else for audio), so a
            // recycled view shows the tab last picked for this item.
            if (res.selectedFormatType == 0) {
                showVideoTab(res)
            } else {
                showAudioTab(res)
            }

            // The audio tab is hidden when there are no audio resolutions. The video tab is always
            // shown.
            findViewOrNull<TextView>(R.id.audioRb)?.also {
                it.updateVisibility(res.audioResolutions.isNotEmpty())
            }

            findViewOrNull<TextView>(R.id.videoRb)?.also {
                it.setOnClickListener {
                    // Tapping the active tab again is ignored, which avoids swapping the adapter
                    // and calling the listener for nothing.
                    if (res.selectedFormatType != 0) {
                        res.selectedFormatType = 0
                        showVideoTab(res)
                    }
                }
                // The tab label includes the first resolution's extension in upper case, so "mp4"
                // becomes "MP4". An empty list or a null extension gives "".
                it.text = it.context.resources.getString(
                    R.string.net_search_video_tab,
                    res.videoResolutions.takeIf { it.isNotEmpty() }?.first()?.ext?.uppercase() ?: ""
                )
            }

            findViewOrNull<TextView>(R.id.audioRb)?.also {
                it.setOnClickListener {
                    if (res.selectedFormatType != 1) {
                        res.selectedFormatType = 1
                        showAudioTab(res)
                    }
                }
                it.text = it.context.resources.getString(
                    R.string.net_search_audio_tab,
                    res.audioResolutions.takeIf { it.isNotEmpty() }?.first()?.ext?.uppercase() ?: ""

                )
            }

            // Removes every existing decoration from last to first, so the indices stay valid
            // while removing, then adds one fresh spacing decoration. Without this, each rebind of
            // a recycled card would stack another decoration and widen the gaps.
            findViewOrNull<RecyclerView>(R.id.resolutionRv)?.also {
                if (it.itemDecorationCount > 0) {
                    for (i in it.itemDecorationCount - 1 downTo 0) {
                        it.removeItemDecorationAt(i)
                    }
                }
                it.addItemDecoration(GridSpacingDecoration(), 0)
            }
        }

        /**
         * Highlights the video tab, clears the audio tab's highlight, and reports whether video
         * resolutions exist. It then installs a new ResolutionAdapter over the item's own video
         * list, so picks in the grid change that list in place.
         */
        private fun showVideoTab(res: NetResourceItemUiState) {
            tabChangeListener?.invoke(res.videoResolutions.isNotEmpty())
            val resolutionRv = findViewOrNull<RecyclerView>(R.id.resolutionRv)

            findViewOrNull<TextView>(R.id.videoRb)?.also {
                it.setTextColor(it.context.resources.getColor(R.color.color_08bfd8))
                it.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_net_search_video_tab_selected,
                    0,
                    0,
                    0
                )
            }

            findViewOrNull<View>(R.id.video_tab_indicator)?.also {
                it.setBackgroundResource(R.drawable.bg_video_item_tab_selected)
            }

            findViewOrNull<TextView>(R.id.audioRb)?.also {
                it.setTextColor(it.context.resources.getColor(R.color.color_818999))
                it.setBackgroundColor(it.context.resources.getColor(R.color.transparent))
                it.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_net_search_audio_tab_unselected,
                    0,
                    0,
                    0
                )
            }
            findViewOrNull<View>(R.id.audio_tab_indicator)?.also {
                it.setBackgroundColor(it.context.resources.getColor(R.color.transparent))
            }
            resolutionRv?.adapter = ResolutionAdapter(res.videoResolutions)
        }

        /**
         * Mirrors showVideoTab for the audio list, with the highlight moved to the audio tab.
         */
        private fun showAudioTab(res: NetResourceItemUiState) {
            tabChangeListener?.invoke(res.audioResolutions.isNotEmpty())

            val resolutionRv = findViewOrNull<RecyclerView>(R.id.resolutionRv)

            findViewOrNull<TextView>(R.id.audioRb)?.also {
                it.setTextColor(it.context.resources.getColor(R.color.color_08bfd8))
                it.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_net_search_audio_tab_selected,
                    0,
                    0,
                    0
                )
            }

            findViewOrNull<View>(R.id.audio_tab_indicator)?.also {
                it.setBackgroundResource(R.drawable.bg_video_item_tab_selected)
            }

            findViewOrNull<TextView>(R.id.videoRb)?.also {
                it.setTextColor(it.context.resources.getColor(R.color.color_818999))
                it.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_net_search_video_tab_unselected,
                    0,
                    0,
                    0
                )
            }

            findViewOrNull<View>(R.id.video_tab_indicator)?.also {
                it.setBackgroundColor(it.context.resources.getColor(R.color.transparent))
            }

            resolutionRv?.adapter = ResolutionAdapter(res.audioResolutions)
        }
    }

    /**
     * Adds a dimen_15dp gap below every cell and to the right of every cell except those in the
     * last column. Offsets stay at zero unless the parent uses a GridLayoutManager and the cell
     * has grid layout params.
     */
    private class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
            val layoutParams =
                view.layoutParams as? GridLayoutManager.LayoutParams ?: return

            val position = layoutParams.spanIndex
            val spacing = layoutManager.spanCount
            val space = view.context.resources.getDimensionPixelOffset(R.dimen.dimen_15dp)
            // Here `position` holds the span index and `spacing` holds the span count. With a span
            // count of 3, indices 0 and 1 get right and bottom space, while index 2 gets only
            // bottom space.
            if (position == spacing - 1) {
                outRect.set(0, 0, 0, space)
            } else {
                outRect.set(0, 0, space, space)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Each holder type binds itself; a holder of any other type is left unbound.
        if (holder is ResourceViewHolder) {
            holder.bind(items[position])
        } else if (holder is PreciseViewHolder) {
            holder.bind(items[position])
        } else if (holder is VideoViewHolder) {
            holder.bind(items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Feeds the item's uiType into onCreateViewHolder, which picks the layout.
        return items[position].uiType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            0 -> { // normal
                ResourceViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.net_resource_item, parent, false)
                )
            }
            2 -> { // precise
                PreciseViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.net_resource_precise_item, parent, false)
                )
            }
            else -> {
                // Every other view type, including 1 or any unexpected value, gets the video card.
                VideoViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.net_resource_video_item, parent, false)
                )
            }
        }
    }

    private fun ImageView.updateCheckIcon(checked: Boolean) {
        setImageResource(
            if (checked) R.drawable.ic_net_resource_checked_shape
            else R.drawable.ic_net_resource_uncheck_shape
        )
    }

    /**
     * Replaces any earlier listener. Only VideoViewHolder calls it.
     */
    fun setOnContentTabChangeListener(contentTabChanagerListener: (Boolean) -> Unit) {
        tabChangeListener = contentTabChanagerListener
    }

    /**
     * The adapter keeps its own list but shares the item objects, so selection and tab changes
     * made here show up on the caller's items. A full rebind is needed because precise rows depend
     * on the total count.
     */
    fun setItems(data: ResultDataUiState) {
        items.clear()
        items.addAll(data.items)
        notifyDataSetChanged()
    }
}
