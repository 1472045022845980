/*
 * Runs the folder-backup settings screen: a switch that turns folder backup on or off, a list of
 * chosen folders, a mobile-network toggle and a status line that follows the running backup.
 * initView wires the click handlers and attaches the adapter, then calls observe, which binds the
 * view model's LiveData to views and registers a listener on the shared FileBackupManager that
 * onDestroy removes again. Backup progress arrives through that listener as a state and error pair
 * and is mapped onto one of several show...State methods, each rewriting the same status text,
 * icon and banner animation. Turning backup on is gated first by permissions and then by
 * membership.
 */
package com.cyviren.compass.backup.ui

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.DateFormatFactory
import com.jaldevel.drive.permission.request.PermissionChecker
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.FolderPickerLauncher
import com.cyviren.compass.backup.filebackup.BackupPathStore
import com.cyviren.compass.backup.filebackup.FileBackupManager
import com.cyviren.compass.backup.filebackup.IBackupListener
import com.cyviren.compass.backup.vm.BackupFolderViewModel
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.statistics.UserFeatureReporter
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.preview.OpenFileHelper
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.guide.isVipUser
import com.cyviren.compass.vip.ui.BusinessGuideActivity

@Tag("BackupFolderActivity")
class BackupFolderActivity : BaseActivity() {

    /**
     * AppViewModelFactory needs the BaseApplication instance, so any other Application type fails
     * at once with IllegalStateException on the first read of vm, which happens in initView or
     * observe.
     */
    private val vm: BackupFolderViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
            .get(BackupFolderViewModel::class.java)
    }

    /**
     * The adapter's callback forwards the folder list it is handed to vm.addBackupFolder, and the
     * result comes back to the adapter through selectedFolders in observe.
     */
    private val adapter: SelectedFolderAdapter by lazy {
        SelectedFolderAdapter { holder, folders, position ->
            vm.addBackupFolder(folders)
        }
    }

    /**
     * Held in a field so the same object given to addListener in observe can be given to
     * removeListener in onDestroy.
     */
    private val backupListener: IBackupListener = object : IBackupListener {
        override fun onStateChanged(state: Int, errorNo: Int) {
            e("state: $state, errorNo: $errorNo")
            // state 1: idle, 2: backing up, 3: stopped, errorNo tells the outcome
            when (state) {
                1 -> showInitState()
                2 -> showBackupInState()
                // For state 3, errorNo picks the screen: 0 or 7 show completion, 1 or 2 waiting
                // for Wi-Fi, 4 pause, 6 no space, and 5, 9 or 10 reset to the initial view; any
                // other code leaves the screen unchanged.
                3 ->
                    when (errorNo) {
                        0, 7
                        -> {
                            showCompleteState()
                        }

                        1, 2
                        -> {
                            showWaitingWifiState()
                        }

                        4 -> showBackupPauseState()
                        6 -> showBackupNoSpaceState()
                        5, 9, 10
                        -> {
                            showInitState()
                        }

                        else -> {}
                    }

                else -> {}
            }
        }
    }

    /**
     * A missing permission starts a request through openPermission and returns false without
     * checking membership; with permissions granted, a non-member is sent to the guide screen and
     * false is returned, so true means both checks passed.
     */
    private fun hasBackUpPermission(): Boolean {
        if (openPermission()) return false

        if (!isVipUser()) {
            openVip()
            return false
        }

        return true
    }

    private fun observe() {
        // Observers are tied to this activity's lifecycle, so they receive values only while it is
        // started and stop when it is destroyed.
        vm.selectedFolders.observe(this) {
            // A null list is skipped, so the adapter keeps showing its previous folders.
            it ?: return@observe
            adapter.updateFolders(it)
            adapter.notifyDataSetChanged()
        }

        vm.addFolderEnable.observe(this) {
            // `it == true` treats null as false, so the add button stays disabled until the view
            // model publishes true.
            findViewById<TextView>(R.id.addTv).isEnabled = it == true
        }

        vm.showSelectedLayout.observe(this) {
            findViewById<LinearLayout>(R.id.selectedLayout).setVisible(it == true)
        }

        // openTv doubles as the switch: when backup is on it is styled as a close action on a
        // light tint, and when off it shows white text on blue with the keep-open label.
        vm.folderSwitch.observe(this) {
            if (it == true) {
                findViewById<TextView>(R.id.openTv)
                    .setTextColor(resources.getColor(R.color.color_06a6e5))
                findViewById<TextView>(R.id.openTv)
                    .backgroundTintList = resources.getColorStateList(R.color.color_e6f0fe)
                findViewById<TextView>(R.id.openTv).text = getString(R.string.backup_state_close)
            } else {
                findViewById<TextView>(R.id.openTv)
                    .setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.openTv)
                    .backgroundTintList = resources.getColorStateList(R.color.color_06a6e5)
                findViewById<TextView>(R.id.openTv).text = getString(R.string.keep_opened)
            }
        }

        vm.showViewBackupFolder.observe(this) {
            findViewById<ConstraintLayout>(R.id.backupViewLayout).setVisible(it == true)
        }

        // The checkbox starts from the stored flag, which defaults to false when it has never been
        // saved; the listener is attached only after this line, so this initial value is not
        // written back.
        findViewById<CheckBox>(R.id.netCheckBox)
            .isChecked = ConfigManager3.getInstance()
            .getBoolean("key_backup_folder_mobile_network", false)

        findViewById<CheckBox>(R.id.netCheckBox)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    ConfigManager3.getInstance().putBoolean(
                        "key_backup_folder_mobile_network",
                        isChecked
                    )
                }
            }
        // Until the first callback arrives, the status views keep whatever the layout defines.
        FileBackupManager.getInstance().addListener(backupListener)
    }

    // Returns true while the needed permissions are still missing.
    private fun openPermission(): Boolean {
        return PermissionChecker(this).interceptRequestPermissions(11)
    }

    private fun openVip() {
        BusinessGuideActivity.startSceneGuide(this, requestCode = 10024, from = 10024)
    }

    private fun showBackupInState() {
        // This is the only state that plays the banner animation; every other show...State method
        // cancels it, so leaving this state stops it.
        findViewById<TextView>(R.id.backupDeclareTv).text = getString(R.string.backup_state_backing_up)
        findViewById<ImageView>(R.id.backupStateIcon).show()
        findViewById<ImageView>(R.id.backupStateIcon).setImageResource(R.drawable.ic_backup_folder_pause)
        findViewById<DynamicHostLottieView>(R.id.bannerAnim).setSafeMode(true)
        findViewById<DynamicHostLottieView>(R.id.bannerAnim).playAnimation()
    }

    private fun showBackupNoSpaceState() {
        findViewById<TextView>(R.id.backupDeclareTv)
            .text = getString(R.string.backup_space_not_enough_type2)
        findViewById<ImageView>(R.id.backupStateIcon).show()
        findViewById<ImageView>(R.id.backupStateIcon).setImageResource(R.drawable.ic_backup_folder_error)
        findViewById<DynamicHostLottieView>(R.id.bannerAnim).cancelAnimation()
    }

    private fun showBackupPauseState() {
        findViewById<TextView>(R.id.backupDeclareTv)
            .text = getString(R.string.file_backup_pause_state)
        findViewById<ImageView>(R.id.backupStateIcon).show()
        findViewById<ImageView>(R.id.backupStateIcon).setImageResource(R.drawable.ic_backup_folder_start)
        findViewById<DynamicHostLottieView>(R.id.bannerAnim).cancelAnimation()
    }

    private fun showCloseDialog() {
        // Bottom dialog where the close icon and cancel button only dismiss; only closeBtn calls
        // vm.disableBackupFolder, and the switch's new look then arrives through folderSwitch.
        DialogFragmentBuilder(
            R.layout.dialog_close_backup_folder,
            DialogFragmentBuilder.Theme.BOTTOM
        ) { view, dialogFragment ->
            view.findViewById<View>(R.id.closeIv).setOnClickListener {
                dialogFragment.dismissAllowingStateLoss()
            }

            view.findViewById<View>(R.id.cancelBtn).setOnClickListener {
                dialogFragment.dismissAllowingStateLoss()
            }

            view.findViewById<View>(R.id.closeBtn).setOnClickListener {
                vm.disableBackupFolder()
                dialogFragment.dismissAllowingStateLoss()
            }
        }.show2(this)
    }

    private fun showCompleteState() {
        // An end time of 0 is treated as no completed backup, so the text falls back to the same
        // open message as showInitState; otherwise the time is formatted into the completed
        // message.
        val time = ConfigManager3.getInstance().getLong("file_backup_end_time", 0)
        if (time == 0L) {
            findViewById<TextView>(R.id.backupDeclareTv).text = getString(R.string.backup_state_open)
        } else {
            val timeText: String = DateFormatFactory.format(time)
            findViewById<TextView>(R.id.backupDeclareTv).text =
                getString(R.string.backup_state_completed, timeText)
        }
        findViewById<ImageView>(R.id.backupStateIcon).show()
        findViewById<ImageView>(R.id.backupStateIcon).setImageResource(R.drawable.ic_backup_folder_finish)
        findViewById<DynamicHostLottieView>(R.id.bannerAnim).cancelAnimation()
    }

    private fun showInitState() {
        findViewById<TextView>(R.id.backupDeclareTv).text = getString(R.string.backup_state_open)
        // Unlike the other states, which show the icon with a matching image, the initial state
        // hides it.
        findViewById<ImageView>(R.id.backupStateIcon).hide()
        findViewById<DynamicHostLottieView>(R.id.bannerAnim).cancelAnimation()
    }

    private fun showWaitingWifiState() {
        findViewById<TextView>(R.id.backupDeclareTv)
            .text = getString(R.string.file_backup_waiting_wifi_state_type2)
        findViewById<ImageView>(R.id.backupStateIcon).show()
        findViewById<ImageView>(R.id.backupStateIcon).setImageResource(R.drawable.ic_backup_folder_error)
        findViewById<DynamicHostLottieView>(R.id.bannerAnim).cancelAnimation()
    }

    override fun initView() {
        StatisticsReporter.report("backup_folder_page_show")
        // When the switch is on, a confirmation dialog is shown; otherwise the permission and
        // membership checks must pass before backup is enabled.
        findViewById<TextView>(R.id.openTv).setOnClickListener {
            if (vm.folderSwitch.value == true) {
                showCloseDialog()
            } else {
                if (!hasBackUpPermission()) {
                    return@setOnClickListener
                }

                // Re-checks for an explicit false, so a switch value the view model has not
                // published yet (null) enables nothing even after the checks pass.
                if (vm.folderSwitch.value == false) {
                    vm.enableBackupFolder()
                    // If no folders are chosen yet, the picker opens straight away so that
                    // enabling backup is followed by a selection.
                    if (vm.selectedFolders.value.isNullOrEmpty()) {
                        FolderPickerLauncher.launch(this)
                    }
                    UserFeatureReporter("user_feature_file_dir_backup").logAll()
                }
            }
        }

        findViewById<TextView>(R.id.addTv).setOnClickListener {
            // Adding folders needs only the permissions, not membership.
            if (!openPermission()) {
                FolderPickerLauncher.launch(this)
            }
        }
        findViewById<TextView>(R.id.backupPositionTv).text =
            resources.getString(R.string.backup_position, BackupPathStore.remoteRootFolder)
        findViewById<ConstraintLayout>(R.id.backupViewLayout).setOnClickListener {
            OpenFileHelper().openDir(this, CloudFile(BackupPathStore.remoteRootFolder))
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // This visibility is set again in onResume, which runs after creation and on every return
        // to the screen.
        findViewById<ImageView>(R.id.premiumIv).setVisible(!isVipUser())
        observe()
        // Called for its side effects only: opening the screen can immediately request permissions
        // or open the membership guide, and the returned value is discarded.
        hasBackUpPermission()
    }

    override fun onDestroy() {
        // Anything thrown by super.onDestroy or by removing the listener is passed to
        // GaeaExceptionCatcher instead of crashing; the listener is removed only after super
        // returns normally.
        try {
            super.onDestroy()
            FileBackupManager.getInstance().removeListener(backupListener)
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            // Member styling is re-applied on each resume, so returning from the guide screen as a
            // new member updates it; the mobile-network row is shown only to members.
            if (isVipUser()) {
                findViewById<TextView>(R.id.backupDeclareTv)
                    .setTextColor(resources.getColor(R.color.color_664100))
                findViewById<ImageView>(R.id.premiumIconIv).show()

                findViewById<ImageView>(R.id.premiumIv).hide()
                findViewById<ConstraintLayout>(R.id.mobileNetLayout).show()

            } else {
                findViewById<TextView>(R.id.backupDeclareTv)
                    .setTextColor(resources.getColor(R.color.black))
                findViewById<ImageView>(R.id.premiumIconIv).hide()

                findViewById<ImageView>(R.id.premiumIv).show()
                findViewById<ConstraintLayout>(R.id.mobileNetLayout).hide()
            }
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_backup_folder
    }

    /**
     * Like onPostResume below, this only routes any throwable from the superclass call to
     * GaeaExceptionCatcher.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }
}
