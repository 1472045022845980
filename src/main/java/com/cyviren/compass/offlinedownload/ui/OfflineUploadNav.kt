/*
 * Forwards a request to open the offline upload screen, with the tab to select, to
 * OfflineUploadActivity.start.
 */
package com.cyviren.compass.offlinedownload.ui

import androidx.fragment.app.FragmentActivity

fun openOfflineUpload(activity: FragmentActivity, selectTab: String) {
    OfflineUploadActivity.start(activity, selectTab)
}
