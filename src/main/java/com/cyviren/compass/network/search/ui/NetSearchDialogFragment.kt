/*
 * Bottom-sheet dialog that shows the results of a network resource search kept in a
 * NetSearchViewModel and lets the user pick items, rename them, choose a destination folder and
 * the remote and local save targets, then start saving. The view model is either handed in through
 * show() or resolved lazily from the host activity. LiveData observers set up in subscribeLiveData
 * switch between the loading, data, failure and empty layouts and restyle the target cards.
 * updateSaveTvState is the shared place where the save button look is recomputed, called from tab
 * changes, target toggles and saving-state changes. A save result arrives as a toast message or a
 * saved count, which shows an ad dialog or a toast and then closes the sheet; the host window's
 * soft input mode is overridden in onCreate and restored in onDestroy.
 */
package com.cyviren.compass.network.search.ui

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
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.sniffer.util.sanitizeFileName
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.view.showAddRestAdDialog
import com.cyviren.compass.business.core.domain.job.server.response.CapacityResponse
import com.cyviren.compass.business.core.domain.usecase.GetCapacityUseCase
import com.cyviren.compass.component.base.ErrorDialogHelper
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.network.search.ui.resource.ResourceAdapter
import com.cyviren.compass.network.search.ui.result.NetResourceItemUiState
import com.cyviren.compass.network.search.ui.result.ResultUiState
import com.cyviren.compass.network.search.ui.viewmodel.NetSearchViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.EditLoadingDialog
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 类名:NetSearchDialogFragment
 * 功能描述:底部选择弹框
 */
@Tag("Detector")
class NetSearchDialogFragment : BottomSheetDialogFragment() {
    /**
     * With an activity the view model is scoped to that activity, so it is the same instance the
     * activity and other activity-scoped users get from this factory. Otherwise it falls back to
     * the fragment's own scope. Both branches throw IllegalStateException unless the application
     * is a BaseApplication. The lazy block runs only on the first read of vm while vmDefault is
     * null.
     */
    private val vmLazy by lazy {
        activity?.let { activity ->
            val curApplication = activity.application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(activity, AppViewModelFactory.getFactory(curApplication)).get(NetSearchViewModel::class.java)
        } ?: run {
            val curApplication = activity?.application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(
                this@NetSearchDialogFragment,
                AppViewModelFactory.getFactory(curApplication)
            ).get(NetSearchViewModel::class.java)
        }
    }

    /**
     * Set only by show() before the fragment is committed. When present it takes precedence over
     * vmLazy. A fragment the framework re-creates on its own is built with the no-argument
     * constructor, so this stays null and vm falls back to vmLazy.
     */
    private var vmDefault: NetSearchViewModel? = null

    /**
     * Reading this getter while vmDefault is null forces vmLazy, which may throw as described
     * above.
     */
    private val vm: NetSearchViewModel
        get() {
            return vmDefault ?: vmLazy
        }

    companion object {
        /**
         * Entry point that injects the view model and the retry callback as plain fields, so they
         * must be assigned before the fragment is shown.
         */
        fun show(
            activity: FragmentActivity,
            vm: NetSearchViewModel,
            onReparse: () -> Unit
        ) {
            val fragment = NetSearchDialogFragment()
            fragment.vmDefault = vm
            fragment.onReparse = onReparse
            // showNow commits synchronously, so the fragment is attached when this returns. The
            // tag is the same one showAdOrToast looks up to dismiss the sheet.
            fragment.showNow(activity.supportFragmentManager, "NetSearchDialogFragment")
        }
    }

    /**
     * 当前 tab 数据是否有效
     */
    internal var isEffectiveTabData = true
    /**
     * Called when the retry text on the failure layout is tapped; the default does nothing.
     */
    private var onReparse: () -> Unit = {}
    /**
     * Holds the host window's soft input mode from before onCreate overrode it. It stays null when
     * there was no activity or window, and then onDestroy restores nothing.
     */
    private var originalSoftInputMode: Int? = null

    /**
     * Created on first use in onViewCreated. A check toggle is forwarded to vm.toggleItem and the
     * lambda returns true. A content tab change stores whether that tab's data is usable and
     * refreshes the save button.
     */
    private val adapter: ResourceAdapter by lazy {
        ResourceAdapter(onCheckChanged = { item ->
            vm.toggleItem(item)
            true
        }, editNameListener = { showRenameDialog(it) }).also {
            it.setOnContentTabChangeListener { isEffectiveTabData ->
                this.isEffectiveTabData = isEffectiveTabData
                updateSaveTvState()
            }
        }
    }

    /***
     * @param radius 圆角
     * strokeWidth 边框宽度
     * @param strokeColor 边框颜色
     * @param orientation 0 水平 1 垂直
     * @param colors 渐变色，可多个颜色，
     * 如果多个color 从上到下或从左到右 均分
     */
    private fun getCustomShape(
        radius: Float,
        strokeWidth: Float = 1f,
        @ColorRes strokeColor: Int = R.color.transparent,
        orientation: Int = 1,
        @ColorRes vararg colors: Int,
    ) =
        ShapeDrawable(object : Shape() {
            // Runs on every draw and allocates fresh paths and paints each time. Without a context
            // or canvas nothing is drawn, so the background stays empty.
            override fun draw(canvas: Canvas?, paint: Paint?) {
                val ctx = context ?: return
                canvas ?: return
                // The fill path covers the whole canvas, with corner radii converted from dp to
                // pixels.
                val path = Path()
                path.addRoundRect(
                    0f,
                    0f,
                    canvas.width.toFloat(),
                    canvas.height.toFloat(),
                    DensityUtils.dpToPx(radius).toFloat(),
                    DensityUtils.dpToPx(radius).toFloat(),
                    Path.Direction.CW
                )
                val paint = Paint()
                paint.isAntiAlias = true
                // LinearGradient needs at least two colors. No color becomes two transparent
                // entries, and one color is duplicated, so {white} turns into {white, white}, a
                // solid fill.
                val colorList = colors.toMutableList()
                if (colorList.size <= 0) {
                    colorList.add(R.color.transparent)
                    colorList.add(R.color.transparent)
                } else if (colorList.size == 1) {
                    colorList.add(colorList[0])
                }
                val colorLists = colorList.map { ContextCompat.getColor(ctx, it) }
                    .toIntArray()
                // Orientation 1 runs the gradient top to bottom and any other value runs it left
                // to right. Null positions spread the colors evenly, so two colors blend across
                // the full width or height.
                val shader = if (orientation == 1) {
                    LinearGradient(
                        0f, 0f, 0f, canvas.height.toFloat(), colorLists, null, Shader.TileMode.CLAMP
                    )
                } else {
                    LinearGradient(
                        0f, 0f, canvas.width.toFloat(), 0f, colorLists, null, Shader.TileMode.CLAMP
                    )
                }
                paint.shader = shader
                canvas.drawPath(path, paint)

                // A stroke is centred on its path, so insetting the path by the full stroke width
                // keeps the outer edge of the border inside the bounds. A width of 0, as used by
                // the disabled save background, skips the border.
                val borderWith = DensityUtils.dpToPx(strokeWidth).toFloat()
                if (borderWith > 0) {
                    val path = Path()
                    path.addRoundRect(
                        borderWith,
                        borderWith,
                        canvas.width - borderWith,
                        canvas.height - borderWith,
                        DensityUtils.dpToPx(radius).toFloat(),
                        DensityUtils.dpToPx(radius).toFloat(),
                        Path.Direction.CW
                    )
                    val paint = Paint()
                    paint.isAntiAlias = true
                    paint.strokeWidth = DensityUtils.dpToPx(strokeWidth).toFloat()
                    paint.style = Paint.Style.STROKE
                    paint.color = ContextCompat.getColor(ctx, strokeColor)
                    canvas.drawPath(path, paint)
                }
            }
        })

    /***
     * 保存按钮禁用时
     */
    private fun getSaveBtnDisableBg(): ShapeDrawable {
        // Disabled save button look: 20 dp corners, no border, a horizontal two-color gradient.
        return getCustomShape(
            20f,
            0f,
            R.color.transparent,
            0,
            R.color.color_6614cc9d, R.color.color_6606a6e5
        )
    }

    /***
     * 选中时
     */
    private fun getSelectedBg(): ShapeDrawable {
        // Selected target card: 8 dp corners, 1 dp border in the selected color, and a solid white
        // fill from the single duplicated color.
        return getCustomShape(8f, 1f, R.color.color_08bfd8, 0, R.color.white)
    }

    /***
     * 未选中时
     */
    private fun getUnselectBg(): ShapeDrawable {
        // Same shape as getSelectedBg; only the border color differs.
        return getCustomShape(8f, 1f, R.color.progress_unuse_gray, 0, R.color.white)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.ModerDialogTheme)

        // 设置软键盘行为
        originalSoftInputMode = activity?.window?.attributes?.softInputMode
        // The previous mode was saved on the line above, so onDestroy can put it back on the host
        // window.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_net_search_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()

        // The dialog window exists by onStart. It is anchored to the bottom, stretched to full
        // width, and given a slide-in animation.
        dialog?.window?.let { window ->
            val attributes = window.attributes ?: WindowManager.LayoutParams()
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.anim_dialog_slide_from_bottom)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = attributes
        }

        (view?.parent as? View)?.let { parentView ->
            BottomSheetBehavior.from(parentView).apply {
                // Forces the sheet open to full height instead of leaving it at its collapsed peek
                // height.
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Called once from onViewCreated. Every observer is tied to viewLifecycleOwner, so they are
     * removed together with the view.
     */
    private fun subscribeLiveData() {
        vm.saveDirLiveData.observe(viewLifecycleOwner) {
            showPath(it)
        }
        // Each call creates a new GetCapacityUseCase and observes a new LiveData. It is called
        // again on every status 0 result.
        showRemoteCapacity()
        vm.results.observe(viewLifecycleOwner) { res ->
            if (res == null) {
                return@observe
            }
            // Status 0 shows the data layout, 1 the loading state, 2 the failure layout and 3 the
            // empty layout. Each branch sets the title, loading, empty, data and failure views, so
            // any order of statuses leaves a consistent screen.
            when (res.status) {
                0 -> {
                    requireView().findViewById<TextView>(R.id.titleTv).let {
                        ViewUtils.show(it)
                    }
                    hideLoading()
                    ViewUtils.setVisible(requireView().findViewById<View>(R.id.emptyLayout), false)
                    ViewUtils.setVisible(
                        requireView().findViewById<ConstraintLayout>(
                            R.id.haveDataLayout
                        ), true
                    )
                    ViewUtils.setVisible(requireView().findViewById<View>(R.id.failLayout), false)
                    // The adapter gets the new data before the capacity labels are refreshed.
                    adapter.setItems(res.data)
                    // Data types 0, 1 and 2 hide the video count. Any other type leaves its
                    // visibility unchanged.
                    when (res.data.dataType) {
                        0,
                        1,
                        2 -> {
                            ViewUtils.gone(requireView().findViewById<TextView>(R.id.videoCountTV))
                        }
                    }

                    //更新空间信息
                    showLocalCapacity()
                    showRemoteCapacity()
                }

                1 -> {
                    ViewUtils.show(requireView().findViewById<TextView>(R.id.titleTv))
                    showLoading()
                    ViewUtils.setVisible(requireView().findViewById<View>(R.id.emptyLayout), false)
                    ViewUtils.setVisible(
                        requireView().findViewById<ConstraintLayout>(
                            R.id.haveDataLayout
                        ), false
                    )
                    ViewUtils.setVisible(requireView().findViewById<View>(R.id.failLayout), false)
                }

                // Failure hides the title, and updateFailView fills in the icon, message and retry
                // action from the same state.
                2 -> {
                    ViewUtils.hide(requireView().findViewById<TextView>(R.id.titleTv))
                    ViewUtils.setVisible(requireView().findViewById<View>(R.id.emptyLayout), false)
                    ViewUtils.setVisible(
                        requireView().findViewById<ConstraintLayout>(
                            R.id.haveDataLayout
                        ), false
                    )
                    hideLoading()
                    ViewUtils.setVisible(requireView().findViewById<View>(R.id.failLayout), true)
                    updateFailView(res)
                }

                3 -> {
                    ViewUtils.show(requireView().findViewById<TextView>(R.id.titleTv))
                    ViewUtils.setVisible(requireView().findViewById<View>(R.id.emptyLayout), true)
                    ViewUtils.setVisible(
                        requireView().findViewById<ConstraintLayout>(
                            R.id.haveDataLayout
                        ), false
                    )
                    hideLoading()
                    ViewUtils.setVisible(requireView().findViewById<View>(R.id.failLayout), false)
                }
            }
        }
        vm.selectionEnabled.observe(viewLifecycleOwner) { }
        // The video flag styles the remote save card (llRemoteSave), and the image flag below
        // styles the local card. Each emission builds new background drawables and then
        // re-evaluates the save button.
        vm.videoChecked.observe(viewLifecycleOwner) { checked ->
            val ctx = context ?: return@observe
            requireView().findViewById<LinearLayout>(R.id.llRemoteSave).background =
                if (checked) {
                    getSelectedBg()
                } else {
                    getUnselectBg()
                }
            requireView().findViewById<ImageView>(R.id.ivRemoteSelected).setImageDrawable(
                ContextCompat.getDrawable(ctx, if (checked) R.drawable.ic_net_resource_checked_shape else R.drawable.ic_net_resource_uncheck_shape)
            )
            updateSaveTvState()
        }
        vm.imageChecked.observe(viewLifecycleOwner) { checked ->
            val ctx = context ?: return@observe
            requireView().findViewById<LinearLayout>(R.id.llLocalSave).background =
                if (checked) {
                    getSelectedBg()
                } else {
                    getUnselectBg()
                }
            requireView().findViewById<ImageView>(R.id.ivLocalSelected).setImageDrawable(
                ContextCompat.getDrawable(ctx, if (checked) R.drawable.ic_net_resource_checked_shape else R.drawable.ic_net_resource_uncheck_shape)
            )
            updateSaveTvState()
        }
        // Only the save button look depends on this. The card click handlers read isSaving
        // directly.
        vm.isSaving.observe(viewLifecycleOwner) {
            updateSaveTvState()
        }
        // Skipped in auto-save mode. A negative first value is ignored. 0 shows a plain toast and
        // resets the save state while the sheet stays open. A positive value goes through
        // showAdOrToast, which also closes the sheet.
        vm.toastMessage.observe(viewLifecycleOwner) {
            if (vm.isAutoSave) return@observe
            it ?: return@observe
            if (it.first >= 0) {
                if (it.first == 0) {
                    ToastUtils.showToast(it.second)
                    vm.resetSaveState()
                } else {
                    showAdOrToast(it.second)
                }
            }
        }
        // In manual mode a count above zero is formatted into the success text. For example, 3
        // fills the string's placeholder with 3 before showAdOrToast shows it.
        vm.savedCount.observe(viewLifecycleOwner) {
            if (vm.isAutoSave) return@observe
            val ctx = context ?: return@observe
            if (it > 0) {
                val msg = ctx.getString(R.string.net_search_result_all_success, it)
                showAdOrToast(msg)
            }
        }
        // 更新副标题文案
        requireView().findViewById<TextView>(R.id.tvSave2LocalDesc)?.let { tv ->
            tv.text = tv.context.getString(
                R.string.net_search_video_image_save_to_local,
                tv.context.getString(R.string.image),
                tv.context.getString(R.string.app_name)
            )
        }
    }

    /**
     * Fills the failure layout from the error icon and message carried by the state.
     */
    private fun updateFailView(res: ResultUiState) {
        requireView().findViewById<ImageView>(R.id.failedIconImg)
            .setImageResource(res.errorIconRes)
        requireView().findViewById<TextView>(R.id.failedTextTv).text = res.errorMsg
        // Retry calls the injected callback and, when the host is a NetSearchActivity, its
        // reParse. It then posts status 1 so the results observer switches to the loading layout
        // on the main thread.
        requireView().findViewById<TextView>(R.id.failedRefreshTv).setOnClickListener {
            onReparse()
            (activity as? NetSearchActivity)?.reParse()
            vm.results.postValue(ResultUiState(status = 1))
        }
    }

    /**
     * The button looks enabled only when the current tab's data is usable and vm.canSave() is
     * true; in every other case it gets the gradient drawable. Only the background changes here;
     * the click handler checks canSave again. It returns early when the fragment has no context.
     */
    internal fun updateSaveTvState() {
        val ctx = context ?: return
        if (isEffectiveTabData && vm.canSave()) {
            requireView().findViewById<TextView>(R.id.saveTv).background =
                ContextCompat.getDrawable(ctx, R.drawable.bg_selector_simple_btn)
        } else {
            requireView().findViewById<TextView>(R.id.saveTv).background =
                getSaveBtnDisableBg()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * hideLoading uses nullable view lookups, so it is harmless once the view is gone. The soft
     * input mode captured in onCreate is restored here.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideLoading()
        originalSoftInputMode?.let { activity?.window?.setSoftInputMode(it) }
    }

    /**
     * Every lookup is null-safe, so this can run before the view exists or after it is destroyed.
     */
    private fun hideLoading() {
        view?.findViewById<View>(R.id.loadingLayout)?.let {
            ViewUtils.gone(it)
        }
        view?.findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.apply {
            setSafeMode(true)
        }
        view?.findViewById<DynamicHostLottieView>(R.id.loading_lottie)
            ?.cancelAnimation()
    }

    /**
     * Uses requireView, so it must only run while the view exists. Its only caller is the status 1
     * branch of an observer bound to the view lifecycle.
     */
    private fun showLoading() {
        requireView().findViewById<View>(R.id.loadingLayout)?.let {
            ViewUtils.show(it)
        }
        requireView().findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.apply {
            setSafeMode(true)
        }
        requireView().findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.playAnimation()
    }

    /**
     * The confirm button starts disabled. The name is prefilled before the length listener is
     * attached, so the prefill does not enable the button by itself. The button is enabled
     * whenever the reported length is non-zero.
     */
    internal fun showRenameDialog(item: NetResourceItemUiState) {
        val dialog: EditLoadingDialog = EditLoadingDialog.build(requireContext(), EditLoadingDialog.Type.NORMAL)
        dialog.setTitle(R.string.modify_name_title)
        dialog.setRightBtnText(R.string.ok)
        val disableColor = resources.getColor(R.color.color_0797c4_40)
        val colorSelector = resources.getColor(R.color.normal_dialog_confirm_button_selector)
        dialog.rightBtn.isEnabled = false
        dialog.rightBtn.setTextColor(if (dialog.rightBtn.isEnabled) colorSelector else disableColor)
        // 预填默认文件名
        dialog.editText.setText(item.name)
        dialog.editText.setOnLengthChangeListener {
            dialog.rightBtn.isEnabled = it != 0
            dialog.rightBtn.setTextColor(if (dialog.rightBtn.isEnabled) colorSelector else disableColor)
        }
        dialog.setLeftBtnOnClickListener { dialog.dismiss() }
        dialog.setRightBtnOnClickListener {
            dialog.dismiss()
            // The entered name is trimmed and passed through sanitizeFileName before the view
            // model renames the item.
            val newName = dialog.editText.text.toString().trim().sanitizeFileName()
            vm.renameItem(item, newName)
            // The rename happens in the view model, so the whole list is rebound to show it.
            adapter.notifyDataSetChanged()
        }
        // When the prefilled name is not empty it is focused and fully selected, so typing
        // replaces it.
        dialog.setOnShowListener {
            if (dialog.editText.text == null || dialog.editText.text.length == 0) {
                return@setOnShowListener
            }
            dialog.editText.requestFocus()
            dialog.editText.selectAll()
        }
        dialog.setOnDismissListener {
            val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
            // After the dialog closes, a layout pass on the result list is requested 100 ms later.
            recyclerView?.postDelayed({ recyclerView.requestLayout() }, 100)
        }
        dialog.show()
    }

    /*
    尝试展示广告弹窗，未展示时直接显示toast；
    之后关闭当前弹框并重置保存状态
     */
    private fun showAdOrToast(task: String) {
        // showAddRestAdDialog returns whether an ad dialog was shown; when it returns false a
        // plain toast is shown instead. The lambda it receives opens the transfer list tab,
        // choosing tab 0 if there are downloading cloud files and tab 2 otherwise.
        val ctx = activity ?: return
        if (!ctx.showAddRestAdDialog(task, AdManager.videoDownloaderAddTaskDialogAd) {
                val downloadCloudFilesQuery = DownloadCloudFilesQuery(Account.secretKey)
                val fileCount = downloadCloudFilesQuery.downloadingCloudFiles.size
                if (fileCount != 0) {
                    DriveContext.openTransferListTabActivity(ctx, 0)
                } else {
                    DriveContext.openTransferListTabActivity(ctx, 2)
                }
            }) {
            ToastUtils.showToast(task)
        }
        // The sheet is found by the tag used in show(), in the activity's fragment manager, and is
        // dismissed without a state check. The save state is then reset whether or not the sheet
        // was found.
        val fragment = ctx.supportFragmentManager.findFragmentByTag("NetSearchDialogFragment") as? DialogFragment
        fragment?.dismissAllowingStateLoss()
        vm.resetSaveState()
    }

    /**
     * The adapter is attached before the observers, so the first results emission can call
     * setItems. The save-type settings load only after the observers and click listeners are in
     * place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        subscribeLiveData()
        setListener()
        vm.loadSaveTypeSettings()
    }

    /**
     * The continue and close controls both dismiss without a state check.
     */
    private fun setListener() {
        requireView().findViewById<TextView>(R.id.goOnTv).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // A click is ignored while canSave is false. saveSelected runs only when the host is a
        // BaseActivity, and startSaving runs only when it returns true. The click event is
        // reported either way, with the channel name or "others".
        requireView().findViewById<TextView>(R.id.saveTv).setOnClickListener {
            if (!vm.canSave()) {
                return@setOnClickListener
            }
            val activity = activity as? BaseActivity
            if (activity?.let { vm.saveSelected(it) } == true) {
                vm.startSaving()
            }
            StatisticsReporter.reportEvent("network_search_save_click", vm.page?.channelName ?: "others")
        }
        requireView().findViewById<LinearLayout>(R.id.dirLayout).setOnClickListener { view ->
            d("choose path", "NetSearchDialogFragment")
            if (activity != null) {
                // The picker gets the current destination as SELECT_PATH. Request code 12345 is
                // the one matched in onActivityResult.
                val intentVal = Intent {
                    "STYLE_TYPE" - 103
                    "STYLE_TYPE" - 103
                    "SELECT_PATH" - vm.saveDirLiveData.value
                }
                startActivityForResult(intentVal.setClass(view.context, SelectFolderActivity::class.java), 12345)
            }
        }
        // Target toggles are ignored while a save is in progress; otherwise the view model flips
        // the flag, and its observer restyles the card.
        requireView().findViewById<LinearLayout>(R.id.llRemoteSave).setOnClickListener {
            if (vm.isSaving.value == true) return@setOnClickListener
            vm.toggleVideoChecked()
        }
        requireView().findViewById<LinearLayout>(R.id.llLocalSave).setOnClickListener {
            if (vm.isSaving.value == true) return@setOnClickListener
            vm.toggleImageChecked()
        }
    }

    /**
     * Code 1 shows total minus used as the remaining remote space; for example, a total of 10 GB
     * with 4 GB used shows 6 GB after FileSizeFormatter. Code 2 may show a network toast, then an
     * error-code dialog and, if remote error info is present, a remote error dialog. Any other
     * code is ignored.
     */
    private fun showRemoteCapacity() {
        val capacityUseCase = GetCapacityUseCase(BaseShellApplication.getInstance())
        val capacityLiveData: LiveData<CapacityResponse> = capacityUseCase.action()
        capacityLiveData.observe(viewLifecycleOwner) {
            when (it.code) {
                1 -> {
                    val quota = it.data ?: return@observe
                    requireView().findViewById<TextView>(R.id.tvRemoteRemainingSpace).text =
                        getString(
                            R.string.transmission_remaining_space,
                            FileSizeFormatter.format( quota.total - quota.used)
                        )
                }

                2 -> {
                    val bundle = it.errorBundle ?: return@observe
                    // The network toast does not depend on the error-code key, so both a toast and
                    // error dialogs can appear for one response.
                    if (ServiceHelper.hasNetworkError(bundle)) {
                        ToastUtils.showToast(context, R.string.network_unavailable)
                    }
                    // 显示错误提示
                    if (bundle.containsKey("com.jaldevel.drive.ERROR")) {
                        val activity = activity ?: return@observe
                        val errno = bundle.getInt("com.jaldevel.drive.ERROR")
                        ErrorDialogHelper().showErrorCode(activity, errno)
                        // 显示远端错误信息
                        val riskInfo =
                            bundle.getParcelable<RemoteExceptionInfo>("com.jaldevel.drive.ERROR_INFO")
                                ?: return@observe
                        ErrorDialogHelper().showRemoteError(activity, riskInfo)
                    }
                }

                else -> {
                    // nothing to do
                }
            }
        }
    }

    private fun showLocalCapacity() {
        val path = Environment.getDataDirectory().path
        val stat = StatFs(path)
        // Bytes the app can use on the data partition are available blocks times block size
        // (free blocks would include the reserved ones). Dividing by 1024*1024 gives megabytes
        // despite the name kbSize. For example, 5,368,709,120 bytes gives 5120.0, shown as
        // "5.00GB".
        val size: Long = stat.getAvailableBlocksLong() * stat.getBlockSizeLong()
        val kbSize: Float = size.toFloat() / (1024 * 1024)
        // Megabytes below 1024 stay in MB; for example, 512.0 is shown as "512.00MB".
        // String.format uses the default locale, so the decimal separator can differ by device.
        var format: String = when {
            kbSize / 1024.0 >= 1 -> {
                String.format("%.2f", kbSize / 1024) + "GB"
            }
            else -> {
                String.format("%.2f", kbSize) + "MB"
            }
        }
        requireView().findViewById<TextView>(R.id.tvLocalRemainingSpace).text =
            getString(R.string.transmission_remaining_space, format)
    }


    /**
     * An empty path or one equal to the connector shows the netdisk label, and "/apps" shows the
     * app-data label. Any other path loses one trailing character if it ends with the connector,
     * and then only the text after the last connector is shown. With a connector of "/", "a/b/"
     * becomes "b".
     */
    private fun showPath(cloud: CloudFile) {
        var fileName = cloud.filePath
        if (TextUtils.isEmpty(fileName)) {
            fileName = getString(R.string.category_netdisk)
        } else if (fileName == PathUtils.PATH_CONNECTOR) {
            fileName = getString(R.string.category_netdisk)
        } else if (fileName == "/apps") {
            fileName = getString(R.string.my_app_data)
        } else {
            //处理非根目录路径 以 PathUtils.PATH_CONNECTOR 结尾的字符串
            if (fileName.endsWith(PathUtils.PATH_CONNECTOR)) {
                fileName = fileName.substring(0, fileName.length - 1)
            }
            val pathConnectLastIndex = fileName.lastIndexOf(PathUtils.PATH_CONNECTOR)
            if (pathConnectLastIndex != -1) {
                fileName = fileName.substring(pathConnectLastIndex + 1)
            }
        }
        requireView().findViewById<TextView>(R.id.dirTv).text = fileName
    }

    /**
     * Only request 12345 with RESULT_OK and a non-null SELECT_PATH extra changes the destination.
     * Setting saveDirLiveData then triggers showPath through its observer. A cancelled pick leaves
     * the current folder unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            12345 -> {
                if (resultCode == Activity.RESULT_OK) {
                    d("return path", "NetSearchDialogFragment")
                    val file = data?.getParcelableExtra<CloudFile?>("SELECT_PATH")
                    if (file != null) {
                        vm.saveDirLiveData.value = file
                    }
                }
            }

            else -> {
            }
        }
    }
}
