package com.cyviren.compass.embedded.player.ui.video

import androidx.fragment.app.Fragment

interface IVideoPlayController {
    /**
     * 展示非wifi提示
     */
    fun displayNotWifiAlertDialog()

    fun showShareDialogFragment()

    /**
     * Returns the fragment now shown for the chosen orientation.
     */
    fun disPlayHorizontalVideoFragment(byUser: Boolean = false):Fragment

    fun disPlayVerticalVideoFragment(byUser: Boolean = false, onNewIntent: Boolean = false):Fragment

    fun disPlayVerticalPipVideoFragment()

    /**
     * The back button of the full-screen player's title bar: like the back key in landscape, it
     * returns to the vertical player.
     */
    fun onBackKeyPressedFromFragment(byUser: Boolean) {
        disPlayVerticalVideoFragment(byUser)
    }

}
