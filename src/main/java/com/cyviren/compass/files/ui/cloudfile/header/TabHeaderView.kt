/*
 * A tab strip for switching between cloud and offline files, with a sort button. Its own layout is
 * inflated on construction, and init must then be called to wire the clicks to the listener: tab
 * positions 0 and 1, and the sort button. setTab marks the chosen tab and shows the sort icon only
 * on the cloud tab. setSortIcon reads the sort preference each time, so it has to be called again
 * after the order changes.
 */
package com.cyviren.compass.files.ui.cloudfile.header

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.R
import com.cyviren.compass.files.ui.cloudfile.viewmodel.FragmentTagViewModel
import com.cyviren.compass.files.ui.selection.SortPreferences
import com.torsavio.united.widget.setVisible

class TabHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private var tvCloudFiles: View? = null
    private var tvOfflineFiles: View? = null
    private var viewCloudFilesLine: View? = null
    private var viewOfflineFilesLine: View? = null
    private var sortView: ImageView? = null

    private val fileSort = SortPreferences()

    init {
        // Inflating with this as root attaches the layout and returns this, so the lookups search
        // the header's own children.
        val view = LayoutInflater.from(context).inflate(R.layout.filelist_tab_header, this)
        tvCloudFiles = view.findViewById(R.id.tvCloudFiles)
        tvOfflineFiles = view.findViewById(R.id.tvOfflineFiles)
        viewCloudFilesLine = view.findViewById(R.id.viewCloudFilesLine)
        viewOfflineFilesLine = view.findViewById(R.id.viewOfflineFilesLine)
        sortView = view.findViewById(R.id.sortView)
        // Consume clicks on the header itself
        view.setOnClickListener { }
    }

    /**
     * The viewModel argument is not used here.
     */
    fun init(viewModel: FragmentTagViewModel, listener: OnTabSelectedListener) {
        tvCloudFiles?.setOnClickListener {
            listener.onTabSelected(0)
        }
        tvOfflineFiles?.setOnClickListener {
            listener.onTabSelected(1)
        }
        sortView?.setOnClickListener {
            listener.onSortClick()
        }
        setSortIcon()
    }

    fun setSortIcon() {
        // Shows the ascending icon when the stored preference is ascending, and the descending
        // icon otherwise.
        sortView?.setImageResource(if (fileSort.isAscending()) R.drawable.ic_file_tab_sort_asc else R.drawable.ic_file_tab_sort_desc)
    }

    fun setTab(isCloudFile: Boolean) {
        sortView?.setVisible(isCloudFile)
        tvCloudFiles?.isSelected = isCloudFile
        tvOfflineFiles?.isSelected = !isCloudFile
        viewCloudFilesLine?.setVisible(isCloudFile)
        viewOfflineFilesLine?.setVisible(!isCloudFile)
    }

    /**
     * Implemented by the host, which receives 0 for cloud files and 1 for offline files.
     */
    interface OnTabSelectedListener {
        fun onTabSelected(pos: Int)
        fun onSortClick()
    }
}
