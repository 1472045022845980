/*
 * Hosts one HomeShortcutOfflineFileTabDirFragment in a single-fragment layout, under a title bar
 * whose right button opens the "trans" route through DriveContext. initView hands the intent
 * extras to the fragment and places it in the container. Back key-down goes to the fragment, and
 * failures thrown by the post-create and post-resume steps are caught and passed to
 * GaeaExceptionCatcher instead of propagating.
 */
package com.jaldevel.drive.home.shortcut

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent

import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.home.shortcut.fragment.HomeShortcutOfflineFileTabDirFragment
import com.jaldevel.drive.ui.widget.titlebar.TitleBar

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class HomeShortcutOfflineFileTabDirActivity : BaseActivity() {

    /**
     * The fragment is created lazily once and then reused, so dispatchKeyEvent talks to the same
     * instance that initView added.
     */
    private val currentFragment: HomeShortcutOfflineFileTabDirFragment by lazy { HomeShortcutOfflineFileTabDirFragment() }

    override fun getLayoutId() = R.layout.activity_single_fragment

    override fun backFragment() = true

    override fun initView() {
        mTitleBar = TitleBar(this).apply {
            setBackVisible(true)
            setRightButton(R.string.star_file_tab_right_button_title) {
                DriveContext.openRouter(this@HomeShortcutOfflineFileTabDirActivity.context, "trans")
            }
        }

        // Extras are copied as arguments before the fragment is added, so the fragment can read
        // them when it starts.
        currentFragment.arguments = intent.extras
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.single_fragment_container, currentFragment)
        // commitAllowingStateLoss lets the replace go through even after the state has been saved,
        // though it may then be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only back key-down reaches the fragment; every other key event is passed to super.
        if (KeyEvent.KEYCODE_BACK == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
            // The fragment's result is returned directly: true consumes the event, and false
            // reports it unhandled without calling super.
            return currentFragment.onBackKeyPressed()
        }
        return super.dispatchKeyEvent(event)
    }

    @SuppressLint("MissingSuperCall")
    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Any throwable from the superclass step is reported instead of crashing the activity.
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostResume() {
        // Failures are handled the same way as in onPostCreate.
        runCatching {
            super.onPostResume()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

}
