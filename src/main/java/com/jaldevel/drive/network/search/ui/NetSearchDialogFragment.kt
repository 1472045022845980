/*
 * Shows a full-height bottom sheet that lists parse results, lets the user toggle two option rows,
 * pick a destination folder, rename items and start saving them. All state lives in a
 * ParseViewModel, either handed in through show() or obtained from a ViewModelProvider. The
 * fragment only observes its LiveData and forwards clicks back to it. The parseResult status
 * switches between the loading, list, failure and empty layouts, while the checkbox and
 * save-progress streams restyle the option rows and the save button with custom gradient
 * drawables. Folder choice goes to SelectFolderActivity and returns through onActivityResult into
 * selectedPath. Save outcomes arrive as toastMessage or successCount and end in an ad dialog or
 * toast, dismissal and vm.reset().
 */
package com.jaldevel.drive.network.search.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.ads.view.showAdDialog
import com.jaldevel.drive.base.service.hasError
import com.jaldevel.drive.business.core.domain.usecase.QuotaUseCase
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.component.base.DefaultExceptionHandler
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.kernel.android.util.file.FileUtils
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.search.ui.adapter.ParseAdapter
import com.jaldevel.drive.network.search.ui.model.ParseItem
import com.jaldevel.drive.network.search.ui.model.ParseResult2
import com.jaldevel.drive.network.search.ui.viewmodel.ParseViewModel
import com.jaldevel.drive.sniffer.util.UrlUtils
import com.jaldevel.drive.statistics.StatisticsBase
import com.jaldevel.drive.transfer.download.DownloadTaskProviderHelper
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.EditLoadingDialog
import com.jaldevel.drive.util.DensityUtils
import com.jaldevel.drive.util.FileSizeFormatter
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.invisible
import com.torsavio.united.widget.show
import com.torsavio.united.widget.visible
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("Detector")
class NetSearchDialogFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         * The model and the reparse callback are set before showNow, which commits synchronously,
         * so both are in place by onCreate and onViewCreated. The tag passed here is the same one
         * showAdOrToast looks up to dismiss the sheet.
         */
        fun show(activity: FragmentActivity, vm: ParseViewModel, onReparse: () -> Unit) {
            val dialog = NetSearchDialogFragment()
            dialog.vmDefault = vm
            dialog.onReparse = onReparse
            dialog.showNow(activity.supportFragmentManager, "NetSearchDialogFragment")
        }
    }

    /**
     * Holds the model injected by show(). A fragment the system rebuilds through its no-argument
     * constructor has this as null and falls back to vmLazy.
     */
    private var vmDefault: ParseViewModel? = null

    // 优先使用 activity 作用域的 ViewModel，否则使用 fragment 作用域
    private val vmLazy: ParseViewModel by lazy {
        activity?.let { activity ->
            val application = activity.application
            if (application !is BaseApplication) {
                throw IllegalStateException("curApplication($application) is not BaseApplication")
            }
            ViewModelProvider(activity, ViewModelFactories.create(application))[ParseViewModel::class.java]
        } ?: run {
            val application = activity?.application
            if (application !is BaseApplication) {
                throw IllegalStateException("curApplication($application) is not BaseApplication")
            }
            ViewModelProvider(this, ViewModelFactories.create(application))[ParseViewModel::class.java]
        }
    }

    /**
     * Every access resolves the model again: the injected instance if present, otherwise the
     * lazily created one, which is built once and then reused.
     */
    internal val vm: ParseViewModel get() = vmDefault ?: vmLazy

    /**
     * Defaults to a no-op, so the retry button only calls something when show() supplied a
     * callback.
     */
    private var onReparse: () -> Unit = {}
    private var originalSoftInputMode: Int? = null

    /**
     * Built once per fragment instance and shared by the list and the rename dialog. The first
     * callback toggles an item's selection in the model; the second opens the rename dialog for
     * that item.
     */
    private val adapter: ParseAdapter by lazy {
        ParseAdapter(
            { vm.toggleSelect(it) },
            { showRenameDialog(it) },
        )
    }

    internal fun showRenameDialog(item: ParseItem) {
        val renameDialog = EditLoadingDialog.build(context, EditLoadingDialog.Type.NORMAL).apply {
            setTitle(R.string.common_rename)
            setRightBtnText(R.string.common_confirm)
            val disableColor = resources.getColor(R.color.gray_666666)
            val enableColor = resources.getColor(R.color.blue_1087FF)
            // The confirm button starts disabled even with the name already filled in. Only the
            // length listener below enables it, once the text length is non-zero, and the colour
            // is always recomputed from the enabled state.
            rightBtn.isEnabled = false
            rightBtn.setTextColor(if (rightBtn.isEnabled) enableColor else disableColor)
            editText.setText(item.name)
            editText.setOnLengthChangeListener {
                rightBtn.isEnabled = it != 0
                rightBtn.setTextColor(if (rightBtn.isEnabled) enableColor else disableColor)
            }
            setLeftBtnOnClickListener {
                dismiss()
            }
            setRightBtnOnClickListener {
                // The dialog closes first. Then the trimmed, normalized text is stored through the
                // model, and the whole list is redrawn, because the changed row position is not
                // tracked here.
                dismiss()
                vm.renameItem(item, UrlUtils.normalizeUrl(editText.text.toString().trim()))
                adapter.notifyDataSetChanged()
            }
            setOnShowListener {
                // Focus and select-all happen only when there is text, so typing replaces the old
                // name at once.
                if (!editText.text.isNullOrEmpty()) {
                    editText.requestFocus()
                    editText.selectAll()
                }
            }
            setOnDismissListener {
                val rv = view?.findViewById<RecyclerView>(R.id.result_list_rv)
                // The list is laid out again 100 ms after the rename dialog closes. Nothing is
                // done if this runs after the fragment view is gone.
                rv?.postDelayed({ rv.requestLayout() }, 100)
            }
        }
        renameDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE with the full-height style removes the dialog title bar, and the style
        // sets the sheet's look before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.fullHeightBottomSheet)
        // ADJUST_NOTHING keeps the keyboard from resizing or panning the host window behind the
        // sheet; the host's own mode comes back in onDestroy.
        originalSoftInputMode = activity?.window?.attributes?.softInputMode
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window is anchored to the bottom and stretched to full width. The window also
        // gets ADJUST_NOTHING, so the keyboard does not move the sheet itself.
        dialog?.window?.apply {
            val windowAttributes = attributes ?: WindowManager.LayoutParams()
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.View_Base_BottomSheetDialog_Full_Animation)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            windowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = windowAttributes
        }
        // The fragment's view sits inside the bottom sheet container, so its parent drives the
        // behavior. Forcing STATE_EXPANDED opens the sheet fully instead of at a peek height.
        val parent = view?.parent as? View
        if (parent != null) {
            val behavior = BottomSheetBehavior.from(parent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_net_search_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is attached before the observers are registered, so the first parseResult
        // delivered can fill the list. Loading starts only after every observer is in place.
        requireView().findViewById<RecyclerView>(R.id.result_list_rv).adapter = adapter
        subscribeLiveData()
        setListener()
        vm.loadData()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // The request code must match the one passed to startActivityForResult in setListener.
            // A cancelled pick or a missing extra leaves the current path unchanged.
            requestCode == 0x3039 && resultCode == Activity.RESULT_OK -> {
                d("return path", "NetSearchDialogFragment")
                val path = data?.getParcelableExtra<CloudFile>("SELECT_PATH")
                path?.let {
                    // Writing selectedPath triggers its observer, which updates the destination
                    // label through showPath.
                    vm.selectedPath.value = it
                }
            }
        }
    }

    private fun subscribeLiveData() {
        // Each selected folder is shown by name.
        vm.selectedPath.observe(viewLifecycleOwner) {
            showPath(it)
        }
        // The remote quota is requested once here and again after every successful result in
        // status 0.
        showRemoteCapacity()
        vm.parseResult.observe(viewLifecycleOwner) { result ->
            result ?: return@observe
            // Status 0 shows the result list, 1 the loading animation, 2 the failure layout with
            // its icon, message and retry, and 3 the empty layout. The title is hidden only in
            // status 2, and any other status value leaves the layouts untouched.
            when (result.status) {
                0 -> {
                    requireView().findViewById<TextView>(R.id.titleTv).show()
                    hideLoading()
                    requireView().findViewById<View>(R.id.emptyLayout).visible(false)
                    requireView().findViewById<ConstraintLayout>(R.id.haveDataLayout).visible(true)
                    requireView().findViewById<View>(R.id.failLayout).visible(false)
                    adapter.setItems(result.data)
                    // For data types 0, 1 and 2 the video count label is removed. Any other type
                    // leaves it as it is.
                    when (result.data.dataType) {
                        0, 1, 2 -> {
                            requireView().findViewById<TextView>(R.id.videoCountTV).gone()
                        }
                    }
                    // Free space is refreshed on both sides on each successful result.
                    showLocalCapacity()
                    showRemoteCapacity()
                }
                1 -> {
                    requireView().findViewById<TextView>(R.id.titleTv).show()
                    showLoading()
                    requireView().findViewById<View>(R.id.emptyLayout).visible(false)
                    requireView().findViewById<ConstraintLayout>(R.id.haveDataLayout).visible(false)
                    requireView().findViewById<View>(R.id.failLayout).visible(false)
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.titleTv).invisible()
                    requireView().findViewById<View>(R.id.emptyLayout).visible(false)
                    requireView().findViewById<ConstraintLayout>(R.id.haveDataLayout).visible(false)
                    hideLoading()
                    requireView().findViewById<View>(R.id.failLayout).visible(true)
                    updateFailView(result)
                }
                3 -> {
                    requireView().findViewById<TextView>(R.id.titleTv).show()
                    requireView().findViewById<View>(R.id.emptyLayout).visible(true)
                    requireView().findViewById<ConstraintLayout>(R.id.haveDataLayout).visible(false)
                    hideLoading()
                    requireView().findViewById<View>(R.id.failLayout).visible(false)
                }
            }
        }
        vm.loading.observe(viewLifecycleOwner) {
        }
        // Both option rows follow the same pattern: the background and checkbox icon follow the
        // flag, then the save button is re-evaluated, because canSave may depend on the flags. A
        // detached fragment without a context skips the update.
        vm.firstChecked.observe(viewLifecycleOwner) { checked ->
            val ctx = context ?: return@observe
            requireView().findViewById<LinearLayout>(R.id.first_ll).background =
                if (checked) selectedBg else unselectBg
            requireView().findViewById<ImageView>(R.id.first_iv)
                .setImageDrawable(ContextCompat.getDrawable(ctx, if (checked) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked))
            updateSaveTvState()
        }
        vm.secondChecked.observe(viewLifecycleOwner) { checked ->
            val ctx = context ?: return@observe
            requireView().findViewById<LinearLayout>(R.id.second_ll).background =
                if (checked) selectedBg else unselectBg
            requireView().findViewById<ImageView>(R.id.second_iv)
                .setImageDrawable(ContextCompat.getDrawable(ctx, if (checked) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked))
            updateSaveTvState()
        }
        // Save progress changes only the save button style here; the row click handlers read the
        // same value to block toggling.
        vm.saveInProgress.observe(viewLifecycleOwner) {
            updateSaveTvState()
        }
        // Messages are ignored once the model reports it was cancelled. A negative first value is
        // ignored; 0 gives a plain toast and resets the model while the sheet stays open; any
        // positive value goes through showAdOrToast, which also dismisses the sheet.
        vm.toastMessage.observe(viewLifecycleOwner) { info ->
            if (vm.isCancelled()) return@observe
            info ?: return@observe
            if (info.first >= 0) {
                if (info.first == 0) {
                    ToastUtils.showToast(info.second)
                    vm.reset()
                } else {
                    showAdOrToast(info.second)
                }
            }
        }
        vm.successCount.observe(viewLifecycleOwner) { count ->
            if (vm.isCancelled()) return@observe
            val ctx = context ?: return@observe
            // A zero count produces nothing. A count of 3, for example, is formatted into the
            // success string and handed to showAdOrToast.
            if (count > 0) {
                val text = ctx.getString(R.string.net_search_save_success_count, count)
                showAdOrToast(text)
            }
        }
        // The hint text is assembled from two other strings inserted into one template.
        requireView().findViewById<TextView>(R.id.free_rule_tv)?.let {
            it.text = it.context.getString(
                R.string.pro_function_hint_content,
                it.context.getString(R.string.path_transfer_list),
                it.context.getString(R.string.buy_file_record),
            )
        }
    }

    /**
     * showAdDialog returns whether it showed the ad; when it did not, the same text appears as a
     * toast instead. The sheet is then dismissed whatever happened, and the model is reset.
     */
    private fun showAdOrToast(taskName: String) {
        val activity = activity ?: return
        if (!showAdDialog(activity, taskName, AdManager.getAdPlace(), null, {
                // The ad dialog's callback opens the transfer list on tab 0 while the current
                // account has cloud files downloading, and on tab 2 otherwise.
                val downloadingFiles = DownloadTaskProviderHelper(AccountSession.getUid()).downloadingCloudFiles
                if (downloadingFiles.isNotEmpty()) {
                    DriveContext.openTransferListTabActivity(activity, 0)
                } else {
                    DriveContext.openTransferListTabActivity(activity, 2)
                }
            })
        ) {
            ToastUtils.showToast(taskName)
        }
        (activity.supportFragmentManager.findFragmentByTag("NetSearchDialogFragment") as? DialogFragment)?.dismissAllowingStateLoss()
        vm.reset()
    }

    /**
     * Called from both checkbox observers and the save-progress observer, so the button style
     * always reflects the latest vm.canSave().
     */
    private fun updateSaveTvState() {
        val ctx = context ?: return
        if (vm.canSave()) {
            requireView().findViewById<TextView>(R.id.action_tv).background =
                ContextCompat.getDrawable(ctx, R.drawable.btn_bg)
        } else {
            requireView().findViewById<TextView>(R.id.action_tv).background = saveBtnDisableBg
        }
    }

    /**
     * Each of these getters builds a new drawable on every access. With a stroke of 0 the disabled
     * button gets no border, only a three-colour top-to-bottom gradient.
     */
    private val saveBtnDisableBg get() = getCustomShape(20f, 0f, R.color.disable_save_gradient_color1, 0, R.color.disable_save_gradient_color2, R.color.disable_save_gradient_color3)

    /**
     * The two row backgrounds differ only in border colour. Their single fill colour is doubled in
     * getCustomShape, because LinearGradient needs at least two colours.
     */
    private val selectedBg get() = getCustomShape(8f, 1f, R.color.blue_40C2EA, 0, R.color.transfer_checked_bg_color)

    private val unselectBg get() = getCustomShape(8f, 1f, R.color.black4, 0, R.color.transfer_checked_bg_color)

    // colorsStr: 渐变颜色，不足两个时补足
    // orientation: 1(默认): Up to Bottom; 其他: Left to Right
    private fun getCustomShape(
        radius: Float,
        strokeWidth: Float = 1f,
        strokeColor: Int = R.color.disable_save_gradient_color1,
        orientation: Int = 1, vararg colorsStr: Int,
    ) = ShapeDrawable(object : Shape() {
        override fun draw(canvas: Canvas?, paint: Paint?) {
            // The drawing works from the canvas size, so it follows the view it is painted into.
            // Without a context, after detachment, nothing is drawn.
            val context = context ?: return
            val canvasNonNull = canvas ?: return
            // 外圈背景渐变
            val path1 = Path()
            val l1 = 0f
            val t1 = 0f
            val r1 = canvasNonNull.width.toFloat()
            val b1 = canvasNonNull.height.toFloat()
            path1.addRoundRect(l1, t1, r1, b1, DensityUtils.dp2px(radius), DensityUtils.dp2px(radius), Path.Direction.CW)
            val paintIn = Paint().apply {
                isAntiAlias = true
            }
            // The vararg values are colour resource ids and are resolved to colours just before
            // the shader is built.
            val shader2Color = colorsStr.toMutableList()
            if (shader2Color.size <= 0) {
                val color = ContextCompat.getColor(context, R.color.disable_save_gradient_color1)
                shader2Color.add(color)
                shader2Color.add(color)
            } else if (shader2Color.size == 1) {
                shader2Color.add(shader2Color[0])
            }
            val shader2 = shader2Color.map { ContextCompat.getColor(context, it) }.toIntArray()
            paintIn.shader = if (orientation == 1) {
                LinearGradient(0f, 0f, 0f, canvasNonNull.height.toFloat(), shader2, null, Shader.TileMode.CLAMP)
            } else {
                LinearGradient(0f, 0f, canvasNonNull.width.toFloat(), 0f, shader2, null, Shader.TileMode.CLAMP)
            }
            canvasNonNull.drawPath(path1, paintIn)
            // 边框颜色
            val strokePix = DensityUtils.dp2px(strokeWidth)
            // The border path is inset by the stroke width on every side, and the stroke is
            // centred on the path. With a strokePix of 3, for example, the path runs from 3 to
            // width − 3, and the painted line covers 1.5 to 4.5 from each edge.
            if (strokePix > 0) {
                val path = Path()
                val left = strokePix
                val top = strokePix
                val right = canvasNonNull.width - strokePix
                val bottom = canvasNonNull.height - strokePix
                path.addRoundRect(left, top, right, bottom, DensityUtils.dp2px(radius), DensityUtils.dp2px(radius), Path.Direction.CW)
                val paintEdge = Paint().apply {
                    isAntiAlias = true
                    this.strokeWidth = strokePix
                    style = Paint.Style.STROKE
                    color = ContextCompat.getColor(context, strokeColor)
                }
                canvasNonNull.drawPath(path, paintEdge)
            }
        }
    })

    private fun updateFailView(result: ParseResult2) {
        // Both the icon and the message come from the failed result itself.
        requireView().findViewById<ImageView>(R.id.error_view_iv).setImageResource(result.errorIcon)
        requireView().findViewById<TextView>(R.id.error_view_hint_tv).text = result.errorMsg
        requireView().findViewById<TextView>(R.id.error_view_retry_tv).setOnClickListener {
            // A retry runs the callback from show(), also asks a NetSearchActivity host to parse
            // again, and posts status 1, so the loading layout replaces the failure view right
            // away.
            onReparse()
            (activity as? NetSearchActivity)?.reParse()
            vm.parseResult.postValue(ParseResult2(1))
        }
    }

    private fun setListener() {
        requireView().findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.action_tv).setOnClickListener {
            // Taps are ignored while saving is not allowed. The save starts only when the host is
            // a BaseActivity and ensureLogin passes.
            if (!vm.canSave()) {
                return@setOnClickListener
            }
            (activity as? BaseActivity)?.let { activity ->
                if (vm.ensureLogin(activity)) {
                    vm.startSave()
                }
            }
            // The click event is logged even when no save was started because of login; a missing
            // page or channel is logged as "others".
            StatisticsBase.logEvent("network_search_save_click", vm.currentPage?.channelName ?: "others")
        }
        requireView().findViewById<LinearLayout>(R.id.output_ll).setOnClickListener { view ->
            d("choose path", "NetSearchDialogFragment")
            if (activity != null) {
                val selectPath = vm.selectedPath.value
                // The currently selected folder goes along under "SELECT_PATH", the same key
                // onActivityResult reads the chosen folder back from.
                startActivityForResult(
                    Intent {
                        "STYLE_TYPE" - 103
                        "STYLE_TYPE" - 103
                        "SELECT_PATH" - selectPath
                    }.setClass(view.context, SelectFolderActivity::class.java),
                    0x3039
                )
            }
        }
        requireView().findViewById<LinearLayout>(R.id.first_ll).setOnClickListener {
            // Both option rows are locked while a save is running, so the choices cannot change
            // mid-save.
            if (vm.saveInProgress.value == true) return@setOnClickListener
            vm.toggleFirst()
        }
        requireView().findViewById<LinearLayout>(R.id.second_ll).setOnClickListener {
            if (vm.saveInProgress.value == true) return@setOnClickListener
            vm.toggleSecond()
        }
    }

    private fun showRemoteCapacity() {
        val application = BaseApplication.getContext()
        // Each call creates a new use case and adds another observer tied to the view lifecycle,
        // and these observers are removed when the view is destroyed.
        QuotaUseCase(application).action.invoke().observe(viewLifecycleOwner) { result ->
            when (result.code) {
                // Code 1 shows the remaining quota as total minus used. Code 2 reports errors; any
                // other code is ignored.
                1 -> {
                    result.quota?.let { quota ->
                        requireView().findViewById<TextView>(R.id.capacity_default_tv).text =
                            getString(R.string.capacity, FileSizeFormatter.formatSize(quota.total - quota.used))
                    }
                }
                2 -> {
                    val bundle = result.bundle ?: return@observe
                    // A generic error toast and the specific error handling below are independent
                    // checks, so both can appear for the same bundle.
                    if (bundle.hasError()) {
                        ToastUtils.showToastRes(context, R.string.get_remote_capacity_error)
                    }
                    // An error number under this key is shown through DefaultExceptionHandler,
                    // followed by the detailed remote exception info when the bundle also carries
                    // it.
                    if (bundle.containsKey("com.jaldevel.drive.ERROR")) {
                        val activity = activity ?: return@observe
                        val errno = bundle.getInt("com.jaldevel.drive.ERROR")
                        DefaultExceptionHandler().showErrorCode(activity, errno)
                        val errorInfo: RemoteExceptionInfo? = bundle.getParcelable("com.jaldevel.drive.ERROR_INFO")
                        errorInfo?.let {
                            DefaultExceptionHandler().showRemoteException(activity, errorInfo)
                        }
                    }
                }
                else -> {
                    // ignore
                }
            }
        }
    }

    private fun showLocalCapacity() {
        // The figures come from the file system of the device's data directory.
        val stat = StatFs(Environment.getDataDirectory().path)
        // availableBlocks * blockSize gives the bytes the app can use, and dividing by 1024 * 1024
        // gives MB. For example, 5,368,709,120 bytes is 5120.0 MB, which shows as 5.00GB.
        val usableSize = (stat.availableBlocksLong * stat.blockSizeLong).toFloat() / (1024 * 1024)
        val sizeStr = usableSize.div(1024).let {
            // Free space of 1 GB or more is shown in GB, and less in MB, so 512 MB shows as
            // 512.00MB. String.format uses the default locale, so the decimal separator can vary.
            if (it >= 1) {
                "${String.format("%.2f", it)}GB"
            } else {
                "${String.format("%.2f", usableSize)}MB"
            }
        }

        requireView().findViewById<TextView>(R.id.net_search_capacity_tv).text =
            getString(R.string.capacity, sizeStr)
    }

    /**
     * An empty path or the bare connector shows the drive's root label, and "/apps" shows the app
     * data label. Otherwise one trailing connector is dropped and only the text after the last
     * connector remains; with "/" as the connector, "/a/b/" would show as "b".
     */
    private fun showPath(file: CloudFile) {
        val filePath = file.filePath
        val text = when {
            TextUtils.isEmpty(filePath) || filePath == FileUtils.PATH_CONNECTOR -> getString(R.string.category_netdisk)
            filePath == "/apps" -> getString(R.string.my_app_data)
            else -> {
                var clippedPath = filePath
                if (clippedPath.endsWith(FileUtils.PATH_CONNECTOR)) {
                    clippedPath = clippedPath.substring(0, clippedPath.length - 1)
                }

                with(clippedPath.lastIndexOf(FileUtils.PATH_CONNECTOR)) {
                    if (this != -1) {
                        clippedPath.substring(this + 1)
                    } else {
                        clippedPath
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.destination_tv).text = text
    }

    private fun showLoading() {
        // The container is made visible before the animation starts, so it plays where the user
        // can see it.
        requireView().findViewById<View>(R.id.loading_container)?.show()
        requireView().findViewById<DynamicHostLottieView>(R.id.loading_lav)?.setSafeMode(true)
        requireView().findViewById<DynamicHostLottieView>(R.id.loading_lav)?.playAnimation()
    }

    // Nullable view access, because this also runs from onDestroy, after the view is gone.
    private fun hideLoading() {
        view?.findViewById<View>(R.id.loading_container)?.gone()
        view?.findViewById<DynamicHostLottieView>(R.id.loading_lav)?.setSafeMode(true)
        view?.findViewById<DynamicHostLottieView>(R.id.loading_lav)?.cancelAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The loading animation is stopped before the host's saved soft input mode is put back. If
        // no mode was read in onCreate, the window keeps ADJUST_NOTHING.
        hideLoading()
        originalSoftInputMode?.let { activity?.window?.setSoftInputMode(it) }
    }
}
