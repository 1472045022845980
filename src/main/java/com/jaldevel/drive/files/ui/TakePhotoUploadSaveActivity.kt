/*
 * Lets the user review a locally captured photo, optionally rename it, pick a cloud folder, see
 * storage quota and then hand the file to an upload. createIntent packs the local URL and a target
 * CloudFile folder into the intent. initView and setUploadDirPath seed UploadSaveViewModel from
 * those extras, and observers of its file, folder and quota LiveData redraw the screen whenever
 * they change. The folder picker reports back through onActivityResult, and the rename dialog
 * replaces the file in the view model. The confirm button passes the file's URI and the chosen
 * path to CloudFileViewModel.uploadFiles, asks the IFiles service to check the file, returns
 * RESULT_OK and finishes.
 */
package com.jaldevel.drive.files.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.business.core.domain.storage.quota.model.QuotaResult
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.files.domain.IFiles
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.kernel.android.util.FileUtils
import com.jaldevel.drive.kernel.util.RFileUtils
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.EditLoadingDialog
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView
import com.jaldevel.drive.util.FileSizeFormatter
import com.jaldevel.drive.viewmodel.ViewModelFactories

class TakePhotoUploadSaveActivity : BaseActivity() {
    /**
     * Created on first access and scoped to this activity by ViewModelProvider. It throws if the
     * application is not a BaseApplication, because ViewModelFactories.getFactory needs that type.
     */
    private val viewModel: UploadSaveViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.getFactory(curApplication)).get(
            UploadSaveViewModel::class.java
        )
    }

    /**
     * Lazy, so the view is looked up on first use, which happens inside observers and click
     * handlers after the layout is set.
     */
    private val tvName by lazy { findViewById<TextView>(R.id.tv_name) }

    override fun getLayoutId(): Int {
        return R.layout.activity_takephoto_upload_save
    }

    override fun initView() {
        viewModel.loadFile(RFileUtils.fromUrl(intent.getStringExtra(PARAM_URL)))
        viewModel.fileLiveData().observe(this) {
            // Emissions without a file leave the name and icon unchanged.
            if (it == null) {
                return@observe
            }
            // Runs on every emission, so a rename that calls viewModel.loadFile also refreshes the
            // name and the thumbnail here.
            tvName.text = it.name()
            val builder = com.bumptech.glide.request.`__`().ef(false)
            GlideImageLoader.getInstance().load(
                it.localUrl(),
                builder.aIf(),
                findViewById<RoundedImageView>(R.id.iv_file_icon),
                null
            )
        }

        setUploadDirPath()
        StatisticsLogger.logPageView("take_photo_upload_save_activity_pv")
    }

    override fun initEvent() {
        // show the rename dialog
        findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            // Falls back to an empty name when no file is loaded. Only the base name is offered
            // for editing; the rename handler appends the old extension again.
            val s = viewModel.fileLiveData().value?.name() ?: ""
            showRenameDialog(FileUtils.getBaseName(s))
        }
        // upload and save
        var isUploading = false
        findViewById<TextView>(R.id.schedule_view_confirm).setOnClickListener {
            if (isUploading) {
                return@setOnClickListener
            }
            isUploading = true
            val uploadUri = viewModel.fileLiveData().value?.localUri() ?: return@setOnClickListener
            val curApplication = application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            // Uses the same factory and activity scope as viewModel, so repeated confirms return
            // one CloudFileViewModel instance.
            val cloudFileViewModel = ViewModelProvider(
                this,
                ViewModelFactories.getFactory(curApplication)
            ).get(CloudFileViewModel::class.java)
            cloudFileViewModel.uploadFiles(
                this,
                listOf(uploadUri),
                viewModel.dirLiveData().value?.path ?: "/"
            )
            checkFile(uploadUri)


            // The result is set before finish so the launching screen receives RESULT_OK.
            setResult(Activity.RESULT_OK)
            finish()

            isUploading = false
            StatisticsLogger.logEvent("take_photo_uplaod_success_pv")
        }
        viewModel.quotaLiveData().observe(this) {
            showCapacityInfo(it)
        }
    }
    private fun checkFile(uri: Uri){
        // Returns silently when either the service bridge callback or the IFiles service is
        // unavailable, so the upload still goes ahead without the check.
        val files = ComponentHolder.getInstance().serviceBridgeCallback?.getService<IFiles>(IFiles::class.java.name) ?: return
        val commonParameter = LoginUtils.buildCommonParameters(AccountManager, this@TakePhotoUploadSaveActivity)
        files.checkFileExists(
            commonParameter,
            uri.toString()
        )
    }

    private fun setUploadDirPath() {
        // The folder from the intent is passed with false here, while a folder chosen in the
        // picker is passed with true in onActivityResult.
        viewModel.setUploadDir(
            intent.getParcelableExtra(PARAM_DIR),
            false
        )
        viewModel.dirLiveData().observe(this) {
            // A null folder and the root "/" both show the my_files label; any other folder shows
            // its raw path.
            val path = it?.path ?: "/"
            if (path == "/") {
                findViewById<TextView>(R.id.schedule_view_select_path).text = getString(R.string.my_files)
            } else {
                findViewById<TextView>(R.id.schedule_view_select_path).text = path
            }
        }
        // select path
        findViewById<LinearLayout>(R.id.schedule_view_path).setOnClickListener {
            // Opens the picker on the current folder. Request code 100 is the one onActivityResult
            // handles.
            SelectFolderActivity.startActivityForResult(
                this,
                viewModel.dirLiveData().value,
                101,
                100,
                ""
            )
        }
    }


    @Suppress("LongMethod")
    private fun showRenameDialog(videoName: String) {
        val renameDialog = EditLoadingDialog.build(
            this@TakePhotoUploadSaveActivity,
            EditLoadingDialog.Type.NORMAL
        )

        renameDialog.setTitle(R.string.input_new_file_name)
        renameDialog.setRightBtnText(R.string.rename)
        val disableColor = resources.getColor(R.color.view_weak_1)
        val enableColor = resources.getColor(R.color.primary_default)

        // default disable
        renameDialog.rightBtn.isEnabled = false
        renameDialog.rightBtn.setTextColor(
            if (renameDialog.rightBtn.isEnabled) enableColor else disableColor
        )
        renameDialog.editText.setText(videoName)
        // Names are limited to 255 characters.
        renameDialog.editText.setMaxLength(255)
        renameDialog.editText.setOnLengthChangeListener {
            renameDialog.rightBtn.isEnabled = it != 0
            renameDialog.rightBtn.setTextColor(
                if (renameDialog.rightBtn.isEnabled) enableColor else disableColor
            )
        }

        renameDialog.setLeftBtnOnClickListener {
            renameDialog.dismiss()
        }
        renameDialog.setRightBtnOnClickListener {
            // The dialog closes before the input is checked, so a name that is blank after
            // trimming simply cancels the rename.
            renameDialog.dismiss()
            val inputName = renameDialog.editText.text.toString().trim()
            if (inputName.isBlank()) {
                return@setRightBtnOnClickListener
            }
            val oldName = viewModel.fileLiveData().value
            // The extension of the current name is appended to the typed base name, so the file
            // type cannot be changed from this dialog.
            val newFile = oldName?.rename(
                inputName + FileUtils.getExtension(oldName.name())
            )
            newFile?.let {
                viewModel.loadFile(it)
                tvName.text = it.name()
            }
        }
        // Selects the prefilled name when the dialog appears, so typing replaces it rather than
        // adding to it.
        renameDialog.setOnShowListener {
            val text = renameDialog.editText.text
            if (null != text && !TextUtils.isEmpty(text)) {
                renameDialog.editText.requestFocus()
                renameDialog.editText.selectAll()
            }
        }
        renameDialog.show()
    }

    private fun showCapacityInfo(result: QuotaResult) {
        // Code 1 shows the used and remaining space, and code 2 shows the no-network text. Any
        // other code leaves the label unchanged.
        when (result.code) {
            1 -> {
                val quota = result.quota?: return
                val used: String = FileSizeFormatter.format(quota.used)
                // Remaining space is total minus used; for example, total 10 GB with 4 GB used
                // shows 4 GB used and 6 GB left.
                val left = FileSizeFormatter.format(quota.total - quota.used)
                findViewById<TextView>(R.id.schedule_view_capacity).text =
                    getString(R.string.capacity_used_left, used, left)

            }
            2 -> {
                val noNet = getString(R.string.no_network)
                // The no-network text fills the first slot of the format string and the second
                // slot is left empty.
                findViewById<TextView>(R.id.schedule_view_capacity)
                    .text = getString(R.string.capacity_used_left, noNet, "")

            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any Throwable from the super call or from the result handling goes to
        // GaeaExceptionCatcher.handler instead of propagating.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            when (requestCode) {
                100 -> {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // The picker returns its folder under "SELECT_PATH". A missing extra, or a
                        // value that is not a CloudFile, returns early and keeps the current
                        // folder.
                        val file = data.getParcelableExtra<Parcelable>("SELECT_PATH") as? CloudFile
                        viewModel.setUploadDir(file ?: return, true)
                    }
                }
            }

        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Same pattern: errors thrown by the framework's post-create step go to
        // GaeaExceptionCatcher.handler.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    companion object {
        private const val PARAM_URL = "PARAM_URL"
        private const val PARAM_DIR = "PARAM_DIR"

        /**
         * Builds the launch intent. localUrl is later read back through RFileUtils.fromUrl, and
         * dir becomes the initial upload folder.
         */
        fun createIntent(context: Context, localUrl: String, dir: CloudFile): Intent {
            val intent = Intent(context, TakePhotoUploadSaveActivity::class.java)
            intent.putExtra(PARAM_URL, localUrl)
            intent.putExtra(PARAM_DIR, dir)
            return intent
        }
    }
}
