/*
 * Handles picker results for uploads. Request 18730 opens the picked file in the BT download
 * screen. Request 18729 collects every picked URI the app could get read access to, measures the
 * files off the main thread, and then either shows a quick-upload guide or uploads straight to the
 * destination directory. Sizes come back through LiveData observed with the activity's lifecycle,
 * so the upload decision runs only after measuring ends.
 */
@file:JvmName("SAFResultKt")

package com.cyviren.compass.files.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.getDestDirectory
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.toast.ToastUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.R
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.files.ui.localfile.upload.UploadFileSelectViewModel
import com.cyviren.compass.monitor.feedback.FeedBackMonitorManager
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.scene.dialog.QuickUploadVipGuideDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Posts the total size of the given files in KB and the size of the largest single file.
 */
private fun getFileSizeLiveData(uris: List<Uri>): LiveData<Pair<Long, Long>> {
    val liveData = MutableLiveData<Pair<Long, Long>>()
    // GlobalScope.launch runs the resolver queries on Dispatchers.Default, and postValue later
    // hands the pair to the main thread.
    GlobalScope.launch {
        val sizes = mutableListOf<Long>()
        val reduce = uris.fold(0L) { sum, uri ->
            val queried = try {
                BaseShellApplication.getInstance().contentResolver.query(
                    uri,
                    arrayOf(OpenableColumns.SIZE),
                    null,
                    null,
                    null
                )
            } catch (e: IllegalArgumentException) {
                // A URI the resolver rejects counts as 0 bytes instead of failing the whole batch.
                null
            }
            // No cursor, no row, a missing SIZE column, empty text or a non-numeric value each
            // give 0.
            val size = queried.use { cursor ->
                if (cursor == null || !cursor.moveToFirst()) {
                    0L
                } else {
                    val pos = cursor.getColumnIndex(OpenableColumns.SIZE)
                    (if (pos < 0) null else {
                        try {
                            cursor.getString(pos)?.takeIf { it.isNotEmpty() }?.toLong()
                        } catch (e: Exception) {
                            null
                        }
                    }) ?: 0L
                }
            }
            sizes.add(size)
            val fileLength = sizes[sizes.lastIndex]
            // Each size is cut to whole KB before adding, so files of 1500 and 3000 bytes sum to 1
            // + 2 = 3, not 4, while sizes keeps raw bytes.
            sum + fileLength / 1024
        }
        // The second value is the largest single size in bytes, not KB.
        liveData.postValue(Pair(reduce, sizes.fold(0L) { max, size -> if (size > max) size else max }))
    }
    return liveData
}

/**
 * Call this from onActivityResult. The BT request is checked first and consumes its own result.
 * Codes other than 18729 and non-OK results are ignored. The tip runs once before URIs are
 * gathered.
 */
fun FragmentActivity.handleActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
    tip: (() -> Unit)? = null,
) {
    if (handleBtFileResult(requestCode, resultCode, data, tip)) {
        return
    }

    if (requestCode != 18729) {
        return
    }

    if (resultCode != Activity.RESULT_OK) {
        return
    }

    StatisticsReporter.reportEvent("click_add_upload_task_pv")
    tip?.invoke()

    // Multi-select results arrive in clipData and single picks in data, so both are read; a URI
    // whose grant fails is left out.
    val uris = arrayListOf<Uri>().apply {
        for (index in 0 until (data?.clipData?.itemCount ?: 0)) {
            data?.clipData?.getItemAt(index)?.uri?.also {
                if (takeUriPermission(it)) {
                    add(it)
                }
            }
        }
        data?.data?.also {
            if (takeUriPermission(it)) {
                add(it)
            }
        }
    }

    if (uris.isEmpty()) return

    // The observer is tied to this activity, so it fires only while the activity is at least
    // started, and it is removed on destroy.
    getFileSizeLiveData(uris).observe(this) { size ->
        handleSAFUploadResult(uris, size)
    }
}

/**
 * Passes the KB total and the largest byte size to the view model. If it asks for the guide, the
 * upload runs only from the dialog's callback and the showing is recorded; otherwise the upload
 * starts at once.
 */
private fun FragmentActivity.handleSAFUploadResult(uris: List<Uri>, size: Pair<Long, Long>) {
    val currentApplication = application
    check(currentApplication is BaseApplication) {
        "curApplication($currentApplication) is not BaseApplication"
    }
    val viewModel = ViewModelProvider(
        this,
        AppViewModelFactory.getInstance(currentApplication)
    ).get(UploadFileSelectViewModel::class.java)
    if (viewModel.shouldShowQuickUploadGuide(size.first, size.second)) {
        showVipGuideDialog {
            uploadToCloud(uris)
        }
        val nextApplication = application
        check(nextApplication is BaseApplication) {
            "curApplication($nextApplication) is not BaseApplication"
        }
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(nextApplication)
        ).get(UploadFileSelectViewModel::class.java)
            .recordQuickUploadShown()
    } else {
        uploadToCloud(uris)
    }
}

/**
 * Returns true when the result belongs to the BT file request.
 */
private fun Activity.handleBtFileResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
    tip: (() -> Unit)?
) = if (requestCode == 18730 && resultCode == Activity.RESULT_OK) {
    // The result still counts as handled when there is no URI or the grant fails; only the BT
    // screen is skipped.
    data?.data?.takeIf { takeUriPermission(it) }?.run {
        DriveContext.openBtDownloadActivity(this@handleBtFileResult, this)
        StatisticsReporter.reportEvent("click_offline_upload_bt_file_save")
    }
    true
} else {
    false
}


/** Whether this app can open the (shared) URI for reading now. */
fun Context.isUriReadable(uri: Uri): Boolean = try {
    // use closes the stream as soon as it opens, and a null stream counts as unreadable.
    contentResolver.openInputStream(uri)?.use { true } ?: false
} catch (e: Exception) {
    e.e()
    false
}

/**
 * Only the first grant decides the result. Its SecurityException shows a toast, reports the
 * failure and returns false. A failed persistable grant is only logged, and the method still
 * returns true.
 */
fun Context.takeUriPermission(uri: Uri): Boolean {
    try {
        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } catch (e: SecurityException) {
        e.e()
        StatisticsReporter.reportFailure("saf_permission_failed")
        ToastUtils.showToast(this, getString(R.string.uri_take_permission_failed))
        FeedBackMonitorManager.uploadMonitor.reportError(88801, getString(R.string.uri_take_permission_failed) + " " + uri)
        return false
    }

    try {
        contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
    } catch (e: SecurityException) {
        e.e()
    }
    return true
}

private fun FragmentActivity.showVipGuideDialog(callback: () -> Unit) {
    val title = getString(R.string.fast_upload_title)
    val content = getString(R.string.normal_upload_title)
    val confirmText = getString(R.string.upload_image_back_content)
    QuickUploadVipGuideDialog.createInstance(
        "quick_upload_doc_upload_guide_pay",
        "quick_upload_doc_upload_guide_show",
        "quick_upload_doc_upload_guide_close",
        23,
        title,
        content,
        confirmText
    ) {
        // The upload passed in by the caller runs only when the dialog invokes this lambda.
        callback.invoke()
    }.show(supportFragmentManager, "QuickUploadVipGuideDialog")
}

/**
 * Sends all URIs to the directory from getDestDirectory, using the view model built by the
 * application's factory; check fails if the application is not a BaseApplication.
 */
private fun FragmentActivity.uploadToCloud(uris: List<Uri>) {
    val currentApplication = application
    check(currentApplication is BaseApplication) {
        "curApplication($currentApplication) is not BaseApplication"
    }
    ViewModelProvider(
        this,
        AppViewModelFactory.getInstance(currentApplication)
    ).get(CloudFileViewModel::class.java)
        .upload(this, uris, getDestDirectory())
}
