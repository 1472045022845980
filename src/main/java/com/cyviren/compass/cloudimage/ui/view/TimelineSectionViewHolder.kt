/*
 * Binds a day header row in the timeline grid. It shows a date label built from the section's
 * month, day and count, and a checkbox shown only in multi-select mode whose image level follows
 * the selected status. TimelineDayView's section factory creates it with its date and checkbox
 * views already found.
 */
package com.cyviren.compass.cloudimage.ui.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.textview.TextViewUtils
import com.cyviren.compass.business.widget.paging.PageDelayProvider
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter
import com.cyviren.compass.business.widget.paging.SelectedStatus
import com.cyviren.compass.cloudimage.model.TimelineSection
import java.util.Locale

/**
 * The date and checkbox views arrive through the constructor, so bind does no view lookup.
 */
class TimelineSectionViewHolder(
    itemView: View,
    private val tvDate: TextView,
    private val dayView: TimelineDayView,
    private val imgCheckBox: ImageView,
) : SelectablePagingAdapter.SelectableViewHolder(itemView) {

    override fun bind(
        position: Int,
        item: PageDelayProvider?,
        isMultiSelected: Boolean,
        selectedStatus: SelectedStatus
    ) {
        // Non-section items leave the row unchanged.
        if(item !is TimelineSection) return
        TextViewUtils.setTextColorRes(tvDate, R.color.black)
        // Day and count are padded to at least two digits with English digits, and the month is
        // not padded. For example, month 3, day 5 and count 12 give "3", "05" and "12"; a count of
        // 123 stays "123".
        tvDate.text =  dayView.context.getString(
            R.string.universal_timeline_date_format,
            item.month.toString(),
            String.format(Locale.ENGLISH, "%02d", item.day ),
            String.format(Locale.ENGLISH, "%02d", item.count)
        )
        if(isMultiSelected) {
            imgCheckBox.show()
        } else {
            imgCheckBox.hide()
        }
        // The level is set even while the checkbox is hidden, so it already shows the right state
        // when multi-select turns on.
        imgCheckBox.setImageLevel(selectedStatus.status)
    }
}
