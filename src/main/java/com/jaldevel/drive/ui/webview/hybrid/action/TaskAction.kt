/*
 * Turns a task sent from a hybrid web page into a native action. `execute` parses the task JSON
 * into a `TaskInfo`, checks its kind against a fixed supported set, records it with `TaskTracker`,
 * then `dispatchTask` routes by kind. The route can be a router path, a system settings screen,
 * the backup settings screen or a share dialog. The share dialog reports back through a
 * main-looper `Handler` owned by this object, and the object registers itself as a lifecycle
 * observer of the host so that handler's pending messages are dropped on destroy.
 */
package com.jaldevel.drive.ui.webview.hybrid.action

import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jaldevel.drive.AppStatusManager
import com.jaldevel.drive.R
import com.jaldevel.drive.backup.ui.CommonBackupSettingActivity
import com.jaldevel.drive.business.widget.webview.ActionHandler
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.router.Router
import com.jaldevel.drive.router.RouterPath
import com.jaldevel.drive.sharelink.component.ShareComponent
import com.jaldevel.drive.task.TaskTracker
import com.jaldevel.drive.task.model.TaskInfo
import com.jaldevel.drive.ui.share.ShareOption
import com.jaldevel.drive.ui.webview.hybrid.param.HybridUrlParam
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Intent

class TaskAction(private val hostActivity: FragmentActivity) : ActionHandler(), LifecycleObserver {

    /**
     * Runs on the main looper so share dialog callbacks arrive on the UI thread; every message
     * goes to `handleShareMessage` first.
     */
    private val shareHandler = Handler(Looper.getMainLooper(), { message -> handleShareMessage(message) })

    init {
        // Registering here ties `onDestroy` to the host activity's lifecycle with no extra call
        // from the owner.
        this.hostActivity.lifecycle.addObserver(this)
    }

    private fun handleShareMessage(message: Message): Boolean {
        // Only message code 1092 produces a report; returning true for all messages marks each as
        // consumed by this callback.
        if (message.what == 1092) {
            TaskTracker.report(23)
        }

        return true
    }

    override fun execute(param: HybridUrlParam?) {
        // A missing parameter is ignored silently, with no toast and no tracking.
        if (param == null) {
            return
        }

        // Malformed JSON is caught by `runCatching` and dropped without feedback; the null check
        // below also covers a null result from Gson.
        runCatching {
            Gson().fromJson(param.taskJson, TaskInfo::class.java)
        }.onSuccess { task ->
            task ?: return@onSuccess
            // Unsupported kinds only show a toast and are not tracked; supported kinds are tracked
            // before dispatch, so tracking happens even if the action later fails.
            if (isSupportedTaskKind(task.taskKind)) {
                TaskTracker.track(task, param)
                dispatchTask(task)
            } else {
                ToastUtils.showToast(R.string.click_task_tip)
            }
        }
    }

    private fun dispatchTask(task: TaskInfo) {
        when (task.taskKind) {
            11 -> openNotificationPermission()
            12 -> openShareTab()
            6 -> openUploadFiles()
            7 -> openPhotoUpload()
            8 -> openVideoUpload()
            22 -> openFileListTab()
            17 -> openStorageTab()
            18 -> openTutorial()
            9 -> openTakePhotoUpload()
            21 -> openSafeBox()
            1 -> openBackupSettings()
            30 -> openAudioList()
            // The URL is passed raw here and percent-decoded inside `shareUrl`.
            23 -> shareUrl(task.targetURL)
            // These five kinds open the same resources page; `openResources` reports only for kind
            // 24.
            24,
            25,
            26,
            27,
            28 -> openResources(task.taskKind)

            29 -> openResourceSearch()
            15 -> openAlbumTab()
            16 -> openUrl(task.extraInfo.sUrl, hostActivity)
        }
    }

    /**
     * Builds a link-only share with no password and passes `shareHandler`, so results from the
     * dialog come back through `handleShareMessage`.
     */
    private fun shareUrl(targetUrl: String) {
        val option =
            ShareOption.ShareOptionBuilder(hostActivity).setLink(Uri.decode(targetUrl))
                .setPasswordEnabled(false).build()
        ShareComponent.createFileShareController(
            hostActivity,
            option,
            shareHandler,
            5
        ).show()
    }

    private fun openAudioList() {
        Router(hostActivity).open(RouterPath.build("filelist/audio", mapOf("from" to "task")))
    }

    private fun openResources(taskKind: Int) {
        Router(hostActivity).open(RouterPath.build("resources", mapOf("from" to "task")))
        if (taskKind == 24) {
            TaskTracker.report(24)
        }
    }

    private fun openResourceSearch() {
        Router(hostActivity).open(RouterPath.build("resources/search", mapOf("from" to "task")))
    }

    private fun openTutorial() {
        Router(hostActivity).open(RouterPath.build("user/tutorial", mapOf("from" to "task")))
        TaskTracker.report(18)
    }

    private fun openFileListTab() {
        Router(hostActivity).open(RouterPath.build("tab/filelist"))
    }

    private fun openSafeBox() {
        Router(hostActivity).open(RouterPath.build("safebox"))
    }

    private fun openUploadFiles() {
        Router(hostActivity).open(RouterPath.build("alert/uploadfiles"))
    }

    private fun openPhotoUpload() {
        Router(hostActivity).open(RouterPath.build("upload?type=photo"))
    }

    private fun openVideoUpload() {
        Router(hostActivity).open(RouterPath.build("upload?type=video"))
    }

    private fun openTakePhotoUpload() {
        Router(hostActivity).open(RouterPath.build("upload?type=take_photo"))
    }

    private fun openBackupSettings() {
        CommonBackupSettingActivity.startActivity(hostActivity, "from_other")
    }

    private fun openShareTab() {
        val path = RouterPath.build("tab/share")
        Router(hostActivity).open(path)
    }

    private fun openNotificationPermission() {
        // If notifications are already on, task 11 is completed at once and no settings screen
        // opens.
        val enable = NotificationManagerCompat.from(hostActivity).areNotificationsEnabled()
        if (enable) {
            TaskTracker.complete(11, true)
        } else {
            // Any failure to start the settings screen is swallowed, and the listener below is
            // then never added because it follows `startActivity`.
            kotlin.runCatching {
                // Android O and later open the app's notification settings; older versions open
                // the app details page addressed by a package URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent {
                        Settings.EXTRA_APP_PACKAGE - hostActivity.packageName
                        Settings.EXTRA_CHANNEL_ID - hostActivity.applicationInfo.uid
                    }.apply {
                        action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    }
                } else {
                    Intent {
                    }.apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.fromParts("package", hostActivity.packageName, null)
                    }
                }.run {
                    hostActivity.startActivity(this)
                }
                // Added after the settings screen is launched, so `TaskTracker`'s listener can
                // observe app status changes once the user returns.
                AppStatusManager.getInstance().addAppStatusListener(TaskTracker.getAppStatusListener())
            }
        }
    }

    private fun openAlbumTab() {
        val uri = RouterPath.build("tab/album")
        Router(hostActivity).open(uri)
    }

    private fun openStorageTab() {
        val uri = RouterPath.build("storage")
        Router(hostActivity).open(uri)
        TaskTracker.report(17)
    }

    private fun isSupportedTaskKind(taskKind: Int): Boolean {
        // A kind counts as supported only if it appears in this list; a new kind must be added
        // here as well as in `dispatchTask`.
        return arrayOf(1, 11, 12, 9, 6, 7, 8, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24, 25, 29, 26, 27, 28, 30, 23)
            .contains(taskKind)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Passing null removes every pending callback and message, so no share result is handled
        // after the activity is gone.
        shareHandler.removeCallbacksAndMessages(null)
    }
}
