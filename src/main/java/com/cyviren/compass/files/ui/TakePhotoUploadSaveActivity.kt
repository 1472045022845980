/*
 * Shows a photo taken for upload with its name, a preview, the target cloud folder and the
 * remaining cloud space. It lets the user rename the file, pick another folder and start the
 * upload. createIntent passes in a local path and a CloudFile folder, and initView loads both into
 * TakePhotoUploadSaveViewModel, whose file and uploadDir LiveData drive the name, preview and
 * folder views. A rename replaces the file in the view model, and a folder choice comes back
 * through onActivityResult. The upload hands the current file URI and folder path to
 * CloudFileViewModel, then finishes with RESULT_OK.
 */
package com.cyviren.compass.files.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.common.component.IBaseActivityCallback
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.toRFile
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.core.domain.job.server.response.CapacityResponse
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.files.domain.IFiles
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.EditLoadingDialog
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.viewmodel.AppViewModelFactory

class TakePhotoUploadSaveActivity : BaseActivity() {

    /**
     * initView reads PARAM_URL back as a string, and setUploadDirPath reads PARAM_DIR back with
     * getParcelableExtra.
     */
    companion object IntentBuilder {

        private const val PARAM_URL = "PARAM_URL"

        private const val PARAM_DIR = "PARAM_DIR"

        fun createIntent(
            context: Context,
            localUrl: String,
            dir: CloudFile
        ): Intent {
            return Intent(context, TakePhotoUploadSaveActivity::class.java).apply {
                putExtra(PARAM_URL, localUrl)
                putExtra(PARAM_DIR, dir)
            }
        }

    }

    /**
     * Created on first access through the app-wide factory, which needs a BaseApplication. Any
     * other Application type makes that first access throw IllegalStateException.
     */
    private val viewModel: TakePhotoUploadSaveViewModel by lazy {
        val curApplication = application
        if (curApplication is BaseApplication) {
            ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(curApplication)
            )[TakePhotoUploadSaveViewModel::class.java]
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_take_photo_upload_save
    }

    private val tvName: TextView by lazy {
        findViewById(R.id.tv_name)
    }

    override fun initEvent() {
        // The rename dialog starts with the current name minus its extension. When no file is set
        // yet, it starts from an empty string.
        findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            val fileName = viewModel.file.value?.name() ?: ""
            showRenameDialog(
                PathUtils.getFileNameWithoutExtension(
                    fileName
                )
            )
        }
        // Ignores repeated taps while an upload is being started
        var isUploading = false
        // Uploads the current file URI to the chosen folder's path, or to the root "/" when no
        // folder is set. If the IFiles service is registered, it then calls renameFile with the
        // common request parameters and the URI string, and closes the screen with RESULT_OK.
        // Without a file or URI the block does nothing.
        findViewById<TextView>(R.id.tv_upload).setOnClickListener {
            if (isUploading) {
                return@setOnClickListener
            }
            isUploading = true
            viewModel.file.value?.toUri()?.let {
                val curApplication = application
                if (curApplication is BaseApplication) {
                    // CloudFileViewModel comes from this activity's ViewModelProvider, with the
                    // same factory and the same BaseApplication check as viewModel.
                    ViewModelProvider(
                        this,
                        AppViewModelFactory.getInstance(curApplication)
                    )[CloudFileViewModel::class.java]
                } else {
                    throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
                }.upload(this, listOf(it), viewModel.uploadDir.value?.path
                    ?: "/")
                val callback: IBaseActivityCallback? =
                    ComponentManager.getInstance().getBaseActivityCallback()
                // The service is looked up by the IFiles class name. A missing callback or service
                // skips only the renameFile call; the upload has already been started.
                val iFiles = callback?.getService(IFiles::class.java.name) as IFiles?
                if (iFiles != null) {
                    val commonParameter = buildCommonParameters(
                        Account.instance,
                        this
                    )
                    iFiles.renameFile(
                        commonParameter,
                        it.toString()
                    )
                }
                setResult(Activity.RESULT_OK)
                finish()
                isUploading = false
                StatisticsReporter.reportEvent("take_photo_uplaod_success_pv")
            }
        }
        // Observing here is the first read of the lazy capacity LiveData, so it is what starts the
        // capacity query in the view model.
        viewModel.capacity.observe(this) {
            showCapacityInfo(it)
        }
    }

    override fun initView() {
        // The local path extra becomes an RFile through toRFile. The name and preview are set only
        // by the observer below, so later setFile calls, such as a rename, refresh both.
        viewModel.setFile(intent.getStringExtra(PARAM_URL).toRFile())
        viewModel.file.observe(this) {
            if (it == null) {
                return@observe
            }
            tvName.text = it.name()
            GlideImageLoader.getInstance().loadImageWithRequest(
                it.uriString(),
                com.bumptech.glide.request.RequestOptions().skipMemoryCache(false).dontAnimate(),
                findViewById<RoundedImageView>(R.id.img_preview),
                null
            )
        }
        setUploadDirPath()
        StatisticsReporter.reportPageShow("take_photo_upload_save_activity_pv")
    }

    /**
     * Sets the space label by response code. Code 2 shows the unknown-error text with an empty
     * second value. Code 1 shows used and free space: total 10 GB with 3 GB used gives 3 GB used
     * and 7 GB free after formatting. Any other code, or code 1 with no data, leaves the label
     * unchanged.
     */
    private fun showCapacityInfo(capacityData: CapacityResponse) {
        when (capacityData.code) {
            2 -> {
                val s = getString(R.string.error_unknown)
                findViewById<TextView>(R.id.tv_space).text =
                    getString(R.string.capacity_info_text, s, "")
            }

            1 -> {
                val data = capacityData.data ?: return

                val usedSize = FileSizeFormatter.formatSize(data.used)
                val unUsedSize = FileSizeFormatter.formatSize(data.total - data.used)
                val usedText = getString(R.string.capacity_info_text, usedSize, unUsedSize)
                findViewById<TextView>(R.id.tv_space).text = usedText
            }
        }
    }

    /**
     * Seeds uploadDir from the launch extra with isCurrentDir false, then keeps the folder label
     * in sync, showing the cloud home title for "/" or no folder. Tapping the path row opens
     * SelectFolderActivity on the current folder, and onActivityResult acts only on request code
     * 100.
     */
    private fun setUploadDirPath() {
        viewModel.updateUploadDir(intent.getParcelableExtra(PARAM_DIR), false)
        viewModel.uploadDir.observe(this) {
            val dirPath = it?.path ?: "/"
            if (dirPath == "/") {
                findViewById<TextView>(R.id.tv_save_dir).text =
                    getString(R.string.tab_cloudfile_home)
            } else {
                findViewById<TextView>(R.id.tv_save_dir).text = dirPath
            }
        }
        findViewById<LinearLayout>(R.id.ll_path).setOnClickListener {
            SelectFolderActivity.startActivityForResult(
                this,
                viewModel.uploadDir.value,
                101,
                100,
                ""
            )
        }
    }

    /**
     * The confirm button starts disabled and follows the text length, enabled only while it is
     * non-zero; input is capped at 255 characters. On confirm, the trimmed text gets the extension
     * from PathUtils.getExtension appended unchanged and is resolved against the current RFile.
     * For example, old name IMG_1.jpg and input " beach " resolve "beach" plus that extension. The
     * new RFile is stored through setFile.
     */
    @SuppressLint("ResourceType")
    private fun showRenameDialog(videoName: String) {
        val dialog = EditLoadingDialog.build(this, EditLoadingDialog.Type.NORMAL)
        dialog.setTitle(R.string.rename)
        dialog.setRightBtnText(R.string.confirm)

        val disableColor =
            resources.getColor(R.color.disable_new_dialog_blue_color)
        val enableColor =
            resources.getColor(R.color.normal_dialog_confirm_button_selector)
        // The button colour is set from the enabled state right away, so the dialog opens showing
        // the disabled colour.
        dialog.getRightBtn().isEnabled = false
        dialog.getRightBtn()
            .setTextColor(if (dialog.getRightBtn().isEnabled) enableColor else disableColor)

        dialog.getEditText().setText(videoName)
        dialog.getEditText().setMaxLength(255)
        dialog.getEditText().setOnLengthChangeListener {
            dialog.getRightBtn().isEnabled = it != 0
            dialog.getRightBtn()
                .setTextColor(if (dialog.getRightBtn().isEnabled) enableColor else disableColor)
        }
        dialog.setLeftBtnOnClickListener {
            dialog.dismiss()
        }
        dialog.setRightBtnOnClickListener {
            // The dialog is dismissed before the text is checked, so a blank entry closes it
            // without renaming.
            dialog.dismiss()
            val renameString = dialog.getEditText().text.toString().trim()
            if (renameString.isBlank()) {
                return@setRightBtnOnClickListener
            }

            val updatedFile =
                viewModel.file.value?.run {
                    val suffix = PathUtils.getExtension(
                        name()
                    )
                    resolve("$renameString$suffix")
                }

            updatedFile?.let {
                viewModel.setFile(it)
                tvName.text = it.name()
            }
        }
        // When the dialog opens with text, all of it is selected, so typing replaces the old name.
        dialog.setOnShowListener {
            if (dialog.getEditText().text?.isNotEmpty() == true) {
                dialog.getEditText().requestFocus()
                dialog.getEditText().selectAll()
            }
        }
        dialog.show()
    }

    /**
     * Updates the folder only for request code 100 with RESULT_OK and a CloudFile under
     * SELECT_PATH, passing isCurrentDir true. A missing or non-CloudFile item returns early. Any
     * exception, including one from super, goes to GaeaExceptionCatcher instead of propagating.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        runCatching {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
                val item = data.getParcelableExtra<Parcelable>(
                    "SELECT_PATH"
                ) as? CloudFile
                viewModel.updateUploadDir(item ?: return, true)
            }
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    /**
     * Here and in onPostResume, exceptions from the superclass call are passed to
     * GaeaExceptionCatcher rather than thrown.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }
}
