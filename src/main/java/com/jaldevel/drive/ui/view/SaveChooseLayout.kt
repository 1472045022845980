/*
 * Lets the user pick where files are saved (device storage, cloud, or in some modes both) and
 * shows free space for each. Local capacity is read from external storage through StatFs into a
 * LiveData, and cloud capacity comes from a use case's LiveData. Observers on both LiveData
 * objects rewrite the free-space labels. Clicks on either checkbox or its icon go through
 * changeCheckSaveLocation, which checks fileSize against both quotas, toggles the boxes and
 * reports getSaveType to the listener. fileSize starts at 0, so checks compare against zero until
 * the host sets it.
 */
package com.jaldevel.drive.ui.view

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.app.R
import com.jaldevel.drive.base.service.ServiceErrorUtils
import com.jaldevel.drive.business.core.domain.usecase.CloudCapacityUseCase
import com.jaldevel.drive.business.core.domain.data.model.quota.QuotaResult
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.Quota
import com.jaldevel.drive.kernel.android.util.file.AndroidFileUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.util.FileSizeFormatter
import com.torsavio.united.core.os.livedata.LiveDataUtils

/**
 * choose layout of saving files
 */
class SaveChooseLayout : ConstraintLayout {
    /**
     * Size of what will be saved, in the same units as the quotas; every space check subtracts it
     * from the free amount.
     */
    var fileSize: Long = 0

    private var saveChangeListener: SaveChooseChangeListener? = null

    /**
     * Seeded with a storage reading on first access; initLocalCapacity replaces the value so the
     * observer set in initEvent reformats the label.
     */
    private val localCapacityLiveData: MutableLiveData<QuotaResult?> by lazy {
        MutableLiveData<QuotaResult?>().apply {
            value = getLocalCapacity()
        }
    }

    /**
     * Its current value is read synchronously by isCloudAdequateSpace, so until the use case emits
     * a quota, cloud checks see none and fail.
     */
    private val cloudCapacityLiveData: LiveData<QuotaResult> by lazy {
        CloudCapacityUseCase(context).action.invoke()
    }

    /**
     * Read from the single_choose XML attribute. In single-choose mode, picking one location
     * clears the other box; otherwise the boxes toggle independently.
     */
    private var singleChoose = false

    constructor(context: Context) : this(context, null)
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        // Inflation has to precede initView, since every findViewById there needs the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.jaldevel_save_choose, this, true)
        val array = context.obtainStyledAttributes(attrs, R.styleable.SaveChooseLayout)
        singleChoose = array.getBoolean(R.styleable.SaveChooseLayout_single_choose, false)
        array.recycle()

        initView()
        initLocalCapacity()
        initEvent()
    }

    private fun initView() {
        // Both labels pick their wording from singleChoose, which only the constructor sets, so
        // the wording is decided once.
        findViewById<CheckedTextView>(R.id.checkbox_cloud).text =
            if (!singleChoose) context.getString(R.string.jaldevel_save_to_layout_save_cloud_Cloud) else context.getString(
                R.string.jaldevel_save_to_layout_save_cloud
            )
        findViewById<TextView>(R.id.tv_save_local_tip).text =
            if (!singleChoose) context.getString(R.string.jaldevel_save_to_layout_save_local_Cloud) else context.getString(
                R.string.jaldevel_save_to_layout_save_local
            )

        val saveText = context.getString(
            R.string.jaldevel_save_to_layout_file_saved_cloud,
            context.getString(R.string.jaldevel_my_files_cloud),
            context.getString(R.string.downloaded)
        )
        val spannableText = SpannableString(saveText)
        // The colored range is found by searching for the two names joined by "-". If the
        // formatted string lacks that exact sequence, start is -1 and the text stays uncolored.
        val searchText = context.getString(R.string.jaldevel_my_files_cloud) + "-" +
                context.getString(R.string.downloaded)
        val start = saveText.indexOf(searchText)
        if (start >= 0) {
            val end = start + searchText.length
            val span = ForegroundColorSpan(resources.getColor(R.color.ripple_color))
            // runCatching drops any exception from setSpan, leaving the text without color.
            runCatching {
                spannableText.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        findViewById<TextView>(R.id.jaldevel_save_file_saved_tip)?.text = spannableText
    }

    /**
     * initialize local disk capacity
     */
    fun initLocalCapacity() {
        localCapacityLiveData.value = getLocalCapacity()
    }

    fun setCloudDir(cloudFile: CloudFile) {
        showPath(cloudFile)
    }

    private fun initEvent() {
        LiveDataUtils.observe(localCapacityLiveData) {
            updateLocalCapacityText(it)
        }
        // Cloud updates go through onCloudCapacityChanged, which posts to the view's queue before
        // touching any views.
        LiveDataUtils.observe(cloudCapacityLiveData) {
            onCloudCapacityChanged(it)
        }
        findViewById<ImageView>(R.id.iv_select_local).setOnClickListener {
            changeCheckSaveLocation(false)
        }
        findViewById<CheckedTextView>(R.id.checkbox_local).setOnClickListener {
            changeCheckSaveLocation(false)
        }
        findViewById<ImageView>(R.id.iv_select_cloud).setOnClickListener {
            changeCheckSaveLocation(true)
        }
        findViewById<CheckedTextView>(R.id.checkbox_cloud).setOnClickListener {
            changeCheckSaveLocation(true)
        }

        findViewById<LinearLayout>(R.id.ll_save_to_dir).setOnClickListener {
            saveChangeListener?.onChooseDir()
        }
    }

    private fun updateLocalCapacityText(quotaResult: QuotaResult?) {
        // A null result or missing quota leaves the previous label text. Otherwise free space is
        // total minus used: for example, 64,000 total and 24,000 used shows 40,000, formatted.
        if (quotaResult != null && quotaResult.quota != null) {
            val quota = quotaResult.quota!!
            findViewById<TextView>(R.id.jaldevel_free_space_storage).text =
                context.getString(
                    R.string.jaldevel_save_to_layout_save_size,
                    FileSizeFormatter.format(quota.total - quota.used)
                )
        }
    }

    private fun onCloudCapacityChanged(quotaResult: QuotaResult?) {
        // post defers the label update to the view's UI-thread queue instead of running it inside
        // the LiveData callback.
        post {
            updateCloudCapacityText(quotaResult, this)
        }
    }

    private fun updateCloudCapacityText(quotaResult: QuotaResult?, saveChooseLayout: SaveChooseLayout) {
        // Code 1 with a quota fills the cloud label. If the local box is unchecked, it then runs
        // the local-box click path, which can check it subject to the space test. Code 2 with a
        // bundle shows a network toast only for bundles ServiceErrorUtils recognizes, resets the
        // label to the loading text and hands the bundle to the listener. Any other code or a null
        // result changes nothing.
        if (quotaResult != null && quotaResult.code == 1) {
            val quota = quotaResult.quota
            if (quota != null) {
                saveChooseLayout.findViewById<TextView>(R.id.jaldevel_free_space_cloud).text =
                    saveChooseLayout.context
                        .getString(
                            R.string.jaldevel_save_to_layout_save_size,
                            FileSizeFormatter.format(quota.total - quota.used)
                        )
                if (!saveChooseLayout.findViewById<CheckedTextView>(R.id.checkbox_local).isChecked) {
                    saveChooseLayout.changeCheckSaveLocation(false)
                }
            }
        } else if (quotaResult != null && quotaResult.code == 2) {
            val error = quotaResult.bundle
            if (error != null) {
                if (ServiceErrorUtils.isErrorBundle(error)) {
                    ToastUtils.showToast(saveChooseLayout.context, R.string.jaldevel_network_error)
                }
                saveChooseLayout.findViewById<TextView>(R.id.jaldevel_free_space_cloud).text =
                    saveChooseLayout.context.getString(R.string.jaldevel_save_to_loading)
                saveChangeListener?.onLoadCloudCapacityError(error)
            }
        }
    }

    private fun changeCheckSaveLocation(isCheckedSaveLocal: Boolean) {
        // false means the local box or icon was clicked; true means the cloud one. In
        // single-choose mode a local pick needs checkSpaceEnough(2) and then clears the cloud box;
        // otherwise it needs checkSpaceEnough(1). A failed check returns early, so no box changes
        // and the listener is not called.
        if (!isCheckedSaveLocal) {
            if (singleChoose) {
                if (!checkSpaceEnough(2)) {
                    return
                }
                findViewById<CheckedTextView>(R.id.checkbox_cloud).isChecked = false
                findViewById<ImageView>(R.id.iv_select_cloud)
                    .setImageResource(R.drawable.icon_checkbox_normal)
            } else {
                if (!checkSpaceEnough(1)) {
                    return
                }
            }
            // The box is toggled rather than set, so clicking a checked box unchecks it; the icon
            // then follows the new state.
            findViewById<CheckedTextView>(R.id.checkbox_local).isChecked =
                !findViewById<CheckedTextView>(R.id.checkbox_local).isChecked
            if (findViewById<CheckedTextView>(R.id.checkbox_local).isChecked) {
                findViewById<ImageView>(R.id.iv_select_local)
                    .setImageResource(R.drawable.icon_checkbox_checked)
            } else {
                findViewById<ImageView>(R.id.iv_select_local)
                    .setImageResource(R.drawable.icon_checkbox_normal)
            }
        } else {
            // A cloud pick needs checkSpaceEnough(0) in both modes. In single-choose mode it then
            // clears the local box before toggling the cloud one.
            if (!checkSpaceEnough(0)) {
                return
            }
            if (singleChoose) {
                findViewById<CheckedTextView>(R.id.checkbox_local).isChecked = false
                findViewById<ImageView>(R.id.iv_select_local)
                    .setImageResource(R.drawable.icon_checkbox_normal)
            }
            findViewById<CheckedTextView>(R.id.checkbox_cloud).isChecked =
                !findViewById<CheckedTextView>(R.id.checkbox_cloud).isChecked
            if (findViewById<CheckedTextView>(R.id.checkbox_cloud).isChecked) {
                findViewById<ImageView>(R.id.iv_select_cloud)
                    .setImageResource(R.drawable.icon_checkbox_checked)
            } else {
                findViewById<ImageView>(R.id.iv_select_cloud)
                    .setImageResource(R.drawable.icon_checkbox_normal)
            }
        }
        // Reached only after the space check passed; reports the type computed from the boxes' new
        // states.
        saveChangeListener?.onSaveTypeChanged(getSaveType())
    }

    // saveType: 0 local, 1 cloud, 2 both
    fun checkSpaceEnough(saveType: Int, toastError: Boolean = false): Boolean {
        // Both free-space labels are highlighted red or cleared on every call, whatever saveType
        // asks for. The result depends only on the sides that saveType names, and any type other
        // than 0, 1 or 2 returns false. Toasts appear only when toastError is true. For type 2 a
        // toast appears only when cloud space is short, and it names both sides when local space
        // is short too.
        val isLocalAdequate = isLocalAdequateSpace(fileSize)
        if (!isLocalAdequate) {
            findViewById<TextView>(R.id.jaldevel_free_space_storage)
                .setBackgroundColor(resources.getColor(R.color.translucent_neon_red))
        } else {
            findViewById<TextView>(R.id.jaldevel_free_space_storage).setBackgroundColor(0)
        }
        val isCloudAdequate = isCloudAdequateSpace(fileSize)
        if (!isCloudAdequate) {
            findViewById<TextView>(R.id.jaldevel_free_space_cloud)
                .setBackgroundColor(resources.getColor(R.color.translucent_neon_red))
        } else {
            findViewById<TextView>(R.id.jaldevel_free_space_cloud).setBackgroundColor(0)
        }
        var isAdequate = false
        when (saveType) {
            1 -> {
                isAdequate = isCloudAdequate
                if (!isCloudAdequate && toastError) {
                    ToastUtils.showToast(R.string.jaldevel_not_enough_cloud)
                }
            }
            0 -> {
                isAdequate = isLocalAdequate
                if (!isLocalAdequate && toastError) {
                    ToastUtils.showToast(R.string.jaldevel_not_enough_space)
                }
            }
            2 -> {
                isAdequate = isCloudAdequate && isLocalAdequate
                if (!isCloudAdequate && !isLocalAdequate && toastError) {
                    ToastUtils.showToast(R.string.jaldevel_not_enough_space_and_cloud)
                } else if (!isCloudAdequate && toastError) {
                    ToastUtils.showToast(R.string.jaldevel_not_enough_cloud)
                }
            }
            else -> {}
        }
        return isAdequate
    }

    fun getSaveType(): Int {
        // In single-choose mode, both boxes checked gives 2, only the cloud box gives 0, and only
        // the local box gives 1. In the other mode a checked cloud box gives 0 even if local is
        // also checked, and the local box alone gives 2. With nothing checked, both modes return
        // -1.
        return if (singleChoose) {
            if (findViewById<CheckedTextView>(R.id.checkbox_cloud).isChecked &&
                findViewById<CheckedTextView>(R.id.checkbox_local).isChecked
            ) {
                2
            } else if (findViewById<CheckedTextView>(R.id.checkbox_cloud).isChecked) {
                0
            } else if (findViewById<CheckedTextView>(R.id.checkbox_local).isChecked) {
                1
            } else {
                -1
            }
        } else {
            if (findViewById<CheckedTextView>(R.id.checkbox_cloud).isChecked) {
                0
            } else if (findViewById<CheckedTextView>(R.id.checkbox_local).isChecked) {
                2
            } else {
                -1
            }
        }
    }

    private fun showPath(file: CloudFile) {
        // Shows only the last segment of the path. An empty path or the bare connector maps to the
        // netdisk label, and "/apps" maps to the app-data label. If the connector is "/",
        // "/docs/work/" loses its trailing separator and becomes "work".
        var path = file.filePath
        if (TextUtils.isEmpty(path) || path == AndroidFileUtils.PATH_CONNECTOR) {
            path = context.getString(R.string.category_netdisk)
        } else {
            if (path == "/apps") {
                path = context.getString(R.string.my_app_data)
            } else {
                if (path.endsWith(AndroidFileUtils.PATH_CONNECTOR)) {
                    path = path.substring(0, path.length - 1)
                }
                val index = path.lastIndexOf(AndroidFileUtils.PATH_CONNECTOR)
                if (index != -1) {
                    path = path.substring(index + 1)
                }
            }
        }
        // runCatching drops any exception thrown while looking up the view or setting its text.
        runCatching {
            findViewById<TextView>(R.id.ll_save_to_click).text = path
        }
    }

    fun setSaveChooseChangeListener(saveChangeListener: SaveChooseChangeListener) {
        this.saveChangeListener = saveChangeListener
    }

    /**
     * Callbacks to the host: the save type after a successful toggle, cloud-capacity error
     * bundles, and taps on the directory row.
     */
    interface SaveChooseChangeListener {
        // user choose save type
        fun onSaveTypeChanged(saveType: Int)

        // loading the cloud capacity failed
        fun onLoadCloudCapacityError(error: Bundle)

        fun onChooseDir()
    }

    internal fun getLocalCapacity(): QuotaResult? {
        // Reads the external storage volume only when mounted. total = blockSize × blockCount and
        // used = total − blockSize × availableBlocks; for example, 4096-byte blocks with 1000
        // total and 250 available give total 4,096,000 and used 3,072,000. An unmounted volume or
        // any thrown error yields null, which makes local space checks fail.
        try {
            val sdcStatus = Environment.getExternalStorageState()
            if (sdcStatus == Environment.MEDIA_MOUNTED) {
                val sdcDir = Environment.getExternalStorageDirectory()
                val sf = StatFs(sdcDir.path)
                val blockSize = sf.blockSizeLong
                val blockCount = sf.blockCountLong
                val availCount = sf.availableBlocksLong
                val total = blockSize * blockCount
                val used = total - blockSize * availCount
                val quota = Quota(total, used, 0)
                return QuotaResult(1, "", quota, null)
            }
        } catch (e: Throwable) {
            // capacity unavailable, reported as null
        }
        return null
    }

    private fun isLocalAdequateSpace(remoteFileLength: Long?): Boolean {
        return hasRemainingSpace(remoteFileLength, localCapacityLiveData.value)
    }

    private fun isCloudAdequateSpace(remoteFileLength: Long?): Boolean {
        return hasRemainingSpace(remoteFileLength, cloudCapacityLiveData.value)
    }

    // is there any leftover space
    private fun hasRemainingSpace(remoteFileLength: Long?, quotaResult: QuotaResult?): Boolean {
        // A null length counts as fitting, but both callers pass the non-null fileSize, so they
        // always reach the quota test.
        if (remoteFileLength == null) {
            return true
        }
        // With no quota, remaining stays 0 and the result is false. The test is strict: total 100,
        // used 60 and a length of 40 leave 0, which does not fit, while a length of 39 leaves 1
        // and fits.
        var remaining: Long = 0
        if (quotaResult?.quota != null) {
            val quota = quotaResult.quota
            remaining = quota!!.total - quota.used - remoteFileLength
        }
        return remaining > 0
    }
}
