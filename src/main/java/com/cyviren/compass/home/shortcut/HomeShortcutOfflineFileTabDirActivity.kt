/*
 * Hosts one offline-files folder browser, started when the root offline tab enters a folder.
 * initView builds a FileListTitleBar with a back button and a transfer shortcut, then hands the
 * intent extras, which carry the "cloud_file_dir" folder, to the fragment and shows it in
 * R.id.container. Back key presses go to that fragment, which walks up its own folder stack before
 * finishing this activity. onPostCreate and onPostResume pass any throwable from super to
 * GaeaExceptionCatcher instead of letting it propagate.
 */
package com.cyviren.compass.home.shortcut

import android.os.Bundle
import android.view.KeyEvent
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.home.shortcut.fragment.HomeShortcutOfflineFileTabDirFragment
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class HomeShortcutOfflineFileTabDirActivity : BaseActivity() {

    /**
     * Lazy single instance, so the fragment that initView shows is the same one dispatchKeyEvent
     * forwards back presses to.
     */
    private val currentFragment by lazy {
        HomeShortcutOfflineFileTabDirFragment()
    }

    /**
     * Only a back-key ACTION_DOWN is handed to the fragment. It either steps up a directory or
     * finishes this activity. All other key events are passed to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (KeyEvent.KEYCODE_BACK == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
            currentFragment.onBackKeyPressed()
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.home_shortcut_offline_tab_activity
    }

    override fun backFragment(): Boolean {
        return true
    }

    override fun initView() {
        val activityTitleBar = FileListTitleBar(this)
        mTitleBar = activityTitleBar
        activityTitleBar.setBackButtonVisible(true)
        // Opens the "trans" route through DriveContext from any folder level.
        activityTitleBar.setRightOneButton(R.drawable.main_tab_icon_transfer) {
            DriveContext.openRouter(context, "trans")
        }
        // Set before the transaction commits, so the fragment's onViewCreated can read
        // "cloud_file_dir" from its arguments.
        currentFragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().replace(R.id.container, currentFragment)
            .commitAllowingStateLoss()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }
}
