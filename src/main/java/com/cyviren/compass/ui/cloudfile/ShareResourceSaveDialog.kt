/*
 * A bottom-anchored dialog that lets the user pick a cloud folder and choose between a remote save
 * and a local copy, then passes the chosen folder and the local flag to a callback supplied by the
 * caller. SaveViewModel holds the shared state: the save directory, the select-all and
 * save-to-local flags, the finished flag and the remote quota. The fragment observes these
 * LiveData and redraws the folder label, both option rows and the save button from them. The
 * folder picker reports back through onActivityResult, which writes into the same save-directory
 * LiveData that drives the label. Row and button backgrounds are painted at draw time by a custom
 * rounded gradient shape, not loaded from resources.
 */
package com.cyviren.compass.ui.cloudfile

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
import android.os.Parcelable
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.Quota
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.component.base.ErrorDialogHelper
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.ui.viewmodel.SaveViewModel
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.viewmodel.AppViewModelFactory

class ShareResourceSaveDialog : DialogFragment() {
    companion object {
        /**
         * The same code is used when starting the folder picker and when checking its result, so
         * both sites must keep using this constant.
         */
        private const val REQUEST_CODE = 100010

        /**
         * Only the boolean goes into the arguments bundle; the callback sits in a plain field,
         * which is why the save click calls it through a null-safe invoke.
         */
        fun getInstance(
            extraBoolean: Boolean,
            onSaveFile: (CloudFile, Boolean) -> Unit
        ): ShareResourceSaveDialog {
            val dialog = ShareResourceSaveDialog()
            dialog.saveFileClick = onSaveFile
            dialog.arguments = Bundle {
                "extra_boolean_tag" - extraBoolean
            }
            return dialog
        }
    }

    private var saveFileClick: ((CloudFile, Boolean) -> Unit)? = null
    /**
     * Reads the activity, so first access must come after the fragment is attached; error() throws
     * IllegalStateException when the application is not a BaseApplication. The provider is scoped
     * to this fragment, so the state lives as long as the dialog.
     */
    private val vm: SaveViewModel by lazy {
        val curApplication = activity?.application
        if (curApplication !is BaseApplication) {
            error("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.create(curApplication)).get(SaveViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE drops the dialog's title area, leaving only the inflated layout.
        setStyle(STYLE_NO_TITLE, R.style.ModerDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.share_resource_save_dialog_layout,
            container, false
        )
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window exists by then; MATCH_PARENT width together
        // with bottom gravity makes the dialog span the screen along its lower edge.
        dialog?.window?.let { window ->
            val attr = window.attributes ?: WindowManager.LayoutParams()

            //顯示在底部
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.anim_dialog_slide_from_bottom)
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = attr
        }
        // Dark status bar mode is on whenever arguments exist, and getInstance always sets them,
        // unless "extra_need_set_dark_mode" is present and false; with no arguments at all it
        // stays off.
        var needDarkMode = arguments != null
        arguments?.run {
            if (containsKey("extra_need_set_dark_mode")) {
                needDarkMode = getBoolean("extra_need_set_dark_mode", true)
            }
        }
        if (needDarkMode) {
            activity?.run { StatusBarUtils.setStatusBarDarkMode(this) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeLiveData()
        setListener()
        showLocalCapacity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code leaves the current folder unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            "return path".d("NetSearchDialogFragment")
            (data?.getParcelableExtra<Parcelable>("SELECT_PATH") as? CloudFile)?.run {
                vm.getSaveDirLiveData().value = this
            }
        }
    }

    private fun setListener() {
        requireView().findViewById<LinearLayout>(R.id.dirLayout).setOnClickListener {
            "choose path".d("NetSearchDialogFragment")
            activity ?: return@setOnClickListener
            // The current folder is passed along so the picker can start from it; a null folder is
            // passed as it stands.
            startActivityForResult(Intent {
                "STYLE_TYPE" - 103
                "SELECT_PATH" - vm.getSaveDirLiveData().value
            }.setClass(it.context, SelectFolderActivity::class.java), REQUEST_CODE)
        }
        requireView().findViewById<TextView>(R.id.saveTv).setOnClickListener {
            // isSaveEnabled is the same check that updateSaveTvState uses to pick the button
            // background, so a greyed-out button also ignores taps.
            if (!vm.isSaveEnabled) return@setOnClickListener

            // Marking the state finished first makes both row listeners ignore later taps and
            // makes the finished observer refresh the button.
            vm.setFinished()
            // With no folder chosen the callback is skipped, but the dialog still closes below; a
            // null save2Local value is passed as false.
            vm.getSaveDirLiveData().value?.also {
                saveFileClick?.invoke(it, vm.save2Local.value ?: false)
            }

            // The 1000 ms delay keeps the dialog on screen briefly after saving. The view check
            // covers a dialog dismissed within that second, and dismissAllowingStateLoss avoids a
            // crash if state has already been saved.
            fun autoClose() {
                requireView().findViewById<TextView>(R.id.saveTv)
                    .postDelayed({
                        if (view == null) return@postDelayed
                        stopLoading()
                        dismissAllowingStateLoss()
                    }, 1000)
            }

            // also returns the bundle itself, so the elvis branch runs only when there are no
            // arguments; a missing key defaults to true, so auto-close is on unless the flag is
            // explicitly false.
            arguments?.also {
                if (it.getBoolean("extra_auto_close_tag", true)) {
                    autoClose()
                }
            } ?: autoClose()
        }
        requireView().findViewById<LinearLayout>(R.id.llRemoteSave).setOnClickListener {
            // Once saving has started, the choices are locked.
            if (vm.finishedLiveData.value == true) return@setOnClickListener

            vm.toggleSelectAll()
        }
        requireView().findViewById<LinearLayout>(R.id.llLocalSave).setOnClickListener {
            if (vm.finishedLiveData.value == true) return@setOnClickListener

            vm.toggleEditMode()
        }
        arguments?.let {
            it.getBoolean("extra_boolean_tag")
        }
    }

    private fun subscribeLiveData() {
        // Every folder change, including the one from the picker result, relabels the folder row.
        vm.getSaveDirLiveData().observe(viewLifecycleOwner) {
            showPath(it)
        }
        vm.getCapacityLiveData().observe(viewLifecycleOwner) {
            // Code 1 carries quota data and code 2 carries an error bundle; any other code changes
            // nothing.
            when (it.code) {
                1 -> it.data?.also { quota -> showRemoteCapacity(quota) }
                2 -> it.errorBundle?.also { errorBundle ->
                    getCapacityError(errorBundle)
                }
            }
        }
        vm.getSelectAllLiveData().observe(viewLifecycleOwner) {
            val context = context ?: return@observe

            // The remote and local observers mirror each other: the flag chooses the row border
            // and the check icon, then the button state is recomputed, since either flag can
            // change whether saving is allowed.
            requireView().findViewById<LinearLayout>(R.id.llRemoteSave).apply {
                background = if (it) getSelectedBg() else getUnselectBg()
            }
            requireView().findViewById<ImageView>(R.id.ivRemoteSelected)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        if (it) {
                            R.drawable.ic_net_resource_checked_shape
                        } else {
                            R.drawable.ic_net_resource_uncheck_shape
                        }
                    )
                )

            updateSaveTvState()
        }
        vm.save2Local.observe(viewLifecycleOwner) {
            val context = context ?: return@observe

            requireView().findViewById<LinearLayout>(R.id.llLocalSave)
                .apply {
                    background = if (it) getSelectedBg() else getUnselectBg()
                }
            requireView().findViewById<ImageView>(R.id.ivLocalSelected)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        if (it) {
                            R.drawable.ic_net_resource_checked_shape
                        } else {
                            R.drawable.ic_net_resource_uncheck_shape
                        }
                    )
                )

            updateSaveTvState()
        }
        vm.finishedLiveData.observe(viewLifecycleOwner) {
            updateSaveTvState()
        }
        // Fills the description with the two app name strings as format arguments.
        requireView().findViewById<TextView>(R.id.tvSave2LocalDesc)?.also {
            it.text =
                it.context.getString(
                    R.string.share_save_filed_tips,
                    it.context.getString(R.string.app_name),
                    it.context.getString(R.string.app_name1)
                )
        }
    }

    private fun showRemoteCapacity(data: Quota) {
        // Shows free rather than total space; for example, a total of 100 GB with 40 GB used shows
        // 60 GB. It reuses the same string resource as the local row.
        val totalText = FileSizeFormatter.formatFileSize(data.total - data.used)
        requireView().findViewById<TextView>(R.id.tvRemoteRemainingSpace).text =
            getString(R.string.local_remaining_space, totalText)
    }

    private fun getCapacityError(bundle: Bundle) {
        // The network toast, the error-code dialog and the remote-info dialog are checked
        // independently, so more than one can appear; the label always falls back to unknown
        // space.
        if (ServiceHelper.hasNetworkError(bundle)) {
            ToastUtils.showToast(context, R.string.clouddoc_make_share_link_failed)
        }

        if (bundle.containsKey("com.jaldevel.drive.ERROR")) {
            activity?.also {
                val errno = bundle.getInt("com.jaldevel.drive.ERROR")
                ErrorDialogHelper().handleError(it, errno)
                bundle.getParcelable<RemoteExceptionInfo>("com.jaldevel.drive.ERROR_INFO")?.also { info ->
                    ErrorDialogHelper().handleRemoteError(it, info)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tvRemoteRemainingSpace).text =
            getString(R.string.unknow_storage_space)
    }

    private fun showPath(file: CloudFile) {
        // The root and "/apps" get fixed labels; any other path shows only its last segment. For
        // example, with "/" as the connector, "/docs/photos/" loses its trailing connector and
        // becomes "photos".
        var path: String = file.filePath
        when {
            TextUtils.isEmpty(path) || PathUtils.PATH_CONNECTOR == path -> {
                path = getString(R.string.category_netdisk)
            }
            path == "/apps" -> {
                path = getString(R.string.my_app_data)
            }
            else -> {
                if (path.endsWith(PathUtils.PATH_CONNECTOR)) {
                    path = path.substring(0, path.length - 1)
                }
                val pos = path.lastIndexOf(PathUtils.PATH_CONNECTOR)
                if (pos != -1) {
                    path = path.substring(pos + 1)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.dirTv).text = path
    }

    private fun stopLoading() {
        // Restores the enabled state and the default label just before the dialog is dismissed.
        requireView().findViewById<TextView>(R.id.saveTv)?.apply {
            isEnabled = true
        }
        requireView().findViewById<TextView>(R.id.saveTv)?.text = getString(R.string.share_save)
    }

    /**
     * The selected and unselected backgrounds differ only in border colour: both have an 8 dp
     * radius, a 1 dp border and a plain white fill.
     */
    private fun getSelectedBg(): ShapeDrawable {
        return getCustomShape(
            8.0f, 1f, R.color.color_08bfd8, LinearLayout.HORIZONTAL, R.color.white
        )
    }

    private fun updateSaveTvState() {
        val context = context ?: return

        // This only swaps the background; taps are still gated in the save click listener.
        if (vm.isSaveEnabled) {
            requireView().findViewById<TextView>(R.id.saveTv).background =
                ContextCompat.getDrawable(context, R.drawable.bg_selector_simple_btn)
        } else {
            requireView().findViewById<TextView>(R.id.saveTv).background = getSaveBtnDisableBg()
        }
    }

    private fun getUnselectBg(): ShapeDrawable {
        return getCustomShape(
            8.0f, 1f, R.color.progress_unuse_gray, LinearLayout.HORIZONTAL, R.color.white
        )
    }

    /**
     * A border width of 0 skips the stroke, leaving a 20 dp rounded horizontal two-colour
     * gradient.
     */
    private fun getSaveBtnDisableBg(): ShapeDrawable {
        return getCustomShape(
            20.0f,
            0f,
            R.color.transparent,
            LinearLayout.HORIZONTAL,
            R.color.color_6614cc9d, R.color.color_6606a6e5
        )
    }

    /**
     * @param orientation 为 1 时纵向渐变，否则横向渐变
     */
    private fun getCustomShape(
        radius: Float, borderWidth: Float = 1f,
        @ColorRes borderColor: Int = R.color.transparent,
        orientation: Int = LinearLayout.VERTICAL,
        @ColorRes vararg backgroundColor: Int
    ): ShapeDrawable {
        // The path and gradient are rebuilt on every draw from the canvas size, so they follow the
        // view as it resizes.
        return ShapeDrawable(object : Shape() {
            override fun draw(canvas: Canvas?, paint: Paint?) {
                // When the fragment is detached, nothing is painted.
                val context = context ?: return
                canvas?.also {
                    val path = Path()
                    path.addRoundRect(
                        0.0f, 0.0f,
                        it.width.toFloat(), it.height.toFloat(),
                        DensityUtils.dpToPx(radius).toFloat(), DensityUtils.dpToPx(radius).toFloat(),
                        Path.Direction.CW
                    )
                    Paint().also { p ->
                        p.isAntiAlias = true
                        val colors = backgroundColor.toMutableList()
                        // LinearGradient needs at least two colours, so a single colour is
                        // duplicated; for example, [white] becomes [white, white], which draws a
                        // solid fill.
                        when {
                            colors.size <= 0 -> {
                                val color = ContextCompat.getColor(context, R.color.transparent)
                                colors.add(color)
                                colors.add(color)
                            }
                            colors.size == 1 -> {
                                colors.add(colors[0])
                            }
                        }
                        val colorList = colors.map { ContextCompat.getColor(context, it) }
                        // Vertical runs top to bottom and anything else runs left to right; CLAMP
                        // extends the end colours past the gradient line.
                        p.shader = if (LinearLayout.VERTICAL == orientation) {
                            LinearGradient(
                                0f, 0f, 0f, it.height.toFloat(),
                                colorList.toIntArray(), null,
                                Shader.TileMode.CLAMP
                            )
                        } else {
                            LinearGradient(
                                0f, 0f, it.width.toFloat(), 0f,
                                colorList.toIntArray(), null,
                                Shader.TileMode.CLAMP
                            )
                        }
                        it.drawPath(path, p)
                    }
                    // The stroke is centred on a path inset by its own width, so it sits a little
                    // inside the edge. For example, a border that converts to 3 px uses a path
                    // inset by 3 px, and the stroke covers 1.5 to 4.5 px from the edge.
                    val borderWidthPx = DensityUtils.dpToPx(borderWidth).toFloat()
                    if (borderWidthPx > 0f) {
                        val borderPath = Path()
                        borderPath.addRoundRect(
                            borderWidthPx, borderWidthPx,
                            it.width.toFloat() - borderWidthPx,
                            it.height.toFloat() - borderWidthPx,
                            DensityUtils.dpToPx(radius).toFloat(), DensityUtils.dpToPx(radius).toFloat(),
                            Path.Direction.CW
                        )
                        val p = Paint().apply {
                            isAntiAlias = true
                            strokeWidth = DensityUtils.dpToPx(borderWidth).toFloat()
                            style = Paint.Style.STROKE
                            color = ContextCompat.getColor(context, borderColor)
                        }
                        it.drawPath(borderPath, p)
                    }
                }
            }
        })
    }

    private fun showLocalCapacity() {
        // Free bytes are divided by 1048576 to give MB. For example, 3,221,225,472 free bytes give
        // 3072 MB, which shows as "3.00GB". This is read once, when the view is created, and
        // String.format uses the default locale, so the decimal separator can differ.
        val availableSpace = StatFs(Environment.getDataDirectory().path).let {
            (it.availableBlocksLong * it.blockSizeLong).toFloat() / 1048576
        }
        // Under 1 GB shows as MB, so 512 MB appears as "512.00MB"; 1 GB or more shows as GB.
        val spaceStr = if ((availableSpace / 1024) < 1.0f) {
            "%.2f".format(availableSpace) + "MB"
        } else {
            "%.2f".format(availableSpace / 1024) + "GB"
        }
        requireView().findViewById<TextView>(R.id.tvLocalRemainingSpace)
            .text = getString(R.string.local_remaining_space, spaceStr)
    }

}
