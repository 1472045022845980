/*
 * Shows recent uploads as one flat list of rows: a time header per upload group, followed by its
 * picture, video and file sections, each holding a nested RecyclerView with its own adapter.
 * Several rows can point at the same RecentUpload, so selection flags live on that shared object
 * and every row reads them when bound. The adapter keeps running selectedCount and totalCount
 * figures. submitItems recomputes them from scratch, and the header and section select buttons,
 * selectAll and setSelectMode adjust them, each change being reported through
 * onSelectFileNumChangeListener. Tapping any select button outside select mode first switches
 * select mode on and sets editStatusLiveData to true.
 */
package com.torsavio.united.record.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.record.model.RecentUpload
import com.torsavio.united.record.model.RecentUploadFileContact
import com.torsavio.united.record.model.RecordState
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.business.widget.common.SpacingItemDecoration
import kotlin.math.roundToInt

/**
 * context supplies the display density, strings and layout managers. date is only tested against
 * -1 to build the header time flag. The three callbacks are passed to the nested adapters.
 */
class RecentAdapter(
    private val editStatusLiveData: MutableLiveData<Boolean>,
    private val context: Context,
    private val date: Int,
    private val onImageViewAll: (RecentUploadFileContact) -> Unit,
    private val onVideoViewAll: (RecentUploadFileContact) -> Unit,
    private val onFileViewAll: (RecentUploadFileContact) -> Unit
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Flat row list. A header and its sections usually share one RecentUpload, which is why the
     * counting loops below skip a RecentUpload they have already seen.
     */
    private val items = mutableListOf<RecordState>()
    private var inSelectMode = false
    /**
     * Number of entries over all distinct uploads, recomputed only in submitItems.
     */
    private var totalCount = 0
    /**
     * Kept in step with the checked flags by adding or subtracting whole section sizes on each
     * toggle, never by recounting.
     */
    private var selectedCount = 0

    /**
     * Spacing values are dp converted to pixels and rounded, e.g. at density 2.75, 3dp becomes
     * 8px.
     */
    private val gridDecoration =
        SpacingItemDecoration(0, (3 * context.resources.displayMetrics.density).roundToInt(), (3 * context.resources.displayMetrics.density).roundToInt())
    private val videoDecoration =
        SpacingItemDecoration(1, (8 * context.resources.displayMetrics.density).roundToInt(), 0)
    private val smallImageMargin = (6 * context.resources.displayMetrics.density).roundToInt()
    /**
     * E.g. 17dp at density 2.75 is 46.75, which rounds to 47px.
     */
    private val largeImageMargin = (17 * context.resources.displayMetrics.density).roundToInt()
    private val defaultContentMargin = (13 * context.resources.displayMetrics.density).roundToInt()
    private val fileContentMargin = (5 * context.resources.displayMetrics.density).roundToInt()
    /**
     * Defaults to a no-op, so reporting before a listener is set does nothing.
     */
    var onSelectFileNumChangeListener: (selectedCount: Int, totalCount: Int) -> Unit = { _, _ -> }

    override fun getItemCount() = items.size

    /**
     * A TimeHeader row is the time header (view type 0). Every other state is a content section bound
     * with the shared content layout.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is RecordState.TimeHeader -> 0
        is RecordState.PictureSection -> 1
        is RecordState.VideoSection -> 2
        is RecordState.FileSection -> 3
    }

    /**
     * Collects the entries of every checked section across distinct uploads, in row order. A
     * checked section contributes its whole list, so partial selection inside a section is not
     * represented here.
     */
    fun getSelectedRecords(): List<RecentUploadFileContact> {
        val selectedRecords = mutableListOf<RecentUploadFileContact>()
        val distinctList = mutableSetOf<RecentUpload>()
        items.forEach {
            if (!distinctList.contains(it.data)) {
                if (it.data.isImageChecked) {
                    selectedRecords.addAll(it.data.uploadImageList)
                }
                if (it.data.isVideoChecked) {
                    selectedRecords.addAll(it.data.uploadVideoList)
                }
                if (it.data.isFileChecked) {
                    selectedRecords.addAll(it.data.uploadFileList)
                }
                distinctList.add(it.data)
            }
        }
        return selectedRecords
    }

    /**
     * Also true when both counts are 0, e.g. after an empty or null list was submitted.
     */
    fun isAllSelected() = selectedCount == totalCount

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[position]
        when (item) {
            is RecordState.TimeHeader -> bindTimeHeader(item.data, holder, position)
            is RecordState.PictureSection -> bindPictureSection(item.data, holder, position)
            is RecordState.VideoSection -> bindVideoSection(item.data, holder, position)
            is RecordState.FileSection -> bindFileSection(item.data, holder, position)
        }
    }

    /**
     * View type 0 gets the header layout and all section types share the content layout, so the
     * bind methods tell sections apart by item type, not by layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            if (viewType == 0) R.layout.record_item_recent_upload_title else R.layout.record_item_recent_upload_content,
            parent,
            false
        )
        return BaseViewHolder(view)
    }

    /**
     * Sets selectedCount straight to totalCount or 0 instead of summing sections. The flags are
     * set through isAllChecked on every row's data, so a shared upload is set more than once, with
     * the same value.
     */
    fun selectAll(boolean: Boolean) {
        selectedCount = if (boolean) totalCount else 0
        items.forEach { it.data.isAllChecked = boolean }
        notifyDataSetChanged()
        onSelectFileNumChangeListener(selectedCount, totalCount)
    }

    private fun bindTimeHeader(data: RecentUpload, holder: BaseViewHolder, position: Int) {
        val selectAll = holder.itemView.findViewById<ImageView>(R.id.iv_select_all)
        selectAll.setImageResource(getSelectIcon())
        selectAll.isSelected = data.isAllChecked
        // The boolean passed to formatTime is simply whether date differs from -1.
        val timeText = context.getString(R.string.date_format_today_tomorrow, RecentMediaUtil.formatTime(context, data.cTime, date != -1))
        holder.setText2(R.id.tv_upload_time, timeText)
        // The listener is replaced on every bind, so it always works on the data of the row
        // currently shown.
        selectAll.setOnClickListener {
            // The old section flags are saved first because the count change depends on them. A
            // section that was already in the new state must not be counted twice.
            val originalImageChecked = data.isImageChecked
            val originalVideoChecked = data.isVideoChecked
            val originalFileChecked = data.isFileChecked

            data.isAllChecked = !data.isAllChecked
            // Runs before the count update. If select mode was off, setSelectMode(true) reports
            // the old count, and the report below then sends the new one.
            notifySelectionChanged()

            // Example: images (4) already checked, videos (2) and files (3) not. Checking all adds
            // 2 + 3 = 5, and unchecking later subtracts 4 + 2 + 3 = 9.
            if (data.isAllChecked) {
                if (!originalImageChecked) {
                    selectedCount += data.uploadImageList.size
                }
                if (!originalVideoChecked) {
                    selectedCount += data.uploadVideoList.size
                }
                if (!originalFileChecked) {
                    selectedCount += data.uploadFileList.size
                }
            } else {
                if (originalImageChecked) {
                    selectedCount -= data.uploadImageList.size
                }
                if (originalVideoChecked) {
                    selectedCount -= data.uploadVideoList.size
                }
                if (originalFileChecked) {
                    selectedCount -= data.uploadFileList.size
                }
            }
            onSelectFileNumChangeListener(selectedCount, totalCount)
        }
    }

    private fun bindPictureSection(data: RecentUpload, holder: BaseViewHolder, position: Int) {
        // Margins are recomputed on every bind because recycled views keep the values of whatever
        // row they showed before.
        applyTitleMargins(holder, position)
        val rvContent: RecyclerView = holder.itemView.findViewById(R.id.rv_content)
        val tvContentTitle: TextView = holder.itemView.findViewById(R.id.tv_content_title)
        val selectAll: ImageView = holder.itemView.findViewById(R.id.iv_content_select_all)
        selectAll.setImageResource(getSelectIcon())
        selectAll.isSelected = data.isImageChecked
        tvContentTitle.text = context.getString(R.string.tv_picture)
        rvContent.layoutManager = GridLayoutManager(context, 4)
        // Removing before adding keeps a recycled view from stacking the same decoration twice.
        rvContent.removeItemDecoration(gridDecoration)
        rvContent.addItemDecoration(gridDecoration)
        // A recycled content view may hold an adapter of another section type. The cast then
        // yields null and a fresh adapter is made, otherwise the existing one is refilled.
        var adapter = rvContent.adapter as? RecentUploadImageAdapter
        if (adapter == null) {
            adapter = RecentUploadImageAdapter(onImageViewAll)
        }
        adapter.setItems(data.uploadImageList, inSelectMode)
        rvContent.adapter = adapter
        selectAll.setOnClickListener {
            val originalImageChecked = data.isImageChecked
            data.isImageChecked = !originalImageChecked
            notifySelectionChanged()
            // The change is a whole section: unchecking 4 images subtracts 4 and checking them
            // adds 4.
            if (originalImageChecked) {
                selectedCount -= data.uploadImageList.size
            } else {
                selectedCount += data.uploadImageList.size
            }
            onSelectFileNumChangeListener(selectedCount, totalCount)
        }
    }

    // Smaller top margin right after a time header, smaller bottom margin for the file section
    private fun applyTitleMargins(holder: BaseViewHolder, position: Int) {
        val verticalWrapper = holder.itemView.findViewById<LinearLayout>(R.id.ll_content_title)
        val layoutParams = verticalWrapper.layoutParams as? LinearLayout.LayoutParams
        // The first row gets no top margin. Otherwise a section directly under its header sits
        // closer than one under another section.
        val topMargin = if (position > 0) {
            if (items[position - 1] is RecordState.TimeHeader) smallImageMargin else largeImageMargin
        } else {
            0
        }
        val bottomMargin = if (items[position] is RecordState.FileSection) fileContentMargin else defaultContentMargin
        // Margins are only applied when the wrapper's params are LinearLayout params. Reassigning
        // them makes the new margins take effect.
        if (layoutParams != null) {
            layoutParams.topMargin = topMargin
            layoutParams.bottomMargin = bottomMargin
            verticalWrapper.layoutParams = layoutParams
        }
    }

    private fun bindVideoSection(data: RecentUpload, holder: BaseViewHolder, position: Int) {
        applyTitleMargins(holder, position)
        val rvContent: RecyclerView = holder.itemView.findViewById(R.id.rv_content)
        val tvContentTitle: TextView = holder.itemView.findViewById(R.id.tv_content_title)
        val selectAll: ImageView = holder.itemView.findViewById(R.id.iv_content_select_all)
        selectAll.setImageResource(getSelectIcon())
        selectAll.isSelected = data.isVideoChecked
        tvContentTitle.text = context.getString(R.string.tv_video)
        // Videos use a vertical list with their own spacing, removed and re-added for the same
        // reason as the grid spacing.
        rvContent.layoutManager = LinearLayoutManager(context)
        rvContent.removeItemDecoration(videoDecoration)
        rvContent.addItemDecoration(videoDecoration)
        var adapter = rvContent.adapter as? RecentUploadVideoAdapter
        if (adapter == null) {
            adapter = RecentUploadVideoAdapter(onVideoViewAll)
        }
        adapter.setVideos(data.uploadVideoList, inSelectMode)
        rvContent.adapter = adapter
        selectAll.setOnClickListener {
            val originalVideoChecked = data.isVideoChecked
            data.isVideoChecked = !originalVideoChecked
            notifySelectionChanged()
            if (originalVideoChecked) {
                selectedCount -= data.uploadVideoList.size
            } else {
                selectedCount += data.uploadVideoList.size
            }
            onSelectFileNumChangeListener(selectedCount, totalCount)
        }
    }

    private fun bindFileSection(data: RecentUpload, holder: BaseViewHolder, position: Int) {
        applyTitleMargins(holder, position)
        val rvContent: RecyclerView = holder.itemView.findViewById(R.id.rv_content)
        val tvContentTitle: TextView = holder.itemView.findViewById(R.id.tv_content_title)
        val selectAll: ImageView = holder.itemView.findViewById(R.id.iv_content_select_all)
        selectAll.setImageResource(getSelectIcon())
        selectAll.isSelected = data.isFileChecked
        tvContentTitle.text = context.getString(R.string.tv_document)
        rvContent.layoutManager = LinearLayoutManager(context)
        // Files use a plain vertical list. The grid spacing is removed in case this view last
        // showed pictures.
        rvContent.removeItemDecoration(gridDecoration)
        var adapter = rvContent.adapter as? RecentUploadFileAdapter
        if (adapter == null) {
            adapter = RecentUploadFileAdapter(onFileViewAll)
        }
        adapter.setData(data.uploadFileList, inSelectMode)
        rvContent.adapter = adapter
        selectAll.setOnClickListener {
            val originalFileChecked = data.isFileChecked
            data.isFileChecked = !originalFileChecked
            notifySelectionChanged()
            if (originalFileChecked) {
                selectedCount -= data.uploadFileList.size
            } else {
                selectedCount += data.uploadFileList.size
            }
            onSelectFileNumChangeListener(selectedCount, totalCount)
        }
    }

    /**
     * The list is only redrawn when the mode actually changes, but the count is reported every
     * time select mode is requested, even if it was already on.
     */
    fun setSelectMode(boolean: Boolean) {
        if (inSelectMode != boolean) {
            inSelectMode = boolean
            notifyDataSetChanged()
        }
        if (boolean) {
            onSelectFileNumChangeListener(selectedCount, totalCount)
        }
    }

    /**
     * A null list is treated as empty, so both counts become 0.
     */
    fun submitItems(list: List<RecordState>?) {
        this.items.clear()
        if (list != null) {
            this.items.addAll(list)
        }
        // totalCount and selectedCount are recalculated from the new list.
        notifyDataSetChanged()
        // Counting happens after notifyDataSetChanged, which schedules rebinding rather than
        // binding now. Both counts are built from the stored flags, e.g. an upload with itemCount
        // 5 and 3 checked images gives total 5 and selected 3.
        totalCount = 0
        selectedCount = 0
        val distinctList = mutableSetOf<RecentUpload>()
        items.forEach {
            if (!distinctList.contains(it.data)) {
                totalCount += it.data.itemCount
                if (it.data.isImageChecked) {
                    selectedCount += it.data.uploadImageList.size
                }
                if (it.data.isVideoChecked) {
                    selectedCount += it.data.uploadVideoList.size
                }
                if (it.data.isFileChecked) {
                    selectedCount += it.data.uploadFileList.size
                }
                distinctList.add(it.data)
            }
        }
    }

    /**
     * The select buttons use a different drawable in select mode, so entering or leaving the mode
     * needs a full rebind to swap them.
     */
    private fun getSelectIcon() = if (inSelectMode) R.drawable.imageview_select_selector else R.drawable.bg_dn_btn_multiselect

    /**
     * Outside select mode, any select tap starts it. setSelectMode already redraws, so it is not
     * followed by another notify, and the live data is raised only on this path.
     */
    private fun notifySelectionChanged() {
        if (inSelectMode) {
            notifyDataSetChanged()
        } else {
            setSelectMode(true)
            editStatusLiveData.value = true
        }
    }
}
