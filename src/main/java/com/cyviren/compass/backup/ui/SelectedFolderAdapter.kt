/*
 * Lists folders that are already chosen, each with an icon that reports a delete request. The
 * adapter only reports the request. Removing the folder is left to onDeletedListener, which
 * receives the adapter, the file and the row position. updateFolders replaces the rows without
 * notifying, so callers must refresh the list themselves.
 */
package com.cyviren.compass.backup.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.business.widget.common.BaseViewHolder
import java.io.File

class SelectedFolderAdapter(
    val onDeletedListener: (SelectedFolderAdapter, File, Int) -> Unit
) : RecyclerView.Adapter<BaseViewHolder>() {

    private val data = arrayListOf<File>()

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_backup_has_selected_folder, parent, false)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setText2(R.id.tvFileName, data[position].name)
        holder.setOnClick(R.id.ivSelect) {
            // The position passed is the one captured at bind time, and the file is read at that
            // index when the click happens.
            onDeletedListener(this, data[position], position)
        }
    }

    fun updateFolders(list: List<File>) {
        data.clear()
        data.addAll(list)
    }
}
