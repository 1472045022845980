/*
 * Lists the folders supplied by SelectBackupFolderViewModel so the user can browse into one or
 * mark it as the current pick. Rows come from a private list that updateFolders replaces. Each row
 * asks the view model whether its folder is already contained. Contained folders show a label
 * instead of the select icon and ignore taps. Any other row opens the folder through itemListener,
 * or toggles it as vm.currentFolder through the icon.
 */
package com.cyviren.compass.backup.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.backup.vm.SelectBackupFolderViewModel
import com.cyviren.compass.business.widget.common.BaseViewHolder
import java.io.File

internal class FolderAdapter(
    val vm: SelectBackupFolderViewModel,
    private val itemListener: (FolderAdapter, File) -> Unit
) : RecyclerView.Adapter<BaseViewHolder>() {

    private val data = arrayListOf<File>()

    override fun getItemCount() = data.size

    // onCreateViewHolder方法在你在项目RecyclerView滑动时需要填充一个新的视图时调用。
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_backup_select_folder, parent, false)
        return BaseViewHolder(view)
    }

    // onBindViewHolder 方法不仅建立每一行的视图，还建立viewholder与数据的绑定。
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setText2(R.id.tvFileName, data[position].name)
        // 文件是否已经选择
        val hasSelected = vm.containsFolder(data[position])
        holder.itemView.setOnClickListener {
            // 没有选择，而且点击item。
            if (!hasSelected && !it.isSelected) {
                itemListener(this, data[position])
            }
        }

        // 设置选中时状态
        if (hasSelected) {
            holder.setVisible(R.id.ivSelect, false)
            holder.setVisible(R.id.hasSelectedTv, true)
        } else {
            holder.setVisible(R.id.ivSelect, true)
            holder.setVisible(R.id.hasSelectedTv, false)
        }
        // The icon is selected only for the row equal to vm.currentFolder. java.io.File equality
        // compares paths.
        holder.setSelected2(R.id.ivSelect, vm.currentFolder.value == data[position])
        holder.setOnClick(R.id.ivSelect) {
            if (!hasSelected) {
                // Tapping the selected icon clears the current folder. Tapping any other icon
                // replaces it, so at most one folder is current.
                if (it.isSelected) {
                    vm.setCurrentFolder(null)
                } else {
                    vm.setCurrentFolder(data[position])
                }
            }
        }
    }

    /**
     * This does not notify the RecyclerView, so callers must call notifyDataSetChanged afterwards.
     */
    fun updateFolders(folders: List<File>) {
        data.clear()
        data.addAll(folders)
    }
}
