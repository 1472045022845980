/*
 * Shows the progress of a cloud unzip-and-copy task and then runs the follow-up action chosen by
 * mType. onActivityCreated parses the arguments, and startLoading asks CloudUnzipPresenter to
 * start the copy with this fragment as its listener. onUnzipCopyOperating stores the task id,
 * registers a progress broadcast receiver and queries the task status. A successful copy or query
 * leads to handleUnzipSuccess, whose UnzipServiceLauncher.queryUnzipDiff result arrives in
 * DownloadResultReceiver. isTaskFinished is shared by these steps, onDestroy and isCanRemove, and
 * it is false only from startLoading until success or error handling.
 */
package com.cyviren.compass.unzip.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.util.WeakRefResultReceiver
import com.cyviren.compass.base.settings.DownloadPathUtils
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.extension.getViewModel
import com.cyviren.compass.files.ui.cloudfile.presenter.CloudFileOpener
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.statistics.BroadcastStat
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.unzip.guide.UnzipGuideParams
import com.cyviren.compass.unzip.preview.service.UnzipServiceLauncher
import com.cyviren.compass.unzip.presenter.CloudUnzipPresenter
import com.cyviren.compass.unzip.presenter.UnzipErrorMapper
import com.cyviren.compass.unzip.presenter.UnzipTaskManager
import com.cyviren.compass.unzip.viewmodel.OpenUnzipFileViewModel
import com.cyviren.compass.vip.ui.BusinessGuideActivity
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class UnzipProgressFragment :
    BaseFragment(),
    CloudUnzipPresenter.UnzipCopyFinishListener,
    HandleUnzipErrorListener,
    CloudUnzipPresenter.UnzipCopyQueryTaskListener {

    companion object {
        /**
         * The bundle from UnzipGuideParams.toBundle is read back in parseArgument, so the keys on
         * both sides must match.
         */
        fun newInstance(builder: UnzipGuideParams): UnzipProgressFragment {
            return UnzipProgressFragment().apply { arguments = builder.toBundle() }
        }
    }

    private var mPath: String? = null
    private var mCurrentPath: String? = null
    private var mSubPath: String? = null
    private var mCloudFile: CloudFile? = null
    private var mSubPaths: ArrayList<String>? = null
    private var mSize: Long = 0
    /**
     * Set to -1 when the argument is missing, and then no type branch in this class matches.
     */
    private var mType = 0
    private var mToPath: String? = null
    private var mProduct: String? = null
    private var mFsid: String? = null
    private var mPrimaryId: Long = 0
    private var mUk: Long = 0
    private var mExtra: String? = null
    private var mFileMd5: String? = null
    /**
     * Starts as the argument value, is replaced by whatever the password dialog returns, and is
     * passed to every startUnzipCopy call.
     */
    private var mPassword: String? = null
    /**
     * Null until onUnzipCopyOperating. The openFile observer ignores results while it is empty,
     * and onDestroy cancels by this id.
     */
    private var mCurrentTaskId: String? = null
    /**
     * Stays non-null after the first showing, which is how showPasswordDialog tells a retry from
     * the first prompt.
     */
    private var mPasswordDialog: Dialog? = null
    private var mUnzipCopyReceiver: BroadcastReceiver? = null
    /**
     * Holds the last broadcast progress, or 100 once the opened-file list arrives.
     */
    private var mUnzipCopyProgress = 0
    private var loadingDialog: Dialog? = null
    /**
     * Stays -1 until the first status query answers. It is forwarded to queryUnzipDiff, and type 4
     * only continues to download when it is above 0.
     */
    private var mCopySuccessFileSize = -1
    /**
     * Starts as true, so a fragment that never started loading can be removed, and onDestroy has
     * nothing to cancel.
     */
    private var isTaskFinished = true

    /**
     * Receives the queryUnzipDiff result on a main-looper Handler, and the base class hands each
     * callback the fragment reference.
     */
    inner class DownloadResultReceiver(
        reference: UnzipProgressFragment,
        handler: Handler
    ) : WeakRefResultReceiver<UnzipProgressFragment>(reference, handler) {

        override fun onHandlerSuccessResult(
            reference: UnzipProgressFragment,
            resultData: Bundle?
        ) {
            super.onHandlerSuccessResult(reference, resultData)
            // Every branch below touches the view or resources, so a missing or destroyed activity
            // ends the handling here.
            if (activity == null || activity?.isDestroyed == true) {
                return
            }
            // Type 2 resets the bar, sets the title, reports a stat and makes the panel open
            // mToPath on tap. Type 4 opens the destination through openFileViewModel, whose result
            // is handled in initViewModel. Type 5 previews the first sub path.
            when (reference.mType) {
                2 -> {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).progress = 0
                    requireView().findViewById<TextView>(R.id.tv_title).text = resources.getString(2132282864)
                    StatisticsReporter.report("unzip_to_file_list_success")
                    requireView().findViewById<FrameLayout>(R.id.parent).setOnClickListener { checkFileCopySuccess() }
                }
                4 -> {
                    val filePath = reference.mToPath
                    if (filePath != null) {
                        val fileName = PathUtils.getFileName(filePath)
                        reference.openFileViewModel.openFile(fileName, filePath)
                    }
                }
                5 -> {
                    previewFile()
                }
            }
        }

        /**
         * Shows the error with a fixed fallback message id, then dismisses the loading dialog in
         * all cases.
         */
        override fun onHandlerFailedResult(reference: UnzipProgressFragment, resultData: Bundle) {
            super.onHandlerFailedResult(reference, resultData)
            if (resultData != null) {
                val activity = UnzipDialogs.checkActivityAlive(activity) ?: return
                UnzipDialogs.handleUnzipError(
                    activity,
                    resultData,
                    2132282880,
                    reference
                )
            }
            loadingDialog?.dismiss()
        }
    }

    /**
     * Created on first use from the current activity. If the fragment is not attached then, lazy
     * caches the null, and every later presenter call is skipped.
     */
    private val presenter: CloudUnzipPresenter? by lazy {
        initPresenter()
    }

    /**
     * A single instance is passed to every queryUnzipDiff call.
     */
    private val mDownloadResultReceiver: DownloadResultReceiver by lazy {
        DownloadResultReceiver(this, Handler(Looper.getMainLooper()))
    }

    private val openFileViewModel: OpenUnzipFileViewModel by lazy {
        getViewModel(OpenUnzipFileViewModel::class.java)
    }

    /**
     * An isFinish of 0 picks the in-progress title for type 2, and any other value picks the
     * finished title. Type 4 always gets its own title.
     */
    private fun changeProgressState(isFinish: Int) {
        // The progress panel is only shown for the file list (2) and download (4) types
        requireView().findViewById<FrameLayout>(R.id.parent).isVisible =
            (mType == 4 || mType == 2)
        // For types other than 2 and 4 the panel is hidden and the loading dialog is left up; for
        // type 5, previewFile dismisses it later.
        if (requireView().findViewById<FrameLayout>(R.id.parent).visibility == View.GONE) {
            return
        }
        loadingDialog?.dismiss()
        if (mType == 4) {
            requireView().findViewById<TextView>(R.id.tv_title).text = resources.getString(2132282865)
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).text = if (isFinish == 0) {
                resources.getString(2132282863)
            } else {
                resources.getString(2132282864)
            }
        }
    }

    /**
     * Destinations containing "/_pcs_.safebox" open through DriveContext's safe-box screen, and
     * all others open through CloudFileOpener. A null mToPath does nothing.
     */
    private fun checkFileCopySuccess() {
        val activity = UnzipDialogs.checkActivityAlive(activity) ?: return

        mToPath?.let {
            if (it.contains("/_pcs_.safebox")) {
                val safeBoxFile = CloudFile(it)
                DriveContext.startActivitySafeBox(
                    activity, "", "", safeBoxFile
                )
            } else {
                val file = CloudFile(it)
                CloudFileOpener().openFile(activity, file)
            }
        }
    }

    /**
     * Sends the archive's file name from mPath with the destination, type, sub paths, the constant
     * 1 and the success count. The answer comes back in mDownloadResultReceiver.
     */
    private fun diffCloudFile() {
        val fileName = PathUtils.getFileName(mPath)
        UnzipServiceLauncher.queryUnzipDiff(
            context,
            mDownloadResultReceiver,
            fileName,
            mToPath,
            mType,
            mSubPaths, 1, mCopySuccessFileSize
        )
    }

    /**
     * Reached only for type 4 after a success. When the download directory is unavailable, the
     * fragment shows a toast and removes itself instead of querying.
     */
    private fun downloadZipDir() {
        val downloadDirAvailable = DownloadPathUtils.isDirectoryAvailable(context)
        if (downloadDirAvailable) {
            diffCloudFile()
        } else {
            ToastUtils.showToast(2132280151)
            removeFromActivity()
        }
    }

    /**
     * Marks the task finished first, so a later onDestroy does not cancel it. The bar is set to
     * 95, the same cap the broadcast receiver uses. For example, type 2 goes straight to
     * diffCloudFile. Type 4 with successFileSize 3 goes through downloadZipDir, while type 4 with
     * 0 or -1 shows a toast and is removed.
     */
    private fun handleUnzipSuccess() {
        isTaskFinished = true
        requireView().findViewById<ProgressBar>(R.id.progress_bar).progress = 95
        if (mType != 4) {
            diffCloudFile()
        } else {
            if (mCopySuccessFileSize > 0) {
                downloadZipDir()
            } else {
                ToastUtils.showToast(2132280137)
                removeFromActivity()
            }
        }
    }

    private fun initPresenter(): CloudUnzipPresenter? {
        return activity?.let { CloudUnzipPresenter(it) }
    }

    /**
     * Observes the result of the openFile call made in the type 4 branch. A non-empty list sets
     * the bar to 100 and downloads the files, and the download callback shows a toast and removes
     * the fragment.
     */
    private fun initViewModel() {
        openFileViewModel.openFileResults().observe(viewLifecycleOwner) { listFile ->
            val activity = UnzipDialogs.checkActivityAlive(activity) ?: return@observe
            if (TextUtils.isEmpty(mCurrentTaskId)) {
                loadingDialog?.dismiss()
                return@observe
            }

            if (listFile.isEmpty()) {
                ToastUtils.showToast(2132280137)
                return@observe
            }
            mUnzipCopyProgress = 100
            requireView().findViewById<ProgressBar>(R.id.progress_bar).progress = mUnzipCopyProgress
            val cloudFileViewModel = getViewModel(CloudFileViewModel::class.java)
            cloudFileViewModel.download(requireActivity(), listFile) {
                ToastUtils.showToast(2132280148)
                removeFromActivity()
            }
        }
    }

    /**
     * mCurrentPath is replaced only by a non-empty current-directory argument, so an empty string
     * keeps the previous value.
     */
    private fun parseArgument(bundle: Bundle) {
        mType = bundle.getInt("key_show_type", -1)
        mPath = bundle.getString("extra_key_path")
        mSubPath = bundle.getString("extra_key_subpath")
        mSubPaths = bundle.getStringArrayList("extra_key_subpaths")
        mSize = bundle.getLong("extra_key_size", 0L)
        mToPath = bundle.getString("extra_key_topath")
        mProduct = bundle.getString("extra_key_product")
        mFsid = bundle.getString("extra_key_fsid")
        mPrimaryId = bundle.getLong("extra_key_primaryid", 0L)
        mUk = bundle.getLong("extra_key_uk", 0L)
        mExtra = bundle.getString("extra_key_extra")
        mFileMd5 = bundle.getString("extra_key_file_md5")
        mCloudFile = bundle.getParcelable("extra_key_cloud_file")
        mPassword = bundle.getString("extra_key_password")
        val currentPath = bundle.getString("extra_key_current_dir")
        if (!TextUtils.isEmpty(currentPath)) {
            mCurrentPath = currentPath
        }
    }

    /**
     * Only acts inside UnzipFileListActivity and needs at least one sub path. The path is built by
     * joining strings with no separator added, so mToPath "/out/" with sub path "doc.txt" gives
     * "/out/doc.txt".
     */
    private fun previewFile() {
        loadingDialog?.dismiss()
        if (getActivity() is UnzipFileListActivity) {
            val path = "$mToPath${mSubPaths?.get(0)}"
            val activity = getActivity() as UnzipFileListActivity
            activity.openPreviewFile(path, mToPath, mSubPaths?.get(0))
        }
    }

    /**
     * Does nothing when no receiver is held. Clearing the field keeps a second call from
     * unregistering again.
     */
    private fun unregisterUnzipCopyReceiver(context: Context?) {
        mUnzipCopyReceiver?.let { context?.unregisterReceiver(it) }
        mUnzipCopyReceiver = null
    }

    /**
     * Drops any earlier receiver first, so repeated onUnzipCopyOperating calls do not stack
     * receivers.
     */
    private fun registerUnzipDialogBroadcast() {
        val activity = UnzipDialogs.checkActivityAlive(activity) ?: return
        unregisterUnzipCopyReceiver(activity)
        mUnzipCopyReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    if (isDestroying) {
                        return
                    }
                    BroadcastStat.reportReceive(intent.action)
                    // Progress only moves while the status is "running" and the task is
                    // unfinished, so late broadcasts cannot pull the bar back after success has
                    // set it.
                    if ("running" == intent.getStringExtra("extra_unzip_task_status")
                        && !isTaskFinished
                    ) {
                        mUnzipCopyProgress = intent.getIntExtra("extra_unzip_task_progress", 0)
                        // Progress stays below 100 until the copy is confirmed as finished
                        val progress = mUnzipCopyProgress.coerceAtMost(95)
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).progress = progress
                    }
                    // abortBroadcast stops an ordered broadcast from reaching lower-priority
                    // receivers.
                    abortBroadcast()
                } catch (exception: Throwable) {
                    GaeaExceptionCatcher.handler(exception)
                }
            }
        }
        // Only senders holding the named permission are delivered, and the null scheduler runs
        // onReceive on the main thread.
        activity.registerReceiver(
            mUnzipCopyReceiver,
            IntentFilter("com.jaldevel.netdisk.ACTION_UNZIP_DIALOG_PROGRESS"),
            "com.valnetec.drive.permission.BROADCAST",
            null
        )
    }

    /**
     * Outside UnzipFileListActivity this does nothing, and the fragment stays attached.
     */
    private fun removeFromActivity() {
        if (getActivity() is UnzipFileListActivity) {
            (getActivity() as UnzipFileListActivity).removeProgressFragment()
        }
    }

    /**
     * The first prompt uses one title without error tips, and any later prompt uses another title
     * with error tips. A null password cancels and removes the fragment. Any other value is stored
     * and restarts the copy through startLoading.
     */
    private fun showPasswordDialog() {
        val activity = getActivity() ?: return

        var errorTips = false
        var res = 2132282881
        if (mPasswordDialog != null) {
            errorTips = true
            res = 2132282882
        }

        val title = resources.getString(res)
        mPasswordDialog = UnzipDialogs.showEditBottomDialog(
            title, activity, errorTips
        ) { password: String? ->
            if (password == null) {
                removeFromActivity()
            } else {
                mPassword = password
                startLoading()
            }
        }
    }

    /**
     * Clears isTaskFinished before the presenter starts, so destroying the fragment from here on
     * cancels the task. Presenter results return through this fragment's listener methods.
     */
    private fun startLoading() {
        val activity = getActivity() ?: return
        val title = activity.getString(2132282877)
        loadingDialog = UnzipDialogs.showLoadingDialog(activity, title, false)
        isTaskFinished = false
        presenter?.startUnzipCopy(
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

    /**
     * True before any start and after success or error handling, and false while a copy is
     * running.
     */
    fun isCanRemove(): Boolean {
        return isTaskFinished
    }

    /**
     * Without arguments, nothing starts and isTaskFinished stays true. Parsing must come first
     * because startLoading reads the parsed fields.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = arguments
        if (bundle == null) {
            return
        }
        parseArgument(bundle)
        initViewModel()
        startLoading()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every requireView lookup in this class searches this inflated layout.
        mLayoutView = inflater.inflate(
            R.layout.unzip_progress_layout, container, false
        )
        return mLayoutView
    }

    /**
     * A task that has not finished is cancelled by mCurrentTaskId, which is still null if the
     * operating callback never came.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterUnzipCopyReceiver(activity)
        if (!isTaskFinished) {
            UnzipTaskManager.instance.cancelUnzipTask(mCurrentTaskId)
        }
    }

    /**
     * The loading dialog is dismissed before the null check, so it closes even when there is no
     * error bundle to show.
     */
    override fun onUnzipCopyFailed(bundle: Bundle?, errorMsg: Int) {
        loadingDialog?.dismiss()
        bundle ?: return
        val activity = UnzipDialogs.checkActivityAlive(activity) ?: return
        UnzipDialogs.handleUnzipError(activity, bundle, errorMsg, this)
    }

    /**
     * Shows the in-progress panel and registers the receiver before the status query starts. The
     * task id is stored for the observer and for onDestroy.
     */
    override fun onUnzipCopyOperating(taskid: String?) {
        changeProgressState(0)
        registerUnzipDialogBroadcast()
        mCurrentTaskId = taskid
        presenter?.queryUnzipCopy(
            taskid,
            PathUtils.getFileName(mPath),
            mToPath,
            this,
            mType
        )
    }

    /**
     * Unlike onUnzipCopyFailed, this path leaves the loading dialog as it is.
     */
    override fun onUnzipCopyQueryTaskFailed(bundle: Bundle?, errorMsg: Int) {
        bundle ?: return
        val activity = UnzipDialogs.checkActivityAlive(activity) ?: return
        UnzipDialogs.handleUnzipError(activity, bundle, errorMsg, this)
    }

    /**
     * "success" runs the normal success path. "failed" with errno -8 or -30 in type 5 still runs
     * diffCloudFile. Other failures are wrapped in a Bundle under "com.jaldevel.drive.ERROR" for
     * handleUnzipError. Any other status is ignored.
     */
    override fun onUnzipCopyQueryTaskSuccess(status: String?, errno: Int, successFileSize: Int) {
        mCopySuccessFileSize = successFileSize
        if ("success" == status) {
            handleUnzipSuccess()
        } else if ("failed" == status) {
            if ((mType == 5) && (errno == -8 || errno == -30)) {
                diffCloudFile()
            } else {
                val b = Bundle().apply {
                    putInt("com.jaldevel.drive.ERROR", errno)
                }
                val activity = UnzipDialogs.checkActivityAlive(activity) ?: return
                UnzipDialogs.handleUnzipError(activity, b, 2132282861, this)
            }
        }
    }

    /**
     * Sets the finished title before the shared success handling.
     */
    override fun onUnzipCopySuccess() {
        changeProgressState(1)
        handleUnzipSuccess()
    }

    override fun showErrorDialogWithType(
        type: Int,
        errorMsg: Int,
        errorNo: Int
    ) {
        val activity = UnzipDialogs.checkActivityAlive(activity) ?: return
        // Marks the task finished, so removal or destruction does not cancel it. For 1024,
        // startLoading clears this again once a password is entered.
        isTaskFinished = true
        when (type) {
            // Returns early, so the loading dialog and the fragment stay in place while the
            // password is asked for. Types 1025, 1026 and any other value fall through to
            // dismissal and removal.
            1024 -> {
                showPasswordDialog()
                return
            }
            1025 -> {
                val title = UnzipErrorMapper.getCopyErrorString(errorNo, errorMsg)
                val content = UnzipErrorMapper.getListErrorString(errorNo, errorMsg)
                val confirmTitle = activity.getString(title)
                val confirmContent = activity.getString(content)
                UnzipDialogs.showConfirmDialog(activity, confirmTitle, confirmContent) {}
            }
            1026 -> {
                BusinessGuideActivity.launchGuide(
                    activity, 0, 10016, null, null
                )
            }
        }
        loadingDialog?.dismiss()
        removeFromActivity()
    }
}
