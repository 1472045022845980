/*
 * Drives Google Play in-app updates through one shared instance: it asks AppUpdateManager for
 * update info, then shows a changelog dialog, starts a flexible or immediate update flow, prepares
 * an install prompt for a downloaded package, or toasts that the app is current. showUpdateDialog
 * stores three check flags, registers the install-state listener and requests the info. The info
 * callback and the download listener read those flags later and publish state through two LiveData
 * values. Flow results come back through updateProgress, which clears the in-flight flag and exits
 * the app on refusal when remote config forces updates. An observed lifecycle owner triggers a
 * silent check on resume and unregistration on destroy.
 */
package com.jaldevel.drive.login.update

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
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.dialog.CommonDialog
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.util.FeatureSwitch
import com.jaldevel.drive.version.VersionUtils
import com.jaldevel.drive.versionupdate.ChangelogAdapter
import com.jaldevel.drive.versionupdate.IUpdate
import com.jaldevel.drive.versionupdate.PriceUtils
import com.jaldevel.drive.versionupdate.VersionUpdateManager
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.collection.CollectionUtils
import java.lang.ref.WeakReference

@Tag("AccountVersionUpdater")
class AccountVersionUpdater private constructor(applicationContext: Context) : LifecycleObserver, IUpdate {

    /**
     * Holds the info last taken past the resume and in-flight guards in updateInfoListener, while
     * latestUpdateInfo holds every result received.
     */
    private var updateInfo: AppUpdateInfo? = null

    /**
     * Download progress and outcome as PriceUtils.UpdateState, exposed by observeUpdateInfo and
     * starting as null until a listener posts a state.
     */
    private val downloadState = MutableLiveData<PriceUtils.UpdateState>(null)
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(applicationContext)
    /**
     * Availability flag, exposed by observeDownloadState and written only on resume checks.
     */
    private val updateAvailable = MutableLiveData<Boolean>(null)

    private var activityRef: WeakReference<FragmentActivity>? = null

    /**
     * The three check flags are overwritten on each showUpdateDialog call and read later inside
     * asynchronous callbacks, so a newer call changes how an earlier pending result is handled.
     */
    private var manualCheck: Boolean = false
    private var resumeCheck: Boolean = false
    private var latestUpdateInfo: AppUpdateInfo? = null
    /**
     * Set while a Play update flow is in progress so that repeated info results do not launch a
     * second flow.
     */
    private var updateFlowStarted = false
    /**
     * Blocks building another install prompt until one of its buttons resets it.
     */
    private var dialogShown = false
    private var dialogAllowed = false


    companion object {
        val instance2 = AccountVersionUpdater(BaseApplication.getInstance())
    }

    fun setActivityRef(activity: WeakReference<FragmentActivity>) {
        activityRef = activity
    }


    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private fun processUpdateInfo(
        appUpdateInfo: AppUpdateInfo,
    ) {
        // Only the first matching branch runs, so an available update is handled before a finished
        // download, and the toast is reached only when neither state nor an in-progress update
        // applies.
        when {
            // 有可用更新，强制更新或手动检查时发起更新流程
            appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE -> {
                // A normal automatic check with no force flag does nothing here; the user must
                // have asked, directly or through the changelog dialog.
                if (isGoogleChannelForceUpdate() || manualCheck) {
                    startUpdateFlow(
                        appUpdateManager,
                        appUpdateInfo,
                        if (isGoogleChannelForceUpdate()) {
                            AppUpdateType.IMMEDIATE
                        } else {
                            AppUpdateType.FLEXIBLE
                        }
                    )
                }
            }

            // 已下载完成，弹出安装提示
            appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED -> {
                "有已下载完成的安装包".d()
                downloadState.value = PriceUtils.UpdateState.Finished(null)
                showInstallDialog()
            }

            // 有进行中的更新，继续更新流程
            appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                startUpdateFlow(appUpdateManager, appUpdateInfo)
            }
            // 无可用更新，手动检查时提示已是最新版本
            manualCheck -> {
                val activity = activityRef?.get() ?: ActivityLifecycleManager.getCurrentActivity()
                ToastUtils.show(activity, R.string.update_latest_version_msg)
                StatisticsLogger.logEvent("latest_version_toast_event")
            }
        }
    }

    /**
     * Returns the availability Boolean, not the download progress, despite the method name.
     */
    override fun observeDownloadState(): LiveData<Boolean> {
        return updateAvailable
    }

    /**
     * 检查版本更新
     */
    override fun showUpdateDialog(manualCheck: Boolean, dialogAllowed: Boolean, resumeCheck: Boolean) {
        this.manualCheck = manualCheck
        this.dialogAllowed = dialogAllowed
        this.resumeCheck = resumeCheck
        "检查升级".d()


        // Registration happens on every check, including each resume, so download progress keeps
        // reaching downloadListener.
        appUpdateManager.registerListener(installStateListener)
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            updateInfoListener(info)
        }
    }



    override fun observeUpdateInfo(): LiveData<PriceUtils.UpdateState> = downloadState

    /**
     * Starts a manual check without the changelog dialog and returns true regardless of the
     * result.
     */
    override fun isDownloading(): Boolean {
        showUpdateDialog(true, false, false)
        return true
    }

    override fun isInstalling(): Boolean {
        return false
    }

    /**
     * 注销下载状态监听
     */
    override fun release() {
        "onDestroy".d()
        appUpdateManager.unregisterListener(installStateListener)
    }


    private val downloadListener: (InstallState) -> Unit = {
        when {
            // 正在下载。
            it.installStatus() == InstallStatus.DOWNLOADING -> {
                // Percentage from byte counts, e.g. 25 of 100 bytes gives 25; float division means
                // a zero total yields NaN or Infinity instead of throwing, and NaN converts to 0.
                val progress = (it.bytesDownloaded().toFloat() / it.totalBytesToDownload() * 100).toInt()
                "下载进度 $progress %".d()
                downloadState.value = PriceUtils.UpdateState.Downloading(progress)
            }
            // 成功下载完成，弹出安装提示
            it.installStatus() == InstallStatus.DOWNLOADED -> {
                "下载完成".d()
                downloadState.value = PriceUtils.UpdateState.Finished(null)
                showInstallDialog()
                StatisticsLogger.logEventIgnoreType("update_dialog_download_success")
            }
            // 下载失败、取消或状态未知
            it.installStatus() == InstallStatus.FAILED
                    || it.installStatus() == InstallStatus.CANCELED
                    || it.installStatus() == InstallStatus.UNKNOWN -> {
                "下载失败".d()
                downloadState.value = PriceUtils.UpdateState.Failed(null)
            }
        }
    }

    // 注册与注销使用同一个监听实例
    private val installStateListener = InstallStateUpdatedListener { downloadListener(it) }

    /**
     * Counts an update as available when Play reports one, a download is finished, or a
     * developer-triggered update is in progress.
     */
    private val updateInfoListener: (AppUpdateInfo) -> Unit = updateInfoListener@{ appUpdateInfo ->
        val isUpdateAvailable =
            appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ||
                    appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED ||
                    appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS

        latestUpdateInfo = appUpdateInfo
        VersionUpdateManager.setUpdateAvailable(isUpdateAvailable)
        // Resume checks only publish availability and never open dialogs or flows; otherwise an
        // active flow stops further processing.
        if (resumeCheck) {
            updateAvailable.value = isUpdateAvailable
            return@updateInfoListener
        } else if (updateFlowStarted) {
            return@updateInfoListener
        }


        updateInfo = appUpdateInfo

        // The changelog dialog appears only once per remote latest version; in every other case
        // the info goes straight to processUpdateInfo.
        if (dialogAllowed && isUpdateAvailable && isNewVersionUnseen()) {

            // If the current activity is not a FragmentActivity, neither the dialog nor
            // processUpdateInfo runs.
            val activity = ActivityLifecycleManager.getCurrentActivity() as? FragmentActivity

            if (activity != null) {

                showNewVersionInfoDialog(activity) {
                    // Accepting counts as a manual check, so processUpdateInfo starts a flexible
                    // flow even when the force flag is off.
                    manualCheck = true
                    processUpdateInfo(appUpdateInfo)
                }
            }
        } else {
            processUpdateInfo(appUpdateInfo)
        }
    }

    // 是否是Google渠道强制更新
    override fun isGoogleChannelForceUpdate(): Boolean =
        ConfigStore2.getStore().getBoolean("is_google_channel_force_update")


    /**
     * Returns false without a remote latest version and true when nothing has been stored yet;
     * otherwise compares normalized versions, e.g. stored "2.3" against latest "2.4" gives true.
     */
    private fun isNewVersionUnseen(): Boolean {
        val latestVersion = FeatureSwitch.getLatestVersion() ?: return false
        val lastCheckedVersion = AppConfig.getPreferences().getString("last_auto_check_new_version", "")
        return if (lastCheckedVersion?.isEmpty() == true) {
            true
        } else {
            !(VersionUtils.normalize(lastCheckedVersion).equals(VersionUtils.normalize(latestVersion.getVersion())))
        }
    }


    private fun showNewVersionInfoDialog(activity: FragmentActivity, updateCallback: () -> Unit) {
        val info = FeatureSwitch.getLatestVersion() ?: return
        val fragment = DialogFragmentBuilder(R.style.Theme_Dialog_Force, DialogFragmentBuilder.Theme.CENTER) { view, dialog ->

            view.findViewById<TextView>(R.id.update_info_tv).text =
                VersionUtils.getChangelogText(activity)

            val rvChangelog = view.findViewById<RecyclerView>(R.id.rv_changelog)
            rvChangelog.layoutManager = LinearLayoutManager(activity)
            rvChangelog.adapter =
                ChangelogAdapter(
                    activity,
                    info.getChangelog()?.let { CollectionUtils.toArrayList(it) } ?: ArrayList()
                )
            view.findViewById<View>(R.id.btn_update).setOnClickListener {
                dialog.dismissAllowingStateLoss()
                updateCallback.invoke()
                StatisticsLogger.logEventIgnoreType("update_dialog_click_accept")
            }
            // Declining only dismisses and logs; the version is already recorded as seen, so
            // automatic checks will not show this dialog again for it.
            view.findViewById<View>(R.id.not_update).setOnClickListener {
                dialog.dismissAllowingStateLoss()
                JaldevelStatisticsLogForMutilFields.getInstance()
                    .logEvent("click_version_update_dialog_cancel", info.getVersion())
            }
        }
        fragment.setCanceledOnTouchOutside(false)
        fragment.showInActivity(activity, "NewUpdateInfoDialog")
        // Recording the version right after showing is what makes isNewVersionUnseen return false
        // for it next time.
        AppConfig.getPreferences().putString("last_auto_check_new_version", info.getVersion())
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("version_update_dialog_show_times", info.getVersion())
    }


    /**
     * Without an explicit type the flow is flexible; this is the case for resuming a
     * developer-triggered update in progress.
     */
    private fun startUpdateFlow(
        appUpdateManager: AppUpdateManager,
        appUpdateInfo: AppUpdateInfo,
        appUpdateType: Int = AppUpdateType.FLEXIBLE,
    ) {
        "满足频控要求".d()
        // The flag is set before launching so that info results arriving during the flow are
        // ignored, and it is cleared again if the intent cannot be sent.
        updateFlowStarted = true

        val activity = activityRef?.get() ?: ActivityLifecycleManager.getCurrentActivity()
        if (isGoogleChannelForceUpdate() && appUpdateType == AppUpdateType.IMMEDIATE) {
            StatisticsLogger.logEventWithExtra("google_update_success_count", "isForceUpdate = true")
        }
        try {
            // The request code passed here must match the one checked in updateProgress, or
            // results are ignored.
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo, appUpdateType, activity, 15394
            )
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
            updateFlowStarted = false
        }
    }


    override fun updateProgress(requestCode: Int, resultCode: Int) {
        // Any other request code leaves the in-flight flag untouched.
        if (requestCode == 15394) {
            updateFlowStarted = false
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // 用户接受了更新
                    "接受更新".d()
                    isGoogleChannelForceUpdate()
                    StatisticsLogger.logEventIgnoreType("google_update_accept_count")

                }

                Activity.RESULT_CANCELED -> {
                    // 用户拒绝或取消了更新
                    "已拒绝".d()
                    // Refusing or failing a forced update closes the app instead of letting the
                    // user continue on the old version.
                    exitIfForced()
                }

                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                    // 发生其他错误
                    "其他错误".d()
                    exitIfForced()
                }
            }
        }
    }

    private fun exitIfForced() {
        if (isGoogleChannelForceUpdate()) {
            ActivityLifecycleManager.exitApp()
        }
    }

    private fun showInstallDialog() {
        // Reaching a downloaded state ends the flow, so the flag is cleared before any early
        // return.
        updateFlowStarted = false
        // No usable activity, or one that is finishing or destroyed, means no prompt is built.
        val activity: Activity = activityRef?.get() ?: ActivityLifecycleManager.getCurrentActivity() ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        if (dialogShown) return

        // 更新弹窗
        val commonDialog = CommonDialog()
        var dialog = Dialog(activity)
        dialog = commonDialog.buildDialog(
            activity,
            R.string.update_download_success_title,
            R.string.update_download_success_msg,
            R.string.update_restart,
            R.string.update_later
        )
        commonDialog.setDialogCtrListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                dialogShown = false
                // Asks Play to install the downloaded package, which restarts the app.
                appUpdateManager.completeUpdate()
                StatisticsLogger.logEventWithExtra("google_update_success_count", "isForceUpdate = false")
            }

            override fun onCancelBtnClick() {
                dialogShown = false
                dialog.dismiss()
            }
        })
        // Stays true until the user presses one of the buttons, so later download-finished events
        // do not build a second prompt.
        dialogShown = true

    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // 静默检查版本更新，不展示弹窗
        showUpdateDialog(false,false,false)

    }

    /**
     * Unregistering here pairs with the registration made on each check.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        release()
    }
}
