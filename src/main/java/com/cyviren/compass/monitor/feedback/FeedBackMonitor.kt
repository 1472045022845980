/*
 * Keeps a bounded log of recent errors for one feature, offers a feedback button when watched
 * errors repeat, and uploads a report to Firebase Storage. Subclasses supply the watched numbers,
 * the threshold, the caps and the type name. reportError logs every error but counts only watched
 * ones. uploadFeedback bundles device info, the log queue and recorded events into one HTML-like
 * file.
 */
package com.cyviren.compass.monitor.feedback

import com.jaldevel.drive.kernel.config.AppConstants
import com.google.firebase.storage.FirebaseStorage
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.account.Account
import event.trace.recorder.core.buffer.EventRecorder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue

@Tag("FeedBackMonitor")
abstract class FeedBackMonitor(
    private val onShouldShowFeedBackButton: (FeedBackMonitor) -> Unit,
) {
    protected abstract fun getMonitorErrnos(): Array<Int>

    protected abstract fun getMonitorThreshold(): Int

    protected abstract fun getFeedbackType(): String

    protected abstract fun getMaxLogSize(): Int

    protected abstract fun getMaxEventCount(): Int

    private val storageLazy by lazy {
        FirebaseStorage.getInstance()
    }

    private val storage get() =  storageLazy

    private val rootRef = storage.reference

    private val feedbackRef = rootRef.child("feedback")

    /**
     * Counts watched errors since the last button request, whichever watched number occurred.
     */
    private var errorCount = 0

    private val logQueue = ConcurrentLinkedQueue<String>()

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    private var lastErrno: Int? = null

    open fun reportError(errorNo: Int, errMsg: String?) {
        if(getMonitorErrnos().isEmpty()){
            return
        }

        appendLog("errorNo=$errorNo errMsg=$errMsg")

        // Ask for the feedback button once a monitored error repeats often enough
        if (getMonitorErrnos().contains(errorNo)) {
            lastErrno = errorNo
            errorCount++
            if(errorCount >= getMonitorThreshold()) {
                errorCount = 0

                onShouldShowFeedBackButton(this)
            }
        }
    }

    open fun appendLog(log: String){
        if(getMonitorErrnos().isEmpty()){
            return
        }

        // Drop the oldest entry when the log is full
        if(logQueue.size >= getMaxLogSize()){
            // Removing one entry before each add keeps the queue at the cap, for example 100
            // entries after the 101st append.
            logQueue.poll()
        }
        val time = System.currentTimeMillis()
        // Entry format is the formatted time, a colon, the message, then time= with the raw epoch
        // milliseconds appended without a separator.
        logQueue.offer("${dateFormat.format(time)}:${log}time=${time}")
    }

    fun uploadFeedback(userInput: String?){
        val deviceInfo = "uk=${Account.uk} ua=${AppConstants.userAgent} " +
                "devid=${AppConstants.deviceId}<br>userInput:$userInput<br>"

        val logs = "logs:<br>" + logQueue.joinToString("<br>") + "<br>"

        val eventList = EventRecorder.getEvents().take(getMaxEventCount()).joinToString("<br>")

        val feedbackRecord = deviceInfo + logs + eventList

        // The file name joins the type, the last watched errno and the account id. lastErrno
        // prints as null if no watched error occurred. A later upload under the same name replaces
        // the earlier object.
        val feedbackId = "${getFeedbackType()}errno$lastErrno" +
                "uk${Account.uk}.html"

        feedbackRef.child(feedbackId).putBytes(feedbackRecord.toByteArray())
            .addOnFailureListener { it.d() }
            .addOnSuccessListener { it.d() }
            .addOnProgressListener { it.d() }
    }
}
