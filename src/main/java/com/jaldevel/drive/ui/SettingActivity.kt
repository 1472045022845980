/*
 * Builds the settings screen, binding each row and checkbox to a stored preference and reporting
 * taps as events. Row clicks reach onClick, which mostly flips a checkbox. The checkbox listeners
 * set up in initView then persist the value and apply side effects. The notification toggle
 * depends on the system notification permission, and tagNotifyModify carries state from
 * go2NotifySetting to onPostResume. The default folder is picked in another activity and comes
 * back through onActivityResult under REQUEST_CODE_PICK_DIRECTORY.
 */
package com.jaldevel.drive.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity

import com.applovin.sdk.AppLovinSdk
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.SaveFileUtils
import com.jaldevel.drive.account.AccountUtils
import com.jaldevel.drive.base.storage.path.DownloadPathProvider
import com.jaldevel.drive.base.utils.ConfigUtils
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.files.ui.localfile.selectpath.DownloadPathPickActivity
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.config.ConfigStore
import com.jaldevel.drive.localfile.utility.FilterType
import com.jaldevel.drive.login.LoginNavigator
import com.jaldevel.drive.permission.request.PermissionRequester
import com.jaldevel.drive.remoteconfig.RemoteConfig
import com.jaldevel.drive.shareresource.ui.BanAdultChoiceDialog
import com.jaldevel.drive.statistics.clickEventTrace
import com.jaldevel.drive.statistics.reportEvent
import com.jaldevel.drive.statistics.reportUserAction
import com.jaldevel.drive.statistics.showEventTrace
import com.jaldevel.drive.stats.StatsManager
import com.jaldevel.drive.sns.util.SnsUtil
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.ui.manager.DialogManager
import com.jaldevel.drive.util.AppUtils
import com.jaldevel.drive.util.FeatureSwitch
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.jkeng.daemon.DaemonManager
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.torsavio.united.widget.visibleIf
import com.synetor.drive.service.JaldevelService

@Tag("SettingActivity")
class SettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set only after the app notification settings screen is opened, so onPostResume re-reads the
     * system permission once on return and then clears it.
     */
    private var tagNotifyModify = false
    override fun onPostResume() {
        try {
            super.onPostResume()
            if (tagNotifyModify) {
                tagNotifyModify = false
                if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    // setChecked(true) fires the listener from initView when the state changes.
                    // That listener stores a close time of 0 and enables the daemon notification
                    // before showNotification posts it.
                    findViewById<CheckBox>(R.id.cb_notification_bar).setChecked(true)
                    showNotification()
                }
            }
        } catch (throwable: Throwable) {
            // Lifecycle failures go to GaeaExceptionCatcher.handler instead of propagating; the
            // same pattern wraps onPostCreate, onResume and onActivityResult.
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.setting
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.ll_notification_bar).setOnClickListener(this)
        // The initial state is set before the listener below is attached, so opening the screen
        // writes no close time and does not touch DaemonManager.
        findViewById<CheckBox>(R.id.cb_notification_bar).setChecked(checkNotificationState())
        // Disabled so that taps go to the ll_notification_bar row, whose onClick branch decides
        // whether to post, confirm closing or open system settings.
        findViewById<CheckBox>(R.id.cb_notification_bar).setEnabled(false)
        // Unchecking stores the current time as notification_bar_close_time, which
        // checkNotificationState compares against the remote delay. Checking stores 0, which makes
        // that check fall back to the system permission.
        findViewById<CheckBox>(R.id.cb_notification_bar).setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            ConfigStore.getInstance().putLong(
                "notification_bar_close_time", if (isChecked) 0L else System.currentTimeMillis()
            )
            // The keep-active icon follows the checkbox state.
            findViewById<ImageView>(R.id.keep_active_notification_setting)
                .setVisibility(if (isChecked) View.VISIBLE else View.GONE)
            DaemonManager.setNotificationEnabled(BaseApplication.getInstance(), isChecked)
        }

        run {
            val securityCenter: LinearLayout? =
                findViewById<LinearLayout?>(R.id.ll_security_center)
            // Visibility follows FeatureSwitch; the click listener is attached either way.
            if (!FeatureSwitch.isSecurityCenterEnabled()) {
                securityCenter!!.setVisibility(View.GONE)
            } else {
                securityCenter!!.setVisibility(View.VISIBLE)
            }
            findViewById<TextView>(R.id.tv_security_center).setOnClickListener(this)
        }

        run {
            val defaultDirSetting: TextView = findViewById<TextView>(R.id.default_dir_setting)
            // visibleIf shows the entry only when SaveFileUtils allows a default folder setting.
            defaultDirSetting.visibleIf(SaveFileUtils.isDefaultDirSettingEnabled())
            findViewById<TextView>(R.id.default_dir_setting).setOnClickListener(this)
        }

        findViewById<LinearLayout>(R.id.ll_full_filename).setOnClickListener(this)
        findViewById<CheckBox>(R.id.cb_full_filename).setChecked(AppConfig.getInstance().getBoolean(
            "setting_full_filename"
        ))
        // Persists the full-filename flag, then notifies PerformanceTracker and reports the click.
        findViewById<CheckBox>(R.id.cb_full_filename).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            AppConfig.getInstance().putBoolean("setting_full_filename", isChecked)
            PerformanceTracker.sendMessage(
                5011, 0, 0, null
            )
            reportUserAction("click_display_long_file_name")
        }
        findViewById<LinearLayout>(R.id.ll_use_wifi_only).setOnClickListener(this)
        // Runs before the cb_use_4G listener exists, so restoring the stored value here neither
        // calls ConfigUtils nor restarts schedulers.
        refreshUseWifiOnlyStatus()
        // The checked state is saved as the wifi-only flag. Only when it becomes unchecked is
        // JaldevelService asked to restart its schedulers, and a failure to start the service is
        // logged instead of thrown.
        findViewById<CheckBox>(R.id.cb_use_4G)
            .setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                ConfigUtils.setUseWifiOnly(isChecked)
                if (!isChecked) {
                    runCatching {
                        startService(
                            Intent(applicationContext, JaldevelService::class.java)
                                .setAction(
                                    "com.jaldevel.ACTION_RESTART_SCHEDULERS"
                                )
                        )
                    }.getOrElse {
                        "setting_use_wifi_only$it".d()
                    }
                }

                reportUserAction("click_use_4g")
            }


        findViewById<LinearLayout>(R.id.ll_night_mode).setOnClickListener(this)
        // Restored before its listener is attached, so setNightOrLightMode runs only on user
        // changes.
        findViewById<CheckBox>(R.id.cb_night_mode).setChecked(ConfigStore.getInstance().getBoolean("is_open_night_mode"))

        // The value is stored before setNightOrLightMode(true) runs, and the reported event name
        // reflects the new state.
        findViewById<CheckBox>(R.id.cb_night_mode)
            .setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                ConfigStore.getInstance().putBoolean("is_open_night_mode", isChecked)
                setNightOrLightMode(true)
                PerformanceTracker.sendEmptyMessage(5016)
                if (isChecked) {
                    reportEvent("night_mode_open")
                } else {
                    reportEvent("night_mode_close")
                }
            }

        // The ban-adult entry is shown only when BanAdultChoiceDialog allows it; its click
        // listener is set below regardless.
        if (BanAdultChoiceDialog.shouldShowBanAdultEntry()) {
            findViewById<TextView>(R.id.tv_ban_adult)
                .visible()
        } else {
            findViewById<TextView>(R.id.tv_ban_adult)
                .gone()
        }

        findViewById<TextView>(R.id.btn_about_us).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ban_adult).setOnClickListener(this)
        findViewById<TextView>(R.id.bt_logout).setOnClickListener(this)
        initAdVoice()

        // A page_show trace is sent only when the activity was started with a push_from extra.
        // Keep_Active_Notification maps to source notification_bar, and any other value maps to
        // settings.
        intent.getStringExtra("push_from")?.let {
            showEventTrace(
                "page_show", PAGE, "", if (it
                    == "Keep_Active_Notification"
                ) "notification_bar" else "settings"
            )
        }
    }

    private fun initAdVoice() {
        findViewById<LinearLayout>(R.id.ll_ad_voice).setOnClickListener(this)
        // Defaults to true when the key has never been written.
        val voiceSwitch = AppConfig.getInstance()
            .getBoolean("key_ad_voice_switch", true)
        findViewById<CheckBox>(R.id.cb_ad_voice).setChecked(voiceSwitch)
        // The checked value is passed straight to the AppLovin mute setting and stored under the
        // same key read above.
        findViewById<CheckBox>(R.id.cb_ad_voice)
            .setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                AppLovinSdk.getInstance(applicationContext).settings.setMuted(isChecked)
                AppConfig.getInstance().putBoolean("key_ad_voice_switch", isChecked)
            }
    }

    /**
     * Called from initView and again from onResume. After initView the listener is attached, so a
     * stored value that differs from the box fires the listener and reapplies it.
     */
    private fun refreshUseWifiOnlyStatus() {
        findViewById<CheckBox>(R.id.cb_use_4G).setChecked(
            AppConfig.getInstance().getBoolean("setting_use_wifi_only")
        )
    }

    /**
     * Worked example: a remote notification_bar_show_again_time of 30 gives a window of 30 * 60 *
     * 1000 = 1,800,000 ms. A close ten minutes ago (600,000 ms elapsed) returns false. A stored
     * time of 0 makes the elapsed time the whole current epoch time, far past that window, so the
     * system permission decides.
     */
    private fun checkNotificationState(): Boolean {
        val time = ConfigStore.getInstance().getLong("notification_bar_close_time", 0)
        if (System.currentTimeMillis() - time > RemoteConfig.getLong(
                "notification_bar_show_again_time"
            ) * 60 * 1000
        ) {
            // 用户点击关闭，且时间超过设置的时间后，恢复到系统默认值
            return NotificationManagerCompat.from(this).areNotificationsEnabled()
        }

        // 用户点击关闭，但时间没超过设置时间，认为关闭是生效的
        return false
    }

    /**
     * Returns without showing anything if the activity is not a FragmentActivity, and then the
     * callback never runs.
     */
    private fun showCloseNotificationConfirmDialog(activity: Activity?, callback: (confirm: Boolean) -> Unit) {
        if (activity !is FragmentActivity) {
            return
        }
        DialogFragmentBuilder(
            R.layout.dialog_close_notification_confirm, DialogFragmentBuilder.Theme.CENTER
        ) { rootView: View, dialogF: DialogFragmentBuilder.CustomDialogFragment ->
            val tvPositive = rootView.findViewById<TextView>(R.id.tv_positive)
            val tvNegative = rootView.findViewById<TextView>(R.id.tv_negative)
            // tv_positive reports false, so the notification stays on; tv_negative reports true,
            // which the caller treats as confirmed closing. Each button invokes the callback
            // before dismissing.
            tvPositive.setOnClickListener {
                callback.invoke(false)
                dialogF.dismiss()
            }
            tvNegative.setOnClickListener {
                callback.invoke(true)
                dialogF.dismiss()
            }
        }.apply {
            // A tap outside the dialog does not close it, so the user has to pick one of the two
            // buttons.
            this.setCanceledOnTouchOutside(false)
        }.showInActivity(activity)
    }

    override fun onResume() {
        try {
            super.onResume()
            // Re-syncs the wifi-only box with the stored flag each time the screen resumes.
            refreshUseWifiOnlyStatus()
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, resultIntent)
            // Only folder-picker results that carry a non-null data string are handled; resultCode
            // is not checked.
            if (requestCode == REQUEST_CODE_PICK_DIRECTORY &&
                resultIntent != null && resultIntent.getDataString() != null
            ) {
                //选择好了默认文件夹
                resultIntent.getDataString()

                runCatching {
                    Uri.decode(resultIntent.getDataString())?.let {
                        if (it.startsWith("file://", true)) it else null
                    }?.substring(7)
                }.getOrNull()
                    .let { dirPath: String? ->
                        if (dirPath != null) {
                            "new default dir is$dirPath".d()
                            // The Setting preference is reset to DownloadPathProvider's default
                            // while the picked path goes into AppConfig. On the next call,
                            // gotoSetDefaultDir therefore skips its first branch and takes the
                            // path from AppConfig.
                            val setting = getSharedPreferences("Setting",
                                MODE_PRIVATE)
                            val edit = setting?.edit()
                            edit?.putString("default_directory", DownloadPathProvider.getDefaultPath())
                            edit?.apply()
                            AppConfig.getInstance().putString("default_directory",
                                dirPath)
                            AppConfig.getInstance().commit()
                        }
                    }
            }
        } catch (exception: Throwable) {
            GaeaExceptionCatcher.handler(exception)
        }
    }

    private fun gotoSetDefaultDir() {
        val requester = PermissionRequester(this)
        // When requestIfNeeded returns true, the method stops without opening the picker.
        if (requester.requestIfNeeded(11)) {
            return
        }

        val intent = Intent(this, DownloadPathPickActivity::class.java)
        intent.setAction("com.jaldevel.drive.PICK_DIRECTORY_FOR_WRITE")
        intent.putExtra("com.jaldevel.drive.FITER_TYPE", FilterType.EDirectory.ordinal)
        // Nothing happens if no activity resolves the pick intent.
        if (getPackageManager().resolveActivity(intent, 0) != null) {
            val bundle = Bundle()
            val setting = getSharedPreferences("Setting", MODE_PRIVATE)
            // The starting folder is chosen in order. A non-default value in the Setting
            // preferences wins and is copied into AppConfig; otherwise a non-default AppConfig
            // value is used; otherwise the provider default. Example: Setting holding the default
            // and AppConfig holding /sdcard/Movies gives /sdcard/Movies.
            var defaultDir: String? = DownloadPathProvider.getDefaultPath()
            val curFlag = setting
                .getString("default_directory", DownloadPathProvider.getDefaultPath())
            val homeDir = AppConfig.getInstance()
                .getString("default_directory", DownloadPathProvider.getDefaultPath())

            if (curFlag != DownloadPathProvider.getDefaultPath()) {
                defaultDir = curFlag
                AppConfig.getInstance().putString("default_directory", defaultDir)
                AppConfig.getInstance().commit()
            } else if (homeDir != DownloadPathProvider.getDefaultPath()) {
                defaultDir = homeDir
            }

            bundle.putString("current_directory", defaultDir)
            intent.putExtras(bundle)
            // The result returns to onActivityResult under REQUEST_CODE_PICK_DIRECTORY.
            startActivityForResult(intent, REQUEST_CODE_PICK_DIRECTORY)
        }
    }

    override fun onClick(aView: View?) {
        // A null view gives a null id, which matches no branch.
        when (aView?.getId()) {
            R.id.default_dir_setting -> {
                gotoSetDefaultDir()
                reportUserAction("click_default_dir_setting")
            }

            R.id.ll_notification_bar -> {
                // The trace type names the intended action: off when the box is currently checked,
                // on otherwise.
                clickEventTrace("button_click", PAGE, "", "") {
                    to("type",
                        if (findViewById<CheckBox>(R.id.cb_notification_bar).isChecked) "off" else "on")
                }
                // With system notifications on, a checked box asks for confirmation before
                // closing, and an unchecked box is checked and posted at once. With them off, the
                // system settings screen opens and onPostResume handles the return.
                if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    if (findViewById<CheckBox>(R.id.cb_notification_bar).isChecked) {
                        showEventTrace("popup_show", PAGE, "", "")
                        showCloseNotificationConfirmDialog(this) { confirm ->
                            if (confirm) {
                                // Unchecking fires the checkbox listener, which records the close
                                // time before JaldevelService is asked to close the notification.
                                findViewById<CheckBox>(R.id.cb_notification_bar).isChecked = false
                                closeNotification()
                            }
                            clickEventTrace("popup_button_click", PAGE, "", "") {
                                to(
                                    "type",
                                    if (confirm) "turnoff" else "keepon")
                            }
                        }
                    } else {
                        // Checking fires the listener, which clears the close time and enables the
                        // daemon notification; the notification is then posted here.
                        findViewById<CheckBox>(R.id.cb_notification_bar).isChecked = true
                        showNotification()
                    }
                } else {
                    go2NotifySetting()
                }
            }

            R.id.tv_security_center -> {
                startActivity(Intent(this, SecurityCenterActivity::class.java))
                reportEvent(
                    "security_page_item_click"
                )
            }

            R.id.bt_logout -> doLogout()
            R.id.ll_full_filename -> {
                // Row taps only flip the checkbox; its listener from initView persists the value.
                // The ad voice, night mode and wifi-only rows work the same way.
                findViewById<CheckBox>(R.id.cb_full_filename).isChecked =
                    !findViewById<CheckBox>(R.id.cb_full_filename).isChecked
            }

            R.id.ll_ad_voice -> {
                findViewById<CheckBox>(R.id.cb_ad_voice).isChecked =
                    !findViewById<CheckBox>(R.id.cb_ad_voice).isChecked
            }

            R.id.ll_night_mode -> {
                findViewById<CheckBox>(R.id.cb_night_mode).isChecked =
                    !findViewById<CheckBox>(R.id.cb_night_mode).isChecked
            }

            R.id.ll_use_wifi_only ->  findViewById<CheckBox>(R.id.cb_use_4G).isChecked =
                !findViewById<CheckBox>(R.id.cb_use_4G).isChecked

            R.id.btn_about_us ->  startActivity(Intent(this, AboutActivity::class.java))

            R.id.tv_ban_adult -> {
                BanAdultChoiceDialog.showDialog(this as FragmentActivity, true,
                    BanAdultDismissListener()
                )
            }
        }
    }

    private fun go2NotifySetting() {
        val intent = Intent()

        // On Android O and above the package goes in the platform extra
        // android.provider.extra.APP_PACKAGE with a new-task flag. Older versions get app_package
        // and app_uid extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName())
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
            intent.putExtra("app_package", getPackageName())
            intent.putExtra("app_uid", applicationInfo.uid)
        }

        startActivity(intent)
        // Set after starting the settings screen so that onPostResume, on return, checks the box
        // if permission was granted.
        tagNotifyModify = true
    }

    private fun showNotification() {
        val notification = AppUtils.createPermanentNotification(this)

        // The notification is built outside runCatching, so only failures from notify are
        // discarded.
        runCatching {
            SnsUtil.getNotificationManager().notify(99999, notification)
        }
    }

    private fun closeNotification() {
        // Closing is delegated to JaldevelService through an intent action rather than cancelled
        // here.
        val intent = Intent(getContext(), JaldevelService::class.java)
        intent.setAction(
            "com.jaldevel.drive.notification.PermanentNotification.close"
        )
        startService(intent)
    }

    private fun doLogout() {
        val dialogManager = DialogManager()
        dialogManager.showDialog(
            this,
            R.string.logout_dialog_title,
            R.string.confirm_logout,
            R.string.ok,
            R.string.cancel
        )
        // The listener is attached after showDialog returns; only the OK button triggers logout.
        dialogManager.setDialogCtrListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                // Finishing the first MainActivity is wrapped on its own, so a failure there is
                // only logged and the remaining logout steps still run.
                val finishResult = runCatching {
                    val activities = ActivityLifecycleManager.getAllActivities()
                            .filterIsInstance<MainActivity>()
                    if (activities.isNotEmpty()) {
                        activities[0].finish()
                    }
                }
                if (finishResult.isFailure) {
                    (
                        "logout finish error " + finishResult.exceptionOrNull()
                    ).d()
                }
                // All tracked activities are finished before stats record the logout and the login
                // screen is started from this activity.
                ActivityLifecycleManager.finishAllActivities()
                StatsManager.getInstance().onLogout()
                LoginNavigator.startLogin(
                    this@SettingActivity,
                    true,
                    0
                )
                // Login type 3 reports login_google_account_out; every other type reports
                // logout_count.
                if (AccountUtils.getLoginType() == 3) {
                    reportUserAction("login_google_account_out")
                } else {
                    reportUserAction("logout_count")
                }
            }

            override fun onCancelBtnClick() = Unit
        })
    }

    override fun finish() {
        super.finish()
        // After this screen finishes, MainActivity is started if it has not been launched yet, so
        // leaving settings still opens the main screen.
        if (!MainActivity.hasAlreadyLaunched()) {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    companion object {
        /**
         * Page name used by the showEventTrace and clickEventTrace calls on this screen.
         */
        const val PAGE = "setting"
        /**
         * Request code matched in onActivityResult to identify the folder picker result.
         */
        const val REQUEST_CODE_PICK_DIRECTORY = 2
    }
}
