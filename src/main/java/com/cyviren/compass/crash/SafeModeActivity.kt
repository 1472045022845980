/*
 * Shows the safe-mode screen and turns its clear, close and restart controls into calls on the
 * SafeModeManager listener, which `LooperCatcher.init` sets. `initView` reads from the launching
 * intent whether the screen came from the launcher or from settings. That choice sets the subtitle
 * and background, and `fromSetting` is passed on to `onIgnore`. Lifecycle callbacks run inside a
 * guard that routes their exceptions to `GaeaExceptionCatcher.handler`.
 */
package com.cyviren.compass.crash

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.android.gaea.safemode.SafeModeManager
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.stats.StatsManager
import com.cyviren.compass.ui.manager.DialogBuilder
import com.cyviren.compass.ui.manager.DialogCtrListener

class SafeModeActivity: BaseActivity() {
    // 点击清理按钮时弹窗
    private var clearCacheDialog: Dialog? = null
    // 是否从设置页面跳转过来
    private var fromSetting: Boolean = false
    // 是否从桌面图标点击 而进入的安全模式
    private var fromLauncher: Boolean = false

    override fun needSetStatusBar() = false

    override fun getLayoutId() = R.layout.activity_jaldevel_safemode

    override fun onPostCreate(savedInstanceState: Bundle?) {
        ignoreExceptionBlock {
            super.onPostCreate(savedInstanceState)
        }
    }

    override fun onPostResume() {
        ignoreExceptionBlock {
            super.onPostResume()
        }
    }

    override fun initView() {
        StatusBarUtils.setTransparent(this)
        StatusBarUtils.setDarkIcons(this)
        fromLauncher = SafeModeManager.getInstanceLazy().isLauncherIntent(intent)
        fromSetting = SafeModeManager.getInstanceLazy().isFromSetting(intent)
        // Any launcher entry, or any entry not from settings, gets `title_2` and the dim overlay.
        // For example, `fromLauncher` true with `fromSetting` true still shows `title_2`.
        if (fromLauncher || !fromSetting) {
            findViewById<TextView>(R.id.tv_subtitle).text = getString(R.string.safe_mode_title_2)
            findViewById<RelativeLayout>(R.id.rl_root).setBackgroundColor(resources.getColor(R.color.black_70p_transparent))
        } else {
            findViewById<TextView>(R.id.tv_subtitle).text = getString(R.string.safe_mode_title)
        }
        findViewById<RelativeLayout>(R.id.rl_clear).setOnClickListener {
            // Repeated taps while the dialog is up do nothing, so a second dialog is never
            // stacked.
            if (clearCacheDialog?.isShowing == true) {
                return@setOnClickListener
            }
            val builder = DialogBuilder()
            builder.setCancelable(true)
            builder.setDialogListener(object : DialogCtrListener {
                override fun onOkBtnClick() {
                    SafeModeManager.getInstanceLazy().listener?.onClearData(this@SafeModeActivity)
                }

                override fun onCancelBtnClick() {
                }
            })
            // The built dialog is kept so the showing check above can see it.
            clearCacheDialog = builder.build(
                this, "",
                getString(R.string.jaldevel_safemode_clear_tips),
                getString(R.string.ok),
                getString(R.string.cancel)
            )
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The listener ends early for settings entries and otherwise relaunches normal
            // navigation. Either way, this activity finishes.
            SafeModeManager.getInstanceLazy().listener?.onIgnore(fromSetting, this)
            finish()
        }
        findViewById<RelativeLayout>(R.id.rl_restart).setOnClickListener {
            SafeModeManager.getInstanceLazy().listener?.onRestart(this)
        }
        // Logged on every `initView`, with both flags as strings, then flushed.
        StatisticsLogForMutilFields.getInstance().log("jaldevel_safe_mode_crash_show", fromSetting.toString(), fromLauncher.toString())
        StatsManager.getInstance().flush()
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Back also counts as ignoring. It runs after the default back handling and, unlike the
        // close button, does not call `finish` itself.
        SafeModeManager.getInstanceLazy().listener?.onIgnore(fromSetting, this@SafeModeActivity)
    }

    override fun onDestroy() {
        // `clearStrategyState` shares the guard with `super.onDestroy`, so it is skipped if the
        // super call throws.
        ignoreExceptionBlock {
            super.onDestroy()
            // 销毁时清除安全模式的处理状态
            SafeModeManager.getInstanceLazy().clearStrategyState()
        }
    }

    /**
     * `runCatching` catches every Throwable, Errors included, so none escape the wrapped lifecycle
     * call directly.
     */
    private inline fun ignoreExceptionBlock(block: () -> Unit) {
        runCatching {
            block()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }
}
