/*
 * Keeps an in-memory list of ongoing activity tasks and reports them to an ITaskReport service
 * found through the component manager. Calls such as completeTask go to resumeTasksOfKind, which
 * reports each going task of that kind now, or queues its id if a report for it is still waiting.
 * Each report's LiveData is observed by a TaskReportObserver, which calls back into registerTask,
 * removeTask, onReportFinished or stopObserving. onReportFinished clears the waiting flag and
 * retries one queued id. A soft reference to a web view bridge message per task kind lets a result
 * refresh the open page's task list.
 */
package com.cyviren.compass.task

import android.app.Activity
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.AppStatusManager
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.task.model.TaskInfo
import com.cyviren.compass.task.server.TaskListResponse
import com.cyviren.compass.ui.floatview.FloatToastManager
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage
import java.lang.ref.SoftReference
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

@Tag("ActivityTaskManager")
object ActivityTaskManager {

    /**
     * Holds one entry per task id, because registerTask removes any entry with the same id before
     * adding.
     */
    private val tasks = CopyOnWriteArrayList<TaskInfo>()
    /**
     * An entry blocks a second observer for that task id until onReportFinished, stopObserving or
     * removeTask drops it.
     */
    private val liveDataByTaskId = mutableMapOf<Int, LiveData<Result<TaskListResponse>>>()
    /**
     * There is one reference per kind, and the latest message wins. Being soft, it may be
     * collected, after which a refresh is skipped.
     */
    private val webViewRefsByKind = ConcurrentHashMap<Int, SoftReference<BridgeMessage>>()
    /**
     * push and poll both work at the head, so the most recently deferred id is retried first.
     */
    private val pendingReportIds = LinkedList<Int>()

    /**
     * On the first foreground with notifications enabled, reports the going tasks of kind 11 and
     * unregisters itself. Later foregrounds do nothing unless it is added again.
     */
    val appStatusListener: AppStatusManager.AppStatusListener by lazy {
        object : AppStatusManager.AppStatusListener {
            override fun onForeground(activity: Activity?) {
                if (NotificationManagerCompat.from(BaseShellApplication.getInstance())
                        .areNotificationsEnabled()
                ) {
                    resumeTasksOfKind(11)
                    AppStatusManager.getInstance().removeListener(this)
                }
            }

            override fun onBackground(activity: Activity?) {
            }
        }
    }

    fun registerTask(task: TaskInfo, webViewMessage: BridgeMessage? = null) {
        tasks.firstOrNull { it.taskID == task.taskID }?.let(tasks::remove)
        tasks.add(task)
        // A null message keeps the kind's existing reference. Otherwise the old reference is
        // cleared before it is replaced.
        webViewMessage?.let {
            webViewRefsByKind[task.taskKind]?.clear()
            webViewRefsByKind[task.taskKind] = SoftReference(it)
        }
    }

    /**
     * Returns null when there is no activity callback or no ITaskReport service. A null reportId
     * is sent as an empty string.
     */
    private fun buildReportRequest(task: TaskInfo): LiveData<Result<TaskListResponse>>? {
        val context = BaseShellApplication.getInstance()
        val service = ComponentManager.getInstance().getActivityCallback()
            ?.getService(ITaskReport::class.java.name) as ITaskReport?
            ?: return null

        return service.submitReport(
            task.taskKind.toString(),
            task.taskID.toString(),
            task.taskConfigId,
            task.reportId ?: "",
            buildCommonParameters(Account, context)
        )
    }

    private fun reportAndObserve(task: TaskInfo, needToast: Boolean) {
        // The flag is set before the request, so a resume call during the report defers this task
        // instead of sending again.
        task.waitReport = true
        if (task.reportId == null) {
            // Generated once and reused on later reports, for example "Android_9_<millis>" for
            // kind 9.
            task.reportId = "Android_${task.taskKind}_${System.currentTimeMillis()}"
        }
        val reportLiveData = buildReportRequest(task) ?: run {
            task.waitReport = false
            return
        }
        // If this id is already observed, the new LiveData gets no observer, and waitReport stays
        // true until that earlier report finishes.
        if (liveDataByTaskId.containsKey(task.taskID)) return
        reportLiveData.observeForever(TaskReportObserver(task.taskID, needToast))
        // Stored so the observer can be removed later
        liveDataByTaskId[task.taskID] = reportLiveData
    }

    private fun onToastClicked(task: TaskInfo, view: View) {
        CommonWebViewActivity.start(view.context, task.targetURL)
        StatisticsReporter.reportEvent("task_complete_toast_click", task.taskID.toString())
    }

    fun refreshTaskWebView(task: TaskInfo) {
        // Returns quietly if the reference was collected, the web view is gone, or its activity is
        // destroyed or finishing. runCatching swallows any exception from evaluateJavascript.
        val webViewMessage = webViewRefsByKind[task.taskKind]?.get() ?: return
        val webView = webViewMessage.webView ?: return
        val activity = webView.context as? Activity ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        webView.runCatching {
            evaluateJavascript("window.refreshTasks()", null)
        }
    }

    /**
     * Only tasks whose isTaskGoing is true are considered. A task already waiting has its id
     * pushed, and every other task reports now.
     */
    fun resumeTasksOfKind(kind: Int, needToast: Boolean = true) {
        tasks.filter { it.taskKind == kind && it.isTaskGoing }.forEach { task ->
            if (task.waitReport) {
                pendingReportIds.push(task.taskID)
            } else {
                reportAndObserve(task, needToast)
            }
        }
    }

    /** A task of this kind was done in the app (a page opened, a share sent): its going tasks report. */
    fun completeTask(kind: Int) = resumeTasksOfKind(kind)

    fun reportTaskOfKind(kind: Int) = resumeTasksOfKind(kind)

    fun onReportFinished(taskId: Int) {
        tasks.firstOrNull { it.taskID == taskId }?.waitReport = false
        // The finished request no longer blocks a later report of this task.
        liveDataByTaskId.remove(taskId)
        // Only one deferred id is retried per finish, but the retry reports every going task of
        // that id's kind.
        pendingReportIds.poll()?.let { pendingTaskId ->
            tasks.firstOrNull { it.taskID == pendingTaskId }?.let { task ->
                resumeTasksOfKind(task.taskKind)
            }
        }
    }

    /**
     * Does nothing for an unknown id. Otherwise it resumes the kind with needToast false, so a
     * failed retry from that observer shows the error toast instead of stopping again.
     */
    fun stopObserving(taskId: Int, observer: TaskReportObserver) {
        val task = tasks.firstOrNull { it.taskID == taskId } ?: return
        task.waitReport = false
        liveDataByTaskId.remove(taskId)?.removeObserver(observer)
        resumeTasksOfKind(task.taskKind, false)
    }

    fun removeTask(task: TaskInfo, observer: TaskReportObserver) {
        tasks.firstOrNull { it.taskID == task.taskID }?.let(tasks::remove)
        liveDataByTaskId.remove(task.taskID)?.removeObserver(observer)
        // Also drops the kind's web view reference, so other tasks of the same kind can no longer
        // refresh the page until a new message is registered.
        webViewRefsByKind.remove(task.taskKind)?.clear()
    }

    fun showCompletionToast(task: TaskInfo) {
        // Skipped while a CommonWebViewActivity is on top. Only the listed kinds show the float
        // toast and log a show event, and tapping the toast opens the task's targetURL.
        if (ActivityLifecycleManager.getTopActivity() is CommonWebViewActivity) return

        when (task.taskKind) {
            9, 6, 7, 8, 22, 15, 14, 16, 24, 25, 26, 27, 28, 29, 30 -> {
                val message = BaseShellApplication.getInstance()
                    .getString(R.string.activity_finish_upload)
                FloatToastManager.getInstance().show(message, task.targetURL) { view ->
                    onToastClicked(task, view)
                }
                StatisticsReporter.reportEvent("task_complete_toast_show", task.taskID.toString())
            }
        }
    }
}
