/*
 * Runs app tasks requested by a hybrid web page: execute parses the message into a TaskInfo,
 * registers supported kinds with ActivityTaskManager, then dispatchTask opens the matching screen,
 * mostly through deep-link routes. Some kinds are completed right after navigation, while kind 11
 * depends on notification settings and kind 23 on a message from the share controller. A
 * main-thread Handler receives those messages, and the class observes the activity lifecycle to
 * drop pending ones on destroy.
 */
package com.cyviren.compass.ui.webview.hybrid.action

import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jaldevel.drive.kernel.util.ToastUtils
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Intent
import com.cyviren.compass.AppStatusManager
import com.cyviren.compass.R
import com.cyviren.compass.backup.ui.CommonBackupSettingActivity
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.deeplink.DeepLinkRouter
import com.cyviren.compass.deeplink.RouteTable
import com.cyviren.compass.sharelink.component.createFileShareController
import com.cyviren.compass.task.ActivityTaskManager
import com.cyviren.compass.task.model.TaskInfo
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage

class TaskAction(private val activity: FragmentActivity) : BaseHybridAction(), LifecycleObserver {

    /**
     * Runs on the main thread, is handed to the share controller in shareUrl, and routes every
     * message to handleMessage.
     */
    private val handler = Handler(Looper.getMainLooper()) {
        handleMessage(it)
    }

    // A new router is created for every navigation
    private val deepLinkRouter: DeepLinkRouter
        get() = DeepLinkRouter(activity)

    override fun execute(message: BridgeMessage?) {
        message ?: return
        // Malformed JSON or a null parse result ends the call silently, with no toast and no
        // registration.
        val taskInfo = try {
            Gson().fromJson(message.data, TaskInfo::class.java) ?: return
        } catch (err: Throwable) {
            return
        }
        if (isSupportedKind(taskInfo.taskKind)) {
            // Registering first means the task is already known to ActivityTaskManager when a
            // branch such as kind 17 completes it at once.
            ActivityTaskManager.registerTask(taskInfo, message)
            dispatchTask(taskInfo)
        } else {
            ToastUtils.showToast(R.string.is_current_version_supported)
        }
    }

    /**
     * Accepts 24 kind values; any other, such as 2 or 13, gets the unsupported-version toast.
     */
    private fun isSupportedKind(kind: Int): Boolean =
        kind in arrayOf(1, 11, 12, 9, 6, 7, 8, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24, 25, 29, 26, 27, 28, 30, 23)

    @Suppress("LongMethod", "CyclomaticComplexMethod")
    private fun dispatchTask(taskInfo: TaskInfo) {
        // Kinds 17, 18 and 24 are completed right after routing; no other branch calls
        // completeTask directly.
        when (taskInfo.taskKind) {
            1 -> openBackupSettings()
            6 -> openUploadFiles()
            7 -> openPhotoUpload()
            8 -> openVideoUpload()
            9 -> openTakePhotoUpload()
            11 -> openNotificationSettings()
            12 -> openShareTab()
            15 -> openAlbum()
            // Does nothing when extraInfo or its sUrl is null.
            16 -> taskInfo.extraInfo?.sUrl?.let { WrapLinkRouter.openWrapLink(it, activity) }
            17 -> openExchangeSpace()
            18 -> openTutorial()
            21 -> openSafebox()
            22 -> openFileList()
            23 -> shareUrl(taskInfo.targetURL)
            // All five kinds open the same resources page; only 24 is also completed here.
            24, 25, 26, 27, 28 -> openResources(taskInfo.taskKind)
            29 -> openResourceSearch()
            30 -> openAudioList()
        }
    }

    /**
     * The URL is percent-decoded first, and the handler passed along is where message 1092
     * completes task 23.
     */
    private fun shareUrl(url: String) {
        val builder = ShareOption.Builder(activity)
        builder.setShareUrl(Uri.decode(url))
        builder.setShowFileInfo(false)
        val shareOption = builder.build()
        createFileShareController(activity, shareOption, handler, 5).startShare()
    }

    private fun openBackupSettings() {
        val source = "from_other"
        CommonBackupSettingActivity.startActivity(activity, source)
    }

    @Suppress("swallow")
    private fun openNotificationSettings() {
        // With notifications already on, kind 11 tasks resume at once; otherwise system settings
        // open, and the app status listener is added only after startActivity, so a throwing
        // launch skips it.
        val notificationManagerCompat = NotificationManagerCompat.from(activity)
        val areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled()
        if (areNotificationsEnabled) {
            ActivityTaskManager.resumeTasksOfKind(11, true)
        } else {
            try {
                // API 26 and later open per-app notification settings via the package extra; older
                // versions open the app details screen for a package:<package name> URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val intent = Intent {
                        "android.provider.extra.APP_PACKAGE" - activity.packageName
                        "android.provider.extra.CHANNEL_ID" - activity.applicationInfo.uid
                    }
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    activity.startActivity(intent)
                } else {
                    val intent = Intent {}
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", activity.packageName, null as String?)
                    activity.startActivity(intent)
                }

                AppStatusManager.getInstance().addListener(ActivityTaskManager.appStatusListener)
            } catch (err: Throwable) {
                // nothing to do
            }
        }
    }

    private fun openUploadFiles() {
        deepLinkRouter.route(RouteTable.buildUri("alert/uploadfiles"))
    }

    private fun openFileList() {
        deepLinkRouter.route(RouteTable.buildUri("tab/filelist"))
    }

    private fun openSafebox() {
        deepLinkRouter.route(RouteTable.buildUri("safebox"))
    }

    private fun openResources(type: Int) {
        deepLinkRouter.route(RouteTable.buildUriWithQuery("resources", mapOf("from" to "task")))
        if (type == 24) {
            ActivityTaskManager.completeTask(24)
        }
    }

    private fun openShareTab() {
        deepLinkRouter.route(RouteTable.buildUri("tab/share"))
    }

    private fun openAlbum() {
        deepLinkRouter.route(RouteTable.buildUri("tab/album"))
    }

    private fun openExchangeSpace() {
        deepLinkRouter.route(RouteTable.buildUri("storage"))
        ActivityTaskManager.completeTask(17)
    }

    private fun openResourceSearch() {
        deepLinkRouter.route(RouteTable.buildUriWithQuery("resources/search", mapOf("from" to "task")))
    }

    private fun openAudioList() {
        deepLinkRouter.route(RouteTable.buildUriWithQuery("filelist/audio", mapOf("from" to "task")))
    }

    private fun openTutorial() {
        deepLinkRouter.route(RouteTable.buildUriWithQuery("user/tutorial", mapOf("from" to "task")))
        ActivityTaskManager.completeTask(18)
    }

    private fun openTakePhotoUpload() {
        // The type query sits inside the string given to buildUri, unlike the routes built with
        // buildUriWithQuery.
        deepLinkRouter.route(RouteTable.buildUri("upload?type=take_photo"))
    }

    private fun openPhotoUpload() {
        deepLinkRouter.route(RouteTable.buildUri("upload?type=photo"))
    }

    private fun openVideoUpload() {
        deepLinkRouter.route(RouteTable.buildUri("upload?type=video"))
    }

    /**
     * Returning true for every message marks it handled, so the Handler's own handleMessage is
     * never reached; only what 1092 has an effect.
     */
    private fun handleMessage(message: Message): Boolean {
        when (message.what) {
            1092 -> {
                ActivityTaskManager.completeTask(23)
            }
        }

        return true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Drops queued messages so a late share result cannot complete task 23 after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    init {
        // Registering at construction ties onDestroy to the activity; handler is declared above,
        // so it exists before any event arrives.
        activity.lifecycle.addObserver(this)
    }
}
