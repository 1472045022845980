/*
 * Shows the folder-backup page: the chosen folder list, a start/stop button, a mobile-network
 * checkbox and a status line with an icon and animation. LiveData from BackupViewModel drives the
 * button's look and which sections are visible. A BackupManager listener, added in observe() and
 * removed in onDestroy, turns numeric state and errorNo codes into one of the show*State methods.
 * Starting a backup goes through a permission check and then a VIP check, which may open a
 * permission request or the VIP guide instead. Several lifecycle overrides run their super call
 * inside runCatching and pass any throwable to GaeaExceptionCatcher.
 */
package com.jaldevel.drive.backup.ui

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.backup.filebackup.BackupConstants
import com.jaldevel.drive.backup.filebackup.BackupManager
import com.jaldevel.drive.backup.filebackup.IBackupListener
import com.jaldevel.drive.backup.vm.BackupViewModel
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.TimeFormatter
import com.jaldevel.drive.permission.helper.PermissionRequester
import com.jaldevel.drive.statistics.EventTracker
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.preview.PreviewNavigator
import com.jaldevel.drive.vip.manager.VipManager
import com.jaldevel.drive.vip.ui.BusinessGuideActivity
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.ViewVisibilityUtils

@Tag("BackupFolderActivity")
class BackupFolderActivity : BaseActivity() {

    /**
     * Built on first access, which happens in initView through observe() or a click handler.
     */
    private val vm: BackupViewModel by lazy {
        createViewModel()
    }
    private val adapter: BackupFolderAdapter2 by lazy {
        createAdapter()
    }

    /**
     * Scoped to this activity through ViewModelProvider, so the same view model survives
     * configuration changes; any application that is not a BaseApplication throws.
     */
    private fun createViewModel(): BackupViewModel {
        val app = application
        if (app is BaseApplication) {
            return ViewModelProvider(this, ViewModelFactories.viewModelFactoryProvider.create(app))
                .get(BackupViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
    }

    /**
     * Row clicks ignore the first and third callback arguments and pass only the file to the view
     * model.
     */
    private fun createAdapter(): BackupFolderAdapter2 {
        return BackupFolderAdapter2 { _, file, _ ->
            vm.onFolderClicked(file)
        }
    }

    override val layoutId: Int
        get() =  R.layout.layout_backup_folder_list_top

    override fun initView() {
        StatisticsLogger.logEvent("backup_folder_page_show")

        // Order matters: an open backup shows the close dialog; otherwise the permission and VIP
        // gate runs; only then, and only if the value is exactly false, is the backup started. A
        // null value passes the gate and then does nothing.
        findViewById<TextView>(R.id.backup_status_btn).setOnClickListener {
            //停工
            if (vm.isBackupOpen().value == true) {
                showCloseDialog()
                return@setOnClickListener
            }

            //开启备份需要权限
            if (!hasBackUpPermission()) {
                return@setOnClickListener
            }

            if (vm.isBackupOpen().value == false) {

                //开启备份
                vm.openBackup()

                //所选文件夹列表为空时打开设置页
                val files = vm.folderList().value
                // A null or empty folder list sends the user to settings right after backup is
                // switched on, so folders can be picked.
                if (files.isNullOrEmpty()) {
                    SettingsNavigator.openSettings(this)
                }

                //add statistic
                EventTracker("user_feature_file_dir_backup").send()
            }
        }

        findViewById<TextView>(R.id.go_to_setting_page).setOnClickListener {
            // Settings opens only when request(11) returns false, the result hasBackUpPermission
            // treats as permission already present.
            if (!openPermission()) {
                SettingsNavigator.openSettings(this)
            }
        }

        findViewById<TextView>(R.id.tv_path).text =
                getString(R.string.backup_path_tips, BackupConstants.BACKUP_PATH)

        findViewById<ConstraintLayout>(R.id.backupViewLayout)
                .setOnClickListener {
                    PreviewNavigator().openDirActivity(
                            this,
                            CloudFile(BackupConstants.BACKUP_PATH),
                    )
                }

        findViewById<RecyclerView>(R.id.backup_folder_list).adapter = adapter
        // onResume sets the same premium icon again from the VIP state each time the page resumes.
        ViewVisibilityUtils.setVisible(findViewById(R.id.premiumIv), !VipManager.isVip())

        observe()

        // The result is discarded; the call is made for its side effects on page open: a
        // permission request, or the VIP guide for non-VIP users.
        hasBackUpPermission()
    }

    private fun observe() {
        vm.folderList().observe(this) {
            // Null lists are skipped; notifyDataSetChanged redraws the whole list, not single
            // rows.
            it ?: return@observe
            adapter.setData(it)
            adapter.notifyDataSetChanged()
        }

        vm.settingEnabled().observe(this) {
            // A null value counts as false here and in the visibility observers below.
            findViewById<TextView>(R.id.go_to_setting_page).isEnabled = (it == true)
        }

        vm.hasSelectedFolders().observe(this) {
            val layout = findViewById<LinearLayout>(R.id.selectedLayout)
            ViewVisibilityUtils.setVisible(layout, it == true)
        }

        // Null falls to the else branch, so the button shows the white "start backup" look until
        // the view model reports true.
        vm.isBackupOpen().observe(this) {
            if (it == true) {
                findViewById<TextView>(R.id.backup_status_btn)
                        .setTextColor(resources.getColor(R.color.jaldevel_white))
                findViewById<TextView>(R.id.backup_status_btn)
                        .backgroundTintList = resources.getColorStateList(R.color.backup_btn_running_bg)
                findViewById<TextView>(R.id.backup_status_btn).text =
                        getString(R.string.trusteeship_backup)
            } else {
                findViewById<TextView>(R.id.backup_status_btn)
                        .setTextColor(resources.getColor(R.color.color_000000))
                findViewById<TextView>(R.id.backup_status_btn)
                        .backgroundTintList = resources.getColorStateList(R.color.jaldevel_white)
                findViewById<TextView>(R.id.backup_status_btn).text =
                        getString(R.string.start_backup)
            }
        }

        vm.showBackupView().observe(this) {
            val layout = findViewById<ConstraintLayout>(R.id.backupViewLayout)
            ViewVisibilityUtils.setVisible(layout, it == true)
        }

        // The initial value comes from preferences with a default of false.
        findViewById<CheckBox>(R.id.switch_backup_file_by_network).apply {
            isChecked = AppConfig.preferences
                    .getBoolean(
                            "key_backup_folder_mobile_network",
                            false
                    )
            setOnCheckedChangeListener { button, isChecked ->
                if (button.isPressed) {
                    AppConfig.preferences.putBoolean(
                            "key_backup_folder_mobile_network",
                            isChecked
                    )
                }
            }
        }

        // Added once per initView; the matching removal is in onDestroy.
        BackupManager.getInstance().addListener(backupListener)
    }

    override fun onResume() {
        // super.onResume is inside the same runCatching, so a throw from it also skips the VIP
        // view updates below.
        kotlin.runCatching {
            super.onResume()

            // VIP users get the main text colour, the premium icon and the mobile-network option;
            // others get the light colour, the upgrade badge and no network option.
            if (VipManager.isVip()) {
                findViewById<TextView>(R.id.backup_path_tips)
                        .setTextColor(resources.getColor(R.color.jaldevel_text_main))
                ViewVisibilityUtils.show(findViewById(R.id.premiumIconIv))
                ViewVisibilityUtils.hide(findViewById(R.id.premiumIv))
                ViewVisibilityUtils.show(findViewById<ConstraintLayout>(R.id.mobileNetLayout))
            } else {
                findViewById<TextView>(R.id.backup_path_tips)
                        .setTextColor(resources.getColor(R.color.jaldevel_text_light))
                ViewVisibilityUtils.hide(findViewById(R.id.premiumIconIv))
                ViewVisibilityUtils.show(findViewById(R.id.premiumIv))
                ViewVisibilityUtils.hide(findViewById<ConstraintLayout>(R.id.mobileNetLayout))
            }
        }.getOrElse {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onDestroy() {
        kotlin.runCatching {
            super.onDestroy()
            // Unregisters the listener added in observe(), inside the same runCatching as
            // super.onDestroy.
            BackupManager.getInstance().removeListener(backupListener)
        }.getOrElse {
            GaeaExceptionCatcher.handler(it)
        }
    }

    /**
     * Shared by several codes: state 1 and state 3 with errorNo 5, 9 or 10.
     */
    private fun showInitState() {
        findViewById<TextView>(R.id.backup_path_tips)
                .text = getString(R.string.has_not_backup)
        ViewVisibilityUtils.hide(findViewById(R.id.backupStateIcon))
        findViewById<DynamicHostLottieView>(R.id.backup_loading).cancelAnimation()
    }

    private fun showCompleteState() {
        // A stored time of 0, the default when the key is missing, shows the "not backed up" text,
        // but the complete icon is still shown below.
        val time = AppConfig.preferences.getLong("file_backup_end_time", 0L)
        if (time == 0L) {
            findViewById<TextView>(R.id.backup_path_tips)
                    .text = getString(R.string.has_not_backup)
        } else {
            val timeStr = TimeFormatter.formatDateTime(time)
            findViewById<TextView>(R.id.backup_path_tips)
                    .text = getString(R.string.backup_complete, timeStr)
        }

        ViewVisibilityUtils.show(findViewById(R.id.backupStateIcon))
        findViewById<ImageView>(R.id.backupStateIcon).setImageResource(R.drawable.backup_complete)
        findViewById<DynamicHostLottieView>(R.id.backup_loading).cancelAnimation()
    }

    /**
     * The only state that plays the loading animation; every other state cancels it. Safe mode is
     * set before playback starts.
     */
    private fun showBackupInState() {
        findViewById<TextView>(R.id.backup_path_tips).text = getString(R.string.backup_in)
        ViewVisibilityUtils.show(findViewById(R.id.backupStateIcon))
        findViewById<ImageView>(R.id.backupStateIcon).setImageResource(R.drawable.backup_in)
        findViewById<DynamicHostLottieView>(R.id.backup_loading).setSafeMode(true)
        findViewById<DynamicHostLottieView>(R.id.backup_loading).playAnimation()
    }

    private fun showBackupPauseState() {
        findViewById<TextView>(R.id.backup_path_tips).text = getString(R.string.backup_pause)
        ViewVisibilityUtils.show(findViewById(R.id.backupStateIcon))
        findViewById<ImageView>(R.id.backupStateIcon).setImageResource(R.drawable.backup_pause)
        findViewById<DynamicHostLottieView>(R.id.backup_loading).cancelAnimation()
    }

    private fun showBackupNoSpaceState() {
        findViewById<TextView>(R.id.backup_path_tips).text = getString(R.string.no_free_space)
        ViewVisibilityUtils.show(findViewById(R.id.backupStateIcon))
        findViewById<ImageView>(R.id.backupStateIcon).setImageResource(R.drawable.backup_error)
        findViewById<DynamicHostLottieView>(R.id.backup_loading).cancelAnimation()
    }

    /**
     * Waiting for Wi-Fi reuses the error icon also used for the no-space state.
     */
    private fun showWaitingWifiState() {
        findViewById<TextView>(R.id.backup_path_tips).text = getString(R.string.waiting_for_wifi)
        ViewVisibilityUtils.show(findViewById(R.id.backupStateIcon))
        findViewById<ImageView>(R.id.backupStateIcon).setImageResource(R.drawable.backup_error)
        findViewById<DynamicHostLottieView>(R.id.backup_loading).cancelAnimation()
    }


    /**
     * Maps codes to views: state 1 shows init, state 2 shows in progress, and state 3 branches on
     * errorNo. Example: state 3 with errorNo 2 shows waiting for Wi-Fi. Other state values, and
     * errorNo values not listed, leave the view unchanged.
     */
    private val backupListener = IBackupListener { state: Int, errorNo: Int ->
        "state: $state, errorNo: $errorNo".e()
        when (state) {
            1 -> {
                showInitState()
            }
            2 -> {
                showBackupInState()
            }
            3 -> {
                when (errorNo) {
                    // errorNo 0 and 7 both count as a finished backup and read the stored end
                    // time.
                    0, 7 -> {
                        showCompleteState()
                    }
                    1 -> {
                        showWaitingWifiState()
                    }
                    2 -> {
                        showWaitingWifiState()
                    }
                    4 -> {
                        showBackupPauseState()
                    }
                    5 -> {
                        showInitState()
                    }
                    6 -> {
                        showBackupNoSpaceState()
                    }
                    9 -> {
                        showInitState()
                    }
                    10 -> {
                        showInitState()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Returns true only when request(11) returns false and the user is VIP; a non-VIP user is sent
     * to the VIP guide and gets false.
     */
    private fun hasBackUpPermission(): Boolean {
        // permission has not been given
        return if (openPermission()) {
            false
        } else if (!VipManager.isVip()) { // not vip
            openVip()
            false
        } else {
            true
        }
    }

    private fun openVip() {
        // Request code 10024 identifies the VIP guide launch.
        BusinessGuideActivity.start(
                this,
                requestCode = 10024
        )
    }

    private fun openPermission(): Boolean {
        // Request code 11; the Boolean result is read as "a request was needed" by both callers.
        return PermissionRequester(this).request(11)
    }

    private fun showCloseDialog() {
        // Bottom-sheet confirmation: "continue" and "add" only dismiss, and only "close" calls
        // closeBackup before dismissing. dismissAllowingStateLoss avoids the exception a normal
        // dismiss throws after state is saved.
        DialogFragmentBuilder(R.layout.dialog_close_backup, DialogFragmentBuilder.Theme.BOTTOM) { view, dialogF ->
            view.findViewById<View>(R.id.tv_continue).setOnClickListener {
                dialogF.dismissAllowingStateLoss()
            }
            view.findViewById<View>(R.id.tv_add).setOnClickListener {
                dialogF.dismissAllowingStateLoss()
            }
            view.findViewById<View>(R.id.tv_close).setOnClickListener {
                vm.closeBackup()
                dialogF.dismissAllowingStateLoss()
            }
        }.showInActivity(this)
    }


    /**
     * Lets a failure in the framework's post-create step go to the crash handler instead of ending
     * the activity.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        kotlin.runCatching {
            super.onPostCreate(savedInstanceState)
        }.getOrElse {
            GaeaExceptionCatcher.handler(it)
        }
    }

    /**
     * Same guard for the post-resume step.
     */
    override fun onPostResume() {
        kotlin.runCatching {
            super.onPostResume()
        }.getOrElse {
            GaeaExceptionCatcher.handler(it)
        }
    }
}
