/*
 * Draws a two-tab header for cloud and offline files, with an underline under the active tab and a
 * sort button, and forwards taps to an OnTabSelectedListener. The constructor inflates the layout
 * and finds the child views. init then wires the clicks and sets the sort arrow, and setTab
 * switches which tab looks selected. The sort button shows only on the cloud tab. Its arrow
 * follows FileSortConfig's ascending flag but changes only when setSortIcon is called.
 */
package com.jaldevel.drive.files.ui.cloudfile.header

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevel.drive.files.ui.base.FileSortConfig
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.TabHeaderViewModel
import com.torsavio.united.widget.ViewVisibilityUtils

class TabHeaderView : ConstraintLayout {

    private var tvCloudFiles: View? = null
    private var tvOfflineFiles: View? = null
    private var viewCloudFilesLine: View? = null
    private var viewOfflineFilesLine: View? = null
    private var sortView: ImageView? = null

    /**
     * Read only inside setSortIcon, so the arrow does not update on its own when the sort order
     * changes.
     */
    private val fileSort = FileSortConfig()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The layout is inflated with this view as its parent and attached, so every child found
        // below lives directly under this ConstraintLayout.
        val rootView = LayoutInflater.from(context).inflate(R.layout.main_cloudfile_header_tab, this)
        with(rootView) {
            tvCloudFiles = findViewById(R.id.tv_cloud_file)
            tvOfflineFiles = findViewById(R.id.tv_offline_file)
            viewCloudFilesLine = findViewById(R.id.view_cloud_file_line)
            viewOfflineFilesLine = findViewById(R.id.view_offline_file_line)
            sortView = findViewById(R.id.tab_file_sort)
            // Swallows clicks on the header background
            setOnClickListener {}
        }

    }

    /**
     * The cloud tab reports position 0 and the offline tab position 1; calling init again replaces
     * the earlier click handlers.
     */
    fun init(viewModel: TabHeaderViewModel, listener: OnTabSelectedListener) {
        tvCloudFiles?.setOnClickListener {
            listener.onTabSelected(0)
        }

        tvOfflineFiles?.setOnClickListener {
            listener.onTabSelected(1)
        }

        sortView?.setOnClickListener { listener.onSortClick() }
        setSortIcon()
    }


    /**
     * For example, setTab(false) selects the offline label, shows only the offline underline and
     * hides the sort button.
     */
    fun setTab(isCloudFile: Boolean) {
        sortView?.let { ViewVisibilityUtils.setVisible(it, isCloudFile) }
        tvCloudFiles?.isSelected = isCloudFile
        tvOfflineFiles?.isSelected = !isCloudFile
        viewCloudFilesLine?.let { ViewVisibilityUtils.setVisible(it, isCloudFile) }
        viewOfflineFilesLine?.let { ViewVisibilityUtils.setVisible(it, !isCloudFile) }
    }


    fun setSortIcon() {
        // Shows the up arrow when the order is ascending and the down arrow otherwise.
        sortView?.setImageResource(if (fileSort.isAscending) R.drawable.ic_main_arrow_up else R.drawable.ic_main_arrow_down)
    }

    /**
     * Receives tab taps as position 0 or 1, and taps on the sort button.
     */
    interface OnTabSelectedListener {

        fun onTabSelected(pos: Int)

        fun onSortClick()
    }
}
