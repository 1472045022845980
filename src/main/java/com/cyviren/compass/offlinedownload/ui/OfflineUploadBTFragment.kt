/*
 * A tab with one upload button: a click opens the upload page and reports a statistics event. Its
 * context falls back to the application instance when detached. When the tab becomes visible it
 * records a page view, and whenever its visibility changes the root view is shown or hidden to
 * match.
 */
package com.cyviren.compass.offlinedownload.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.transfer.openUploadPage
import com.cyviren.compass.ui.widget.BaseFragment

@Tag("OfflineUploadBTFragment")
class OfflineUploadBTFragment : BaseFragment() {
    /**
     * Never returns null, so inflation in onCreateView still gets a context while detached.
     */
    override fun getContext(): Context? = activity ?: BaseShellApplication.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_offline_upload_bt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_upload).setOnClickListener {
            // Ignores the click if the fragment has lost its activity.
            val activity = activity ?: return@setOnClickListener
            openUploadPage(6, activity, null)
            StatisticsReporter.reportEvent("click_offline_upload_bt_upload")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            StatisticsReporter.reportPageView("offline_upload_bt_tab_pv")
        }
        // Nothing changes if the view has not been created yet.
        view?.visibility = if (isVisibleToUser) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
