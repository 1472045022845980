/*
 * Shows a clickable sort indicator (an icon and a label) for a file list fragment; tapping it logs
 * an event and opens SortDialog in the fragment's child fragment manager. The icon and label come
 * from a FileSortConfig only at construction and whenever refreshSortCardText is called.
 */
package com.jaldevel.drive.files.ui.cloudfile.view

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.media.R

import com.jaldevel.drive.business.widget.clickwidgets.ClickThrottle
import com.jaldevel.drive.files.ui.base.FileSortConfig
import com.jaldevel.drive.files.ui.cloudfile.NewBaseFileFragment
import com.jaldevel.drive.files.ui.cloudfile.dialog.SortDialog
import com.jaldevel.drive.statistics.StatisticsLogger

class SortIndicatorView(fragment: NewBaseFileFragment) : LinearLayout(fragment.requireContext()) {

    private val clickCtrl by lazy { ClickThrottle() }
    /**
     * With a non-null parent, inflate attaches the layout to this view and returns this view
     * itself, so the click listener covers the whole indicator.
     */
    private val root: View = LayoutInflater.from(context).inflate(2131952668, this)
    private val fileSort = FileSortConfig()
    private val text: TextView
    private val image: ImageView
    /**
     * While false, taps neither log the event nor open the dialog.
     */
    private var viewClickable = true

    init {
        root.setOnClickListener {
            if (!viewClickable) return@setOnClickListener
            if (clickCtrl.isThrottled()) return@setOnClickListener // 限制快速点击
            StatisticsLogger.logEvent("click_sort_entrance")
            SortDialog().showNow(fragment.childFragmentManager, "SortIndicatorView")
        }
        // Field initializers run before init, so the layout is already attached and these lookups
        // can find its children.
        text = findViewById(R.id.text)
        image = findViewById(androidx.biometric.R.id.image)

        // Must come after text and image are assigned; calling it earlier would touch
        // uninitialized lateinit-style vals.
        refreshSortCardText()
    }

    /**
     * 是否允许点击事件
     */
    fun setClickEnabled(enable: Boolean) {
        this.viewClickable = enable
    }

    fun refreshSortCardText() {
        // Reads fileSort on every call, so icon and label match whatever it holds at that moment.
        image.setImageResource(if (fileSort.isAscending) 2131559472 else 2131559473)
        text.text = fileSort.sortLabel(context)
    }
}
