/*
 * Shows a sniffed video resource and lets the user name it, choose a cloud folder for it and
 * upload it. The ResourceItem passed under the VIDEO extra goes to VideoLinkViewModel. LiveData
 * observers then copy the name, quota, save folder, thumbnail, duration and size into the views.
 * Clicks feed changes back into the view model: the folder picker's result arrives through
 * onActivityResult, the rename dialog calls setVideoName, and the upload button calls upload. The
 * uploadSuccess observer then either shows a toast and closes the screen or reports failure.
 */
package com.jaldevel.drive.network.search.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.business.core.domain.usecase.quota.result.QuotaResult
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.search.ui.viewmodel.VideoLinkViewModel
import com.jaldevel.drive.network.search.util.DurationFormatter
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.EditLoadingDialog
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView
import com.jaldevel.drive.util.FileSizeFormatter
import com.jaldevel.drive.util.toast.ToastUtil
import com.torsavio.united.core.util.thread.MainThreadHandler

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class VideoLinkDetailActivity : BaseActivity() {
    // The view model is created with the application-wide factory, which requires a BaseApplication
    private val viewModel: VideoLinkViewModel by lazy {
        val activity: FragmentActivity = this
        val application = activity.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(activity, ViewModelFactories.getFactory(application)).get(VideoLinkViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.video_link_detail_activity
    }

    override fun initView() {
        // Shows the folder held when the screen is set up, which may be null; later folder changes
        // reach the label through the saveDir observer.
        setUploadDirPath(viewModel.saveDir().value?.path)
        // If the intent has no ResourceItem, setResourceItem is never called, so the thumbnail,
        // duration and size come only from whatever the view model already holds.
        intent.getParcelableExtra<ResourceItem>(VIDEO)?.let {
            viewModel.setResourceItem(it)
        }
        StatisticsLogger.logEvent("sniff_video_save_setting_page_show")
    }

    override fun initEvent() {
        viewModel.videoName().observe(this) {
            findViewById<TextView>(R.id.video_name).text = it
        }
        viewModel.quotaInfo().observe(this) {
            showCapacityInfo(it)
        }
        viewModel.saveDir().observe(this) {
            setUploadDirPath(it.path)
        }
        viewModel.resourceItem().observe(this) {
            // A null item leaves the thumbnail, duration and size views unchanged.
            if (it != null) {
                GlideImageLoader.getInstance().displayImage(it.url,
                    R.drawable.icon_list_image_default,
                        R.drawable.icon_list_image_default,
                        R.drawable.icon_list_image_default,
                        true,
                        findViewById<RoundedImageView>(R.id.videoLinkIv),
                        null)
                findViewById<TextView>(R.id.video_duration).text = DurationFormatter.format(it.duration)
                findViewById<TextView>(R.id.video_size).text = FileSizeFormatter.format(it.size)
            }
        }
        viewModel.uploadSuccess().observe(this) {
            // Comparing with true sends both false and null to the failure toast.
            if (it == true) {
                // Tapping this toast opens the transfer list screen.
                ToastUtil.showToast(onClick = {
                    DriveContext.openTransferListTabActivity(this, 2)
                })
                // The activity closes 3500 ms after a successful upload.
                MainThreadHandler.getHandler().postDelayed({
                    finish()
                }, 3500)
            } else {
                ToastUtils.show(resources.getString(R.string.upload_fail_tip))
            }
        }
        findViewById<LinearLayout>(R.id.select_upload_dir_ll).setOnClickListener {
            // Passes the currently chosen folder; the picked folder returns under
            // REQUEST_SELECT_UPLOAD_DIR to onActivityResult.
            SelectFolderActivity.startActivityForResult(
                this, viewModel.saveDir().value, 101, REQUEST_SELECT_UPLOAD_DIR, "")
        }
        findViewById<TextView>(R.id.rename_tv).setOnClickListener {
            showRenameDialog(viewModel.videoName().value)
        }
        findViewById<TextView>(R.id.upload_tv).setOnClickListener {
            viewModel.upload(this)
            StatisticsLogger.logClick("sniff_video_save_setting_upload_click")
        }
    }

    private fun setUploadDirPath(path: String?) {
        findViewById<TextView>(R.id.upload_dir_tv).text = path
    }

    private fun showRenameDialog(oldName: String?) {
        val editDialog = EditLoadingDialog.build(this, EditLoadingDialog.Type.NORMAL)
        editDialog.setTitle(R.string.network_video_save_to_rename)
        editDialog.setRightBtnText(R.string.ok)
        val textColorSecondary = resources.getColor(R.color.guide_alert_btn_text_gray)
        val textColorLink = resources.getColor(R.color.base_color_text_link)
        // The confirm button starts disabled and grey even when a name is prefilled; only the
        // length listener attached after setText can enable it, and it does so when the length
        // becomes nonzero.
        editDialog.rightBtn.isEnabled = false
        editDialog.rightBtn.setTextColor(if (editDialog.rightBtn.isEnabled) textColorLink else textColorSecondary)
        editDialog.editText.setText(oldName)
        editDialog.editText.setOnLengthChangeListener {
            editDialog.rightBtn.isEnabled = it != 0
            editDialog.rightBtn.setTextColor(if (editDialog.rightBtn.isEnabled) textColorLink else textColorSecondary)
        }
        editDialog.setLeftBtnOnClickListener { editDialog.dismiss() }
        // The dialog is dismissed before the trimmed text is stored, so surrounding spaces never
        // reach the view model.
        editDialog.setRightBtnOnClickListener {
            editDialog.dismiss()
            viewModel.setVideoName(editDialog.editText.text.toString().trim())
        }
        // When the dialog opens with a nonempty name, the name is selected so that typing replaces
        // it; an empty field is left as it is.
        editDialog.setOnShowListener {
            val text = editDialog.editText.text
            if (text.isNullOrEmpty()) {
                return@setOnShowListener
            }
            editDialog.editText.requestFocus()
            editDialog.editText.selectAll()
        }
        editDialog.show()
    }

    private fun showCapacityInfo(infoResult: QuotaResult) {
        // Code 1 fills the label with used and free space; for example, used 3 GB of a 10 GB total
        // gives 3 GB and 7 GB. Code 1 with a null quota, and any other unhandled code, leave the
        // label unchanged.
        when (infoResult.code) {
            1 -> {//成功
                infoResult.quota()?.run {
                    findViewById<TextView>(R.id.space_info_tv).text = getString(R.string.space_info,
                        FileSizeFormatter.format(this.used), FileSizeFormatter.format(this.total - this.used))
                }
            }
            // On a network error the first slot shows the exception text and the second slot is
            // empty.
            2 -> {//网络错误
                findViewById<TextView>(R.id.space_info_tv).text = getString(R.string.space_info,
                    getString(R.string.network_exception), "")
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Anything thrown by the superclass callback is passed to GaeaExceptionCatcher instead of
        // propagating.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Only an OK result from the folder picker that carries data goes on; cancels and
            // other requests are ignored.
            if (requestCode != REQUEST_SELECT_UPLOAD_DIR || resultCode != Activity.RESULT_OK || data == null) {
                return
            }
            // An extra that is missing or is not a CloudFile leaves the save folder unchanged.
            val path = data.getParcelableExtra<Parcelable>("SELECT_PATH") as? CloudFile
            if (path == null) {
                return
            }
            viewModel.setSaveDir(path)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }


    companion object {
        /**
         * The intent extra key under which callers must put the ResourceItem to display.
         */
        const val VIDEO = "video"
        /**
         * The request code that marks a result in onActivityResult as coming from the folder
         * picker.
         */
        private const val REQUEST_SELECT_UPLOAD_DIR = 100
    }
}
