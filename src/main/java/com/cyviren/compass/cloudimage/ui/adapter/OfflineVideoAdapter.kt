/*
 * Lists offline video files as rows showing the name, the modified time plus a formatted size, and
 * a thumbnail, and forwards row taps to one optional listener. setFiles replaces the whole list
 * and redraws everything, while getFiles returns a new list holding the current items. The
 * listener is read only at click time through dispatchItemClick, so setting or clearing it takes
 * effect without rebinding.
 */
package com.cyviren.compass.cloudimage.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.DateFormatFactory
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.util.FileSizeFormatter

class OfflineVideoAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * The list order defines adapter positions.
     */
    private val files: MutableList<CloudFile> = ArrayList()
    /**
     * The timestamp is shown to the minute.
     */
    private val dateFormat = DateFormatFactory.createFormat("yyyy-MM-dd HH:mm")
    private var onItemClickListener: ((Int, CloudFile) -> Unit)? = null

    /**
     * 获取数据列表
     *
     * @return 数据列表
     */
    fun getFiles(): List<CloudFile> {
        val items: MutableList<CloudFile> = ArrayList()
        items.addAll(files)
        return items
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, i: Int) {
        val file = files[i]
        baseViewHolder.setText2(R.id.tvName, file.filename)
        // The time and the size are joined by one space in a single text view.
        baseViewHolder.setText2(
            R.id.tvTimeSize,
            dateFormat.format(file.localMTime) + " " + FileSizeFormatter.format(file.size)
        )
        val glide = GlideImageLoader.getInstance()
        // The thumbnail is loaded from the file's localUrl, not from its cloud path.
        glide.loadImageSized(
            file.localUrl,
            baseViewHolder.findViewOrNull<ImageView>(R.id.img_thumbnail),
            R.drawable.fitype_icon_tsbg_video_t,
            R.drawable.icon_list_large_image_no_shadow,
            R.drawable.icon_list_large_image_no_shadow,
            null
        )
        // Both the bind-time position and the file itself are passed, so the listener does not
        // need to index back into the adapter.
        baseViewHolder.itemView.setOnClickListener { dispatchItemClick(i, file) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cloud_image_item_offline_video, parent, false)
        return BaseViewHolder(view)
    }

    /**
     * 设置数据
     *
     * @param list 数据
     */
    fun setFiles(list: List<CloudFile>?) {
        files.clear()
        // A null list leaves the adapter empty.
        if (list != null) {
            files.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ((position: Int, file: CloudFile) -> Unit)?) {
        onItemClickListener = listener
    }

    private fun dispatchItemClick(position: Int, file: CloudFile) {
        onItemClickListener?.invoke(position, file)
    }

    override fun getItemCount(): Int {
        return files.size
    }
}
