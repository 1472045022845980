/*
 * Adds a header that is always floatable and opens the safe box when its view is clicked, after
 * reporting a click event.
 */
package com.cyviren.compass.files.ui.cloudfile.header

import android.view.View
import com.valnetec.drive.R
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * The context comes from fragment.requireContext(), so the fragment must be attached when this
 * header is constructed.
 */
internal class SafeBoxHeader(
    private val fragment: BaseFragment,
    headerLayoutId: Int
) : BaseHeaderView(fragment.requireContext(), headerLayoutId) {

    override fun getLayoutResource(): Int {
        return R.layout.safe_box_header_layout
    }

    override fun isFloatable(): Boolean {
        return true
    }

    private fun onSafeBoxClicked(view: View) {
        val activity = fragment.activity
        // A click that arrives when there is no activity, or after it is destroyed, does nothing
        // and reports nothing.
        if (activity == null || activity.isDestroyed) {
            return
        }
        StatisticsReporter.reportClickEvent("enter_safe_box_from_file_tab")
        DriveContext.startActivitySafeBox(activity, "", "", null)
    }

    override fun initView(view: View) {
        view.setOnClickListener {
            onSafeBoxClicked(it)
        }
    }
}
