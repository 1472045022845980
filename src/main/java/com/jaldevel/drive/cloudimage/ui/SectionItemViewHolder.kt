/*
 * Binds a date section row in the media grid. Only MonthSectionItem items are drawn; the date text
 * is filled from the item's year, month and day. The check box is visible just in edit mode, and
 * its image level is taken from the section's selection status.
 */
package com.jaldevel.drive.cloudimage.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectedStatus
import com.jaldevel.drive.cloudimage.R
import com.jaldevel.drive.cloudimage.model.MonthSectionItem
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show

class SectionItemViewHolder(
    itemView: View,
    private val dateView: TextView,
    private val activity: LocalMediaBackupListActivity,
    private val imgCheckBox: ImageView,
) : PagedAdapter.ItemViewHolder(itemView) {
    override fun bindItem(
        position: Int,
        item: PagingItem?,
        isEditMode: Boolean,
        selectedStatus: SelectedStatus
    ) {
        // Any other item type leaves the views as they were last bound.
        if (item !is MonthSectionItem) {
            return
        }
        dateView.setTextColor(
            activity.resources.getColor(R.color.timeline_date_text_color)
        )
        dateView.text = activity.getString(
            R.string.cloudimage_date,
            item.year.toString(),
            item.month.toString(),
            item.day.toString()
        )

        if (isEditMode) {
            imgCheckBox.show()
        } else {
            imgCheckBox.hide()
        }
        // The level is set even while the box is hidden, so it already matches the selection when
        // edit mode shows it.
        imgCheckBox.setImageLevel(selectedStatus.status)
    }
}
