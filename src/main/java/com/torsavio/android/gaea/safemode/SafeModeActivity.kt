/*
 * Shows the safe-mode screen with restart, clear and ignore buttons, each handing this activity to
 * the listener held by SafeModeManager.instance. The launch intent is checked first to record
 * whether the screen came from the launcher or from settings. Every lifecycle override runs its
 * super call inside runCatching and passes any failure to GaeaExceptionCatcher.handler, so the
 * error does not leave the callback.
 */
package com.torsavio.android.gaea.safemode

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.torsavio.android.gaea.safemode.common.SafeModeLogger
import com.cyviren.compass.crash.GaeaExceptionCatcher

class SafeModeActivity : FragmentActivity() {
    private var fromSetting = false
    private var fromLauncher = false

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // If anything in this block throws, including super.onCreate, the remaining steps are
        // skipped and the exception goes to the catcher.
        runCatching {
            super.onCreate(savedInstanceState)
            fromLauncher = SafeModeManager.instance.isLauncherIntent(intent).also {
                SafeModeLogger.log(it, "SafeModeActivity start from launcher")
            }
            fromSetting = SafeModeManager.instance.isFromSetting(intent).also {
                SafeModeLogger.log(it, "SafeModeActivity start from setting")
            }
            setContentView(R.layout.sm_safe_mode_activity)
            findViewById<Button>(R.id.restart).setOnClickListener {
                // With no listener set, these buttons do nothing.
                SafeModeManager.instance.listener?.onRestart(this)
            }
            findViewById<Button>(R.id.clear).setOnClickListener {
                SafeModeManager.instance.listener?.onClearData(this)
            }
            findViewById<Button>(R.id.ignore).setOnClickListener {
                // Only the ignore action receives fromSetting; fromLauncher is stored but only
                // logged.
                SafeModeManager.instance.listener?.onIgnore(fromSetting, this)
            }
            // Zero resource ids for both animations show the screen without a transition.
            overridePendingTransition(0, 0)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }
}
