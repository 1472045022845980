/*
 * Binds a date section title row in the media selection grid. It colours the title by the
 * activity's dark flag, formats the year, month and day of a MonthSectionItem into the title
 * string, and shows the checkbox only in edit mode.
 */
package com.jaldevel.drive.cloudimage.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectedStatus
import com.jaldevel.drive.cloudimage.model.MonthSectionItem
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * 日期标题ViewHolder
 */
internal class DateViewHolder(
    itemView: View,
    private val activity: SelectMediaUploadDialogActivity,
    private val dateText: TextView,
    private val imgCheckBox: ImageView
) : PagedAdapter.ItemViewHolder(itemView) {
    override fun bind(position: Int, item: PagingItem?, isEditModel: Boolean, selectedStatus: SelectedStatus) {
        // Any item that is not a MonthSectionItem, including null, returns here and leaves the row
        // as it was last bound.
        val monthDateItem = item as? MonthSectionItem ?: return
        val titleTextColor = if (activity.isDark) R.color.white else R.color.color_F2F2F2
        dateText.setTextColor(activity.resources.getColor(titleTextColor))
        dateText.text = activity.getString(
            R.string.cloud_image_title_date_fmt,
            monthDateItem.year.toString(),
            monthDateItem.month.toString(),
            monthDateItem.day.toString()
        )

        if (isEditModel) {
            ViewVisibilityUtils.show(imgCheckBox)
        } else {
            ViewVisibilityUtils.hide(imgCheckBox)
        }
        // The selection status value is used as the drawable level, so the checkbox image switches
        // by level.
        imgCheckBox.setImageLevel(selectedStatus.status)
    }
}
