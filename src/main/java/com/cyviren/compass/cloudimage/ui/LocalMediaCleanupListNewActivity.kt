/*
 * Shows a four-column grid of local media files loaded by LocalMediaCleanupNewViewModel, lets the
 * user select files and delete the selection after a confirmation dialog. Selection changes flow
 * from BackedUpFileAdapter back into onSelectChange, which keeps the header toggle and the clean
 * button in step. Deletion goes through LocalImageDeleteViewModel with request code 101. If its
 * callback reports failure, the selected files are kept in deleteSuccessFiles, and
 * onActivityResult for code 101 with RESULT_OK later reports them and passes their paths to the
 * ICloudImage component.
 */
package com.cyviren.compass.cloudimage.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.component.ComponentManager
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.collection.CollectionUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.AdShowUtil
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController
import com.cyviren.compass.business.widget.recyclerview.SpacingItemDecoration
import com.cyviren.compass.cloudimage.domain.ICloudImage
import com.cyviren.compass.cloudimage.ui.adapter.BackedUpFileAdapter
import com.cyviren.compass.cloudimage.ui.viewmodel.LocalMediaCleanupNewViewModel
import com.cyviren.compass.cloudimage.viewmodel.LocalImageDeleteViewModel
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlinx.android.synthetic.main.cloud_image_activity_local_media_cleanup_new.*
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import kotlin.math.roundToInt

@Tag("LocalMediaCleanupListActivity")
class LocalMediaCleanupListNewActivity : BaseActivity() {

    /**
     * Built on first access, which happens in initEvent; throws IllegalStateException when the
     * application is not a BaseApplication.
     */
    private val viewModel: LocalMediaCleanupNewViewModel by lazy {
        val app = application as? BaseApplication
            ?: throw IllegalStateException("curApplication($application) is not BaseApplication")
        ViewModelProvider(this, AppViewModelFactory.getInstance(app))[LocalMediaCleanupNewViewModel::class.java]
    }

    /**
     * One controller guards both the clean button and the dialog's confirm button against repeated
     * taps.
     */
    private val fastClick by lazy { DoubleClickController() }

    /**
     * The adapter receives both activity methods as callbacks, so selection and item taps are
     * handled here.
     */
    private val adapter by lazy {
        BackedUpFileAdapter(
            ::onSelectChange,
            ::onItemClickListener
        )
    }

    /**
     * Set only when the delete callback reports failure, and read later in onActivityResult. While
     * it is null, that path reports a count of 0 and a size of 0 and notifies nothing.
     */
    private var deleteSuccessFiles: List<CloudFile>? = null

    /**
     * The preview gets every file in the adapter, not just the selected ones, plus the tapped
     * position.
     */
    fun onItemClickListener(position: Int) {
        DriveContext.openTimelinePhotoPreview(this, adapter.getAllFiles(), position)
    }

    /**
     * Recomputes both controls from the adapter's current state. For example, nothing selected
     * disables the clean button and resets its text to the plain clean label.
     */
    fun onSelectChange() {
        val title = if (adapter.isAllSelected()) {
            R.string.cancel_select_all
        } else {
            R.string.select_all
        }
        tv_right.setText(title)

        // The first value of the pair is the selected count and the second is the total selected
        // size.
        val selectionSummary = adapter.getSelectionSummary()
        val selectNum = selectionSummary.first
        val selectSize = selectionSummary.second

        if (selectNum > 0) {
            tvClean.isEnabled = true
            tvClean.text = getString(
                R.string.clean_stash_files_list_bottom_text,
                selectNum.toString(),
                FileSizeFormatter.format(selectSize, 1)
            )
        } else {
            tvClean.isEnabled = false
            tvClean.setText(R.string.clean)
        }
    }

    /**
     * 弹窗确认是否删除选中的文件
     */
    private fun showDeleteDialog() {
        val dialog = DialogFragmentBuilder(
            R.layout.dialog_content_layout,
            DialogFragmentBuilder.Theme.CENTER
        ) { view: View, dialogF: DialogFragmentBuilder.CustomDialogFragment ->
            val tvContent = view.findViewById<TextView>(R.id.tvContent)
            val btnCancel = view.findViewById<Button>(R.id.btnCancel)
            val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
            tvContent.setText(R.string.delete_cloud_file)
            btnCancel.setText(R.string.delete_cancel)
            btnConfirm.setText(R.string.delete_confirm)

            // An empty selection returns without dismissing the dialog, so the user must cancel
            // it.
            btnConfirm.setOnClickListener {
                if (fastClick.isDoubleClick()) {
                    return@setOnClickListener
                }

                val selectedFiles = adapter.getSelectedFiles()
                if (selectedFiles.isNullOrEmpty()) {
                    return@setOnClickListener
                }

                // Reads the selection a second time to build the path list, and falls back to an
                // empty list when the conversion returns null.
                val paths = CollectionUtils.toArrayList(adapter.getSelectedFiles().map { it.path }) ?: arrayListOf()
                val app = application as? BaseApplication
                    ?: throw IllegalStateException("curApplication($application) is not BaseApplication")
                // Request code 101 is the value onActivityResult checks, so the two must stay
                // equal.
                ViewModelProvider(
                    this,
                    AppViewModelFactory.getInstance(app)
                )[LocalImageDeleteViewModel::class.java].deleteLocalImages(
                    this,
                    this,
                    // 获取选中的删除文件
                    paths,
                    101
                ) { isSuccess ->
                    val deleteFilesNum = selectedFiles.size
                    // Count and size come from the selection captured before the call, not from
                    // the adapter's state when the callback runs.
                    val deleteFilesSize = selectedFiles.sumOf { it.size }
                    // On success, results are reported at once. Otherwise the files are kept for
                    // onActivityResult to report.
                    if (isSuccess) {
                        showDeleteSuccessDialog(deleteFilesNum, deleteFilesSize)
                    } else {
                        deleteSuccessFiles = selectedFiles
                    }

                }
                // The dialog closes as soon as deletion starts, without waiting for the callback.
                dialogF.dismissAllowingStateLoss()
            }
            btnCancel.setOnClickListener {
                dialogF.dismissAllowingStateLoss()
            }
        }
        // Only the two buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show(this)
    }

    /**
     * Only sends a statistics event: a positive count selects the delete-ok event, and zero
     * selects the empty event. The empty LiveData calls it with (0, 0).
     */
    private fun showDeleteSuccessDialog(deleteFilesNum: Int, deleteFilesSize: Long) {
        // 空操作，结果不使用
        runCatching { }
        if (deleteFilesNum > 0) {
            StatisticsReporter.report("storage_analyzer_clean_up_del_ok_new_show")
        } else {
            StatisticsReporter.report("storage_analyzer_clean_up_empty_show")
        }
    }

    private fun showLoading() {
        // The loading state stays until a non-empty file list arrives.
        empty_view.setLoading(R.string.please_waiting)
    }

    override fun getLayoutId(): Int {
        return R.layout.cloud_image_activity_local_media_cleanup_new
    }

    override fun initView() {
        showLoading()
        StatisticsReporter.report("storage_analyzer_clean_up_new_show")
        // 展示广告
        val adPresenter = AdManager.backedFileCleanNativeAd
        // The ad container is shown only when the ad helper invokes this callback.
        AdShowUtil.showAdNative(adPresenter,
            this,
            fmAdContainer
        ) {
            ViewUtils.show(fmAdContainer)
        }
        AdManager.backedFileCleanNativeAd.showWithIvt(false)

        // The spacing is half a density-independent pixel rounded to whole pixels. At density 3.0
        // it gives 1.5, rounded to 2 px; at density 1.0 it gives 0.5, rounded to 1 px.
        rv.layoutManager = GridLayoutManager(this, 4)
        rv.addItemDecoration(
            SpacingItemDecoration((0.5f * resources.displayMetrics.density).roundToInt())
        )
        // Turns off the change animation so item change notifications redraw without it.
        rv.itemAnimator.apply {
            (this as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
        rv.adapter = adapter
        iv_left.setOnClickListener {
            finish()
        }
        tv_right.setOnClickListener {
            // The toggle's label is refreshed in onSelectChange, not here.
            adapter.toggleSelectAll()
        }
        tvClean.setOnClickListener {
            if (fastClick.isDoubleClick()) {
                return@setOnClickListener
            }
            showDeleteDialog()
        }
    }

    override fun initEvent() {

        // A null or empty list leaves the loading view in place. A non-empty list hides it and
        // shows the content and the select-all toggle.
        viewModel.files.observe(this) {
            if (it.isNullOrEmpty()) {
                // 列表为空时保持当前状态
            } else {
                ViewUtils.hide(empty_view)
                adapter.setFiles(it, true)
                ViewUtils.show(ll_content)
                ViewUtils.show(tv_right)
            }
        }
        viewModel.empty.observe(this) {
            // The emitted value is ignored, and the empty case is reported as zero files.
            showDeleteSuccessDialog(0, 0)
        }
        // The load is requested only after both observers are attached.
        viewModel.getLocalBackedFileList()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Any Throwable from the framework call goes to GaeaExceptionCatcher instead of
        // propagating.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Only the deletion request with RESULT_OK is handled, and every other result is
            // ignored apart from the super call.
            if (requestCode == 101 && resultCode == RESULT_OK) {
                val deleteFilesNum = deleteSuccessFiles?.size ?: 0
                val deleteFilesSize = deleteSuccessFiles?.sumOf { it.size } ?: 0L
                showDeleteSuccessDialog(deleteFilesNum, deleteFilesSize)
                // 通知云图片组件删除
                val image = ComponentManager.getInstance().activityCallback
                    ?.getComponent(ICloudImage::class.java.name) as ICloudImage?
                if (image != null) {
                    // Paths are built only from kept files. When the list or the converted list is
                    // null, the component is not notified.
                    val paths = deleteSuccessFiles?.let { files -> CollectionUtils.toArrayList(files.map { it.path }) }
                    if (paths != null) {
                        image.removeCloudImages(paths)
                    }
                }
            }
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }
}
