/*
 * Shows a mixed list of header rows (ShareMultiIndexItem) and file rows (ShareFileItem) in a
 * RecyclerView, with a multi-select mode for the file rows. setItems replaces the rows.
 * enterSelectMode and exitSelectMode switch the mode. Row clicks go through onItemClicked, which
 * toggles membership in selectedList while selecting and otherwise forwards to the host's click
 * callback. Every change to the mode or the selection rebinds all rows with notifyDataSetChanged,
 * and selection changes also call onSelectedChange so the host can refresh its own state.
 */
package com.cyviren.compass.share.multi

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.share.multi.sharelink.ShareFileItem
import com.cyviren.compass.share.multi.sharelink.ShareMultiBaseItem
import com.cyviren.compass.share.multi.sharelink.ShareMultiIndexItem
import com.cyviren.compass.ui.widget.CheckableItemLayout
import com.cyviren.compass.util.FileSizeFormatter
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import java.util.Date

@Tag("MultiShareListAdapter")
class MultiShareListAdapter(
    private val onItemClickListener: (
        position: Int, item: ShareMultiBaseItem,
    ) -> Unit,
    private val onItemLongClickListener: (position: Int, item: ShareMultiBaseItem) ->
    Unit,
    private val onSelectedChange: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order; setItems replaces the whole list.
     */
    private val dataList = mutableListOf<ShareMultiBaseItem>()
    /**
     * Holds only file rows; contains and remove match items by equals, so ShareFileItem equality
     * decides what counts as selected.
     */
    private val selectedList = mutableListOf<ShareFileItem>()

    private var selectMode = false
        private set

    /**
     * Set true only by toggleSelectAll. A single-item click resets it to false even when that
     * click selects the last remaining file.
     */
    private var allSelected = false
        private set

    /**
     * Does nothing if already selecting, so firstItem is then ignored. onSelectedChange fires here
     * only when firstItem is non-null.
     */
    fun enterSelectMode(firstItem: ShareFileItem?) {
        if (selectMode) return
        selectMode = true
        allSelected = false
        selectedList.clear()
        firstItem?.let {
            selectedList.add(it)
            onSelectedChange.invoke()
        }
        // Rebinds every row so each one switches to checkable mode and hides its action button.
        notifyDataSetChanged()
    }

    /**
     * Unlike the other selection changes, this does not call onSelectedChange.
     */
    fun exitSelectMode() {
        selectMode = false
        selectedList.clear()
        allSelected = false
        notifyDataSetChanged()
    }

    fun isSelectMode() = selectMode

    /**
     * Counts file rows only and skips headers; it filters the whole list on every call.
     */
    fun countFileItems(): Int = dataList.filterIsInstance<ShareFileItem>().size

    /**
     * Returns the backing list itself, so later selection changes show through to the caller.
     */
    fun getSelectedItems(): List<ShareFileItem> = selectedList

    fun isAllSelected(): Boolean = allSelected

    override fun getItemCount(): Int = dataList.size

    /**
     * Header rows give 1 and file rows give 2. Any other item, or a position outside the list,
     * gives 0, which onCreateViewHolder also inflates as a file row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList.getOrNull(position) ?: return 0
        return when (item) {
            is ShareMultiIndexItem -> 1
            is ShareFileItem -> 2
            else -> 0
        }
    }

    /**
     * In select mode, toggles the item and rebinds all rows, then notifies the host. Otherwise it
     * forwards the click unchanged.
     */
    fun onItemClicked(position: Int, item: ShareFileItem) {
        if (selectMode) {
            allSelected = false
            if (selectedList.contains(item)) {
                selectedList.remove(item)
            } else {
                selectedList.add(item)
            }
            notifyDataSetChanged()
            onSelectedChange.invoke()
        } else {
            onItemClickListener.invoke(position, item)
        }
    }

    /**
     * Long clicks are ignored while selecting; this method never enters select mode itself.
     */
    fun onItemLongClicked(position: Int, item: ShareFileItem) {
        if (!selectMode) {
            onItemLongClickListener.invoke(position, item)
        }
    }

    /**
     * Compares counts only. With 3 file rows, 3 selected clears the selection and 2 selected
     * selects all 3. It does not check selectMode.
     */
    fun toggleSelectAll() {
        if (selectedList.size == countFileItems()) {
            selectedList.clear()
            allSelected = false
        } else {
            selectedList.clear()
            selectedList.addAll(dataList.filterIsInstance<ShareFileItem>())
            allSelected = true
        }
        notifyDataSetChanged()
        onSelectedChange.invoke()
    }

    /**
     * A holder and item of mismatched kinds bind nothing. Listeners are reassigned on every bind
     * and capture the position at bind time; the full rebinds after each change refresh those
     * positions.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList.getOrNull(position) ?: return
        if (holder is ListHeaderViewHolder && item is ShareMultiIndexItem) {
            holder.bind(item, position)
        }
        if (holder is ShareListItemHolder && item is ShareFileItem) {
            holder.bind(
                itemData = item,
                position = position,
                isSelectMode = selectMode,
                isChecked = selectedList.contains(item),
            )
            holder.itemView.setOnClickListener {
                onItemClicked(position, item)
            }
            // Outside select mode, the action button behaves like a long click on the row.
            holder.mActionImageButton.setOnClickListener {
                if (selectMode) onItemClicked(position, item) else onItemLongClicked(
                    position,
                    item
                )
            }
            // In select mode the long press is not consumed, so the view can still treat the press
            // as a plain click.
            holder.itemView.setOnLongClickListener {
                return@setOnLongClickListener if (!selectMode) {
                    onItemLongClickListener.invoke(position, item)
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Type 2 and the fallback type inflate the same file row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_multi_share_list_header, parent, false)
                    .let { ListHeaderViewHolder(it) }
            }

            2 -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.gray_item_filelist, parent, false)
                    .let { ShareListItemHolder(it) }
            }

            else -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.gray_item_filelist, parent, false)
                    .let { ShareListItemHolder(it) }
            }
        }
    }

    /**
     * Does not touch selectedList or selectMode, so any selection outlives the data swap.
     */
    fun setItems(newData: List<ShareMultiBaseItem>) {
        dataList.clear()
        dataList.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Holds one file row. Child views are looked up on first access and then cached for the life
     * of the holder.
     */
    @Tag("ShareListItemHolder")
    class ShareListItemHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view) {

        private val mCheckableItemLayout by lazy<CheckableItemLayout> {
            view.findViewById(R.id.checkable_layout)
        }
        private val mFileName
                by lazy<TextView> { view.findViewById(R.id.text1) }
        private val mFileServerMTime by lazy<TextView> {
            view.findViewById(
                R.id.server_mtime
            )
        }
        private val mFileSize by lazy<TextView> { view.findViewById(R.id.filesize) }
        private val mThumbnailView by lazy<ImageView> { view.findViewById(R.id.image1) }
        private val tvCloudDecompress
                by lazy<TextView> { view.findViewById(R.id.tv_cloud_decompress) }
        /**
         * Public so the adapter can attach the button's click listener.
         */
        val mActionImageButton by lazy<ImageButton> { view.findViewById(android.R.id.button1) }


        private fun getCheckableLayout(): CheckableItemLayout {
            return mCheckableItemLayout
        }

        private fun getFileNameView(): TextView {
            return mFileName
        }

        private fun getServerMTimeView(): TextView {
            return mFileServerMTime
        }

        private fun getFileSizeView(): TextView {
            return mFileSize
        }

        private fun getThumbnailView(): ImageView {
            return mThumbnailView
        }

        private fun getDecompressView(): TextView {
            return tvCloudDecompress
        }

        /**
         * Fills the row from cloudFile: a type icon chosen from the name, the folder flag and the
         * path; a size for files only; the server time; the display name; and a thumbnail. It then
         * applies the selection mode and checked state passed in by the adapter.
         */
        fun bind(
            itemData: ShareFileItem,
            position: Int,
            isSelectMode: Boolean,
            isChecked: Boolean,
        ) {
            val cloudFile = itemData.cloudFile
            val isFolder =
                CloudFileContract.isDirectoryType(cloudFile.isDir)
            val icon = PathUtils.getFileIconResId(
                cloudFile.filename, isFolder,
                cloudFile.path
            )
            // The type icon is shown at once and also serves as the fallback image for the
            // thumbnail load below.
            getThumbnailView().setImageResource(icon)
            // Both branches set visibility because holders are recycled between folders and files.
            if (isFolder) {
                getFileSizeView().setVisibility(View.GONE)
            } else {
                getFileSizeView().setVisibility(View.VISIBLE)
                getFileSizeView()
                    .setText(FileSizeFormatter.formatSize(cloudFile.size))
            }

            // serverMTime is in seconds and is scaled to milliseconds for Date, so 90 becomes
            // Date(90000). Zero or negative clears the text so a recycled row doesn't keep an old
            // time.
            if (cloudFile.serverMTime > 0) {
                getServerMTimeView().setText(
                    FileDisplayUtils.getDateFormat().format(
                        Date(cloudFile.serverMTime * 1000L)
                    )
                )
            } else {
                getServerMTimeView().setText(null)
            }

            // An empty directory is passed, and a null filename becomes an empty string.
            val name = FileDisplayUtils.getTitleName2(
                "", cloudFile.filename ?: ""
            )
            getFileNameView().setText(name)

            val thumbs = cloudFile.thumbs
            // Prefers largeThumb when it is non-empty, otherwise icon, which may itself be empty.
            // Null thumbs yields an empty string.
            val url = (thumbs?.let {
                if (TextUtils.isEmpty(thumbs.largeThumb)) {
                    thumbs.icon
                } else {
                    thumbs.largeThumb
                }
            } ?: "")

            // TextUtils.isEmpty also treats null as empty.
            if (TextUtils.isEmpty(url)) {
                GlideImageLoader.getInstance().loadResourceImage(icon, getThumbnailView())
            } else {
                // Loads the remote thumbnail, passing the type icon resource for all three image
                // arguments.
                GlideImageLoader.getInstance().loadImage(
                    url,
                    icon,
                    icon,
                    icon,
                    true,
                    getThumbnailView(),
                    null
                )
            }
            // Multiple-choice mode shows the row as checkable. The action button is hidden while
            // selecting and visible otherwise.
            if (isSelectMode) {
                getCheckableLayout().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE)
                mActionImageButton.visibility = View.GONE
            } else {
                getCheckableLayout().setChoiceMode(ListView.CHOICE_MODE_NONE)
                mActionImageButton.visibility = View.VISIBLE
            }
            // Set on every bind so a recycled row never keeps a previous checked state.
            getCheckableLayout().setChecked(isChecked)
            // The decompress label is hidden on every row.
            getDecompressView().setVisibility(View.GONE)
        }

    }

    /**
     * Shows the header item's index, formatted into a string resource, in the tv_file_size view.
     */
    @Tag("ListHeaderViewHolder")
    private class ListHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val fileCount by lazy<TextView> {
            itemView.findViewById(R.id.tv_file_size)
        }

        fun bind(itemData: ShareMultiIndexItem, position: Int) {
            fileCount.text =
                itemView.context.getString(
                    2132282329,
                    itemData.index.toString()
                )
        }
    }
}
