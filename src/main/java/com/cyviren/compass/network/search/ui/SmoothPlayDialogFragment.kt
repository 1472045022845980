/*
 * Shows a bottom sheet where the user starts smooth playback of a found resource, picks the cloud
 * folder it is saved to and sees the remaining cloud space. All state lives in a
 * SmoothPlayViewModel, either handed in by show() or taken from the host activity. The sheet
 * observes that view model's result, save-folder and request-state LiveData and redraws from them:
 * the result status sets the button label, a rotating spinner and the folder row colour, while
 * request state sets a separate Lottie overlay. Folder choice goes out to SelectFolderActivity and
 * comes back through onActivityResult into the save-folder LiveData, whose observer then redraws
 * the path. Display events are reported once per status change, and a close event is reported on
 * destroy.
 */
package com.cyviren.compass.network.search.ui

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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.sniffer.util.formatSize
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.toGone
import com.torsavio.united.widget.toVisible
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.core.domain.usecase.GetCapacityUseCase
import com.cyviren.compass.component.base.ErrorDialogHelper
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.network.search.sniffer.formatSecondsDuration
import com.cyviren.compass.network.search.ui.result.ServerRequestUiState
import com.cyviren.compass.network.search.ui.result.toResourceItemUiState
import com.cyviren.compass.network.search.ui.viewmodel.SmoothPlayViewModel
import com.cyviren.compass.statistics.clickEventTrace
import com.cyviren.compass.statistics.viewEventTrace
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.viewmodel.AppViewModelFactory

@Tag("SmoothPlayDialogFragment")
class SmoothPlayDialogFragment : BottomSheetDialogFragment() {
    
    /**
     * Set only by show() before the fragment is added. It is a plain field, not stored in
     * arguments or saved state, so a fragment recreated by the system starts with null here and
     * falls back to vmLazy.
     */
    private var vm: SmoothPlayViewModel? = null
    
    // 用于防止重复上报 dialog 显示事件的变量
    private var lastReportShowDialogKey: String = ""
    /**
     * Holds the host window's soft input mode from before onCreate changed it, so onDestroy can
     * put it back; null if there was no activity or window at that time.
     */
    private var originalSoftInputMode: Int? = null
    
    // 跟随页面为宿主页面
    private val vmLazy by lazy {
        // When an activity is attached, the view model is scoped to it, so this sheet shares the
        // instance other screens of that activity use. Both branches require the application to be
        // a BaseApplication and throw IllegalStateException otherwise, because the factory is
        // built from it.
        activity?.let { act ->
            val mainApp = act.application
            if (mainApp !is BaseApplication) {
                throw IllegalStateException("curApplication($mainApp) is not BaseApplication")
            }
            ViewModelProvider(act, AppViewModelFactory.getFactory(mainApp))
                .get(SmoothPlayViewModel::class.java)
        } ?: run {
            val curApplication = activity?.application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(this, AppViewModelFactory.getFactory(curApplication))
                .get(SmoothPlayViewModel::class.java)
        }
    }
    
    /**
     * Every access prefers the instance passed to show(), and only touches the lazy lookup when
     * none was given.
     */
    private val vmSmooth get() = vm ?: vmLazy
    
    companion object {
        /**
         * showNow commits the transaction at once, so the fragment is added by the time this
         * returns. The view model is assigned before that, so it is already in place when the
         * lifecycle callbacks read it.
         */
        fun show(activity: FragmentActivity, vmSmooth: SmoothPlayViewModel) {
            val dialog = SmoothPlayDialogFragment()
            dialog.vm = vmSmooth
            dialog.showNow(activity.supportFragmentManager, "SmoothPlayDialogFragment")
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity's mode is saved before it is overwritten, so that onDestroy can
        // restore it.
        setStyle(STYLE_NO_TITLE, R.style.ModerDialogTheme)
        originalSoftInputMode = activity?.window?.attributes?.softInputMode
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun onStart() {
        super.onStart()
        // The dialog has its own window, so the same adjust-nothing mode is also set there once
        // that window exists at start.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_smooth_play_dialog, container, false)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops the rotation callbacks, which call requireView and would throw
        // once the view is gone.
        loadingAnimation.cancel()
        originalSoftInputMode?.let { activity?.window?.setSoftInputMode(it) }
        
        // The close event is sent only when the play state is 2. Any other state, including null,
        // closes without reporting.
        val playState = vmSmooth.getPlayState()
        if (playState != null && playState == 2) {
            // 上报流畅播放进度页面关闭事件
            clickEventTrace(
                "smooth_playback_progress_close",
                referrer = vmSmooth.referrer
            ) {
                to("origin_url", vmSmooth.getEncodedOriginUrl())
                to("resource_url", vmSmooth.getEncodedResourceUrl())
            }
        }
    }
    
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancels on dismiss as well, so the spinner stops even if destroy comes later.
        loadingAnimation.cancel()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered first. LiveData delivers their values only once the view
        // lifecycle starts, so updateView then fills the name, size, icon and path from whatever
        // result the view model already holds.
        subscribeLiveData()
        setListener()
        updateView()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    // 订阅 LiveData
    private fun subscribeLiveData() {
        // Redraws the folder row each time the save folder changes, including after
        // onActivityResult writes a new choice.
        vmSmooth.saveSmoothDirLiveData.observe(viewLifecycleOwner) {
            showPath(it)
        }
        
        showRemoteCapacity()
        
        vmSmooth.smoothResultLiveData.observe(viewLifecycleOwner) {
            if (it == null)
                return@observe
            // Status 0 and 1 both reset the button and make the folder row look enabled; 1 also
            // redraws the file info. 2 starts the spinner and greys the row, 3 shows the plain
            // play label with the row greyed, and 4 offers a retry with the row enabled. Any other
            // value is ignored.
            when (it.status) {
                0 -> {
                    stopLoading()
                    requireView().findViewById<TextView>(R.id.saveTv).text =
                        getString(R.string.mars_sniffer_smooth_play_now)
                    setChooseFileEnable(true)
                }
                
                1 -> {
                    stopLoading()
                    updateView()
                    // Reports are de-duplicated in reportDialogShow, so repeated status 1
                    // deliveries send this event once.
                    reportDialogShow("smooth_playback_popup_show")
                    requireView().findViewById<TextView>(R.id.saveTv).text =
                        getString(R.string.mars_sniffer_smooth_play_now)
                    setChooseFileEnable(true)
                }
                2 -> {
                    startLoading()
                    requireView().findViewById<TextView>(R.id.saveTv).text =
                        getString(R.string.mars_sniffer_smooth_play_please_wait)
                    setChooseFileEnable(false)
                    reportDialogShow("smooth_playback_progress_popup_show")
                }
                3 -> {
                    stopLoading()
                    requireView().findViewById<TextView>(R.id.saveTv).text =
                        getString(R.string.mars_sniffer_play_now)
                    setChooseFileEnable(false)
                    reportDialogShow("smooth_playback_playnow_popup_show")
                }
                4 -> {
                    setChooseFileEnable(true)
                    stopLoading()
                    requireView().findViewById<TextView>(R.id.saveTv).text =
                        getString(R.string.mars_sniffer_smooth_retry)
                    reportDialogShow("smooth_playback_retry_popup_show")
                }
            }
        }
        
        vmSmooth.searchStateLiveData.observe(viewLifecycleOwner) {
            if (it == null)
                return@observe
            updateLoadingState(it)
        }
    }
    
    // 更新加载状态
    private fun updateLoadingState(recorder: ServerRequestUiState) {
        // The overlay shows while either request field equals 1. Any other combination hides it,
        // for example urlRequest 2 with featureRequest 0.
        if (recorder.urlRequest == 1
            || recorder.featureRequest == 1
        ) {
            showLoading()
        } else {
            hideLoading()
        }
    }
    
    // 更新视图
    private fun updateView() {
        // Returns without drawing anything if either the current page or the result is still
        // missing; the status 1 observer calls this again later.
        val currentPage = vmSmooth.getCurrentPage() ?: return
        val dataContainer = vmSmooth.smoothResultLiveData.value ?: return
        var fileName: String? = null
        var fileSize: String? = null
        var fileIcon: String? = null
        var defaultIcon: Int = 0
        // dataSource is read as bit flags checked in a fixed priority: bit 2 first, then 4, then
        // 1. For example, dataSource 3 uses the server URL data and dataSource 5 uses the feature
        // data, even though bit 1 is set in both.
        if ((dataContainer.dataSource and 2) != 0) {
            val data = dataContainer.serverUrlData
            fileName = data?.shareInfo?.fileName
            val duration = data?.shareInfo?.duration ?: 0L
            val size = data?.shareInfo?.fileSize ?: 0L
            fileSize = getSizeText(duration, size)
            fileIcon = data?.shareInfo?.shareThumbs?.thumbUrl1
        } else if ((dataContainer.dataSource and 4) != 0) {
            val data = dataContainer.serverFeatureData
            fileName = data?.shareInfo?.fileName
            val duration = data?.shareInfo?.duration ?: 0L
            val size = data?.shareInfo?.fileSize ?: 0L
            fileSize = getSizeText(duration, size)
            fileIcon = data?.shareInfo?.shareThumbs?.thumbUrl1
        } else if ((dataContainer.dataSource and 1) != 0) {
            val data = dataContainer.sniffingData
            val uiState = data?.let {
                // Only the sniffing branch can supply its own fallback icon. The server branches
                // leave defaultIcon at 0, so they get the generic video image below.
                it.toResourceItemUiState(currentPage, null, 0)
            }
            fileName = uiState?.name
            fileSize = uiState?.size
            fileIcon = uiState?.icon
            defaultIcon = uiState?.defaultIconResId ?: 0
        }
        
        // 设置文件信息
        requireView().findViewById<TextView>(R.id.nameTv).text = fileName ?: ""
        requireView().findViewById<TextView>(R.id.sizeTv).text = fileSize ?: ""
        
        // 加载图标
        if (defaultIcon == 0) defaultIcon = R.drawable.ic_video_big_bg
        GlideImageLoader.getInstance().loadImage(
            fileIcon, defaultIcon, defaultIcon, defaultIcon, true, requireView().findViewById<RoundedImageView>(R.id.iconImg), null
        )
        
        // 显示保存路径
        showPath(vmSmooth.getSmoothSaveDir())
    }
    
    // 获取大小文本
    private fun getSizeText(duration: Long, fileSize: Long): String {
        // A single space always separates the two parts, even when either is missing. Duration 0
        // and size 0 give " ", and duration 0 with a non-zero size gives a leading space before
        // the size.
        val builder = StringBuilder()
        if (duration != 0L) {
            builder.append(formatSecondsDuration(duration))
        }
        builder.append(' ')
        if (fileSize != 0L) {
            builder.append(fileSize.formatSize())
        }
        return builder.toString()
    }
    
    // 显示路径
    private fun showPath(file: CloudFile) {
        var path = file.filePath
        
        // An empty path or a bare connector is shown as the cloud disk root, and "/apps" as the
        // app-data folder. Any other path is cut down to its last segment after one trailing
        // connector is dropped, so a path ending in "<connector>music<connector>" shows as
        // "music".
        if (TextUtils.isEmpty(path) || path == PathUtils.PATH_CONNECTOR) {
            path = getString(R.string.category_netdisk)
        } else if (path == "/apps") {
            path = getString(R.string.my_app_data)
        } else {
            if (path.endsWith(PathUtils.PATH_CONNECTOR)) {
                path = path.substring(0, path.length - 1)
            }
            val index = path.lastIndexOf(PathUtils.PATH_CONNECTOR)
            if (index != -1) {
                path = path.substring(index + 1)
            }
        }
        
        requireView().findViewById<android.widget.TextView>(R.id.dirTv).text = path
    }
    
    // 显示远程空间
    private fun showRemoteCapacity() {
        // A new use case is built on each call, and its LiveData is observed with the view
        // lifecycle, so results that arrive after the view is destroyed are not delivered.
        val application = BaseShellApplication.getContext()
        val capacityUseCase = GetCapacityUseCase(application)
        capacityUseCase.action.invoke().observe(viewLifecycleOwner, Observer {
            when (it.code) {
                // Code 2 carries an error bundle. A network error shows a toast, and a stored
                // error code opens an error dialog, followed by a second dialog when detailed
                // error info is also present.
                2 -> {
                    val errors = it.errorBundle ?: return@Observer
                    if (ServiceHelper.hasNetworkError(errors)) {
                        ToastUtils.showToast(
                            context, R.string.network_exception_message
                        )
                    }
                    if (errors.containsKey("com.jaldevel.drive.ERROR")) {
                        val errorCode = errors.getInt(
                            "com.jaldevel.drive.ERROR"
                        )
                        activity?.let {
                            ErrorDialogHelper().showErrorCode(it, errorCode)
                            val info: RemoteExceptionInfo? = errors.getParcelable(
                                "com.jaldevel.drive.ERROR_INFO"
                            )
                            if (info != null) {
                                ErrorDialogHelper().showErrorInfo(it, info)
                            }
                        }
                    }
                }
                1 -> {
                    val data = it.data
                    data?.let {
                        requireView().findViewById<TextView>(R.id.tvRemoteRemainingSpace).text = getString(
                            R.string.smooth_play_dialog_remaining_space,
                            FileSizeFormatter.format(data.total - data.used)
                        )
                    }
                }
            }
        })
    }
    
    // 设置监听器
    private fun setListener() {
        requireView().findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            dismissAllowingStateLoss()
        }
        
        requireView().findViewById<LinearLayout>(R.id.saveContainer).setOnClickListener {
            // The play click is passed on only when the host is a BaseActivity, since the view
            // model's handler takes one; otherwise the click does nothing.
            val realActivity = activity as? BaseActivity ?: return@setOnClickListener
            vmSmooth.onPlayButtonClick(realActivity)
        }
        
        requireView().findViewById<LinearLayout>(R.id.dirLayout).setOnClickListener {
            val playState = vmSmooth.getPlayState()
            // The folder cannot be changed while the play state is 2 or 3. These are the states in
            // which the status observer greys the row, though the row itself is never disabled, so
            // this check is what blocks the click.
            if (playState == 2
                || playState == 3
            ) return@setOnClickListener
            d("choose path", "SmoothPlayDialogFragment")
            if (activity == null) return@setOnClickListener
            val selectPath = vmSmooth.saveSmoothDirLiveData.value
            // The current save folder is sent under SELECT_PATH, and onActivityResult reads the
            // chosen folder back under that same key.
            val selectIntent = Intent {
                "STYLE_TYPE" - 103
                "STYLE_TYPE" - 103
                "SELECT_PATH" - selectPath
            }.setClass(it.context, SelectFolderActivity::class.java)
            // Request code 12345 must match the check in onActivityResult, or the chosen folder is
            // dropped.
            startActivityForResult(selectIntent, 12345)
        }
    }
    
    private fun reportDialogShow(key: String) {
        // Only a key equal to the previous one is skipped, so a sequence of statuses 2, 2, 3, 2
        // reports the progress event, the play-now event and then the progress event again. The
        // record is kept per fragment instance.
        if (lastReportShowDialogKey == key) return
        lastReportShowDialogKey = key
        viewEventTrace(
            key,
            referrer = vmSmooth.referrer
        ) {
            to("origin_url", vmSmooth.getEncodedOriginUrl())
            to("resource_url", vmSmooth.getEncodedResourceUrl())
        }
    }

    /**
     * Created with the fragment but started only by startLoading. It turns the spinner image
     * through 0 to 360 degrees in a loop with even speed; no duration is set, so the animator's
     * default applies.
     */
    private val loadingAnimation: ValueAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            val value = it.animatedValue as Float
            requireView().findViewById<ImageView>(R.id.ivStartLoading).rotation = value
        }
    }
    
    private fun showLoading() {
        // This Lottie overlay is driven by request state, separately from the rotating spinner
        // that result status drives.
        requireView().findViewById<FrameLayout>(R.id.flSmoothLoadingContainer)?.toVisible()
        requireView().findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.setSafeMode(true)
        requireView().findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.playAnimation()
    }
    
    private fun hideLoading() {
        requireView().findViewById<FrameLayout>(R.id.flSmoothLoadingContainer)?.toGone()
        requireView().findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.setSafeMode(true)
        requireView().findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.cancelAnimation()
    }

    private fun startLoading() {
        requireView().findViewById<ImageView>(R.id.ivStartLoading).visibility = View.VISIBLE
        loadingAnimation.start()
    }

    private fun stopLoading() {
        requireView().findViewById<ImageView>(R.id.ivStartLoading).visibility = View.GONE
        loadingAnimation.cancel()
    }

    private fun setChooseFileEnable(enable: Boolean) {
        val colorId = if (enable) R.color.color_0797c4 else R.color.color_a2abbd
        // Falls back to black when the fragment has no context. Only the colour of the folder text
        // and arrow changes; clicks are gated by play state in setListener.
        val color = context?.resources?.getColor(colorId) ?: Color.BLACK
        requireView().findViewById<TextView>(R.id.dirTv).setTextColor(color)
        requireView().findViewById<AppCompatImageView>(R.id.ivDirRightArrow).imageTintList = ColorStateList.valueOf(color)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or unrelated results are ignored. A missing extra leaves the current save
        // folder unchanged, and a chosen folder is written to the LiveData, whose observer redraws
        // the path.
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            val selectPath = data?.getParcelableExtra<CloudFile>("SELECT_PATH")
            selectPath?.let {
                vmSmooth.saveSmoothDirLiveData.value = it
            }
        }
    }
}
