/*
 * Runs one cloud unzip-and-copy task from start to the follow-up download, open or preview, first
 * behind a loading dialog and then with an inline progress bar. onActivityCreated reads the
 * arguments, attaches the open-file observer and calls startLoading, which hands every parsed
 * field to CloudUnzipPresenter. The presenter reports back through the listener methods: operating
 * (a task id to poll, plus progress broadcasts), success, or failure. Success leads to
 * PreviewService.startDownload, whose result returns through DownloadResultReceiver and branches
 * on mType. The isTaskFinished flag is shared by all of these paths and decides whether progress
 * broadcasts apply, whether the host may remove the fragment, and whether onDestroy cancels the
 * task.
 */
package com.jaldevel.drive.unzip.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.jaldevel.drive.R
import com.jaldevel.drive.base.storage.permission.DownloadPathProvider
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.extension.unzipViewModel
import com.jaldevel.drive.files.ui.cloudfile.presenter.FolderNavigator
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.jaldevel.drive.kernel.android.util.file.FileUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.BroadcastStatistics
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.unzip.presenter.CloudUnzipPresenter
import com.jaldevel.drive.unzip.presenter.UnzipErrorMessages
import com.jaldevel.drive.unzip.presenter.UnzipSizeChecker
import com.jaldevel.drive.unzip.preview.service.PreviewService
import com.jaldevel.drive.unzip.viewmodel.UnzipOpenFileViewModel
import com.jaldevel.drive.util.WeakRefResultReceiver
import com.jaldevel.drive.vip.ui.BusinessGuideActivity

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Serves as its own listener for the presenter's copy and query callbacks and for the error
 * dialogs, so every result comes back into this class.
 */
class UnzipProgressFragment : BaseFragment(),
    HandleUnzipErrorListener,
    CloudUnzipPresenter.UnzipCopyFinishListener,
    CloudUnzipPresenter.UnzipCopyQueryTaskListener {
    /**
     * Built lazily from the host activity. If the fragment is not attached on first access, lazy
     * caches the null result and no unzip or query is ever sent.
     */
    private val presenter: CloudUnzipPresenter? by lazy {
        initPresenter()
    }
    /**
     * Stays null until the first password prompt. Once it is set, any later password request is
     * treated as a retry after a wrong password.
     */
    private var mPasswordDialog: Dialog? = null
    private var loadingDialog: Dialog? = null
    private var mUnzipCopyReceiver: BroadcastReceiver? = null
    /**
     * Set only when the presenter reports an asynchronous task. The open-file observer checks
     * whether it is empty, and onDestroy uses it to cancel an unfinished task.
     */
    private var mCurrentTaskId: String? = null
    private var mCloudFile: CloudFile? = null
    /**
     * Read from "key_show_type" and -1 when absent. Progress display and success handling branch
     * on the values 2, 4 and 5.
     */
    private var mType = 0
    private var mPath: String? = null
    private var mSubPath: String? = null
    private var mSubPaths: ArrayList<String>? = null
    private var mSize: Long = 0L
    private var mToPath: String? = null
    private var mProduct: String? = null
    private var mFsid: String? = null
    private var mFileMd5: String? = null
    private var mPrimaryId: Long = 0
    private var mUnzipCopyProgress = 0
    /**
     * Stays -1 until a task query reports the copied size. For type 4, a value of 0 or less stops
     * the download and shows "remote file not exist".
     */
    private var mCopySuccessFileSize = -1
    private var mUk: Long = 0L
    private var mExtra: String? = null
    /**
     * Starts true so that a fragment that never started can be removed. startLoading clears it,
     * and the success and error paths set it again.
     */
    private var isTaskFinished = true
    private var mPassword: String? = null
    private var mCurrentPath: String? = null

    private val openFileViewModel by lazy {
        unzipViewModel(UnzipOpenFileViewModel::class.java)
    }

    /**
     * Result callbacks are posted on the main-looper handler, so the UI work in
     * DownloadResultReceiver runs on the main thread.
     */
    private val mDownloadResultReceiver: DownloadResultReceiver by lazy {
        DownloadResultReceiver(this, Handler(Looper.getMainLooper()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {
        mLayoutView = inflater.inflate(R.layout.layout_unzip_progress, container, false)
        return mLayoutView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments nothing is parsed and no unzip starts.
        val bundle = arguments ?: return
        // Parsing must come before startLoading, which sends the parsed fields to the presenter.
        // The observer is attached first so an open-file result cannot arrive unobserved.
        parseArgument(bundle)
        initViewModel()
        startLoading()
    }

    private fun startLoading() {
        val activity = this.activity ?: return
        val title = activity.getString(R.string.unzip_name_init)
        loadingDialog = UnzipDialogs.showLoadingDialog(activity, title, false)
        // Cleared before the request goes out, so running broadcasts are accepted and onDestroy
        // will cancel the task.
        isTaskFinished = false
        presenter?.startUnzip(
            this,
            mPath,
            mSubPaths,
            mToPath,
            mProduct,
            mFsid,
            mPrimaryId,
            mUk,
            mExtra,
            mPassword
        )
    }

    private fun parseArgument(bundle: Bundle) {
        mType = bundle.getInt("key_show_type", -1)
        mPath = bundle.getString("extra_key_path")
        mSubPath = bundle.getString("extra_key_subpath")
        mSubPaths = bundle.getStringArrayList("extra_key_subpaths")
        mSize = bundle.getLong("extra_key_size", 0L)
        mToPath = bundle.getString("extra_key_topath")
        mProduct = bundle.getString("extra_key_product")
        mFsid = bundle.getString("extra_key_fsid")
        mPrimaryId = bundle.getLong("extra_key_primaryid", 0)
        mUk = bundle.getLong("extra_key_uk", 0L)
        mExtra = bundle.getString("extra_key_extra")
        mFileMd5 = bundle.getString("extra_key_file_md5")
        val extraCloudFile: Parcelable? = bundle.getParcelable("extra_key_cloud_file")
        // An explicit cast, so a parcelable of another type under this key throws instead of
        // becoming null.
        mCloudFile = extraCloudFile as CloudFile?
        mPassword = bundle.getString("extra_key_password")

        val currentPath: String? = bundle.getString("extra_key_current_dir")
        // An empty directory string counts as absent and leaves mCurrentPath unchanged.
        if (!TextUtils.isEmpty(currentPath)) {
            mCurrentPath = currentPath
        }
    }

    private fun initPresenter(): CloudUnzipPresenter? {
        return activity?.let { CloudUnzipPresenter(it) }
    }

    private fun initViewModel() {
        // Receives the result of openFile, which the type-4 branch of DownloadResultReceiver
        // requests. With a recorded task id, an empty result shows a toast. Otherwise the bar is
        // filled to 100 and the files go to CloudFileViewModel.downloadFiles. With no task id, the
        // loading dialog is only dismissed.
        openFileViewModel.openFileResult.observe(viewLifecycleOwner) {
            UnzipDialogs.activityOrNull(this@UnzipProgressFragment.activity)?.let { activity ->
                if (!TextUtils.isEmpty(mCurrentTaskId)) {
                    if (it.isEmpty()) {
                        ToastUtils.showToast(R.string.remote_file_not_exist)
                        return@observe
                    }
                    mUnzipCopyProgress = 100
                    requireView().findViewById<ProgressBar>(R.id.pb_unzip_copy).progress = 100
                    unzipViewModel(CloudFileViewModel::class.java).let { viewModel ->
                        viewModel.downloadFiles(activity, it) {
                            ToastUtils.showToast(com.jaldevel.drive.ui.R.string.can_not_find_location)
                            removeFromActivity()
                        }
                    }
                } else {
                    loadingDialog?.dismiss()
                }
            }
        }
    }

    override fun onUnzipCopySuccess() {
        // State 1 switches the type-2 label from "processing" to "dragging" before the follow-up
        // download.
        changeProgressState(1)
        handleUnzipSuccess()
    }

    override fun onUnzipCopyFailed(bundle: Bundle?, errorMsg: Int) {
        loadingDialog?.dismiss()
        // With no error bundle, a failed copy only dismisses the loading dialog and the fragment
        // stays.
        bundle?.let {
            UnzipDialogs.activityOrNull(this@UnzipProgressFragment.activity)?.let { activity ->
                UnzipDialogs.showUnzipError(activity, it, errorMsg, this)
            }
        }
    }

    override fun onUnzipCopyQueryTaskSuccess(status: String?, errno: Int, successFileSize: Int) {
        mCopySuccessFileSize = successFileSize
        // Only "success" and "failed" are acted on; any other status is ignored.
        if ("success" == status) {
            handleUnzipSuccess()
        } else if ("failed" == status) {
            // 类型 5 遇到 -8 / -30 错误时仍继续对比文件
            if (mType == 5 && (errno == -8
                        || errno == -30)
            ) {
                diffCloudFile()
                return
            }

            // The errno goes into a fresh bundle so the shared error handler receives it the same
            // way it does from the presenter's own failure bundles.
            val bundle = Bundle()
            bundle.putInt("com.jaldevel.drive.ERROR", errno)
            UnzipDialogs.activityOrNull(this@UnzipProgressFragment.activity)?.let { activity ->
                UnzipDialogs.showUnzipError(activity, bundle, R.string.unzip_error_file, this)
            }
        }
    }

    override fun onUnzipCopyQueryTaskFailed(bundle: Bundle?, errorMsg: Int) {
        // A null bundle is dropped silently, leaving the loading dialog and fragment as they are.
        if (bundle == null) {
            return
        }
        UnzipDialogs.activityOrNull(this@UnzipProgressFragment.activity)?.let { activity ->
            UnzipDialogs.showUnzipError(activity, bundle, errorMsg, this)
        }
    }

    private fun handleUnzipSuccess() {
        isTaskFinished = true
        // Capped at 95, the same ceiling as the broadcast updates. The bar reaches 100 only once
        // the open-file result arrives.
        requireView().findViewById<ProgressBar>(R.id.pb_unzip_copy).progress = 95

        // Only type 4 checks the copied size and storage access before downloading. Every other
        // type, including -1, goes straight to diffCloudFile.
        if (mType != 4) {
            diffCloudFile()
            return
        }
        if (mCopySuccessFileSize > 0) {
            downloadZipDir()
        } else {
            ToastUtils.showToast(R.string.remote_file_not_exist)
            removeFromActivity()
        }
    }

    private fun downloadZipDir() {
        // Without local storage access the task ends with a toast and the fragment is removed.
        if (!DownloadPathProvider.canDownload(context)) {
            ToastUtils.showToast(R.string.need_access_local_storage)
            removeFromActivity()
            return
        }
        diffCloudFile()
    }

    private fun diffCloudFile() {
        val fileName = FileUtils.getFileName(mPath)
        // Passes the archive's file name, the target path, the type, the sub-paths and the copied
        // size. The outcome comes back through mDownloadResultReceiver.
        PreviewService.startDownload(
            context,
            mDownloadResultReceiver,
            fileName,
            mToPath,
            mType,
            mSubPaths,
            1,
            mCopySuccessFileSize
        )
    }

    /**
     * Type 1026 opens the business guide, and 1025 shows a dialog whose title and text are chosen
     * from errno and errorMsg. Both fall through to dismiss the loading dialog and remove the
     * fragment, as does any other type. Type 1024 returns early so the fragment stays for a
     * password retry.
     */
    override fun showErrorDialogWithType(type: Int, errorMsg: Int, errorNo: Int) {
        val activity = UnzipDialogs.activityOrNull(this.activity) ?: return
        // Set before branching so that a removed fragment does not cancel the task in onDestroy.
        // For type 1024 it is cleared again when startLoading retries.
        isTaskFinished = true
        when (type) {
            1026 -> {
                BusinessGuideActivity.launch(
                    activity,
                    guideType = 10016,
                    extra = null
                )
            }

            1024 -> {
                showPasswordDialog()
                return
            }

            1025 -> {
                val titleRes = UnzipErrorMessages.getTitleRes(errorNo, errorMsg)
                val contentRes = UnzipErrorMessages.getContentRes(errorNo, errorMsg)
                val title = activity.getString(titleRes)
                val message = activity.getString(contentRes)
                UnzipDialogs.showErrorDialog(activity, title, message) {}
            }
        }
        loadingDialog?.dismiss()
        removeFromActivity()
    }

    private fun showPasswordDialog() {
        val activity = this.activity ?: return
        // Example: the first 1024 error shows "need password". A second 1024 error after a retry
        // finds the earlier dialog and shows "password error, retry".
        val isPasswordError = mPasswordDialog != null
        val message = resources.getString(
            if (isPasswordError) R.string.password_error_retry else R.string.need_password
        )
        mPasswordDialog = UnzipDialogs.showPasswordDialog(
            message,
            activity,
            isPasswordError
        ) { password ->
            if (password == null) {
                removeFromActivity()
            } else {
                mPassword = password
                startLoading()
            }
        }
    }

    override fun onUnzipCopyOperating(taskid: String?) {
        // State 0 shows the "processing" label for type 2.
        changeProgressState(0)
        // The receiver is registered before querying so progress broadcasts sent during the query
        // are picked up.
        registerUnzipDialogBroadcast()
        mCurrentTaskId = taskid
        presenter?.queryUnzipTask(
            taskid,
            FileUtils.getFileName(mPath),
            mToPath,
            this,
            mType
        )
    }

    private fun unregisterUnzipCopyReceiver(context: Context?) {
        // Safe to call repeatedly: the field is nulled, so a second call unregisters nothing.
        mUnzipCopyReceiver?.let { context?.unregisterReceiver(it) }
        mUnzipCopyReceiver = null
    }

    private fun registerUnzipDialogBroadcast() {
        val activity = UnzipDialogs.activityOrNull(this@UnzipProgressFragment.activity) ?: return
        // Drops any earlier receiver so repeated operating callbacks do not stack registrations.
        unregisterUnzipCopyReceiver(activity)
        mUnzipCopyReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    if (isDestroying) {
                        return
                    }
                    BroadcastStatistics.statisticReceiveBroadcast(intent.action)
                    val status = intent.getStringExtra("extra_unzip_task_status")
                    // Only "running" updates count, and only while the task is unfinished.
                    // Example: a broadcast progress of 99 moves the bar to 95.
                    if (("running" == status) && !isTaskFinished) {
                        mUnzipCopyProgress = intent.getIntExtra("extra_unzip_task_progress", 0)
                        val progress = mUnzipCopyProgress.coerceAtMost(95)
                        requireView().findViewById<ProgressBar>(R.id.pb_unzip_copy).progress = progress
                    }
                    // For an ordered broadcast, this stops delivery to lower-priority receivers.
                    // Any exception in this handler, including requireView after the view is gone,
                    // is passed to GaeaExceptionCatcher.
                    abortBroadcast()
                } catch (e: Throwable) {
                    GaeaExceptionCatcher.handler(e)
                }
            }
        }
        val filter = IntentFilter("com.jaldevel.netdisk.ACTION_UNZIP_DIALOG_PROGRESS")
        // Registered with a broadcast permission, so only senders holding it reach this receiver.
        activity.registerReceiver(
            mUnzipCopyReceiver,
            filter,
            "com.valnetec.drive.permission.BROADCAST",
            null
        )
    }

    /**
     * Receives PreviewService's download result and continues the flow according to the fragment's
     * type.
     */
    inner class DownloadResultReceiver(reference: UnzipProgressFragment, handler: Handler) :
        WeakRefResultReceiver<UnzipProgressFragment>(reference, handler) {
        override fun onHandlerSuccessResult(reference: UnzipProgressFragment, resultData: Bundle?) {
            super.onHandlerSuccessResult(reference, resultData)
            val activity = this@UnzipProgressFragment.activity ?: return
            // Ignores results that arrive after the host activity is destroyed.
            if (activity.isDestroyed) return
            when (reference.mType) {
                // Type 2 resets the bar and logs success. It then makes the progress area
                // clickable so the user can open the target folder.
                2 -> {
                    requireView().findViewById<ProgressBar>(R.id.pb_unzip_copy).progress = 0
                    requireView().findViewById<TextView>(R.id.tv_unzip_state).text =
                        resources.getString(R.string.upload_progress_draging)
                    StatisticsLogger.logEvent("unzip_to_file_list_success")
                    requireView().findViewById<FrameLayout>(androidx.constraintlayout.widget.R.id.parent)
                        .setOnClickListener { checkFileCopySuccess() }
                }

                // Type 4 asks the view model to open the target path. The response is handled by
                // the observer set up in initViewModel.
                4 -> {
                    val path = reference.mToPath
                    path?.let {
                        val fileName = FileUtils.getFileName(it)
                        val viewModel = reference.openFileViewModel
                        viewModel.openFile(fileName, it)
                    }
                }

                5 -> {
                    previewFile()
                }
            }
        }

        override fun onHandlerFailedResult(reference: UnzipProgressFragment, resultData: Bundle?) {
            super.onHandlerFailedResult(reference, resultData)
            // A failure with data shows a download error. The loading dialog is dismissed whether
            // or not data is present.
            resultData?.let { data ->
                val activity = UnzipDialogs.activityOrNull(this@UnzipProgressFragment.activity) ?: return
                UnzipDialogs.showUnzipError(activity, data, R.string.download_error, reference)
            }
            loadingDialog?.dismiss()
        }
    }

    private fun checkFileCopySuccess() {
        val activity = UnzipDialogs.activityOrNull(this.activity) ?: return
        if (mToPath == null) {
            return
        }
        // Targets inside the safe box open through DriveContext; all other targets open as an
        // ordinary folder.
        if (mToPath!!.contains("/_pcs_.safebox")) {
            DriveContext.startActivitySafeBox(activity, "", "", CloudFile(mToPath!!))
        } else {
            FolderNavigator().openDirActivity(activity, CloudFile(mToPath!!))
        }
    }

    /**
     * 预览文件
     */
    private fun previewFile() {
        loadingDialog?.dismiss()

        if (activity is UnzipFileListActivity) {
            // The first sub-path is appended to mToPath with no separator added. Example: "/dst/"
            // and "a.txt" give "/dst/a.txt".
            val unzipFileName = mToPath + mSubPaths?.get(0)
            (activity as UnzipFileListActivity).openPreviewFile(unzipFileName, mToPath, mSubPaths?.get(0))
        }
    }

    /**
     * False while a task is running, which tells the host not to remove the fragment yet.
     */
    fun isCanRemove(): Boolean {
        return isTaskFinished
    }

    /**
     * Removal is left to the host and does nothing under any other activity.
     */
    internal fun removeFromActivity() {
        (activity as? UnzipFileListActivity)?.removeProgressFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the progress receiver, and cancels the server task if it never reached a
        // finished state.
        unregisterUnzipCopyReceiver(activity)
        if (!isTaskFinished) {
            UnzipSizeChecker.instance.cancelTask(mCurrentTaskId)
        }
    }

    private fun changeProgressState(state: Int) {
        // Only types 4 and 2 show the inline progress area; every other type hides it and keeps
        // the loading dialog.
        val needProgress = mType == 4 ||
                mType == 2
        requireView().findViewById<FrameLayout>(androidx.constraintlayout.widget.R.id.parent).visibility =
            if (needProgress) View.VISIBLE else View.GONE
        if (!needProgress) {
            return
        }

        loadingDialog?.dismiss()
        // Type 4 always shows the "success, waiting for diff" label whatever the state. Type 2
        // shows "processing" for state 0 and "dragging" otherwise.
        if (mType == 4) {
            requireView().findViewById<TextView>(R.id.tv_unzip_state).text =
                resources.getString(R.string.unzip_dialog_success_and_wait_diff)
        } else {
            requireView().findViewById<TextView>(R.id.tv_unzip_state).text =
                if (state == 0)
                    resources.getString(R.string.unzip_dialog_processing)
                else
                    resources.getString(R.string.upload_progress_draging)
        }
    }

    companion object {
        fun newFragment(builder: com.jaldevel.drive.unzip.UnzipIntents.UnzipIntentBuilder):
                UnzipProgressFragment {
            val fragment = UnzipProgressFragment()
            // The builder's arguments supply the keys that parseArgument reads.
            fragment.arguments = builder.buildArguments()
            return fragment
        }
    }
}
