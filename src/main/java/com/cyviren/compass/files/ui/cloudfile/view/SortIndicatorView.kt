/*
 * Shows the current sort direction as an arrow icon plus a label, both read from SortPreferences.
 * A tap, when enabled and not a rapid repeat, reports a statistics event and opens SortDialog in
 * the fragment's child fragment manager. The label is read once at construction and never
 * observed, so callers must call refreshSortCardText after the sort changes.
 */
package com.cyviren.compass.files.ui.cloudfile.view

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnetec.drive.R
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController
import com.cyviren.compass.files.ui.cloudfile.NewBaseFileFragment
import com.cyviren.compass.files.ui.cloudfile.dialog.SortDialog
import com.cyviren.compass.files.ui.selection.SortPreferences
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * 角标排序指示器
 */
class SortIndicatorView(fragment: NewBaseFileFragment) : LinearLayout(fragment.requireContext()) {

    //角标view
    private val root = LayoutInflater.from(context).inflate(R.layout.view_sort_indicator, this)

    //排序相关属性管理类
    private val fileSort = SortPreferences()

    //角标里面的文字内容
    private val text = findViewById<TextView>(R.id.text)

    //角标里面箭头的
    private val image = findViewById<ImageView>(R.id.image)

    /**
     * Checked before the debounce, so disabled taps never reach the double-click controller.
     */
    private var viewClickable = true

    //双击管理器
    private val clickCtrl by lazy {
        // Created on the first enabled tap, since only the click listener uses it.
        DoubleClickController()
    }

    init {
        root.setOnClickListener {
            if (!viewClickable) {
                return@setOnClickListener
            }
            //防抖动
            if (clickCtrl.isDoubleClick()) return@setOnClickListener
            //排序埋点
            StatisticsReporter.reportEvent("click_sort_entrance")
            //弹出排序列表选择弹窗
            val sortDialog = SortDialog()
            // showNow commits synchronously, so the dialog is attached before the listener
            // returns.
            sortDialog.showNow(fragment.childFragmentManager, "SortIndicatorView")
        }
        //显示角标里面显示的文字内容
        refreshSortCardText()
    }

    /**
     * 1.更新下 角标内容
     */
    fun refreshSortCardText() {
        // True ascending picks the up-order arrow; any other value falls to the descending icon.
        image.setImageResource(if (fileSort.isAscending()) {
            R.drawable.ic_file_tab_sort_asc
        } else {
            R.drawable.ic_file_tab_sort_desc
        })
        text.text = fileSort.getSortLabel(context)
    }

    fun setClickEnabled(enable:Boolean){
        // Only gates the listener; the view still receives touches and keeps its look.
        viewClickable = enable
    }
}
