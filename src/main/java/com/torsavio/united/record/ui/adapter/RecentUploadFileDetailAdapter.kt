/*
 * Shows a list of recent record items as file rows and lets the user pick some of them. Each row
 * shows the file's name, a relative time and a type icon. Tapping the row opens the file. Tapping
 * the check icon flips that item's selection. The first such tap switches the adapter into select
 * mode and sets editStatusLiveData to true. The adapter keeps the selection in two places: each
 * item's isSelected flag and a running selectedCount. Every change to either one ends by sending
 * (selected, total) to the registered listener. getSelectedFiles reads the flags to return the
 * chosen CloudFiles.
 */
package com.torsavio.united.record.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.united.record.model.RecentRecordItem
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.files.ui.cloudfile.presenter.CloudFileOpener
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * editStatusLiveData is only written here, set to true when a check-icon tap moves the adapter
 * into select mode.
 */
class RecentUploadFileDetailAdapter(
    private val editStatusLiveData: MutableLiveData<Boolean>,
    private val context: Context
) :
    RecyclerView.Adapter<BaseViewHolder>() {

    private val itemList = ArrayList<RecentRecordItem>()
    private var selectMode = false
    /**
     * Running count of items whose isSelected is true; onItemCheckClicked and toggleSelectAll keep
     * it in step, and setFileList resets it to 0.
     */
    private var selectedCount = 0
    /**
     * Starts as a no-op, so counts sent before a listener is registered are simply dropped.
     */
    private var onSelectFileNumChangeListener: (Int, Int) -> Unit = { _, _ -> }

    /**
     * The chosen drawable is applied to every row's check icon in onBindViewHolder, so a mode
     * change needs a full redraw to show.
     */
    private fun getSelectIconRes(): Int {
        return if (selectMode) {
            R.drawable.imageview_select_selector
        } else {
            R.drawable.bg_dn_btn_multiselect
        }
    }

    private fun isAllSelected(): Boolean {
        // Compares the counter, not the flags; an empty list counts as all selected because 0 ==
        // 0.
        return selectedCount == itemList.size
    }

    fun getSelectedFiles(): List<CloudFile> {
        return itemList.filter {
            it.isSelected
        }.map {
            it.cloudFile
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectMode(isSelectMode: Boolean) {
        // Rows are redrawn only when the mode actually changes, but entering select mode always
        // reports the current counts, even if the adapter was already in it.
        if (this.selectMode != isSelectMode) {
            this.selectMode = isSelectMode;
            notifyDataSetChanged()
        }
        if (isSelectMode) {
            onSelectFileNumChangeListener.invoke(selectedCount, itemList.size)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setFileList(newList: List<RecentRecordItem>?) {
        itemList.clear()
        selectedCount = 0
        newList?.let {
            this.itemList.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun setSelectFileNumChangeListener(listener: ((selectedNum: Int, totalNum: Int) -> Unit)) {
        this.onSelectFileNumChangeListener = listener
    }

    companion object {
        private fun onItemCheckClicked(
            adapter: RecentUploadFileDetailAdapter,
            position: Int,
            view: View
        ) {
            val isSelected = adapter.itemList[position].isSelected
            adapter.itemList[position].isSelected = !isSelected
            // A tap on a selected item takes 1 off the count and a tap on an unselected item adds
            // 1, so 2 of 5 selected becomes 3 of 5.
            adapter.selectedCount += if (isSelected) -1 else 1
            if (adapter.selectMode) {
                adapter.notifyDataSetChanged()
            } else {
                // setSelectMode(true) already redraws because the mode changes, so this branch
                // needs no extra notify call.
                adapter.setSelectMode(true)
                adapter.editStatusLiveData.setValue(true)
            }
            // This runs in both branches; when select mode was just entered the listener has
            // already been called once inside setSelectMode.
            adapter.onSelectFileNumChangeListener.invoke(adapter.selectedCount, adapter.itemList.size)
        }

        private fun isSelectMode(adapter: RecentUploadFileDetailAdapter): Boolean {
            return adapter.selectMode
        }
    }

    fun toggleSelectAll() {
        val isAllSelected = isAllSelected()
        // With 5 items and 2 selected, all 5 become selected and the listener gets (5, 5); calling
        // again clears them all to (0, 5).
        selectedCount = if (isAllSelected) {
            0
        } else {
            itemList.size
        }
        itemList.forEach {
            it.isSelected = !isAllSelected
        }
        notifyDataSetChanged()
        onSelectFileNumChangeListener.invoke(selectedCount, itemList.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.record_item_recent_upload_file_detail, parent, false)
        return BaseViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val cloudFile = itemList[position].cloudFile
        // serverMTime is scaled by 1000 before being compared with the current server time to
        // build the relative time text.
        val fileTimeTxt = TimeUtil.getFileTimeTxt(
            cloudFile.serverMTime * 1000L,
            TimeUtil.getServerTime()
        )
        val filenameExt = cloudFile.getFileName()
        holder.setText2(R.id.tv_file_name, filenameExt)
        holder.setText2(R.id.tv_file_time, fileTimeTxt)
        val ivFileType = holder.findViewById(R.id.iv_file_type) as ImageView
        val ivSelectIcon = holder.findViewById(R.id.iv_select) as ImageView
        ivSelectIcon.setImageResource(getSelectIconRes())
        // The icon's selected state picks the checked or unchecked look from the selector
        // drawable.
        ivSelectIcon.isSelected = itemList[position].isSelected
        val fileIconRes = PathUtils.getFileIconResId(cloudFile.filename, cloudFile.isDir(), cloudFile.path)
        GlideImageLoader.getInstance().loadResourceImage(fileIconRes, ivFileType)
        holder.setOnClick(R.id.layout_content_file, {
            // While in select mode, taps on the row body do nothing; only the check icon changes
            // the selection.
            if (isSelectMode(this@RecentUploadFileDetailAdapter)) {
                return@setOnClick
            }
            // Opening a file needs an Activity, so the tap is ignored if the row's context is not
            // one.
            val activity = holder.itemView.context as? Activity ?: return@setOnClick
            // Folders go through CloudFileOpener, and all other files are handed to DriveContext.
            if (cloudFile.isDir()) {
                CloudFileOpener().openFile(activity, cloudFile)
            } else {
                DriveContext.openActivityWithFiles(cloudFile, activity)
            }
        })
        ivSelectIcon.setOnClickListener {
            // The position is captured when the row is bound and is used to index itemList when
            // the tap happens.
            onItemCheckClicked(this, position, it)
        }
    }
}
