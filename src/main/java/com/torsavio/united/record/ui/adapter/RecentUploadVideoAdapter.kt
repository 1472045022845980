/*
 * Shows up to four rows of recent upload videos. The first three rows are video entries, and the
 * fourth, when there is one, is a "view all" link. setVideos replaces the list and sets the
 * select-mode flag in one call, and then the whole list is redrawn. While select mode is on, every
 * tap does nothing. Otherwise a tap on a video opens it as media through DriveContext. A tap on
 * the link passes the first video to the listener given in the constructor.
 */
package com.torsavio.united.record.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.united.record.model.RecentUploadFileContact
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.util.FileSizeFormatter
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class RecentUploadVideoAdapter(private val videoViewAllListener: (RecentUploadFileContact) -> Unit) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Holds every video passed to setVideos, but only indices 0 to 2 are ever shown as videos.
     */
    private val videoList = ArrayList<RecentUploadFileContact>()
    /**
     * Only setVideos changes this flag; the click handlers read it when a tap happens, not when
     * the row is bound.
     */
    private var isSelectMode = false

    companion object {
        private fun getViewAllListener(adapter: RecentUploadVideoAdapter): (RecentUploadFileContact) -> Unit {
            return adapter.videoViewAllListener
        }

        private fun getVideoList(adapter: RecentUploadVideoAdapter): List<RecentUploadFileContact> {
            return adapter.videoList
        }

        private fun isSelectMode(adapter: RecentUploadVideoAdapter): Boolean {
            return adapter.isSelectMode
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setVideos(list: List<RecentUploadFileContact>?, isSelectMode: Boolean) {
        videoList.clear()
        this.isSelectMode = isSelectMode
        list?.let {
            this.videoList.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.record_item_recent_upload_video, parent, false)
        return BaseViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Caps the count at 4, so with 4 or more videos position 3 always shows the "view all"
        // link. A fourth video is never shown as a video row.
        return if (videoList.size <= 4) {
            videoList.size
        } else {
            4
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The first three positions show videos; the fourth is the "view all" entry
        if (position < 3) {
            holder.setVisible(R.id.layout_content_video, true)
            holder.setVisible(R.id.tv_video_view_all, false)
            bindVideoViewHolder(holder, position)
        } else {
            holder.setVisible(R.id.layout_content_video, false)
            holder.setVisible(R.id.tv_video_view_all, true)
            bindVideoAllViewHolder(holder, position)
        }
    }

    private fun bindVideoAllViewHolder(viewAllHolder: BaseViewHolder, position: Int) {
        val tvViewAll = viewAllHolder.findViewById(R.id.tv_video_view_all) as TextView
        // Recycled holders keep their text, so the check stops " >" from being added again each
        // time the row is rebound.
        if (tvViewAll.text?.endsWith(" >") != true) {
            tvViewAll.text = StringBuilder().append(tvViewAll.text?.toString()).append(" >").toString()
        }
        viewAllHolder.setOnClick(R.id.tv_video_view_all, {
            if (isSelectMode(this)) {
                return@setOnClick
            }
            // Only the first video in the list is passed on; the listener gets one contact, not
            // the whole list.
            getViewAllListener(this).invoke(getVideoList(this)[0])
        })
    }

    private fun bindVideoViewHolder(holder: BaseViewHolder, position: Int) {
        val cloudFile = videoList[position].cloudFile
        // serverMTime is scaled by 1000 before being compared with the current server time, as in
        // the file detail list.
        val fileTimeTxt = TimeUtil.getFileTimeTxt(
            cloudFile.serverMTime * 1000L,
            TimeUtil.getServerTime()
        )
        val size = FileSizeFormatter.format(cloudFile.size)
        val filenameExt = cloudFile.getFileName()
        holder.setText2(R.id.tv_video_name, filenameExt)
        // The two spaces between the time and the formatted size are part of the shown text.
        holder.setText2(R.id.tv_video_time_size, "$fileTimeTxt  $size")
        val ivVideoThumbnail = holder.findViewById(R.id.iv_video_thumbnail) as ImageView
        // The file-type icon is passed to loadThumbnail with the file's path and md5 at the 96
        // size type.
        val fileIconRes = PathUtils.getFileIconResId(cloudFile.filename, cloudFile.isDir(), cloudFile.path)
        GlideImageLoader.getInstance()
            .loadThumbnail(
                SimpleFileInfo(cloudFile.path, cloudFile.md5),
                fileIconRes, 0, 0, true,
                ThumbnailSizeType.THUMBNAIL_SIZE_96,
                ivVideoThumbnail, null
            )
        holder.setOnClick(R.id.layout_content_video, {
            if (isSelectMode(this)) {
                return@setOnClick
            }
            val activity = holder.itemView.context as? Activity ?: return@setOnClick
            // The tapped video is wrapped in a one-item list, so media playback is opened for that
            // single file.
            DriveContext.openNormalMedia(activity, arrayListOf(getVideoList(this)[position].cloudFile))
        })
    }
}
