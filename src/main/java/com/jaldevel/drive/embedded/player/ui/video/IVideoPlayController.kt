/*
 * Controller contract for switching between horizontal, vertical and picture-in-picture video
 * fragments, and for showing a non-Wi-Fi alert and a share dialog.
 */
package com.jaldevel.drive.embedded.player.ui.video

import androidx.fragment.app.Fragment

interface IVideoPlayController {
    fun disPlayHorizontalVideoFragment(byUser: Boolean = false): Fragment?

    fun disPlayVerticalVideoFragment(byUser: Boolean = false, onNewIntent: Boolean = false): Fragment?

    fun displayNotWifiAlertDialog()

    fun disPlayVerticalPipVideoFragment()

    fun showShareDialogFragment()
}
