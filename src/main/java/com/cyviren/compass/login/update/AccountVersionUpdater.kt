/*
 * Drives Google Play in-app updates for the app through one shared instance. checkUpdate stores
 * three mode flags, registers the install-state listener and requests update info; the success
 * callback then reports availability silently, shows the app's own release-notes dialog, starts or
 * resumes a Play update flow, or asks to install a package that is already downloaded. Download
 * progress and outcome reach observers through updateStateLiveData, and silent-check availability
 * through canUpdateLiveData. The host activity must pass its activity result to updateProgress,
 * which clears updateInProgress and exits the app on cancel or failure when force update is
 * configured. The install listener stays registered until release runs, which happens on
 * ON_DESTROY only after bindLifecycle.
 */
package com.cyviren.compass.login.update

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.IntentSender
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.ToastUtils
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.collection.CollectionUtils
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.dialog.CommonDialog
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.version.VersionHelper
import com.cyviren.compass.versionupdate.IUpdate
import com.cyviren.compass.versionupdate.UpdateItemAdapter
import com.cyviren.compass.versionupdate.UpdateState
import com.cyviren.compass.versionupdate.UpgradeStateHolder
import java.lang.ref.WeakReference

/**
 * 商店升级逻辑
 * @see[IUpdate]入口，负责控制升级流程
 */
@Tag("AccountVersionUpdater")
class AccountVersionUpdater private constructor(applicationContext: Context) :
    LifecycleObserver, IUpdate {

    /**
     * Holds the single instance, built from the application context when the class is first used.
     */
    companion object {
        /**
         * The same code is checked in updateProgress, so other activity results are ignored there.
         */
        private const val APP_UPDATE_REQUEST_CODE = 15394
        /**
         * Stores the version whose release-notes dialog was last shown; isVersionChanged compares
         * against it so that dialog appears once per new version.
         */
        private const val LAST_AUTO_CHECK_NEW_VERSION = "last_auto_check_new_version"
        /**
         * Read through ConfigManager2 by isForceUpdate, which decides both the flow type and
         * whether a cancel exits the app.
         */
        private const val KEY_IS_GOOGLE_UPDATE_FORCE = "is_google_channel_force_update"

        val instance = AccountVersionUpdater(BaseApplication.getInstance2())
    }

    /**
     * Created once and shared by every check, flow start and listener registration.
     */
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(applicationContext)

    /**
     * Starts as null, so observers get no value until a silent check finishes; getShowDialog only
     * casts away the nullability.
     */
    private val canUpdateLiveData = MutableLiveData<Boolean?>(null)

    /**
     * Starts as null until the install listener or handleUpdateInfo reports progress, success or
     * failure.
     */
    private val updateStateLiveData = MutableLiveData<UpdateState.DownloadState?>(null)

    /**
     * Weak, so the singleton does not keep an activity alive; every lookup falls back to the
     * current top activity.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null

    /**
     * 是否展示最新版本的 toast，手动检测升级时会传true
     */
    private var showLatestToast = false

    /**
     * 是否允许出升级弹窗
     */
    private var isPopupAllowed = false

    /**
     * 是否静默更新检测
     */
    private var isSilentCheck = false

    /**
     * 标记是否正在更新
     */
    private var updateInProgress = false

    private var latestUpdateInfo: AppUpdateInfo? = null

    /**
     * 请求升级之前就写入，即出弹窗的时候
     */
    private var pendingUpdateInfo: AppUpdateInfo? = null

    /**
     * Stops a second install prompt from stacking; set after a prompt is shown and reset only by
     * that prompt's buttons.
     */
    private var dialogShowing = false

    /**
     * Clears updateInProgress first, so checks that arrive after a finished download are handled
     * again even when no prompt can be shown.
     */
    private fun showInstallDialog() {
        updateInProgress = false
        // 优先使用注册的 activity，否则使用当前活跃的 activity 来显示
        val activity =
            (activityRef?.get() ?: ActivityLifecycleManager.getTopActivity()) ?: return

        // 该 activity 已经被销毁了，就没必要显示弹窗了
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }

        // 弹窗时 dialogShowing状态更新为 true
        if (dialogShowing) {
            return
        }
        val showDialog = CommonDialog()
        val dialog = Dialog(activity)
        // The dialog returned here is the lambda's dialog, which Cancel dismisses; Cancel leaves
        // the downloaded package in place, so a later check that sees DOWNLOADED prompts again.
        showDialog.showConfirmDialogFromResIds(
            activity,
            R.string.update_complete,
            R.string.update_success_tip,
            R.string.update_install, R.string.disconnect_cancel_string
        ).also { dialog ->
            showDialog.setDialogListener(object : DialogCtrListener {
                override fun onOkBtnClick() {
                    dialogShowing = false
                    // Asks Play to install the downloaded update, which restarts the app.
                    appUpdateManager.completeUpdate()
                    // 【升级数据】补充isForceUpdate字段
                    StatisticsReporter.reportEventWithValue("google_update_success_count", "isForceUpdate = false")
                }

                override fun onCancelBtnClick() {
                    dialogShowing = false
                    dialog.dismiss()
                }
            })
        }
        // Set only after the prompt was actually shown; the early returns above leave it false.
        dialogShowing = true
    }

    /**
     * The default 0 equals AppUpdateType.FLEXIBLE, which is the type used when resuming a running
     * update.
     */
    private fun startUpdateFlow(appUpdateManager: AppUpdateManager, info: AppUpdateInfo, updateType: Int = 0) {
        d("满足频控要求")
        // Set before the flow starts, so updateInfoListener drops further results while Play owns
        // the screen; updateProgress, showInstallDialog or the catch below clear it.
        updateInProgress = true
        val activity = activityRef?.get() ?: ActivityLifecycleManager.getTopActivity() ?: return

        // 【升级数据】补充isForceUpdate字段
        if (isForceUpdate() && updateType == AppUpdateType.IMMEDIATE) {
            // A forced immediate update is counted when it starts; a flexible one is counted when
            // the user taps install in showInstallDialog.
            StatisticsReporter.reportEventWithValue("google_update_success_count", "isForceUpdate = true")
        }
        try {
            // The result arrives in the host activity's onActivityResult, which must forward it to
            // updateProgress.
            appUpdateManager.startUpdateFlowForResult(info, updateType, activity, APP_UPDATE_REQUEST_CODE)
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
            updateInProgress = false
        }
    }


    /**
     * Active only between checkUpdate and release; it maps Play install states to
     * updateStateLiveData.
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        when (state.installStatus()) {
            InstallStatus.DOWNLOADING -> {
                val bytesDownloaded = state.bytesDownloaded()
                val totalBytesToDownload = state.totalBytesToDownload()
                // Example: 3,000,000 of 12,000,000 bytes gives 0.25 × 100 = 25. When both values
                // are 0, the division yields NaN, which converts to 0.
                val receivedProgressRate = (bytesDownloaded.toFloat() / totalBytesToDownload * 100).toInt()
                d("下载进度 $receivedProgressRate %")
                updateStateLiveData.value = UpdateState.DownloadState.Progress(receivedProgressRate)
            }

            InstallStatus.DOWNLOADED -> {
                d("下载完成")
                updateStateLiveData.value = UpdateState.DownloadState.Success(null)
                // 弹出请求更新的框
                showInstallDialog()
                StatisticsReporter.reportEvent("update_dialog_download_success")
            }

            // Other states, such as pending or installing, leave the state unchanged.
            InstallStatus.FAILED, InstallStatus.CANCELED, InstallStatus.UNKNOWN -> {
                d("下载失败")
                updateStateLiveData.value = UpdateState.DownloadState.Failed(null)
            }
        }
    }

    /**
     * isShowTips is true when an update is available, a package is already downloaded, or an
     * update started by the app is still running.
     */
    private val updateInfoListener: (AppUpdateInfo) -> Unit = listener@{ appUpdateInfo ->
        // 表示当前用户侧可更新的Google Play最新版本
        // 应用内建议升级提示
        val isShowTips = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ||
                appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED ||
                appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
        latestUpdateInfo = appUpdateInfo
        // The shared availability flag is updated on every check, whatever the mode.
        UpgradeStateHolder.upgradeAvailable.setUpgradeAvailable(isShowTips)
        // Silent checks only publish availability and never start any UI.
        if (isSilentCheck) {
            canUpdateLiveData.value = isShowTips
            return@listener
        }
        // While a flow runs, its results are dropped so that a second flow is not launched.
        if (updateInProgress) {
            return@listener
        }

        pendingUpdateInfo = appUpdateInfo
        // The release-notes dialog needs popups allowed, an update, and a version not shown
        // before. Confirming sets showLatestToast, so handleUpdateInfo then starts a flexible flow
        // even when the update is not forced. If the top activity is not a FragmentActivity,
        // nothing happens.
        if (isPopupAllowed && isShowTips && isVersionChanged()) {
            (ActivityLifecycleManager.getTopActivity() as? FragmentActivity)?.let { activity ->
                showNewVersionInfoDialog(activity) {
                    showLatestToast = true
                    handleUpdateInfo(appUpdateInfo)
                }
            }
        } else {
            handleUpdateInfo(appUpdateInfo)
        }
    }

    private fun showNewVersionInfoDialog(activity: FragmentActivity, onConfirm: () -> Unit) {
        // Without server version info the dialog is skipped, so onConfirm never runs.
        val newVersionInfo = DeviceUtil.getNewVersionInfo() ?: return
        val fragBuilder = DialogFragmentBuilder(R.layout.update_dialog_layout, DialogFragmentBuilder.Theme.CENTER,
            { view, baseDialogFragment ->
                view.findViewById<TextView>(R.id.tv_title).text = VersionHelper.getVersionTitle(activity)
                val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
                recyclerView.layoutManager = LinearLayoutManager(activity)
                // A null updateContent gives an empty list instead of failing.
                val list = newVersionInfo.updateContent?.let { CollectionUtils.toArrayList(it) } ?: ArrayList<String>()
                recyclerView.adapter = UpdateItemAdapter(activity, list)
                view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                    // Allowing state loss avoids an exception if the activity state has already
                    // been saved.
                    baseDialogFragment.dismissAllowingStateLoss()
                    onConfirm()
                    StatisticsReporter.reportEvent("update_dialog_click_accept")
                }
                view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
                    baseDialogFragment.dismissAllowingStateLoss()
                    StatisticsLogForMutilFields.getInstance()
                        .report("click_version_update_dialog_cancel", newVersionInfo.version)
                }
            })

        fragBuilder.setCanceledOnTouchOutside(false)
        fragBuilder.show2(activity, "NewUpdateInfoDialog")
        // Saved when the dialog is shown, not when it is confirmed, so cancelling also hides the
        // dialog for this version.
        ConfigManager3.getInstance().putString(LAST_AUTO_CHECK_NEW_VERSION, newVersionInfo.version)
        StatisticsLogForMutilFields.getInstance()
            .report("version_update_dialog_show_times", newVersionInfo.version)
    }

    /**
     * Example: stored "2.3.0" and server "2.4.0" give true, and so does an empty stored value;
     * without server info the result is false.
     */
    private fun isVersionChanged(): Boolean {
        val newVersionInfo = DeviceUtil.getNewVersionInfo() ?: return false
        val ignoreVersion = ConfigManager3.getInstance().getString(LAST_AUTO_CHECK_NEW_VERSION, "")
        if (ignoreVersion == "") {
            return true
        }

        val currentVersion = VersionHelper.formatVersion(ignoreVersion)
        val newVersion = VersionHelper.formatVersion(newVersionInfo.version)
        // Both sides go through VersionHelper.formatVersion, so only their formatted forms are
        // compared.
        return !currentVersion.equals(newVersion)
    }

    /**
     * 对 updateInfo 进行判断，可进行更新则触发进入google更新 ui；
     */
    private fun handleUpdateInfo(info: AppUpdateInfo) {
        // An available update starts a flow only when forced (IMMEDIATE) or when the user asked
        // (FLEXIBLE); automatic checks with neither flag do nothing here.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (isForceUpdate() || showLatestToast) {
                startUpdateFlow(
                    appUpdateManager,
                    info,
                    if (isForceUpdate()) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
                )
            }
        } else if (info.installStatus() == InstallStatus.DOWNLOADED) {
            d("有已下载完成的安装包")
            updateStateLiveData.value = UpdateState.DownloadState.Success(null)
            // 弹出请求更新的框
            showInstallDialog()
        } else if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // If an in-app update is already running, resume the update.
            startUpdateFlow(appUpdateManager, info)
        } else if (showLatestToast) {
            val activity = activityRef?.get() ?: ActivityLifecycleManager.getTopActivity()
            ToastUtils.showToast(activity, R.string.version_latest)
            StatisticsReporter.reportShowEvent("latest_version_toast_event")
        }
    }

    /**
     * Runs for both a user cancel and a Play failure.
     */
    private fun handleUpdateFailure() {
        // 用户取消更新，或者更新失败，如果是强制更新，需要杀app
        if (isForceUpdate()) {
            ActivityLifecycleManager.exitApp()
        }
    }

    /**
     * 注册activity，方便内部显示弹窗使用
     */
    fun setActivityRef(activity: WeakReference<FragmentActivity>) {
        this.activityRef = activity
    }

    @Suppress("UNCHECKED_CAST")
    override fun getShowDialog(): LiveData<Boolean> {
        return canUpdateLiveData as LiveData<Boolean>
    }

    @Suppress("UNCHECKED_CAST")
    override fun getUpdateState(): LiveData<UpdateState.DownloadState> {
        return updateStateLiveData as LiveData<UpdateState.DownloadState>
    }

    /**
     * Always answers false, whatever the last check found.
     */
    override fun hasUpdate(): Boolean {
        return false
    }

    /**
     * Runs a manual check that shows the latest-version toast but no release-notes dialog.
     */
    override fun dismiss(): Boolean {
        checkUpdate(showLatestToast = true, isPopupAllowed = false, isSilentCheck = false)
        return true
    }

    /**
     * Read on every call, so a config change applies to the next decision.
     */
    fun isForceUpdate(): Boolean {
        return ConfigManager2.getInstance().getBoolean(KEY_IS_GOOGLE_UPDATE_FORCE)
    }

    /**
     * Fires only after bindLifecycle attached this observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        release()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // With all flags false, this check only acts on forced updates, downloaded packages or
        // running updates.
        checkUpdate(showLatestToast = false, isPopupAllowed = false, isSilentCheck = false)
    }

    /**
     * 检查是否有新版本
     */
    override fun checkUpdate(showLatestToast: Boolean, isPopupAllowed: Boolean, isSilentCheck: Boolean) {
        this.showLatestToast = showLatestToast
        this.isPopupAllowed = isPopupAllowed
        this.isSilentCheck = isSilentCheck
        d("检查升级")
        appUpdateManager.registerListener(installStateListener)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(updateInfoListener)
    }

    /**
     * Only unregisters the install listener; a later checkUpdate registers it again.
     */
    override fun release() {
        d("onDestroy")
        appUpdateManager.unregisterListener(installStateListener)
    }

    /**
     * Needed for onResume and onDestroy to run at all.
     */
    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * google流程更新Result返回处理
     * @param requestCode int
     * @param resultCode int
     */
    override fun updateProgress(requestCode: Int, resultCode: Int) {
        // Clearing updateInProgress lets the next check act again, whatever the result code.
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            updateInProgress = false
            when (resultCode) {
                Activity.RESULT_OK -> {
                    d("接受更新")
                    isForceUpdate()
                    StatisticsReporter.reportEvent("google_update_accept_count")
                }

                Activity.RESULT_CANCELED -> {
                    d("已拒绝")
                    handleUpdateFailure()
                }

                // A Play-side failure is handled like a cancel.
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                    d("其他错误")
                    handleUpdateFailure()
                }
            }
        }
    }
}
