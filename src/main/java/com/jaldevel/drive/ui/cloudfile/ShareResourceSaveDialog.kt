/*
 * Shows a full-width bottom dialog where the user picks a cloud folder and chooses to save shared
 * resources to their own cloud space, to the device, or both. ShareResourceViewModel holds the
 * selected folder, the two toggle flags, the loading flag and the quota as LiveData.
 * subscribeLiveData observes them and repaints the toggles, path label and save button on every
 * change. Picking a folder starts SelectFolderActivity for a result, and onActivityResult writes
 * the folder back into the view model, which re-renders the path through its observer. Saving
 * calls the view model, passes the folder and the device flag to the callback set by newInstance,
 * and by default dismisses after one second.
 */
package com.jaldevel.drive.ui.cloudfile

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
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.base.service.ServiceErrorUtils
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.Quota
import com.jaldevel.drive.component.base.ErrorDialogHelper
import com.jaldevel.drive.factory.ViewModelFactories
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.kernel.android.util.file.AndroidFileUtils
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.ui.viewmodel.ShareResourceViewModel
import com.jaldevel.drive.util.PixelUtils
import com.jaldevel.drive.util.FileSizeFormatter
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.d

class ShareResourceSaveDialog : DialogFragment() {
    /**
     * Set only by newInstance; when it is null, saving still goes through the view model but no
     * caller is notified.
     */
    private var saveFileClick: ((CloudFile, Boolean) -> Unit)? = null

    /**
     * Built lazily on first use and scoped to this dialog; a detached fragment gives a null
     * application, which also fails the check and throws.
     */
    private val vm by lazy {
        val curApplication = activity?.application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            ViewModelFactories.createFactory(curApplication)
        )[ShareResourceViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No frame plus a transparent theme, so only the inflated layout and the drawables built
        // below give the dialog its look.
        setStyle(STYLE_NO_FRAME, R.style.dialog_fullscreen_transparent_anim)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            // Done in onStart because the dialog's window exists by then; bottom gravity plus
            // MATCH_PARENT width makes the dialog a full-width bottom sheet.
            val layoutAttribute = window.attributes ?: WindowManager.LayoutParams()
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.bottomAnimation)
            layoutAttribute.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = layoutAttribute
        }

        // Trace: arguments without the key apply dark mode (newInstance's case), the key set true
        // applies it, the key set false skips it, and null arguments skip it because both null
        // comparisons are false.
        if (arguments?.containsKey("extra_need_set_dark_mode") == false ||
            arguments?.getBoolean("extra_need_set_dark_mode", true) == true
        ) {
            activity?.let { ActivityUtils.setDarkMode(it) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.share_resource_save_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached first so the view model's current values render at once; local
        // capacity is read only once, here.
        subscribeLiveData()
        setListener()
        showLocalCapacity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the folder picker's OK result is handled; a cancel or a missing SELECT_PATH extra
        // keeps the previous folder.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            "return path".d("NetSearchDialogFragment")
            data?.getParcelableExtra<CloudFile>("SELECT_PATH")?.let {
                // Setting the value fires the selectedFile observer, which calls showPath.
                vm.selectedFile.value = it
            }
        }
    }

    private fun subscribeLiveData() {
        vm.selectedFile.observe(viewLifecycleOwner) {
            showPath(it)
        }
        vm.quota.observe(viewLifecycleOwner) {
            // Code 1 carries a quota and code 2 an error bundle; any other code, or a null
            // payload, leaves the label unchanged.
            when (it.code) {
                1 -> it.quota?.apply { showRemoteCapacity(this) }
                2 -> it.errorInfo?.apply { getCapacityError(this) }
            }
        }
        // Both toggle observers repaint their row and checkbox, then re-check the save button,
        // because its state is re-evaluated whenever a toggle or the loading flag changes.
        vm.saveToCloud.observe(viewLifecycleOwner) { checked ->
            val ctx = context ?: return@observe
            requireView().findViewById<LinearLayout>(R.id.save_to_self).let {
                it.background = if (checked) {
                    getSelectedBg()
                } else {
                    getUnselectBg()
                }
            }
            requireView().findViewById<ImageView>(R.id.save_to_self_checkbox).apply {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        ctx,
                        if (checked) {
                            R.drawable.share_resource_checked
                        } else {
                            R.drawable.share_resource_unchecked
                        }
                    )
                )
            }
            updateSaveTvState()
        }
        vm.save2Local.observe(viewLifecycleOwner) { checked ->
            val ctx = context ?: return@observe
            requireView().findViewById<LinearLayout>(R.id.save_to_local).let {
                it.background = if (checked) {
                    getSelectedBg()
                } else {
                    getUnselectBg()
                }
            }
            requireView().findViewById<ImageView>(R.id.save_to_local_checkbox).apply {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        ctx,
                        if (checked) {
                            R.drawable.share_resource_checked
                        } else {
                            R.drawable.share_resource_unchecked
                        }
                    )
                )
            }
            updateSaveTvState()
        }
        vm.isLoading.observe(viewLifecycleOwner) {
            updateSaveTvState()
        }

        // The tip string fills its two placeholders with the app name and the resource label, once
        // per view creation.
        requireView().findViewById<TextView>(R.id.share_resource_save_tip)?.let { dl ->
            dl.text = dl.context.getString(
                R.string.share_resource_save_note,
                dl.context.getString(R.string.app_name),
                dl.context.getString(R.string.my_resource)
            )
        }
    }

    private fun updateSaveTvState() {
        val ctx = context ?: return
        // Only the background changes here; the click handler checks canSave again, so the
        // disabled look and the ignored click stay in step.
        if (vm.canSave()) {
            // 启用按钮
            requireView().findViewById<TextView>(R.id.tv_save).let {
                it.background = ContextCompat.getDrawable(ctx, R.drawable.text_view_bg_style)
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_save).let {
                it.background = getSaveBtnDisableBg()
            }
        }
    }

    /**
     * Disabled button: 20dp corners, stroke width 0 so no border is drawn, and orientation 0 so
     * the two colors run left to right.
     */
    private fun getSaveBtnDisableBg(): ShapeDrawable = getCustomShape(
        20f,
        0f,
        R.color.C959595_R,
        0,
        colors = intArrayOf(
            R.color.C404040_D,
            2131362141,
        )
    )

    /**
     * Selected and unselected rows share 8dp corners, a 1dp border and the same single fill color;
     * only the border color differs.
     */
    private fun getSelectedBg() = getCustomShape(
        8f,
        1f,
        R.color.C2BE0BC_R,
        0,
        colors = intArrayOf(
            R.color.C00DF66_D,
        )
    )

    private fun getUnselectBg() = getCustomShape(
        8f,
        1f,
        R.color.CDCD9D9_R,
        0,
        colors = intArrayOf(
            R.color.C00DF66_D,
        )
    )

    // orientation 1 draws the gradient top to bottom, any other value left to right
    private fun getCustomShape(
        radius: Float,
        strokeWidth: Float = 1f,
        @ColorRes strokeColor: Int = R.color.C959595_R,
        orientation: Int = 1,
        @ColorRes vararg colors: Int
    ): ShapeDrawable {
        // The Shape repaints from scratch on every draw, sized by the canvas it is given, and
        // resolves colors through the fragment context, so nothing is drawn once the fragment is
        // detached.
        return ShapeDrawable(object : Shape() {
            override fun draw(canvas: Canvas?, paint: Paint?) {
                val ctx = context ?: return
                canvas?.apply {
                    val path = Path()
                    path.addRoundRect(
                        0F,
                        0F,
                        width.toFloat(),
                        height.toFloat(),
                        PixelUtils.dp2px(radius),
                        PixelUtils.dp2px(radius),
                        Path.Direction.CW
                    )
                    val paint2 = Paint()
                    paint2.isAntiAlias = true
                    // LinearGradient needs at least two colors, so a single color is duplicated;
                    // with [C00DF66_D] the list becomes two equal entries and the fill is solid.
                    val colorList = colors.toMutableList()
                    if (colorList.size <= 0) {
                        val cl = ContextCompat.getColor(ctx, R.color.C959595_R)
                        colorList.add(cl)
                        colorList.add(cl)
                    } else if (colorList.size == 1) {
                        colorList.add(colorList[0])
                    }
                    // Resource ids become ARGB values here, after the list has been padded.
                    val intArray = colorList.map { cl ->
                        ContextCompat.getColor(ctx, cl)
                    }.toIntArray()

                    // Null positions spread the colors evenly along the axis; CLAMP repeats the
                    // end colors past it.
                    paint2.shader = if (orientation == 1) {
                        LinearGradient(
                            0f,
                            0f,
                            0f,
                            height.toFloat(),
                            intArray,
                            null,
                            Shader.TileMode.CLAMP
                        )
                    } else {
                        LinearGradient(
                            0f,
                            0f,
                            width.toFloat(),
                            0f,
                            intArray,
                            null,
                            Shader.TileMode.CLAMP
                        )
                    }
                    drawPath(path, paint2)

                    // The border path is inset by the stroke width on every side with the same
                    // corner radius; the stroke centers on the path, so half of it falls inward
                    // and half outward. A width of 0, as on the disabled button, skips the border.
                    val sw = PixelUtils.dp2px(strokeWidth)
                    if (sw > 0f) {
                        val path1 = Path()
                        path1.addRoundRect(
                            sw,
                            sw,
                            width.toFloat() - sw,
                            height.toFloat() - sw,
                            PixelUtils.dp2px(radius),
                            PixelUtils.dp2px(radius),
                            Path.Direction.CW
                        )
                        val paint1 = Paint()
                        paint1.isAntiAlias = true
                        paint1.strokeWidth = PixelUtils.dp2px(strokeWidth)
                        paint1.style = Paint.Style.STROKE
                        paint1.color = ContextCompat.getColor(ctx, strokeColor)
                        drawPath(path1, paint1)
                    }
                }
            }
        })
    }

    private fun setListener() {
        // The picker gets the current folder under the same SELECT_PATH key that onActivityResult
        // reads back.
        requireView().findViewById<LinearLayout>(R.id.cl_save_path).setOnClickListener { view ->
            "choose path".d("NetSearchDialogFragment")
            if (activity != null) {
                val selectedFile = vm.selectedFile.value
                startActivityForResult(Intent {
                    "STYLE_TYPE" - 103
                    "SELECT_PATH" - selectedFile
                }.setClass(view.context, SelectFolderActivity::class.java), REQUEST_CODE)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Clicks are ignored unless canSave allows them, matching the disabled background.
            if (!vm.canSave()) {
                return@setOnClickListener
            }
            // The save starts before the callback; the callback runs only when a folder is
            // selected, with save2Local taken as false if the flag was never set.
            vm.save()
            vm.selectedFile.value?.apply {
                val save2Local = vm.save2Local.value ?: false
                saveFileClick?.invoke(this, save2Local)
            }
            // Auto-close happens unless extra_auto_close_tag is explicitly false; newInstance
            // never sets it, and null arguments also close.
            if (arguments == null || arguments?.getBoolean(
                    "extra_auto_close_tag",
                    true
                ) == true
            ) {
                // After 1000 ms the view may be gone, so the check stops a touch on a destroyed
                // view; dismissAllowingStateLoss allows dismissal even after state has been saved.
                requireView().findViewById<TextView>(R.id.tv_save).postDelayed({
                    if (view == null) return@postDelayed
                    stopLoading()
                    dismissAllowingStateLoss()
                }, 1000)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.save_to_self).setOnClickListener {
            // Both toggles are locked while a save is loading.
            if (vm.isLoading.value == true) {
                return@setOnClickListener
            }
            vm.toggleSaveToCloud()
        }
        requireView().findViewById<LinearLayout>(R.id.save_to_local).setOnClickListener {
            if (vm.isLoading.value == true) {
                return@setOnClickListener
            }
            vm.toggleSave2Local()
        }
        arguments?.apply {
            getBoolean("extra_boolean_tag")
        }
    }

    /**
     * Restores the button to enabled with its plain save label before dismissing.
     */
    private fun stopLoading() {
        requireView().findViewById<TextView>(R.id.tv_save)?.apply {
            isEnabled = true
        }

        requireView().findViewById<TextView>(R.id.tv_save)?.apply {
            text = getString(R.string.save)
        }
    }

    /**
     * Empty or lone-separator paths show the cloud-root label and "/apps" shows the app-data
     * label; otherwise a trailing separator is dropped and only the last segment shows, so a path
     * like a/b/ displays b.
     */
    private fun showPath(file: CloudFile) {
        var rootPath: String = file.filePath
        if (TextUtils.isEmpty(rootPath) || rootPath == AndroidFileUtils.PATH_CONNECTOR) {
            rootPath = getString(R.string.category_netdisk)
        } else if (rootPath == "/apps") {
            rootPath = getString(R.string.my_app_data)
        } else {
            if (rootPath.endsWith(AndroidFileUtils.PATH_CONNECTOR)) {
                rootPath = rootPath.substring(0, rootPath.length - 1)
            }
            val index = rootPath.lastIndexOf(AndroidFileUtils.PATH_CONNECTOR)
            if (index != -1) {
                rootPath = rootPath.substring(index + 1)
            }
        }

        requireView().findViewById<TextView>(R.id.save_path).text = rootPath
    }

    /**
     * Free cloud space is total minus used; for example, a total of 100 and 30 used shows 70,
     * formatted by FileSizeFormatter.
     */
    private fun showRemoteCapacity(data: Quota) {
        requireView().findViewById<TextView>(R.id.remote_capacity).apply {
            text = getString(
                R.string.share_result_available_space,
                FileSizeFormatter.formatSize(data.total - data.used)
            )
        }
    }

    private fun showLocalCapacity() {
        val dataStat = StatFs(Environment.getDataDirectory().path)
        // Bytes the app can use on the data partition. Example: 1,000,000 blocks × 4096 B =
        // 4,096,000,000 B ≈ 3906.25 MB ≈ 3.81 GB. String.format uses the default locale, so the
        // decimal separator may be a comma.
        val size = (dataStat.availableBlocksLong * dataStat.blockSizeLong)
        val mb = size.toFloat() / 1024 / 1024
        val gb = mb / 1024
        // Units switch at 1 GB: 512 MB gives gb 0.5, so the label reads "512.00MB", while 3906.25
        // MB reads "3.81GB".
        val fz = if (gb >= 1) {
            String.format("%.2f", gb) + "GB"
        } else {
            String.format("%.2f", mb) + "MB"
        }
        requireView().findViewById<TextView>(R.id.local_remain_capacity_tv).apply {
            text = getString(
                R.string.share_result_available_space,
                fz
            )
        }
    }

    /**
     * A quota error shows a toast, and an error code opens the error dialog plus a remote-error
     * dialog when error info exists (skipped when detached); in every case the remote label falls
     * back to the unknown-capacity text.
     */
    private fun getCapacityError(bundle: Bundle) {
        if (ServiceErrorUtils.isQuotaError(bundle)) {
            ToastUtils.showToast(context, R.string.capacity_error)
        }
        if (bundle.containsKey("com.jaldevel.drive.ERROR")) {
            activity?.apply {
                val errorId = bundle.getInt("com.jaldevel.drive.ERROR")
                val errHelper = ErrorDialogHelper()
                errHelper.showErrorCode(this, errorId)
                @Suppress("DEPRECATION")
                val errorInfo = bundle.getParcelable<RemoteExceptionInfo>(
                    "com.jaldevel.drive.ERROR_INFO"
                )
                if (errorInfo != null) {
                    val errorDialog = ErrorDialogHelper()
                    errorDialog.showRemoteError(this, errorInfo)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.remote_capacity).text =
            getString(R.string.share_result_capacity_unknow)
    }

    companion object {
        /**
         * Matched in onActivityResult to pick out the folder picker's result.
         */
        private const val REQUEST_CODE = 100010
        /**
         * The Boolean goes in under extra_boolean_tag; no dark-mode or auto-close key is set, so
         * both behaviors stay on.
         */
        fun newInstance(
            iSShowAsVideo: Boolean,
            onSaveFile: (file: CloudFile, save2Local: Boolean) -> Unit
        ): ShareResourceSaveDialog {
            val dialog = ShareResourceSaveDialog()
            dialog.saveFileClick = onSaveFile
            dialog.arguments = Bundle {
                "extra_boolean_tag" - iSShowAsVideo
            }
            return dialog
        }
    }
}
