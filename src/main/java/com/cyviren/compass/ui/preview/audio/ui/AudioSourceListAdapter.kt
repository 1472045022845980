/*
 * Shows the audio play list in a RecyclerView, marking the entry that matches the selected file
 * with a playing animation and accent text color. Tapping a row selects it, and its close button
 * removes it. Both actions change selectedFile or the list, report the position to
 * AudioPlayListHelper, then rebind every row with notifyDataSetChanged. The adapter keeps the
 * caller's ArrayList reference, so removals change that list too.
 */
package com.cyviren.compass.ui.preview.audio.ui

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.united.widget.invisible
import com.torsavio.united.widget.visible
import com.torsavio.united.widget.visibleIf
import com.cyviren.compass.ui.preview.audio.player.helper.AudioPlayListHelper

class AudioSourceListAdapter(
    private val context: Context,
    private val fileList: ArrayList<CloudFile>
) : RecyclerView.Adapter<AudioSourceViewHolder>() {

    /**
     * Read only while rows are bound; setSelectedFile does not refresh rows, so the caller must
     * notify the adapter for the highlight to move.
     */
    private var selectedFile: CloudFile? = null

    fun setSelectedFile(file: CloudFile?) {
        this.selectedFile = file
    }

    /**
     * A row counts as selected only when id, path and localUrl all match; TextUtils.equals treats
     * two null strings as equal.
     */
    private fun isSameFile(file: CloudFile): Boolean {
        return file.id == selectedFile?.id &&
                TextUtils.equals(file.path, selectedFile?.path) &&
                TextUtils.equals(file.localUrl, selectedFile?.localUrl)
    }

    /**
     * Reports the selection to AudioPlayListHelper by list position, so positions here must line
     * up with the helper's play list.
     */
    private fun selectItem(file: CloudFile, position: Int) {
        this.selectedFile = file
        AudioPlayListHelper.selectIndex(position)
        notifyDataSetChanged()
    }

    /**
     * The helper is updated before removeAt, while the list still holds the item at that position.
     */
    private fun removeItem(position: Int) {
        AudioPlayListHelper.updateSourcePosition(position)
        fileList.removeAt(position)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: AudioSourceViewHolder,
        position: Int
    ) {
        holder.nameView?.text = fileList[position].filename
        holder.sizeView?.text = PathUtils.formatSize(fileList[position].size)
        // The size label is hidden when the size is zero or negative.
        holder.sizeView?.visibleIf(fileList[position].size > 0)
        val isSameFile = isSameFile(fileList[position])
        holder.lottieView?.visibleIf(isSameFile)
        // The playing row hides its close button with invisible, which keeps its space, and starts
        // the animation; other rows show close and cancel any animation left on a recycled view.
        if (isSameFile) {
            holder.closeView?.invisible()
            holder.lottieView?.setSafeMode(true)
            holder.lottieView?.playAnimation()
        } else {
            holder.closeView?.visible()
            holder.lottieView?.cancelAnimation()
        }
        holder.nameView?.setTextColor(context.resources.getColor(if (isSameFile) R.color.color_06a6e5 else R.color.color_030B1A))
        // Listeners capture the bound position, and every change rebinds all rows. Taps are
        // ignored when only one item is left; with three items, tapping row 2 selects fileList[2]
        // and passes index 2 to the helper.
        holder.itemView.setOnClickListener {
            if (fileList.size > 1) {
                selectItem(fileList[position], position)
            }
        }
        // Unlike selection, removal has no minimum-size check.
        holder.closeView?.setOnClickListener {
            removeItem(position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AudioSourceViewHolder {
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.audio_source_list_item,
            parent,
            false
        )
        return AudioSourceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return fileList.size
    }
}
