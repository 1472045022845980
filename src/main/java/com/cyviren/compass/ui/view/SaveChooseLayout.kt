/*
 * Shows a choice between saving locally and saving to the cloud, with free space for each and a
 * chosen cloud folder. Local capacity comes from external storage statistics and cloud capacity
 * from GetCapacityUseCase, each held in LiveData whose observers in initEvent turn it into
 * free-space labels. Clicks on either option run changeCheckSaveLocation, which first checks space
 * against fileSize through checkSpaceEnough, then toggles the checked state and reports
 * getSaveType to the listener. The singleChoose attribute, read in init before the views are set
 * up, decides the label texts, whether the two options exclude each other, and how getSaveType
 * numbers the result.
 */
package com.cyviren.compass.ui.view

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.Quota
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.business.core.domain.job.server.response.CapacityResponse
import com.cyviren.compass.business.core.domain.usecase.GetCapacityUseCase
import com.cyviren.compass.util.FileSizeFormatter
import kotlinx.android.synthetic.main.layout_save_space_choose.view.*

class SaveChooseLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : ConstraintLayout(context, attributeSet) {

    // Read from the first styleable entry in init; when true, selecting one option clears the
    // other.
    private var singleChoose = false
    // Stays null until setSaveChooseChangeListener is called; until then, changes are applied to
    // the views but reported to no one.
    private var saveChangeListener: SaveChooseChangeListener? = null

    // Size compared against both capacities; with the default 0, a side passes only if total minus
    // used is above zero.
    var fileSize: Long = 0L

    // Seeded with getLocalCapacity on first access; initLocalCapacity writes it again, and
    // observers redraw the label.
    private val localCapacityLiveData: MutableLiveData<CapacityResponse?> by lazy {
        MutableLiveData<CapacityResponse?>().apply {
            value = getLocalCapacity()
        }
    }

    // Created on first access from the use case; its value stays null until a response arrives, so
    // cloud checks fail until then.
    private val cloudCapacityLiveData: LiveData<CapacityResponse> by lazy {
        GetCapacityUseCase(this.context).action.invoke()
    }

    // Callbacks for the host: the new save type after each accepted toggle, the error bundle when
    // the cloud capacity load fails, and taps on the folder row.
    interface SaveChooseChangeListener {
        fun onSaveTypeChanged(saveType: Int)
        fun onLoadCloudCapacityError(bundle: Bundle)
        fun onChooseDir()
    }

    init {
        // Inflation has to come first, because initView and initEvent reach the inflated child
        // views.
        LayoutInflater.from(context).inflate(R.layout.layout_save_space_choose, this, true)
        val ta = context.obtainStyledAttributes(attributeSet, com.renbevo.app.R.styleable.SaveChooseLayout)
        singleChoose = ta.getBoolean(0, false)
        ta.recycle()
        initView()
        initLocalCapacity()
        initEvent()
    }

    // Public so a host can refresh local free space, for example after files change on the device.
    fun initLocalCapacity() {
        localCapacityLiveData.value = getLocalCapacity()
    }

    private fun initEvent() {
        localCapacityLiveData.observeValue {
            it?.data?.let {
                tvLocalFreeSpace.text =
                    context.getString(2132281990, FileSizeFormatter.formatFileSize(it.total - it.used))
            }
        }
        // A response with code 1 shows cloud free space and, if the cloud option is unchecked,
        // tries to check it; code 2 shows an error label, toasts on network errors and passes the
        // bundle to the listener.
        cloudCapacityLiveData.observeValue { response ->
            post {
                if (response?.code == 1) {
                    response.data?.let {
                        tvCloudFreeSpace.text =
                            context.getString(2132281990, FileSizeFormatter.formatFileSize(it.total - it.used))
                        if (!bgSaveAndServer.isChecked) {
                            // Goes through the same space check as a click, so auto-selection is
                            // skipped when cloud space is short.
                            changeCheckSaveLocation(false)
                        }
                    }
                } else if (response?.code == 2) {
                    response.errorBundle?.let {
                        if (ServiceHelper.hasNetworkError(it)) {
                            ToastUtils.showToastWithContext(context, 2132281074)
                        }
                        tvCloudFreeSpace.text =
                            context.getString(2132282292)
                        saveChangeListener?.onLoadCloudCapacityError(it)
                    }
                }
            }
        }
        iv_save_local_and_server.setOnClickListener {
            changeCheckSaveLocation(false)
        }
        bgSaveAndServer.setOnClickListener {
            changeCheckSaveLocation(false)
        }
        iv_save_local.setOnClickListener {
            changeCheckSaveLocation(true)
        }
        tvSaveLocal.setOnClickListener {
            changeCheckSaveLocation(true)
        }
        dirLayout.setOnClickListener {
            saveChangeListener?.onChooseDir()
        }
    }

    private fun initView() {
        tvSaveLocal.text = if (!singleChoose) context.getString(2132282169)
            else context.getString(2132282158)
        tvSaveLocalAndServer.text = if (!singleChoose) context.getString(2132282957)
            else context.getString(2132282168)
        // 2132280163: R.string.downloaded
        val dirForSaveLocal = context.getString(2132282159, context.getString(2132282574), context.getString(2132280163))
        val string = SpannableString(dirForSaveLocal)
        val appendString = context.getString(2132282574) + "-" + context.getString(2132280163)
        val indexOfDefault = dirForSaveLocal.indexOf(appendString)
        // If the formatted text does not contain the joined form, the text is shown without a
        // span.
        if (indexOfDefault >= 0) {
            val color = ForegroundColorSpan(resources.getColor(R.color.color_666666))
            try {
                string.setSpan(
                    color,
                    indexOfDefault,
                    indexOfDefault + appendString.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (ex: Throwable) {
            }
        }
        tv_dir_for_save_local?.text = string
    }

    // A failed space check returns before any view changes, so the listener is not notified.
    private fun changeCheckSaveLocation(checkLocal: Boolean) {
        if (!checkLocal) {
            if (singleChoose) {
                // In single mode the cloud option is checked against type 2, so both local and
                // cloud space must suffice.
                if (!checkSpaceEnough(2)) {
                    return
                }
                tvSaveLocal.isChecked = false
                iv_save_local.setImageResource(R.drawable.file_icon_select_big)
            } else {
                if (!checkSpaceEnough(1)) {
                    return
                }
            }
            // Toggles rather than sets, so tapping a checked option unchecks it.
            bgSaveAndServer.isChecked = !bgSaveAndServer.isChecked
            if (bgSaveAndServer.isChecked) {
                iv_save_local_and_server.setImageResource(R.drawable.flie_icon_selected)
            } else {
                iv_save_local_and_server.setImageResource(R.drawable.file_icon_select_big)
            }
        } else {
            if (!checkSpaceEnough(0)) {
                return
            }
            // Only single mode clears the other option; otherwise both can be checked at once.
            if (singleChoose) {
                bgSaveAndServer.isChecked = false
                iv_save_local_and_server.setImageResource(R.drawable.file_icon_select_big)
            }
            tvSaveLocal.isChecked = !tvSaveLocal.isChecked
            if (tvSaveLocal.isChecked) {
                iv_save_local.setImageResource(R.drawable.flie_icon_selected)
            } else {
                iv_save_local.setImageResource(R.drawable.file_icon_select_big)
            }
        }
        saveChangeListener?.onSaveTypeChanged(getSaveType())
    }

    // saveType 0 checks local space, 1 cloud space, 2 both
    fun checkSpaceEnough(saveType: Int, toastError: Boolean = false): Boolean {
        var result = isLocalAdequateSpace(fileSize)
        if (!result) {
            tvLocalFreeSpace.setBackgroundColor(resources.getColor(R.color.color_e16f56))
        } else {
            tvLocalFreeSpace.setBackgroundColor(0)
        }
        val localResult = result

        result = isCloudAdequateSpace(fileSize)
        if (!result) {
            tvCloudFreeSpace.setBackgroundColor(resources.getColor(R.color.color_e16f56))
        } else {
            tvCloudFreeSpace.setBackgroundColor(0)
        }
        val serverResult = result
        when (saveType) {
            0 -> {
                result = localResult
                if (!result && toastError) {
                    ToastUtils.showToast(2132283143)
                }
            }
            1 -> {
                result = serverResult
                if (!result && toastError) {
                    ToastUtils.showToast(2132281148)
                }
            }
            2 -> {
                result = localResult && serverResult
                // For type 2, a local-only shortfall still returns false but shows no toast.
                if (!serverResult && !localResult && toastError) {
                    ToastUtils.showToast(2132280946)
                } else if (!serverResult && toastError) {
                    ToastUtils.showToast(2132281148)
                }
            }
            else -> {
                result = false
            }
        }
        return result
    }

    // Any exception while reading storage statistics yields null, as does storage that is not
    // mounted.
    internal fun getLocalCapacity(): CapacityResponse? {
        return runCatching {
            val state = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED == state) {
                val sdcardDir = Environment.getExternalStorageDirectory();
                val sf = StatFs(sdcardDir.path)
                val blockSize = sf.blockSizeLong
                val blockCount = sf.blockCountLong
                val freeSize = sf.availableBlocksLong
                // Example: block size 4096, 1000 blocks, 250 available gives total 4,096,000 and
                // used 3,072,000 bytes.
                val usedSize = (blockCount - freeSize) * blockSize
                val quota = Quota(blockCount * blockSize, usedSize, 0)
                // Code 1 matches the success code that the cloud observer checks for.
                CapacityResponse(1, "", quota, null)
            } else {
                null
            }
        }.getOrNull()
    }

    private fun isLocalAdequateSpace(fileSize: Long?): Boolean =
        hasRemainingSpace(fileSize, localCapacityLiveData.value)

    private fun isCloudAdequateSpace(fileSize: Long?): Boolean =
        hasRemainingSpace(fileSize, cloudCapacityLiveData.value)

    // A null size passes; a missing response or data fails; otherwise space must stay strictly
    // positive. Example: total 100, used 60, size 40 leaves 0 and fails, while size 39 passes.
    private fun hasRemainingSpace(
        fileSize: Long?,
        response: CapacityResponse?
    ) = fileSize?.let {
        response?.data?.let { data ->
            data.total - data.used - it > 0
        } ?: false
    } ?: true

    fun setCloudDir(cloudFile: CloudFile) {
        showPath(cloudFile)
    }

    // Shows only the last path segment: empty or connector-only paths and "/apps" map to fixed
    // strings, and otherwise a trailing connector is cut by dropping the final character before
    // the text after the last connector is taken.
    private fun showPath(file: CloudFile) {
        val path = file.filePath.let { filePath ->
            if (TextUtils.isEmpty(filePath) || filePath == PathUtils.PATH_CONNECTOR) {
                // 2132279761: R.string.category_netdisk
                context.getString(2132279761)
            } else {
                if (filePath == "/apps") {
                    // 2132281027: R.string.my_app_data
                    context.getString(2132281027)
                } else {
                    val endFlag = filePath.length - 1
                    val pathName =
                        if (filePath.endsWith(PathUtils.PATH_CONNECTOR)) {
                            filePath.substring(0, endFlag)
                        } else {
                            filePath
                        }
                    val startFlag = pathName.lastIndexOf(PathUtils.PATH_CONNECTOR)
                    if (startFlag == -1) {
                        pathName
                    } else {
                        pathName.substring(startFlag + 1)
                    }
                }
            }
        }
        try {
            dirTv.text = path
        } catch (e: Throwable) {
        }
    }

    // Single mode maps local to 0, cloud to 1 and both to 2; multi mode returns 0 whenever local
    // is checked, even if the cloud option is too, and 2 for the cloud option alone. Nothing
    // checked gives -1.
    fun getSaveType() =
        if (singleChoose) {
            when {
                tvSaveLocal.isChecked && bgSaveAndServer.isChecked -> 2
                tvSaveLocal.isChecked -> 0
                bgSaveAndServer.isChecked -> 1
                else -> -1
            }
        } else {
            when {
                tvSaveLocal.isChecked -> 0
                bgSaveAndServer.isChecked -> 2
                else -> -1
            }
        }

    // Replaces any earlier listener; only one is held.
    fun setSaveChooseChangeListener(saveChangeListener: SaveChooseChangeListener) {
        this.saveChangeListener = saveChangeListener
    }
}
