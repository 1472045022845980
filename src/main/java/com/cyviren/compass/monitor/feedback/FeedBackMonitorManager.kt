/*
 * Lazily builds the upload and download feedback monitors and wires each one to a single shared
 * dialog. When a monitor signals that its feedback button should show, the dialog shows an icon
 * with that monitor's tip string. The icon's callback then passes its argument back to that same
 * monitor's uploadFeedback.
 */
package com.cyviren.compass.monitor.feedback

import com.jaldevel.drive.kernel.BaseShellApplication

object FeedBackMonitorManager {

    /**
     * Created on the first monitor signal and reused by both monitors.
     */
    private val feedBackDialog by lazy {
        FeedBackMonitorDialog()
    }

    private val uploadMonitorLazy = lazy {
        UploadFeedBackMonitor {
            feedBackDialog.showFeedbackIcon(
                // tip text for checked file upload errors
                BaseShellApplication.getInstance().getString(2132279785)
            ) { monitor ->
                it.uploadFeedback(monitor)
            }
        }
    }

    private val downloadMonitorLazy = lazy {
        DownloadFeedBackMonitor {
            feedBackDialog.showFeedbackIcon(
                // tip text for checked file download errors
                BaseShellApplication.getInstance().getString(2132279784)
            ) { monitor ->
                it.uploadFeedback(monitor)
            }
        }
    }

    val downloadMonitor: FeedBackMonitor
        get() = downloadMonitorLazy.value

    val uploadMonitor: FeedBackMonitor
        get() = uploadMonitorLazy.value

}
