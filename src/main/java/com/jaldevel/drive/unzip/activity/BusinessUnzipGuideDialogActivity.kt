/*
 * Runs as a full-screen dialog-style screen that reads unzip arguments from the launching intent's
 * bundle and, by show type, fetches an archive's file list through CloudUnzipPresenter. Type 1
 * checks the size first, shows a loading fragment and on success opens UnzipFileListActivity. Type
 * 3 shows a loading dialog and returns RESULT_OK to the caller, and any other type finishes at
 * once. The presenter reports back through the listener methods: a running task is polled, and
 * failures reach showErrorDialogWithType, which may ask for a password, offer a retry or open a
 * guide. An entered password is kept, and the whole process restarts with it.
 */
package com.jaldevel.drive.unzip.activity

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.extension.provideViewModel
import com.jaldevel.drive.extension.safeDismiss
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.statistics.logEvent
import com.jaldevel.drive.statistics.logEventWithParam
import com.jaldevel.drive.unzip.UnzipIntents
import com.jaldevel.drive.unzip.presenter.CloudUnzipPresenter
import com.jaldevel.drive.unzip.presenter.UnzipErrorMessages
import com.jaldevel.drive.unzip.viewmodel.UnzipViewModel
import com.jaldevel.drive.vip.ui.BusinessGuideActivity

/**
 * 在线解压成功,跳转解压结果展示页
 */
class BusinessUnzipGuideDialogActivity : BaseActivity(),
    HandleUnzipErrorListener, CloudUnzipPresenter.UnzipListFinishListener, CloudUnzipPresenter.UnzipListQueryTaskListener {

    /**
     * Built lazily with mPath and mSize as they are at first use, which in onCreate's flow comes
     * after parseIntent; a null path becomes an empty string.
     */
    private val loadingFragment by lazy {
        UnzipLoadingFragment.newInstance(mPath ?: "", mSize)
    }

    private var mCloudUnzipPresenter: CloudUnzipPresenter? = null


    private var mErrorDialog: Dialog? = null
    private var mProgressDialog: Dialog? = null
    private var mPasswordDialog: Dialog? = null

    private var mType = 0
    private var mPath: String? = null
    private var mSubPath: String? = null
    private var mToPath: String? = null
    private var mSubPaths: ArrayList<String>? = null
    private var mSize: Long = 0
    private var mPrimaryId: Long = 0
    private var mUk: Long = 0
    private var mProduct: String? = null
    private var mFsid: String? = null
    private var mExtra: String? = null
    private var mFileMd5: String? = null
    private var mCurrentPath: String? = null
    private var mCloudFile: CloudFile? = null
    private var mCurrentTaskId: String? = null
    /**
     * Null until the password dialog returns text; after that, it is sent with every later list
     * query.
     */
    private var mPassword: String? = null

    private val viewModel: UnzipViewModel by lazy {
        provideViewModel(UnzipViewModel::class.java)
    }



    override fun initView() {
    }

    /**
     * 该界面不需要设置状态栏
     */
    override fun needSetStatusBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_no_transparent_dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Setup runs in one try, so a throwable from super.onCreate, parsing or the first query
        // goes to GaeaExceptionCatcher; the presenter must exist before beginProcess queries
        // through it.
        try {
            super.onCreate(savedInstanceState)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mCloudUnzipPresenter = CloudUnzipPresenter(this)
            parseIntent()
            beginProcess()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun parseIntent() {
        try {
            val args = intent.getBundleExtra("extra_key_bundle")
            if (args != null) {
                // A missing key gives -1 and a missing bundle leaves mType at 0; either value
                // makes beginProcess finish the activity.
                mType = args.getInt("key_show_type", -1)
                mPath = args.getString("extra_key_path")
                mSubPath = args.getString("extra_key_subpath")
                mSubPaths = args.getStringArrayList("extra_key_subpaths")
                mSize = args.getLong("extra_key_size", 0)
                mToPath = args.getString("extra_key_topath")
                mProduct = args.getString("extra_key_product")
                mFsid = args.getString("extra_key_fsid")
                mPrimaryId = args.getLong("extra_key_primaryid", 0)
                mUk = args.getLong("extra_key_uk", 0)
                mExtra = args.getString("extra_key_extra")
                mFileMd5 = args.getString("extra_key_file_md5")
                mCloudFile = args.getParcelable("extra_key_cloud_file")
                val currentPath = args.getString("extra_key_current_dir")
                // An empty or missing directory leaves mCurrentPath null rather than empty.
                if (!TextUtils.isEmpty(currentPath)) {
                    mCurrentPath = currentPath
                }
            }
        } catch (e: Exception) {
            DebugLog.d("BusinessUnzipGuideDialogActivity", "UnzipShowDialogActivity 启动失败，失败原因 : $e")
            // -1 also makes the beginProcess call that follows in onCreate take its finish branch.
            mType = -1
            finish()
        }
    }

    private fun beginProcess() {
        // This is also the re-entry point after a password is entered and after retryUnzip, so
        // each run repeats the branch for the stored type.
        when (mType) {
            1 -> showUnzipListProcess()
            3 -> {
                val message = getString(R.string.unzip_free_file_copy_loading)
                showLoadingDialog(message)
                getUnzipList()
            }
            else -> finish()
        }
    }

    private fun showUnzipListProcess() {
        // 1025 only shows an error dialog and 1026 only shows the premium guide; neither queries
        // the list, while any other result starts loading.
        when (viewModel.checkSize(mSize)) {
            1025 -> {
                mErrorDialog = createErrorDialog(this)
            }
            1026 -> {
                UnzipPremiumFragment.showPremiumGuide(this, supportFragmentManager)
            }
            else -> {
                showLoadingFragment()
                getUnzipList()
            }
        }
    }

    private fun getUnzipList() {
        // 0 and 50 are fixed arguments, and mPassword is null until a password is entered; results
        // return through this activity's listener methods.
        mCloudUnzipPresenter?.queryUnzipList(
            mPath, mSubPath, this, 0, 50,
            mProduct, mFsid, mPrimaryId, mUk, mExtra, mPassword
        )
    }

    private fun showPasswordDialog() {
        val passwordTitleRes: Int
        val showWrongTips: Boolean
        // An existing dialog means an earlier password was rejected, so the second and later
        // prompts use the error title and the wrong-password tip.
        if (mPasswordDialog == null) {
            passwordTitleRes = R.string.decompress_password_dialog_title
            showWrongTips = false
        } else {
            passwordTitleRes = R.string.decompress_password_dialog_title_error
            showWrongTips = true
        }
        val title = resources.getString(passwordTitleRes)
        mPasswordDialog = createPasswordDialog(title, this, showWrongTips) {
            // Null means no password was given, so the error state is shown; otherwise the list
            // query runs again with the new password.
            if (it == null) {
                showErrorRetry(true)
            } else {
                mPassword = it
                beginProcess()
            }
        }
    }

    private fun showLoadingDialog(message: String) {
        // Dismissing the old dialog first keeps a single loading dialog when beginProcess reruns
        // for type 3.
        mProgressDialog?.dismiss()
        mProgressDialog = createLoadingDialog(this, message)
    }

    private fun handleReceiverFailed(bundle: Bundle?, type: Int) {
        showReceiverError(this, bundle, type, this)
    }

    private fun showNoSpaceDialog() {
        BusinessGuideActivity.launchGuide(this, source = 10016, extra = null)
        showErrorRetry(true)
    }

    private fun handleListSuccess() {
        // Type 1 forwards to the list page, and type 3 hands the launching intent back as
        // RESULT_OK; both then finish.
        if (mType == 1) {
            // 加载成功,进度条必须全部完成
            if (loadingFragment.isAdded) {
                loadingFragment.completeProgress()
            }
            logEvent("unzip_file_success")
            logEventWithParam("unzip_file_type_success", "fileType=" + ("" + FileNameUtils.getFileType(mPath)))
            UnzipFileListActivity.startUnzipFileListActivity(
                this, mPath, mSubPath,
                getUnzipListActivityType(), mProduct, mFsid,
                mPrimaryId, mUk, mExtra, mFileMd5, mPassword,
                mCloudFile, mCurrentPath
            )
        } else {
            if (mType == 3) {
                setResult(Activity.RESULT_OK, intent)
            }
        }
        finish()
    }

    override fun onUnzipListQueryTaskSuccess(status: String?, errno: Int) {
        // Statuses other than success or failed are ignored, so no dialog or retry follows them.
        if ("success" == status) {
            handleListSuccess()
        } else if ("failed" == status) {
            val bundle = Bundle()
            // Wrapping errno in a bundle sends a failed task through the same showReceiverError
            // path as other failures.
            bundle.putInt("com.jaldevel.drive.ERROR", errno)
            handleReceiverFailed(bundle, R.string.unzip_msg)
        }
    }

    override fun onUnzipListQueryTaskFailed(bundle: Bundle?, errorMsg: Int) {
        // A null bundle is dropped, leaving the loading UI unchanged.
        if (bundle != null) {
            handleReceiverFailed(bundle, errorMsg)
        }
    }

    private fun showLoadingFragment() {
        // The isAdded check stops a second add when beginProcess reruns after a password or retry.
        if (!loadingFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, loadingFragment)
                .commitAllowingStateLoss()
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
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

    override fun onDestroy() {
        try {
            super.onDestroy()
            if (mErrorDialog != null) safeDismiss(mErrorDialog!!)
            if (mProgressDialog != null) safeDismiss(mProgressDialog!!)
            if (mPasswordDialog != null) safeDismiss(mPasswordDialog!!)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun showErrorDialogWithType(type: Int, errorMsg: Int, errorNo: Int) {
        // 1024 asks for a password, 1025 shows a titled error with retry, 1026 opens the no-space
        // guide, and anything else goes straight to showErrorRetry.
        when (type) {
            1024 -> {
                showPasswordDialog()
            }
            1025 -> {
                val titleId = UnzipErrorMessages.getTitleRes(errorNo, errorMsg)
                val messageId = UnzipErrorMessages.getContentRes(errorNo, errorMsg)
                showErrorDialogWithRetry(this, context.getString(titleId), context.getString(messageId)) {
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

    private fun showErrorRetry(isShow: Boolean) {
        // Only type 1 has a loading fragment to switch; other types have no retry screen and
        // finish.
        if (mType == 1) {
            loadingFragment.changeState(isShow)
        } else {
            finish()
        }
    }

    override fun onUnzipListFailed(bundle: Bundle?, errorMsg: Int) {
        if (bundle != null) {
            showReceiverError(this, bundle, errorMsg, this)
        }
    }

    override fun onUnzipListSuccess(dir: String?, size: Int) {
        handleListSuccess()
    }

    override fun onUnzipListOperating(taskid: String?) {
        // The task id is kept and the task is polled with this activity as listener, so its
        // outcome comes back through the onUnzipListQueryTask methods.
        mCurrentTaskId = taskid
        mCloudUnzipPresenter?.queryUnzipTask(taskid, this, mPath, mSubPath)
    }

    fun retryUnzip() {
        // Clears the fragment's error state, undoing showErrorRetry(true), before the process
        // restarts.
        showErrorRetry(false)
        beginProcess()
    }

    /**
     *  解压列表显示的页面类型
     */
    private fun getUnzipListActivityType(): Int {
        return 1
    }

    companion object {
        fun launch(activity: Activity, intentBuilder: UnzipIntents.UnzipIntentBuilder) {
            // The activity is started for a result under the builder's request code so a type 3
            // run can report RESULT_OK back.
            activity.startActivityForResult(
                intentBuilder.createIntent(activity),
                intentBuilder.getRequestCode()
            )
        }
    }
}
