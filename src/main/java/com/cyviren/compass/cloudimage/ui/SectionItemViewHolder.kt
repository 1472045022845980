/*
 * Binds the month header rows of the cleanup timeline. It writes the year, month and item count
 * into the date text and shows the checkbox only in multi-select mode; items that are not a
 * TimelineSection are ignored.
 */
package com.cyviren.compass.cloudimage.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter
import com.cyviren.compass.business.widget.paging.SelectedStatus
import com.cyviren.compass.cloudimage.model.TimelineSection

/**
 * @description: 时间索引卡
 * @className: SectionItemViewHolder
 */
class SectionItemViewHolder(
    view: View,
    private val tvDate: TextView,
    private val activity: LocalMediaCleanupListActivity,
    private val imgCheckBox: ImageView,
) : SelectablePagingAdapter.SelectableViewHolder(view) {

    override fun bind(
        position: Int,
        item: PagingItem?,
        isMultiSelected: Boolean,
        status: SelectedStatus
    ) {
        // Any other item type returns early and leaves the row as it was last bound.
        if (item !is TimelineSection) {
            return
        }

        tvDate.setTextColor(activity.resources.getColor(R.color.black_333333))
        tvDate.text = activity.getString(
            R.string.timeline_fmt,
            item.year.toString(),
            item.month.toString(),
            item.count.toString()
        )

        if (isMultiSelected) {
            imgCheckBox.show()
        } else {
            imgCheckBox.hide()
        }

        // The level comes from the selection status and is set even while the checkbox is hidden,
        // so it is already current when the box appears.
        imgCheckBox.setImageLevel(status.status)
    }
}
