/*
 * Lists the contents of a cloud archive on the server, then either opens UnzipFileListActivity or
 * returns RESULT_OK to the caller, depending on the show type. onCreate creates
 * CloudUnzipPresenter, reads the bundle with parseIntent and calls beginProcess. That calls
 * getUnzipList, which starts a list task. The task id comes back in onUnzipListOperating and is
 * polled with queryUnzipList. The poll result ends in handleListSuccess, or goes to
 * handleUnzipError with this activity as the HandleUnzipErrorListener. A password prompt or a
 * retry stores any new input in fields and runs beginProcess again. Type 1 shows
 * UnzipLoadingFragment, whose retry text calls retryUnzip.
 */
package com.cyviren.compass.unzip.activity

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.extension.activityViewModel
import com.cyviren.compass.extension.dismissDialog
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.unzip.guide.UnzipGuideParams
import com.cyviren.compass.unzip.presenter.CloudUnzipPresenter
import com.cyviren.compass.unzip.presenter.UnzipErrorMapper
import com.cyviren.compass.unzip.viewmodel.UnzipViewModel
import com.cyviren.compass.vip.ui.BusinessGuideActivity

/**
 * Implements the presenter's list and query callbacks and the error listener, so every step of the
 * request flow reports back to this activity.
 */
class BusinessUnzipGuideDialogActivity : BaseActivity(),
    CloudUnzipPresenter.UnzipListQueryTaskListener,
    HandleUnzipErrorListener,
    CloudUnzipPresenter.UnzipListFinishListener {
    private var mCloudUnzipPresenter: CloudUnzipPresenter? = null
    /**
     * Read from "key_show_type", defaulting to -1. Only 1 and 3 lead to a request; any other value
     * makes beginProcess finish the activity.
     */
    private var mType = 0
    /**
     * first is the archive path and second is the subpath. Both are forwarded to every presenter
     * call, and first also names the loading fragment and the file type in statistics. parseIntent
     * may replace the empty defaults with nulls.
     */
    private var mPathPair: Pair<String?, String?> = Pair("", "")
    private var mSubPaths: ArrayList<String>? = null
    private var mSize: Long = 0
    private var mToPath: String? = null
    private var mPasswordDialog: Dialog? = null
    private var mErrorDialog: Dialog? = null
    /**
     * Stays null until the password dialog returns a value. It is then sent with every later list
     * request and passed on to UnzipFileListActivity.
     */
    private var mPassword: String? = null
    private var mProduct: String? = null
    private var mFsid: String? = null
    private var mPrimaryId: Long = 0
    private var mUk: Long = 0
    private var mExtra: String? = null
    private var mFileMd5: String? = null
    private var mCloudFile: CloudFile? = null
    private var mCurrentTaskId: String? = null

    /*
     * 外部传入的目录
     */
    private var mCurrentPath: String? = null
    private var mProgressDialog: Dialog? = null
    /**
     * Lazy, so the file name and size are captured at first use; that use must come after
     * parseIntent, or it would capture "" and 0.
     */
    private val loadingFragment by lazy {
        UnzipLoadingFragment.newInstance(mPathPair.first ?: "", mSize)
    }

    private val viewModel: UnzipViewModel by lazy {
        activityViewModel(UnzipViewModel::class.java)
    }

    override fun initView() = Unit

    override fun needSetStatusBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.business_platform_activity_unzip_dialog
    }

    companion object {
        /**
         * 解压
         */
        fun start(activity: Activity, intentBuilder: UnzipGuideParams) {
            // The request code is intentBuilder.mode. For type 3, handleListSuccess answers it
            // with RESULT_OK and the activity's own intent.
            activity.startActivityForResult(
                intentBuilder.createIntent(activity),
                intentBuilder.mode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter must exist before beginProcess, because getUnzipList calls it through a
        // null-safe call that would otherwise silently do nothing. Any throwable goes to
        // GaeaExceptionCatcher instead of crashing.
        try {
            super.onCreate(savedInstanceState)
            // Stretches the window to full screen so the loading fragment container fills it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mCloudUnzipPresenter = CloudUnzipPresenter(this)
            parseIntent()
            beginProcess()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    public override fun onDestroy() {
        try {
            super.onDestroy()
            // Closes any dialog still showing so it does not outlive the activity window.
            mErrorDialog?.dismissDialog()
            mProgressDialog?.dismissDialog()
            mPasswordDialog?.dismissDialog()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * 真正开始执行 获取list任务的地方
     */
    private fun beginProcess() {
        // Runs again after a password is entered and on retry. Each run starts a fresh list
        // request with the current mPassword.
        when (mType) {
            1 -> showUnzipListProcess()
            3 -> {
                // 直接去请求文件夹list
                val loadingMsg = getString(R.string.unzip_free_file_copy_loading)
                showLoadingDialog(loadingMsg)
                getUnzipList()
            }
            else -> {
                finish()
            }
        }
    }

    private fun showUnzipListProcess() {
        // 检查文件大小
        val error: Int = viewModel.checkFileSizeLimit(mSize)
        // 1025 and 1026 both stop here without requesting the list: the first shows the size-limit
        // dialog, the second the premium fragment. Any other result continues.
        if (error == 1025) {
            mErrorDialog = showSizeLimitDialog(this)
        } else if (error == 1026) {
            UnzipPremiumFragment.show(this, supportFragmentManager)
        } else {
            showLoadingFragment()
            getUnzipList()
        }
    }

    private fun parseIntent() {
        try {
            // Every value comes from the nested bundle. If it is missing, mType stays 0 and
            // beginProcess finishes the activity.
            val bundleExtra = intent.getBundleExtra("extra_key_bundle")
            bundleExtra?.let { bundle ->
                mType = bundle.getInt("key_show_type", -1)
                mPathPair = Pair(
                    bundle.getString("extra_key_path"),
                    bundle.getString("extra_key_subpath")
                ).also { pair ->
                    mSubPaths = bundle.getStringArrayList("extra_key_subpaths")
                    mSize = bundle.getLong("extra_key_size", 0)
                    mToPath = bundle.getString("extra_key_topath")
                    mProduct = bundle.getString("extra_key_product")
                    mFsid = bundle.getString("extra_key_fsid")
                    mPrimaryId = bundle.getLong("extra_key_primaryid", 0)
                    mUk = bundle.getLong("extra_key_uk", 0)
                    mExtra = bundle.getString("extra_key_extra")
                    mFileMd5 = bundle.getString("extra_key_file_md5")
                    mCloudFile = bundle.getParcelable("extra_key_cloud_file")

                    bundle.getString("extra_key_current_dir")
                        .takeIf {
                            !TextUtils.isEmpty(it)
                        }?.apply {
                            mCurrentPath = this
                        }
                }
            }
        } catch (e: Exception) {
            // beginProcess still runs after this, because onCreate calls it next. With mType at -1
            // it takes the else branch and finishes again.
            val errorMessage = "UnzipShowDialogActivity 启动失败，失败原因 : $e"
            mType = -1
            DebugLog.w("BusinessUnzipGuideDialogActivity", errorMessage, e)
            finish()
        }
    }

    /**
     * 显示空间不足的对话框
     */
    private fun showNoSpaceDialog() {
        // Opens the guide and puts the screen into its error state.
        BusinessGuideActivity.launchGuide(this, guideType = 10016, extraParams = null)
        showErrorRetry(true)
    }

    private fun showPasswordDialog() {
        // mPasswordDialog is never reset to null, so only the first prompt uses hint1. Every later
        // prompt shows hint2 and the error flag.
        val (title, isError) = if (mPasswordDialog == null) {
            // 初次显示解压密码框
            val title = resources.getString(R.string.enter_unzip_password_hint1)
            title to false
        } else {
            // 显示解压密码错误，重新输入
            val title = resources.getString(R.string.enter_unzip_password_hint2)
            title to true
        }
        // A null password means the dialog was dismissed without input, and the screen moves to
        // the error state. Otherwise the password is stored and the whole process restarts.
        mPasswordDialog = showEditBottomDialog(title, this, isError) { password ->
            if (password == null) {
                showErrorRetry(true)
            } else {
                mPassword = password
                beginProcess()
            }
        }
    }

    /**
     * 开始解压文件
     */
    private fun getUnzipList() {
        // Every call, retries included, sends the fixed arguments 0 and 50 together with the
        // current password.
        mPathPair.let { pathPair ->
            mCloudUnzipPresenter?.startUnzipList(
                pathPair.first,
                pathPair.second,
                this,
                0,
                50,
                mProduct,
                mFsid,
                mPrimaryId,
                mUk,
                mExtra,
                mPassword
            )
        }
    }

    /**
     * Starting the list returns only a task id. The result is fetched at once with queryUnzipList
     * and arrives in onUnzipListQueryTaskSuccess or onUnzipListQueryTaskFailed.
     */
    override fun onUnzipListOperating(taskid: String?) {
        mCurrentTaskId = taskid
        mCloudUnzipPresenter?.queryUnzipList(taskid, this, mPathPair.first, mPathPair.second)
    }

    /**
     * A null bundle is ignored: no error state is shown and the activity stays open.
     */
    override fun onUnzipListFailed(bundle: Bundle?, errorMsg: Int) {
        bundle?.let {
            handleUnzipError(
                this,
                it,
                errorMsg,
                this@BusinessUnzipGuideDialogActivity
            )
        }
    }

    override fun showErrorDialogWithType(type: Int, errorMsg: Int, errorNo: Int) {
        // 1024 asks for a password, 1025 shows a confirm dialog with the mapped copy and list
        // messages, and 1026 shows the no-space guide. Any other type only shows the error state.
        when (type) {
            1024 -> {
                showPasswordDialog()
            }
            1025 -> {
                val copyErrorString = UnzipErrorMapper.getCopyErrorString(errorNo, errorMsg)
                val listErrorString = UnzipErrorMapper.getListErrorString(errorNo, errorMsg)
                showConfirmDialog(this, getContext().getString(copyErrorString), getContext().getString(listErrorString)) {
                    showErrorRetry(true)
                }
            }
            1026 -> {
                showNoSpaceDialog()
            }
            else -> {
                showErrorRetry(true)
            }
        }
    }

    override fun onUnzipListQueryTaskSuccess(status: String?, errno: Int) {
        // "failed" wraps errno in a bundle so it takes the same handleUnzipError path as a direct
        // failure. Any other status is ignored here.
        if ("success" == status) {
            handleListSuccess()
        } else if ("failed" == status) {
            val bundle = Bundle().apply {
                putInt("com.jaldevel.drive.ERROR", errno)
            }
            handleReceiverFailed(bundle, R.string.unzip_list_fail)
        }
    }

    /**
     * A null bundle is ignored, as in onUnzipListFailed.
     */
    override fun onUnzipListQueryTaskFailed(bundle: Bundle?, errorMsg: Int) {
        bundle?.let {
            handleReceiverFailed(it, errorMsg)
        }
    }

    /**
     * 文件列表请求结束回调
     */
    override fun onUnzipListSuccess(dir: String?, size: Int) {
        handleListSuccess()
    }

    private fun handleReceiverFailed(bundle: Bundle, errorMsg: Int) {
        handleUnzipError(this, bundle, errorMsg, this)
    }

    /**
     * Type 1 completes the progress bar, reports statistics and opens the list screen. Type 3
     * returns RESULT_OK. Every type then finishes, including types that take no branch.
     */
    private fun handleListSuccess() {
        when (mType) {
            1 -> {
                // completeProgress needs the fragment view, so it is skipped when the fragment was
                // never added.
                if (loadingFragment.isAdded) {
                    loadingFragment.completeProgress()
                }
                StatisticsReporter.reportEvent("unzip_file_success")
                StatisticsReporter.reportEventWithValue("unzip_file_type_success", "fileType=" + PathUtils.getFileType(mPathPair.first))
                UnzipFileListActivity.startUnzipFileListActivity(
                    this,
                    mPathPair.first,
                    mPathPair.second,
                    getUnzipListActivityType(),
                    mProduct,
                    mFsid,
                    mPrimaryId,
                    mUk,
                    mExtra,
                    mFileMd5,
                    mPassword,
                    mCloudFile,
                    mCurrentPath
                )
            }

            3 -> {
                setResult(Activity.RESULT_OK, this.intent)
            }
        }
        finish()
    }

    private fun getUnzipListActivityType(): Int {
        return 1
    }

    private fun showLoadingFragment() {
        // The isAdded check keeps a re-run of beginProcess from adding a second copy.
        // commitAllowingStateLoss lets the add run even after the state has been saved.
        if (!loadingFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, loadingFragment)
                .commitAllowingStateLoss()
        }
    }

    private fun showLoadingDialog(message: String) {
        // Closes the previous dialog first so repeated type 3 runs don't stack dialogs.
        mProgressDialog?.dismiss()
        mProgressDialog = showLoadingDialog(this, message)
    }

    /**
     * Type 1 stays open and toggles the fragment between its error and normal look. Every other
     * type closes the activity.
     */
    private fun showErrorRetry(isError: Boolean) {
        if (mType == 1) {
            loadingFragment.changeState(isError)
        } else {
            finish()
        }
    }

    /**
     * Called from the fragment's retry text. It resets the error look, then repeats the size check
     * and list request.
     */
    fun retryUnzip() {
        showErrorRetry(false)
        beginProcess()
    }
}
