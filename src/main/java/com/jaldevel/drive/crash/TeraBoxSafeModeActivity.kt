/*
 * Safe-mode screen that offers clearing the cache, submitting a crash and leaving, and forwards
 * each choice to the listener held by SafeModeManager. initView reads from the launching intent
 * whether the screen came from the launcher or from settings. It picks the title and header color
 * from those flags, wires the buttons, and logs a show event that is flushed at once. Leaving by
 * the back key or the back button reports onExit with the settings flag, and onDestroy resets
 * SafeModeManager.
 */
package com.jaldevel.drive.crash

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyviren.compass.BaseActivity
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.cyviren.compass.stats.StatsManager
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.jaldevel.drive.ui.manager.DialogManager
import com.torsavio.android.gaea.safemode.SafeModeManager

class TeraBoxSafeModeActivity : BaseActivity() {
    /**
     * Both flags are set in initView from the starting intent; fromSetting is later passed to
     * onExit.
     */
    private var fromLauncher = false
    private var fromSetting = false
    private var clearCacheDialog: Dialog? = null
    override fun onBackPressed() {
        super.onBackPressed()
        SafeModeManager.getInstance().getSafeModeListener()?.onExit(fromSetting, this)

    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            // The reset follows super.onDestroy inside the try, so a failure in either goes to
            // GaeaExceptionCatcher instead of crashing.
            SafeModeManager.getInstance().reset()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_safemode
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    override fun initView() {
        ActivityUtils.setupWindow(this)
        ActivityUtils.setupStatusBar(this)

        fromLauncher = SafeModeManager.getInstance().isFromLauncher(intent)

        fromSetting = SafeModeManager.getInstance().isFromSetting(intent)

        // Only an entry from settings that is not from the launcher gets the plain title; every
        // other case, including neither flag set, gets the other title and a header in the
        // feedback status-bar color.
        if (!fromLauncher && fromSetting) {
            findViewById<TextView>(R.id.safemod_title).setText(R.string.safemod_title)
        } else {
            findViewById<TextView>(R.id.safemod_title).setText(R.string.safemod_title_missed)
            findViewById<RelativeLayout>(R.id.safemod_title_layout).setBackgroundColor(
                resources.getColor(R.color.feedback_fillup_status_bar_color)
            )
        }

        findViewById<RelativeLayout>(R.id.clear_cache_btn).setOnClickListener {
            // Taps are ignored while the previous dialog is still showing, so repeated taps do not
            // stack dialogs.
            if (clearCacheDialog != null && clearCacheDialog!!.isShowing) {
                return@setOnClickListener
            }
            val dialogManager = DialogManager()
            dialogManager.setCancelable(true)
            dialogManager.setDialogCtrListener(object : DialogCtrListener {
                // Only OK reaches the listener's onClearCache; cancel does nothing here.
                override fun onOkBtnClick() {
                    SafeModeManager.getInstance().getSafeModeListener()
                        ?.onClearCache(this@TeraBoxSafeModeActivity)
                }

                override fun onCancelBtnClick() {}
            })
            clearCacheDialog = dialogManager.showDialog(
                this,
                "",
                getString(R.string.safemode_clear_cache_msg),
                getString(R.string.details_dialog_ok_text),
                getString(R.string.details_dialog_cancel_text)
            )
        }

        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            SafeModeManager.getInstance().getSafeModeListener()
                ?.onExit(fromSetting, this@TeraBoxSafeModeActivity)
            // Unlike the back key, which calls super first, this reports onExit before finishing.
            finish()
        }

        findViewById<RelativeLayout>(R.id.submit_crash_button).setOnClickListener {
            SafeModeManager.getInstance().getSafeModeListener()
                ?.onSubmitCrash(this@TeraBoxSafeModeActivity)
        }

        // Both flags are sent as the strings true or false, and the flush that follows pushes the
        // event out at once.
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
            "jaldevel_safe_mode_crash_show",
            fromSetting.toString(),
            fromLauncher.toString()
        )
        StatsManager.getInstance().flush()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
