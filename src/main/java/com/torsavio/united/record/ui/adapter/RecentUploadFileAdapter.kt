/*
 * Shows up to four rows of recently uploaded cloud files: the first three are file entries and the
 * fourth is a "view all" link. Every row uses one layout and switches between the two parts by
 * visibility. setData replaces the list and the edit flag and rebinds everything, and all clicks
 * are ignored while edit mode is on. Tapping a file opens folders through CloudFileOpener and
 * other files through DriveContext.
 */
package com.torsavio.united.record.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.united.record.model.RecentUploadFileContact
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.files.ui.cloudfile.presenter.CloudFileOpener
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class RecentUploadFileAdapter(private val fileViewAllListener: ((RecentUploadFileContact) -> Unit)?) :
    RecyclerView.Adapter<BaseViewHolder>() {

    private var editMode: Boolean = false

    private val fileList = mutableListOf<RecentUploadFileContact>()

    private fun bindFileAllViewHolder(holder: BaseViewHolder, position: Int) {
        val textView = holder.findViewById(R.id.tv_file_view_all) as TextView
        // Holders are reused, so the " >" suffix is added only when missing, or it would pile up
        // on each rebind.
        if (textView.text?.toString()?.endsWith(" >") != true) {
            textView.text = "${textView.text?.toString()} >"
        }
        holder.setOnClick(R.id.tv_file_view_all) {
            if (editMode) return@setOnClick
            // Passes the first file in the list, not the one at this row's position.
            fileViewAllListener?.invoke(fileList[0])
        }
    }

    private fun bindFileViewHolder(holder: BaseViewHolder, position: Int) {
        val cloudFile = fileList[position].cloudFile
        val fileTime = TimeUtil.formatTime(
            cloudFile.serverMTime * 1000, TimeUtil.defaultTimeFormat()
        )
        holder.setText(R.id.tv_file_name, cloudFile.fileName)
        holder.setText(R.id.tv_file_time, fileTime)
        // The icon resource is picked from the file name, the directory flag and the path, then
        // loaded through Glide.
        val defMap =
            PathUtils.getFileIconResId(cloudFile.filename, cloudFile.isDir(), cloudFile.path)
        val icon = holder.findViewById(R.id.iv_file_type) as ImageView
        val imageLoader = GlideImageLoader.getInstance()
        imageLoader.loadResourceImage(defMap, icon)
        holder.setOnClick(R.id.layout_content_file) {
            if (editMode) return@setOnClick
            // If the context is not a FragmentActivity, the click does nothing.
            val activity = holder.itemView.context as? FragmentActivity ?: return@setOnClick
            if (cloudFile.isDir()) {
                CloudFileOpener().openFile(activity, cloudFile)
            } else {
                DriveContext.openFile(activity, activity, cloudFile, "")
            }
        }
    }
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Positions 0 to 2 show file details; position 3, the last possible row, shows only the
        // view-all link.
        if (position < 3) {
            holder.setVisible(R.id.layout_content_file, true)
            holder.setVisible(R.id.tv_file_view_all, false)
            bindFileViewHolder(holder, position)
        } else {
            holder.setVisible(R.id.layout_content_file, false)
            holder.setVisible(R.id.tv_file_view_all, true)
            bindFileAllViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.record_item_recent_upload_file, parent, false
        )
        return BaseViewHolder(view)
    }

    override fun getItemCount(): Int {
        // For example, 10 files give 4 rows (three files plus the link), while 3 files give 3 rows
        // and no link.
        return if (fileList.size <= 4) fileList.size else 4
    }

    /**
     * A null list leaves the adapter empty.
     */
    fun setData(list: MutableList<RecentUploadFileContact>?, editMode: Boolean) {
        fileList.clear()
        this.editMode = editMode
        list?.let { fileList.addAll(it) }
        notifyDataSetChanged()
    }
}
