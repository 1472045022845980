/*
 * Shows cloud files as rows with a thumbnail or type icon, a name and a time, and passes the
 * tapped CloudFile to a callback. setData fills the adapter's own list, and onBindViewHolder hands
 * each position's file to ViewHolder.bind. For images and videos, bind loads a thumbnail whose
 * size depends on the device. Every other file shows only its type icon.
 */
package com.cyviren.compass.home.homecard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.goneIf
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.monitor.performance.DevicePerformanceChecker
import com.cyviren.compass.util.getFileIconRes
import com.cyviren.compass.util.resolveFilePath

@Tag("HomeCardRecentFilesAdapter")
open class HomeCardRecentFilesAdapter : RecyclerView.Adapter<HomeCardRecentFilesAdapter.ViewHolder>() {

    /**
     * The only data source for getItemCount and binding. It should change only through setData,
     * which notifies the view afterwards.
     */
    private val items: MutableList<CloudFile> = mutableListOf()

    private var onClickItemListener: (CloudFile) -> Unit = {}  // 默认无操作

    fun setOnClickItemListener(listener: (CloudFile) -> Unit) {
        this.onClickItemListener = listener
    }

    /** 外部更新数据 */
    fun setData(newData: List<CloudFile>) {
        items.clear()
        // Copies the elements, so later changes to the caller's list do not reach the rows until
        // setData runs again.
        items.addAll(newData)
        // Redraws every row, because the whole list may have been replaced.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_item_recent_files_cell, parent, false)
        return ViewHolder(view)
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position outside the list returns without binding, so the holder keeps whatever it
        // showed before.
        val itemData = items.getOrNull(position) ?: return
        holder.bind(itemData)

        // Set again on every bind, so a recycled holder reports the item it now shows. The
        // listener field is read only at tap time, so a callback set later still applies.
        holder.itemView.setOnClickListener { view ->
            onClickItemListener.invoke(itemData)
        }
    }

    override fun getItemCount(): Int = items.size

    @Tag("ViewHolder")
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is looked up on first access and cached for the life of the holder.
         */
        private val thumbnailView: ImageView by lazy { itemView.findViewById(R.id.image1) }
        private val titleView: TextView by lazy { itemView.findViewById(R.id.text1) }
        private val tvTime: TextView by lazy { itemView.findViewById(R.id.tv_time) }
        private val ivPlay: ImageView by lazy { itemView.findViewById(R.id.iv_play) }


        /**
         * 更新 UI 文本
         */
        private fun bindText(text: String, view: TextView) {
            view.text = text
        }

        fun bind(cloudFile: CloudFile) {
            val displayName = cloudFile.fileName
            val md5 = cloudFile.md5
            val path = cloudFile.path.resolveFilePath(displayName)
            val fileTypeIcon = displayName.getFileIconRes(
                cloudFile.isDir(),
                path
            )
            // thumbnail
            if (FileType.isImage(displayName) || FileType.isVideo(displayName)){
                // Low-performance devices request THUMBNAIL_SIZE_64 and all others
                // THUMBNAIL_SIZE_96. The type icon, path and md5 are passed along with the view.
                GlideImageLoader.getInstance()
                    .loadThumbnail(
                        SimpleFileInfo(path, md5),
                        fileTypeIcon,
                        0,
                        0,
                        true,
                        if (DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getContext()))
                            com.jaldevel.drive.base.imageloader.ThumbnailSizeType.THUMBNAIL_SIZE_64
                        else
                            com.jaldevel.drive.base.imageloader.ThumbnailSizeType.THUMBNAIL_SIZE_96,
                        thumbnailView,
                        null
                    )
                // Only images and videos reach this branch. The argument is true for images and
                // false for videos.
                ivPlay.goneIf(FileType.isImage(displayName))
            }else{
                // Covers every name that is neither an image nor a video. The play badge is
                // hidden.
                GlideImageLoader.getInstance().loadResourceImage(fileTypeIcon, thumbnailView)
                ivPlay.gone()
            }


            // title
            bindText(cloudFile.filename, titleView)

            // time 时间戳需要从秒转换毫秒
            bindText(TimeUtil.formatTime(cloudFile.serverMTime * 1000, TimeUtil.getTimeFormat()), tvTime)
        }

    }
}
