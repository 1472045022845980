/*
 * Shows the settings screen, where each option row mirrors a persisted flag in GlobalConfig or
 * PersonalConfig through a CheckBox. A row click in onClick only flips its CheckBox, and the
 * CheckBox's change listener set up in initView then saves the value and runs the side effects.
 * The notification switch also follows the system permission: go2NotifySetting sets
 * tagNotifyModify before leaving for system settings, and onPostResume clears it and re-checks.
 * Picking the default download folder runs from gotoSetDefaultDir through an activity result into
 * onActivityResult, and both use the same "default_directory" keys.
 */
package com.cyviren.compass.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.applovin.sdk.AppLovinSdk
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.GlobalConfig
import com.jaldevel.drive.kernel.architecture.config.PersonalConfig
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.permission.request.PermissionChecker
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.jkeng.daemon.KeepAliveManager
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.ScopedStorage
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.settings.DownloadPathUtils
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.base.utils.WifiOnlySetting
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.files.ui.localfile.selectpath.DownloadPathPickActivity
import com.cyviren.compass.localfile.utility.FilterType
import com.cyviren.compass.login.AccountChangeHandler
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.service.Service
import com.cyviren.compass.shareresource.ui.BanAdultChoiceDialog
import com.cyviren.compass.shareresource.ui.DismissListener
import com.cyviren.compass.sns.util.NotificationUtils
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.stats.StatsManager
import com.cyviren.compass.ui.manager.DialogBuilder
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.NotificationHelper
import com.cyviren.compass.util.keepnotification.NotificationRedPointManager

@Tag("SettingActivity")
class SettingActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Request code sent by gotoSetDefaultDir and matched in onActivityResult to find the
         * folder picker's result.
         */
        const val REQUEST_CODE_PICK_DIRECTORY = 2

        /**
         * Page name passed to every EventTraceReporter call on this screen.
         */
        const val PAGE = "setting"
    }

    /**
     * Set just before the system notification settings are opened, and cleared in onPostResume, so
     * the permission is re-checked only after that trip.
     */
    private var tagNotifyModify = false

    override fun initView() {
        findViewById<LinearLayout>(R.id.ll_setting_notification).setOnClickListener(this)

        // Each CheckBox gets its starting value before its listener is attached, so filling it
        // from storage fires no listener.
        findViewById<CheckBox>(R.id.cb_setting_notification).isChecked = checkNotificationState()
        // Disabled so a tap can't toggle it directly; changes come from the row click in onClick,
        // which may first ask for confirmation or open system settings.
        findViewById<CheckBox>(R.id.cb_setting_notification).isEnabled = false

        // Storing 0 when switched on and the current time when switched off gives
        // checkNotificationState its reference time for how long to keep the switch off.
        findViewById<CheckBox>(R.id.cb_setting_notification).setOnCheckedChangeListener { _, isChecked ->
            GlobalConfig.getInstance().putLong(
                "notification_bar_close_time",
                if (isChecked) 0L else System.currentTimeMillis()
            )
            findViewById<ImageView>(R.id.image_setting_notification).visibility =
                if (isChecked) View.VISIBLE else View.GONE
            // The new switch state is passed to KeepAliveManager through the application instance.
            KeepAliveManager.onForegroundNotificationSwitch(
                BaseShellApplication.getInstance(),
                isChecked
            )

            // 关闭前台通知开关，清除红点
            val pushClickParameter: Int = this.intent?.getIntExtra("push_click_parameter", -1) ?: -1
            // The red point is cleared only when the switch goes off and the launching intent
            // carried a positive "push_click_parameter". The default of -1 leaves it alone.
            if (!isChecked && pushClickParameter > 0) {
                NotificationRedPointManager.getInstance().onRedPointClicked(pushClickParameter)
            }
        }

        // When DeviceUtil reports the notification setting as unsupported, the whole group is
        // hidden.
        findViewById<LinearLayout>(R.id.ll_setting_notification_group).visibility =
            if (!DeviceUtil.isNotificationSettingSupported()) {
                View.GONE
            } else {
                View.VISIBLE
            }

        // The default folder entry's visibility follows ScopedStorage.isScopedStorage() through
        // the show extension.
        findViewById<TextView>(R.id.default_dir_setting).show(ScopedStorage.isScopedStorage())
        findViewById<TextView>(R.id.default_dir_setting).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_setting_full_name).setOnClickListener(this)
        findViewById<CheckBox>(R.id.cb_setting_full_name).isChecked =
            PersonalConfig.getInstance().getBoolean("setting_full_filename")
        findViewById<CheckBox>(R.id.cb_setting_full_name).setOnCheckedChangeListener { _, isChecked ->
            PersonalConfig.getInstance().putBoolean("setting_full_filename", isChecked)
            // After the full-filename flag is saved, message 5011 goes to MessageDispatcher.
            MessageDispatcher.instance.sendMessage(5011, 0, 0, null)
            StatisticsReporter.countEvent("click_display_long_file_name")
        }

        findViewById<LinearLayout>(R.id.ll_setting_use_wifi_only).setOnClickListener(this)
        // Loads the stored wifi-only value before the listener is attached. onResume calls it
        // again so changes made elsewhere appear.
        refreshUseWifiOnlyStatus()
        findViewById<CheckBox>(R.id.cb_setting_use_wifi_only).setOnCheckedChangeListener { _, isChecked ->
            WifiOnlySetting.setWifiOnly(isChecked)
            // Only switching wifi-only off sends the restart-schedulers action to Service. Any
            // failure to start it is logged with d() and not rethrown.
            if (!isChecked) {
                try {
                    val intent = Intent(applicationContext, Service::class.java).apply {
                        action = "com.jaldevel.ACTION_RESTART_SCHEDULERS"
                    }
                    startService(intent)
                } catch (t: Throwable) {
                    "setting_use_wifi_only$t".d()
                }
            }
            StatisticsReporter.countEvent("click_use_4g")
        }

        findViewById<LinearLayout>(R.id.ll_setting_night_mode).setOnClickListener(this)
        findViewById<CheckBox>(R.id.cb_setting_night_mode).isChecked =
            GlobalConfig.getInstance().getBoolean("is_open_night_mode")
        findViewById<CheckBox>(R.id.cb_setting_night_mode).setOnCheckedChangeListener { _, isChecked ->
            GlobalConfig.getInstance().putBoolean("is_open_night_mode", isChecked)
            // The flag is saved first, so setNightOrLightMode and the 5016 message run after the
            // new value is stored.
            setNightOrLightMode(true)
            MessageDispatcher.instance.sendEmptyMessage(5016)
            if (isChecked) {//开启夜间模式
                StatisticsReporter.reportEvent("night_mode_open")
            } else {//关闭夜间模式
                StatisticsReporter.reportEvent("night_mode_close")
            }
        }

        // The adult-content entry is shown or hidden once, from
        // BanAdultChoiceDialog.isShowTagEnabled().
        if (BanAdultChoiceDialog.isShowTagEnabled()) {
            findViewById<TextView>(R.id.tv_ban_adult).setVisible()
        } else {
            findViewById<TextView>(R.id.tv_ban_adult).gone()
        }
        findViewById<TextView>(R.id.tv_about).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ban_adult).setOnClickListener(this)
        findViewById<TextView>(R.id.button_logout).setOnClickListener(this)
        // A page_show trace is sent only when the intent has "push_from". The source is
        // "notification_bar" for "Keep_Active_Notification" and "settings" for any other value.
        initAdVoice()
        // 埋点上报
        intent.getStringExtra("push_from")?.let { pushFrom ->
            EventTraceReporter.showEventTrace(
                "page_show",
                PAGE,
                "",
                if (pushFrom == "Keep_Active_Notification") "notification_bar" else "settings"
            )
        }
    }
    /**
     * 初始化广告声音
     */
    private fun initAdVoice() {
        findViewById<LinearLayout>(R.id.ll_setting_ad_voice).setOnClickListener(this)
        // When nothing has been stored, the switch defaults to on (true).
        val isAdVoiceOpen = PersonalConfig.getInstance().getBoolean("key_ad_voice_switch", true)
        findViewById<CheckBox>(R.id.cb_setting_ad_voice).isChecked = isAdVoiceOpen
        // Each toggle passes the checked state to AppLovin's setMuted and stores it under the same
        // key used for the starting value.
        findViewById<CheckBox>(R.id.cb_setting_ad_voice).setOnCheckedChangeListener { _, isChecked ->
            AppLovinSdk.getInstance(applicationContext).settings.setMuted(isChecked)
            PersonalConfig.getInstance().putBoolean("key_ad_voice_switch", isChecked)
        }
    }

    /**
     * Reads "setting_use_wifi_only" without a default argument. A CheckBox fires its listener only
     * when the value actually changes, so reloading an equal value has no side effects.
     */
    private fun refreshUseWifiOnlyStatus() {
        findViewById<CheckBox>(R.id.cb_setting_use_wifi_only).isChecked =
            PersonalConfig.getInstance().getBoolean("setting_use_wifi_only")
    }

    override fun getLayoutId() = R.layout.activity_setting

    override fun onClick(view: View?) {
        // A null view is ignored. Every other click is routed by view id.
        if (view == null) {
            return
        }
        when (view.id) {
            R.id.default_dir_setting -> {
                gotoSetDefaultDir()
                StatisticsReporter.countEvent("click_default_dir_setting")
            }

            R.id.button_logout -> {
                doLogout()
            }
            R.id.tv_about -> startActivity(Intent(this, AboutActivity::class.java))
            R.id.tv_ban_adult -> {
                BanAdultChoiceDialog.show(this, true, object : DismissListener {
                    override fun onDismiss(saveBtnClick: Boolean) {
                        // Only a close through the save button shows the toast and refreshes each
                        // live MainActivity. Any other dismissal changes nothing here.
                        if (saveBtnClick) {
                            ToastUtils.showToast(R.string.banadult_save_tip)
                            //修改设置类型需要刷新相关页面
                            for (activity in ActivityLifecycleManager.getAllActivities()) {
                                if (activity is MainActivity) {
                                    activity.refreshResourceData()
                                }
                            }
                        }
                    }
                })
            }
            // The trace records the state the user is moving to: "off" while the box is still
            // checked, "on" otherwise.
            R.id.ll_setting_notification -> {
                // 上报开/关闭通知开关事件
                EventTraceReporter.clickEventTrace("button_click", PAGE, "", "") {
                    to("type", if (findViewById<CheckBox>(R.id.cb_setting_notification).isChecked) "off" else "on")
                }
                // If the system has notifications disabled for the app, the switch can't be turned
                // on here, so the user is sent to system settings instead.
                if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    if (findViewById<CheckBox>(R.id.cb_setting_notification).isChecked) {
                        EventTraceReporter.showEventTrace("popup_show", PAGE, "", "")
                        // Switching off needs confirmation. Setting the box to false on confirm
                        // fires its listener, which saves the close time, before the close action
                        // is sent to Service.
                        showCloseNotificationConfirmDialog(this) { isConfirm ->
                            if (isConfirm) {
                                findViewById<CheckBox>(R.id.cb_setting_notification).isChecked =
                                    false
                                closeNotification()
                            }
                            EventTraceReporter.clickEventTrace("popup_button_click", PAGE, "", "") {
                                to("type", if (isConfirm) "turnoff" else "keepon")
                            }
                        }
                    } else {
                        // Switching on needs no dialog. Checking the box fires its listener, and
                        // the permanent notification is then posted.
                        findViewById<CheckBox>(R.id.cb_setting_notification).isChecked = true
                        showNotification()
                    }
                } else {
                    go2NotifySetting()
                }
            }

            // Each of these rows just inverts its CheckBox, and that CheckBox's listener does the
            // persisting.
            R.id.ll_setting_full_name -> {
                findViewById<CheckBox>(R.id.cb_setting_full_name).isChecked =
                    !findViewById<CheckBox>(R.id.cb_setting_full_name).isChecked
            }

            R.id.ll_setting_use_wifi_only -> {
                findViewById<CheckBox>(R.id.cb_setting_use_wifi_only).isChecked =
                    !findViewById<CheckBox>(R.id.cb_setting_use_wifi_only).isChecked
            }

            R.id.ll_setting_night_mode -> {
                findViewById<CheckBox>(R.id.cb_setting_night_mode).isChecked =
                    !findViewById<CheckBox>(R.id.cb_setting_night_mode).isChecked
            }
            R.id.ll_setting_ad_voice -> {
                findViewById<CheckBox>(R.id.cb_setting_ad_voice).isChecked =
                    !findViewById<CheckBox>(R.id.cb_setting_ad_voice).isChecked
            }
        }
    }

    /**
     * Returns false while the switch is still in its off period, and otherwise the system
     * permission state. The period is a remote value in minutes, converted to ms. Example:
     * switched off 10 minutes ago with a remote value of 30, 600000 ms is not over 1800000 ms, so
     * the result is false. A stored 0 always passes the time test.
     */
    private fun checkNotificationState(): Boolean {
        val closeTime = GlobalConfig.getInstance().getLong("notification_bar_close_time", 0L)
        return if (System.currentTimeMillis() - closeTime > RemoteConfigHolder.instance.getLong("notification_bar_show_again_time") * 60 * 1000) {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        } else {
            false
        }
    }

    private fun go2NotifySetting() {
        val intent = Intent()
        // From Android O the settings screen takes the package through the platform extra and is
        // started with FLAG_ACTIVITY_NEW_TASK. Older versions get "app_package" and "app_uid"
        // extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.run {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("android.provider.extra.APP_PACKAGE", packageName)
            }
        } else {
            intent.run {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("app_package", packageName)
                putExtra("app_uid", applicationInfo.uid)
            }
        }
        startActivity(intent)
        // Marked after startActivity so onPostResume knows to re-check the permission on return.
        tagNotifyModify = true
    }

    private fun showNotification() {
        // Posts the permanent notification under fixed id 99999. runCatching swallows any failure
        // from notify.
        val notification = NotificationHelper.buildPermanentNotification(this)
        runCatching {
            NotificationUtils.getNotificationManager().notify(99999, notification)
        }
    }

    private fun closeNotification() {
        // Switching off is done by sending the close action to Service, not by cancelling the id
        // directly.
        val intent = Intent(context, Service::class.java)
        intent.action = "com.cyviren.compass.notification.PermanentNotification.close"
        startService(intent)
    }

    override fun onResume() {
        // Exceptions from the super call or the refresh go to GaeaExceptionCatcher and are not
        // rethrown. onPostResume, onActivityResult and onPostCreate do the same.
        try {
            super.onResume()
            refreshUseWifiOnlyStatus()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
            // 进入系统通知开关返回
            if (tagNotifyModify) {
                tagNotifyModify = false
                // Returning with notifications enabled turns the switch on and posts the
                // notification. If they are still disabled, the switch stays as it was.
                if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    findViewById<CheckBox>(R.id.cb_setting_notification).isChecked = true
                    showNotification()
                }
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun finish() {
        super.finish()
        // If MainActivity.hasAlreadyLaunched() returns false, leaving settings starts
        // MainActivity, so closing this screen still leads somewhere.
        if (!MainActivity.hasAlreadyLaunched()) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * 设置默认下载路径，用Intent跳到私有文件选择器界面。
     */
    private fun gotoSetDefaultDir() {
        // Returns at once when PermissionChecker reports that permission 11 still has to be
        // requested, so the picker opens only on a later tap.
        if (PermissionChecker(this).needRequestPermission(11)) {
            return
        }
        val pickDirIntent = Intent(this, DownloadPathPickActivity::class.java)
        pickDirIntent.action = "com.jaldevel.drive.PICK_DIRECTORY_FOR_WRITE"
        pickDirIntent.putExtra(
            "com.jaldevel.drive.FITER_TYPE",
            FilterType.EDirectory.ordinal
        )
        // If no activity resolves the picker intent, nothing happens.
        if (packageManager.resolveActivity(pickDirIntent, 0) != null) {
            val bundle = Bundle()
            val preference = getSharedPreferences("Setting", Context.MODE_PRIVATE)

            // The folder passed to the picker is the legacy "Setting" preference if it isn't the
            // default, else the PersonalConfig value if it isn't the default, else the default
            // path.
            var dir: String? = DownloadPathUtils.getDefaultPath()

            val sharedPreferenceValue = preference.getString(
                "default_directory",
                DownloadPathUtils.getDefaultPath()
            )
            val configValue =
                PersonalConfig.getInstance().getString("default_directory", DownloadPathUtils.getDefaultPath())

            // A non-default legacy value wins and is copied into PersonalConfig. Example: legacy
            // holds "/sdcard/X" and config holds the default, so "/sdcard/X" is committed to
            // config and opened.
            if (sharedPreferenceValue != DownloadPathUtils.getDefaultPath()) {
                PersonalConfig.getInstance().putString("default_directory", sharedPreferenceValue)
                PersonalConfig.getInstance().commit()
                dir = sharedPreferenceValue
            } else if (configValue != DownloadPathUtils.getDefaultPath()) {
                dir = configValue
            }

            bundle.putString("current_directory", dir)
            pickDirIntent.putExtras(bundle)
            startActivityForResult(
                pickDirIntent,
                REQUEST_CODE_PICK_DIRECTORY
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Matches only the request code and needs a non-null data string. Other results fall
            // through untouched.
            if (requestCode == REQUEST_CODE_PICK_DIRECTORY
                && data != null && data.dataString != null
            ) {
                data.dataString
                val filePath = try {
                    val uriStr = Uri.decode(data.dataString)
                    if (uriStr?.startsWith("file://", true) == true) {
                        uriStr.substring("file://".length)
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    null
                }
                filePath?.let {
                    "new default dir is$it".d()
                    val preference =
                        getSharedPreferences("Setting", Context.MODE_PRIVATE)
                    // The legacy preference is reset to the default path. Otherwise an older
                    // non-default legacy value would again take precedence over this choice in
                    // gotoSetDefaultDir.
                    if (preference != null) {
                        val editor = preference.edit()
                        editor?.putString(
                            "default_directory",
                            DownloadPathUtils.getDefaultPath()
                        )
                        editor?.apply()
                    }

                    // The chosen path is committed to PersonalConfig, which gotoSetDefaultDir
                    // reads once the legacy value equals the default.
                    PersonalConfig.getInstance().putString("default_directory", it)
                    PersonalConfig.getInstance().commit()
                }
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun doLogout() {
        val builder = DialogBuilder()
        builder.buildTipsDialog(
            this,
            R.string.logout_warn_title,
            R.string.logout_warn_content,
            R.string.dialog_ok,
            R.string.message_cancel
        )
        builder.setOnDialogCtrListener(object : DialogCtrListener {
            // On confirm, the first MainActivity found is finished (errors are only logged). Then
            // all activities are finished, stats are told of the logout, and AccountChangeHandler
            // logs out.
            override fun onOkBtnClick() {
                try {
                    val activities = ArrayList<Activity>()
                    for (activity in ActivityLifecycleManager.getAllActivities()) {
                        if (activity is MainActivity) {
                            activities.add(activity)
                        }
                    }
                    if (activities.isNotEmpty()) {
                        (activities[0]).finish()
                    }
                } catch (e: Throwable) {
                    "logout finish error $e".d()
                }

                ActivityLifecycleManager.finishAll()
                StatsManager.getInstance().onLogout()
                AccountChangeHandler.logout(this@SettingActivity, true, 0)
                // The logout event is picked by the login status: 3 gives
                // "login_google_account_out", and any other value gives "logout_count".
                if (Account.instance.getLoginStatus() == 3) {
                    StatisticsReporter.countEvent("login_google_account_out")
                } else {
                    StatisticsReporter.countEvent("logout_count")
                }
            }

            override fun onCancelBtnClick() {
                // do nothing
            }
        })


    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * 取消弹窗
     */
    private fun showCloseNotificationConfirmDialog(
        activity: Activity?,
        callback: (isConfirm: Boolean) -> Unit
    ) {
        // The dialog opens only for a FragmentActivity. For any other activity, or for null, the
        // callback is never called.
        if (activity is FragmentActivity) {
            val builder = DialogFragmentBuilder(
                R.layout.dialog_close_notification_confirm,
                DialogFragmentBuilder.Theme.CENTER
            ) { view, dialogF ->
                val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
                val tvConfirm = view.findViewById<TextView>(R.id.tvConfirm)
                // Each button calls the callback with its own result before dismissing, so the
                // callback runs once per button press.
                tvCancel.setOnClickListener {
                    callback(false)
                    dialogF.dismiss()
                }
                tvConfirm.setOnClickListener {
                    callback(true)
                    dialogF.dismiss()
                }
            }
            // A touch outside the dialog doesn't close it, so the user has to pick one of the two
            // buttons.
            builder.setCanceledOnTouchOutside(false)
            builder.show2(activity)
        }
    }
}
