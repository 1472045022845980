/*
 * Binds one row of the request history, choosing between two looks from the record's status and
 * fileList. Any status other than 2, or an empty or null file list, gives a searching placeholder
 * whose click does nothing. Otherwise the row shows a folder or file icon with a name, an arrow,
 * an optional new tag, and a click that forwards the record. The keyword text is set in both
 * cases. The click logic lives in companion functions that receive the holder, so a click can hide
 * that holder's new tag.
 */
package com.cyviren.compass.resource.group.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordItem
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.resource.group.post.list.PostFormatUtils

/**
 * 求拾历史记录 ViewHolder
 */
class RequestResourceRecordViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val recordIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_record_icon) }
    private val recordName by lazy { itemView.findViewById<TextView>(R.id.tv_record_name) }
    private val newTag by lazy { itemView.findViewById<ImageView>(R.id.iv_new_tag) }
    private val ivArrow by lazy { itemView.findViewById<ImageView>(R.id.iv_arrow) }
    private val requestText by lazy { itemView.findViewById<TextView>(R.id.tv_request_text) }

    fun bind(
        record: SearchResourceRecordItem,
        onItemClickListener: (SearchResourceRecordItem) -> Unit,
    ) {
        // Reading fileList into a local lets the isNullOrEmpty check smart-cast it to non-null in
        // the else branch, so first() and size need no further null handling there.
        val fileList = record.fileList

        // status 不为 2 或没有文件时不显示资源
        if (record.status != 2 || fileList.isNullOrEmpty()) {
            // 处理中状态：显示正在搜索中
            recordIcon.setImageResource(R.drawable.icon_searching)
            recordName.text = itemView.context.getString(R.string.resource_group_record_searching)

            ViewUtils.hide(newTag)
            ViewUtils.hide(ivArrow)
            // A listener is still set here so that a reused holder does not keep the previous
            // row's handler, which would forward a stale record.
            itemView.setOnClickListener {
                ignoreClick(it)
            }
        } else {
            // 获取到资源：检查fileList的大小
            if (fileList.size > 1) {
                // Two or more files use the folder icon and the first file's name followed by the
                // count string. For example, three files give the first name, a space, and the
                // string formatted with 3.
                recordIcon.setImageResource(R.drawable.fitype_icon_tsbg_folder_t)
                recordName.text =
                    fileList.first().fileName + " " + itemView.context.getString(R.string.resource_group_record_item_title, fileList.size)
            } else {
                // 单个文件
                val file = fileList.first()
                recordIcon.setImageResource(PostFormatUtils.getTypeIcon(file.fileCategory ?: 4))
                recordName.text = file.fileName
            }
            // The tag and arrow are set on every bind because the searching branch hides them and
            // holders are reused. The tag shows only when hasSearched is exactly true, so null
            // counts as false.
            ViewUtils.showIf(newTag, record.hasSearched == true)
            ViewUtils.show(ivArrow)
            itemView.setOnClickListener {
                handleItemClick(onItemClickListener, record, this, it)
            }
        }
        // 设置求拾文案
        requestText.text = record.keyWord
    }

    companion object {
        // 处理中的记录点击不做任何处理
        private fun ignoreClick(view: View) {
        }

        private fun handleItemClick(
            onItemClickListener: (SearchResourceRecordItem) -> Unit,
            record: SearchResourceRecordItem,
            holder: RequestResourceRecordViewHolder,
            view: View
        ) {
            // 处理点击事件
            onItemClickListener.invoke(record)

            // 已有搜索结果时，点击后隐藏新标记
            if (record.hasSearched == true) {
                // Only this holder's view is hidden and the record is not changed, so a later
                // rebind shows the tag again while hasSearched stays true.
                ViewUtils.hide(holder.newTag)
            }
        }
    }
}
