/*
 * Lets the user review a sniffed video resource, choose a cloud destination folder, rename it and
 * submit it for saving. The activity keeps no screen state of its own. initView hands the "video"
 * extra to VideoLinkDetailViewModel. initEvent then observes that view model's name, capacity,
 * path, resource and save-result LiveData to refresh the views, and wires the buttons back to the
 * view model. Folder selection is a round trip through SelectFolderActivity that returns in
 * onActivityResult. Several lifecycle callbacks pass any Throwable to GaeaExceptionCatcher instead
 * of letting it propagate.
 */
package com.cyviren.compass.network.search.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.core.domain.job.server.response.CapacityResponse
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.network.search.sniffer.SnifferUtils
import com.cyviren.compass.network.search.ui.viewmodel.VideoLinkDetailViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.EditLoadingDialog
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.util.toast.showAddTaskToast
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class VideoLinkDetailActivity : BaseActivity() {
    /**
     * Built on first access, which is the first line of initView. The factory needs a
     * BaseApplication, so any other application type makes this lazy throw IllegalStateException.
     */
    private val viewModel: VideoLinkDetailViewModel by lazy {
        application.let { app ->

            if (app !is BaseApplication) {

                throw IllegalStateException("curApplication($app) is not BaseApplication")
            }
            ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(app)
            ).get(VideoLinkDetailViewModel::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_link_detail
    }

    override fun initView() {
        // Shows any path the view model already holds before the observers in initEvent exist; a
        // null path leaves the label empty.
        setUploadDirPath(viewModel.filePathLiveData.value?.path)
        // Without this extra the activity passes no resource to the view model.
        intent.getParcelableExtra<ResourceItem>("video")?.let {
            viewModel.setResourceItem(it)
        }
        StatisticsReporter.reportShowEvent("sniff_video_save_setting_page_show")
    }

    override fun initEvent() {
        viewModel.fileNameLiveData.observe(this) {
            findViewById<TextView>(R.id.tvVideoName).text = it
        }
        viewModel.capacityLiveData.observe(this) {
            showCapacityInfo(it)
        }
        viewModel.filePathLiveData.observe(this) {
            setUploadDirPath(it.path)
        }
        viewModel.resourceLiveData.observe(this) {
            // A null resource is ignored, so the cover, duration and size views keep their
            // previous content.
            it ?: return@observe
            GlideImageLoader.getInstance().loadImage(
                it.url,
                R.drawable.ic_video_big_bg,
                R.drawable.ic_video_big_bg,
                R.drawable.ic_video_big_bg,
                true,
                findViewById<RoundedImageView>(R.id.ivVideoCover),
                null
            )
            findViewById<TextView>(R.id.tvVideoTime).text =
                SnifferUtils.formatMillisDuration(it.duration)

            findViewById<TextView>(R.id.tvVideoSize).text =
                FileSizeFormatter.formatSize(it.size)
        }
        // True shows a toast whose action opens the transfer list at tab 2, then closes this
        // screen 3500 ms later. False or null shows the upload failure toast and keeps the screen
        // open.
        viewModel.saveResultLiveData.observe(this) {
            if (it == true) {
                showAddTaskToast(onClick = {
                    DriveContext.openTransferListTabActivity(this@VideoLinkDetailActivity, 2)
                })
                MainHandlerHolder.getMainHandler().postDelayed({
                    finish()
                }, 3500L)
            } else {
                ToastUtils.showToast(resources.getString(R.string.transfer_upload_fail))
            }
        }
        findViewById<LinearLayout>(R.id.llDirContainer).setOnClickListener {
            // Request code 100 must match the check in onActivityResult; the current folder is
            // passed so the picker can start from it.
            SelectFolderActivity.startActivityForResult(
                this,
                viewModel.filePathLiveData.value,
                101,
                100,
                ""
            )
        }

        findViewById<TextView>(R.id.tvRename).setOnClickListener {
            showRenameDialog(viewModel.fileNameLiveData.value)
        }

        findViewById<TextView>(R.id.tvUpload).setOnClickListener {
            viewModel.saveToDownloads(this)
            StatisticsReporter.reportEvent("sniff_video_save_setting_upload_click")
        }
    }

    private fun setUploadDirPath(path: String?) {
        findViewById<TextView>(R.id.tvSaveDir).text = path
    }

    private fun showCapacityInfo(resp: CapacityResponse) {
        // Code 1 with quota data shows used and free space, with free computed as total minus
        // used. For example, used 3 GB of total 10 GB shows 3 GB used and 7 GB free. Code 1 with
        // null data, or any code other than 1 and 2, leaves the label unchanged.
        when (resp.code) {
            1 -> {
                val quota = resp.data ?: return
                findViewById<TextView>(R.id.tvSpace).text = getString(
                    R.string.privacy_album_security_used_and_free,
                    FileSizeFormatter.formatSize(quota.used),
                    FileSizeFormatter.formatSize(quota.total - quota.used)
                )
            }
            2 -> {
                // Reuses the used/free format string with the network error text in the first slot
                // and an empty second slot.
                findViewById<TextView>(R.id.tvSpace).text = getString(
                    R.string.privacy_album_security_used_and_free,
                    getString(R.string.record_network_error_toast_msg),
                    ""
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The super call and the extra parsing both sit inside the try, so a failure in either is
        // reported to the catcher rather than thrown.
        try {
            super.onActivityResult(requestCode, resultCode, data)

            if (requestCode == 100
                && resultCode == Activity.RESULT_OK
            ) {
                (data?.getParcelableExtra<Parcelable>("SELECT_PATH") as? CloudFile)?.let {
                    viewModel.setFilePath(it)
                }
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostCreate(bundle: Bundle?) {
        try {
            super.onPostCreate(bundle)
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

    private fun showRenameDialog(videoName: String?) {
        val dialog = EditLoadingDialog.build(
            this,
            EditLoadingDialog.Type.NORMAL
        )
        dialog.setTitle(R.string.rename)
        dialog.setRightBtnText(R.string.rename_confirm_button_txt)

        val normalColor = resources.getColor(R.color.disable_new_dialog_blue_color)
        val enableColor = resources.getColor(R.color.normal_dialog_confirm_button_selector)
        // The confirm button starts disabled even though the field is prefilled. It becomes
        // enabled only once the length listener reports a non-zero length, for example after
        // typing one character. Clearing the field disables it again.
        dialog.rightBtn.isEnabled = false
        dialog.rightBtn.setTextColor(if (dialog.rightBtn.isEnabled) enableColor else normalColor)
        dialog.editText.setText(videoName)

        dialog.editText.setOnLengthChangeListener {
            dialog.rightBtn.isEnabled = it != 0
            dialog.rightBtn.setTextColor(if (dialog.rightBtn.isEnabled) enableColor else normalColor)
        }
        dialog.setLeftBtnOnClickListener {
            dialog.dismiss()
        }
        dialog.setRightBtnOnClickListener {
            // The dialog closes before the name is handed over, with surrounding whitespace
            // trimmed.
            dialog.dismiss()
            viewModel.setFileName(dialog.editText.text.toString().trim())
        }

        // Selecting the prefilled name on show lets typing replace it whole; an empty field gets
        // no focus request.
        dialog.setOnShowListener { _ ->
            if (!dialog.editText.text.isNullOrEmpty()) {
                dialog.editText.requestFocus()
                dialog.editText.selectAll()
            }
        }
        dialog.show()
    }
}
