/*
 * A bottom-sheet dialog that shows one media item's title, duration and size, and thumbnail, lets
 * the user pick a cloud destination folder, and starts playback through a shared
 * SmoothPlayViewModel. The companion show() must assign the view model before the fragment is
 * shown, because onViewCreated and onDestroy both read it. onViewCreated wires the LiveData
 * observers, the click listeners and the initial content. After that, playState status values
 * drive the button label, the spinning icon, the folder row's colours and view-trace events. A
 * folder chosen in SelectFolderActivity comes back through onActivityResult into the view model's
 * selectedFile LiveData, whose observer renders it as a short folder name.
 */
package com.jaldevel.drive.network.search.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.service.ServiceErrorUtils
import com.jaldevel.drive.business.core.domain.usecase.RemoteCapacityUseCase
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.component.base.ErrorDialogHelper
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.search.ui.model.LoadingState
import com.jaldevel.drive.network.search.ui.model.ResourceParser
import com.jaldevel.drive.network.search.ui.viewmodel.SmoothPlayViewModel
import com.jaldevel.drive.network.search.util.SearchFormatter
import com.jaldevel.drive.sniffer.model.Page
import com.jaldevel.drive.sniffer.util.SnifferUtils
import com.jaldevel.drive.statistics.EventTraceHelper
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView
import com.jaldevel.drive.util.FileSizeFormatter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show

@Tag("SmoothPlayDialogFragment")
class SmoothPlayDialogFragment : BottomSheetDialogFragment() {
    /**
     * Assigned only by the companion show(); it is lateinit, so any lifecycle callback that runs
     * before the assignment throws when it reads it.
     */
    private lateinit var vmSmooth: SmoothPlayViewModel
    /**
     * Key of the most recent view trace sent; reportDialogShow skips a key equal to it, so
     * repeated emissions of the same status are logged once until a different key is reported.
     */
    private var lastReportShowDialogKey = ""
    /**
     * Host activity's soft-input mode, captured in onCreate so onDestroy can restore it; it stays
     * null when there is no activity or window, and then nothing is restored.
     */
    private var originalSoftInputMode: Int? = null
    /**
     * Spins iv_loading from 0 to 360 degrees forever at constant speed; startLoading starts it and
     * stopLoading, onDismiss and onDestroy cancel it. The listener calls requireView, which throws
     * once the view is gone, so the animator must not outlive the view.
     */
    private val loadingAnimation = ValueAnimator.ofFloat(0f, 360f).apply {
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            requireView().findViewById<ImageView>(R.id.iv_loading).rotation = value
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetDialogTheme)
        // The original mode is read before it is overwritten below, otherwise onDestroy would
        // restore ADJUST_NOTHING instead of the host's own mode.
        originalSoftInputMode = activity?.window?.attributes?.softInputMode
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun onStart() {
        super.onStart()
        // The dialog has its own window, separate from the activity's, so the same mode is applied
        // to it once the dialog exists in onStart.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_smooth_play_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before updateView; updateView returns early while currentPage or
        // the playState value is null, and status 1 later calls it again.
        subscribeLiveData()
        setListener()
        updateView()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingAnimation.cancel()
        originalSoftInputMode?.let { activity?.window?.setSoftInputMode(it) }
        // The close event is only traced for sourceType 2.
        if (vmSmooth.sourceType() == 2) {
            EventTraceHelper.clickTrace("smooth_playback_progress_close",
                eventFields = vmSmooth.eventExtras()) {
                to("origin_url", vmSmooth.originUrl())
                to("resource_url", vmSmooth.resourceUrl())
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        loadingAnimation.cancel()
    }

    private fun setListener() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Allowing state loss avoids an exception when the click arrives after the host has
            // saved its state.
            dismissAllowingStateLoss()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_positive).setOnClickListener {
            (activity as? BaseActivity)?.let {
                vmSmooth.startPlayback(it)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_choose_file).setOnClickListener { view ->
            if (vmSmooth.sourceType() == 2) return@setOnClickListener
            if (vmSmooth.sourceType() == 3) return@setOnClickListener
            "choose path".d("SmoothPlayDialogFragment")
            if (activity != null) {
                // The current selection is sent as SELECT_PATH so the picker can start from it.
                val selectPath = vmSmooth.selectedFile().value
                val intent = Intent {
                    "STYLE_TYPE" - 103
                    "STYLE_TYPE" - 103
                    "SELECT_PATH" - selectPath
                }.setClass(view.context, SelectFolderActivity::class.java)
                // The result is handled in onActivityResult under REQUEST_CODE_SELECT.
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }
        }
    }

    private fun subscribeLiveData() {
        vmSmooth.selectedFile().observe(viewLifecycleOwner) {
            showPath(it)
        }
        showRemoteCapacity()

        vmSmooth.playState().observe(viewLifecycleOwner) {
            // Null emissions are ignored and leave the views as they are.
            it ?: return@observe

            // Status 0 stops the spinner and enables the folder row; 1 refreshes the content and
            // traces the popup; 2 spins and shows "preparing"; 3 stops and shows "playing"; 4
            // shows "retry". 2 and 3 dim the folder row. Status 1 does not stop the spinner, and
            // values outside 0 to 4 change nothing.
            when (it.status) {
                0 -> {
                    stopLoading()
                    requireView().findViewById<TextView>(R.id.tv_start).text = getString(R.string.smooth_play_start)
                    setChooseFileEnable(true)
                }
                1 -> {
                    updateView()
                    reportDialogShow("smooth_playback_popup_show")
                    requireView().findViewById<TextView>(R.id.tv_start).text = getString(R.string.smooth_play_start)
                    setChooseFileEnable(true)
                }
                2 -> {
                    startLoading()
                    requireView().findViewById<TextView>(R.id.tv_start).text = getString(R.string.smooth_play_preparing)
                    setChooseFileEnable(false)
                    reportDialogShow("smooth_playback_progress_popup_show")
                }
                3 -> {
                    stopLoading()
                    requireView().findViewById<TextView>(R.id.tv_start).text = getString(R.string.smooth_play_palying)
                    setChooseFileEnable(false)
                    reportDialogShow("smooth_playback_playnow_popup_show")
                }
                4 -> {
                    setChooseFileEnable(true)
                    stopLoading()
                    requireView().findViewById<TextView>(R.id.tv_start).text = getString(R.string.smooth_play_retry)

                    reportDialogShow("smooth_playback_retry_popup_show")
                }
            }
        }

        // loadingState is independent of playState and only controls the Lottie loader and the
        // tv_start_layout container.
        vmSmooth.loadingState().observe(viewLifecycleOwner) { state ->
            state ?: return@observe
            updateLoadingState(state)
        }
    }

    private fun setChooseFileEnable(isEnable: Boolean) {
        // Falls back to black when the fragment has no context.
        val color = context?.resources?.getColor(if (isEnable) {
            R.color.color_4E5266
        } else {
            R.color.color_D0D2DB
        }) ?: Color.BLACK

        requireView().findViewById<TextView>(R.id.tv_cloud_path).setTextColor(color)
        // The arrow is tinted with the same colour as the label, so both look enabled or disabled
        // together.
        requireView().findViewById<AppCompatImageView>(R.id.iv_cloud_arrow).imageTintList = ColorStateList.valueOf(color)
    }

    private fun reportDialogShow(key: String) {
        // Example: statuses 2, 2, 3, 2 report progress, playnow, progress; the second 2 is
        // dropped.
        if (lastReportShowDialogKey == key) return

        lastReportShowDialogKey = key
        EventTraceHelper.viewTrace(key, eventFields = vmSmooth.eventExtras()) {
            to("origin_url", vmSmooth.originUrl())
            to("resource_url", vmSmooth.resourceUrl())
        }
    }

    private fun updateLoadingState(state: LoadingState) {
        // The loader shows if either stage equals 1, e.g. stage1 0 and stage2 1; every other
        // combination hides it.
        if (state.stage1 == 1 || state.stage2 == 1) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    private fun startLoading() {
        requireView().findViewById<ImageView>(R.id.iv_loading).visibility = View.VISIBLE
        loadingAnimation.start()
    }

    private fun stopLoading() {
        requireView().findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
        loadingAnimation.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK) {
            // Setting the value below triggers the selectedFile observer, which calls showPath. A
            // cancelled result or a missing extra leaves the selection unchanged.
            val cloudFile = data?.getParcelableExtra<CloudFile>("SELECT_PATH")
            cloudFile?.let {
                vmSmooth.selectedFile().value = it
            }
        }
    }

    private fun updateView() {
        // Without a page or a play state the views keep their inflated content.
        val currentPage: Page = vmSmooth.currentPage() ?: return
        val state = vmSmooth.playState().value ?: return

        var title: String? = null
        var size: String? = null
        var iconUrl: String? = null
        var placeholderIcon: Int = 0

        // Flag bits are checked in the order 2, then 4, then 1, and the first match wins; e.g.
        // flags 6 uses the share item. With none of these bits set, the title and size are blank
        // and the default icon is used.
        when {
            (state.flags and 2) != 0 -> {
                val shareItem = state.shareItem()
                title = shareItem?.shareInfo?.fileName
                // A missing duration or size is formatted as 0 rather than left out.
                size = "${SearchFormatter.formatDuration(shareItem?.shareInfo?.duration ?: 0)} " +
                        SnifferUtils.formatSize(shareItem?.shareInfo?.fileSize ?: 0)
                iconUrl = shareItem?.shareInfo?.shareThumbs?.thumbUrl1
            }
            (state.flags and 4) != 0 -> {
                val cloudShareItem = state.cloudShareItem()
                title = cloudShareItem?.shareInfo?.fileName
                size = "${SearchFormatter.formatDuration(cloudShareItem?.shareInfo?.duration ?: 0)} " +
                        SnifferUtils.formatSize(cloudShareItem?.shareInfo?.fileSize ?: 0)
                iconUrl = cloudShareItem?.shareInfo?.shareThumbs?.thumbUrl1
            }
            (state.flags and 1) != 0 -> {
                val resourceItem = state.resourceItem()
                val parseItem = resourceItem?.let { ResourceParser.parse(it, currentPage, null, 0) }

                title = parseItem?.name
                size = parseItem?.size
                iconUrl = parseItem?.icon
                placeholderIcon = parseItem?.placeholderRes() ?: 0
            }
        }

        requireView().findViewById<TextView>(R.id.tv_title).text = title ?: ""
        requireView().findViewById<TextView>(R.id.tv_duration_size).text = size ?: ""
        // A placeholder of 0 means the parsed item supplied none, so the movie icon is used; the
        // same drawable fills all three drawable arguments of the loader.
        val iconResId = placeholderIcon.takeIf { it != 0 } ?: R.drawable.icon_preview_movie
        GlideImageLoader.instance().load(
            iconUrl, iconResId, iconResId,
            iconResId, true,
            requireView().findViewById<RoundedImageView>(R.id.iv_thumb), null
        )
        // Every refresh resets the path label to the view model's currentFolder.
        showPath(vmSmooth.currentFolder())
    }

    private fun showRemoteCapacity() {
        // A new use case is built on each call, and its LiveData is observed with the view
        // lifecycle, so the observer stops with the view.
        val useCase = RemoteCapacityUseCase(BaseApplication.getContext())
        useCase.action().observe(viewLifecycleOwner) { result ->
            when (result.code) {
                1 -> {
                    // Shows free space as total minus used; e.g. total 10 GB and used 4 GB show 6
                    // GB. Nothing changes when the quota is null.
                    val quota = result.quota()
                    quota?.let {
                        requireView().findViewById<TextView>(R.id.tv_available).text =
                            getString(R.string.available_space, FileSizeFormatter.formatSize(it.total - it.used))
                    }
                }
                2 -> {
                    // A result without an error bundle is ignored. A network error shows a toast,
                    // and a bundle carrying an error code also shows an error dialog, so both can
                    // appear for one result.
                    val errorBundle = result.errorBundle() ?: return@observe
                    if (ServiceErrorUtils.isNetworkError(errorBundle)) {
                        ToastUtils.show(context, R.string.net_error)
                    }
                    if (errorBundle.containsKey("com.jaldevel.drive.ERROR")) {
                        activity?.let { hostActivity ->
                            val errorCode = errorBundle.getInt("com.jaldevel.drive.ERROR")
                            ErrorDialogHelper().showError(
                                hostActivity, errorCode
                            )
                            // If extra error info is present, a second dialog is shown after the
                            // error-code dialog.
                            val remoteExceptionInfo = errorBundle.getParcelable<RemoteExceptionInfo>(
                                "com.jaldevel.drive.ERROR_INFO"
                            )
                            remoteExceptionInfo?.let {
                                ErrorDialogHelper().showErrorInfo(hostActivity, it)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showLoading() {
        // Safe mode is set before each play or cancel call; the nullable calls tolerate a layout
        // without these views.
        requireView().findViewById<FrameLayout>(R.id.tv_start_layout)?.show()
        requireView().findViewById<DynamicHostLottieView>(R.id.lottie_loading)?.setSafeMode(true)
        requireView().findViewById<DynamicHostLottieView>(R.id.lottie_loading)?.playAnimation()
    }

    private fun hideLoading() {
        requireView().findViewById<FrameLayout>(R.id.tv_start_layout)?.hide()
        requireView().findViewById<DynamicHostLottieView>(R.id.lottie_loading)?.setSafeMode(true)
        requireView().findViewById<DynamicHostLottieView>(R.id.lottie_loading)?.cancelAnimation()
    }

    private fun showPath(cloudFile: CloudFile) {
        // An empty path or a lone connector shows the drive label, and "/apps" shows the app-data
        // label. Otherwise one trailing connector is trimmed and everything up to the last
        // connector is dropped; e.g. with a slash connector "/Movies/Kids/" becomes "Kids".
        var path: String = cloudFile.filePath
        if (TextUtils.isEmpty(path) || path == FileNameUtils.PATH_CONNECTOR) {
            path = getString(R.string.category_netdisk)
        } else {
            if (path == "/apps") {
                path = getString(R.string.my_app_data)
            } else {
                if (path.endsWith(FileNameUtils.PATH_CONNECTOR)) {
                    path = path.substring(0, path.length - 1)
                }
                val lastSplashPos = path.lastIndexOf(FileNameUtils.PATH_CONNECTOR)
                if (lastSplashPos != -1) {
                    path = path.substring(lastSplashPos + 1)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_cloud_path).text = path
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the folder picker's result.
         */
        private const val REQUEST_CODE_SELECT = 12345

        fun show(activity: FragmentActivity, vmSmooth: SmoothPlayViewModel) {
            val fragment = SmoothPlayDialogFragment()
            // The view model is set before showNow, because showNow runs the transaction
            // immediately and onViewCreated reads vmSmooth during it.
            fragment.vmSmooth = vmSmooth
            fragment.showNow(activity.supportFragmentManager, "SmoothPlayDialogFragment")
        }
    }
}
