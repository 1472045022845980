/*
 * Shows a bottom-anchored dialog where the user picks where a file of a given size is saved, then
 * reports the choice through the callback passed to newInstance. Clicking save checks DriveContext
 * and the free space, then takes one of two paths. A local-only choice (save type 0) finishes at
 * once. Otherwise the selected cloud folder is checked with CloudFileService, created when
 * missing, and passed on. The view model's selectedDir is the shared state: SelectFolderActivity
 * results write it and the SaveChooseLayout observes it, and any service failure falls back to a
 * local-only callback.
 */
package com.jaldevel.drive.offlinedownload.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.component.base.ErrorDialogHelper
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.kernel.android.util.file.AndroidFileUtils
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo
import com.jaldevel.drive.offlinedownload.ui.viewmodel.SaveFolderViewModel
import com.jaldevel.drive.ui.view.SaveChooseLayout
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 保存文件的对话框，选择保存位置
 */
@Tag("WhatsAppFileSaveDialog")
class WhatsAppFileSaveDialog : DialogFragment(), SaveChooseLayout.SaveChooseChangeListener {

    companion object {

        /**
         * Only the file size goes into the arguments bundle; the callback is held in a plain
         * field, so a fragment rebuilt by the system has no callback and saveToFolder then does
         * nothing visible.
         */
        fun newInstance(fileSize: Long, onSaveFile: ((CloudFile?, Boolean) -> Unit)): WhatsAppFileSaveDialog {
            val fragment = WhatsAppFileSaveDialog()
            fragment.saveFileClick = onSaveFile
            fragment.arguments = Bundle {
                "param_file_size" - fileSize
            }
            return fragment
        }

        private const val REQUEST_CODE = 100010
    }

    /**
     * Built on first use and scoped to this fragment; it throws IllegalStateException when the
     * activity is gone or its application is not a BaseApplication, because a null application
     * also fails the check.
     */
    private val vm: SaveFolderViewModel by lazy {
        val application = activity?.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.getFactory(application)).get(SaveFolderViewModel::class.java)
    }

    private var saveFileClick: ((CloudFile?, Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.apply {
                // Falls back to fresh LayoutParams when the window has none, so the full-width
                // setting is still applied.
                val params = attributes ?: WindowManager.LayoutParams()
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.dialog_ios_anim)
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes = params
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.whatsapp_file_save_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        subscribeLiveData()
        setListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the folder picker's result; the new folder is stored in selectedDir, and the
        // observer from subscribeLiveData pushes it into the layout.
        if (requestCode == REQUEST_CODE && resultCode ==  Activity.RESULT_OK) {
            d("return path", "NetSearchDialogFragment")
            val selectPath = data?.getParcelableExtra("SELECT_PATH") as? CloudFile
            if (selectPath != null) {
                vm.selectedDir.value = selectPath
            }
        }
        // A picker result also returns here, since REQUEST_CODE differs from 1000, so only the
        // 1000 result reaches the permission handling below.
        if (requestCode != 1000 || resultCode != Activity.RESULT_OK) {
            return
        }

        data?.let {
            val permission = it.getIntExtra("key_request_permission_type", -1)
            val isAllPermissionGranted = it.getBooleanExtra("key_all_permission_granted", false)
            when (permission) {
                // Local capacity is refreshed only when permission type 11 reports every
                // permission granted.
                11 -> if (isAllPermissionGranted) {
                    requireView().findViewById<SaveChooseLayout>(R.id.save_layout).initLocalCapacity()
                }
            }
        }
    }

    private fun initView() {
        // 大小
        requireView().findViewById<SaveChooseLayout>(R.id.save_layout).setFileSize(
            arguments?.getLong("param_file_size", 0L) ?: 0L
        )
    }

    private fun subscribeLiveData() {
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed even though the
        // view model lives on.
        vm.selectedDir.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SaveChooseLayout>(R.id.save_layout).setCloudDir(it)
        })
    }

    private fun setListener() {
        requireView().findViewById<TextView>(R.id.save_button).setOnClickListener { saveFile() }
        requireView().findViewById<ImageView>(R.id.save_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<SaveChooseLayout>(R.id.save_layout)?.setSaveChooseChangeListener(this)
    }

    private fun saveFile() {
        // A true result stops the save; false or null lets it continue.
        if (DriveContext.isPermissionGroupPermission(activity) == true) {
            return
        }

        val saveType = requireView().findViewById<SaveChooseLayout>(R.id.save_layout).saveType
        // Passing true as the second argument asks the layout to run its capacity check for the
        // current save type; nothing is saved when it reports too little space.
        val hasCapacity = requireView().findViewById<SaveChooseLayout>(R.id.save_layout).checkSpaceEnough(saveType, true)
        if (!hasCapacity) {
            return
        }

        // The button stays disabled until saveToFolder or the branch with no folder calls
        // stopLoading, which blocks double taps while the service calls run.
        startLoading()
        val isSaveLocalOnly = requireView().findViewById<SaveChooseLayout>(R.id.save_layout).saveType == 0
        val selectedDir = vm.selectedDir.value
        if (isSaveLocalOnly) {
            saveToFolder()
        } else if (selectedDir != null) {
            CloudFileService.checkFolderExist(BaseApplication.getInstance(), selectedDir.path,
                    FolderExistResultReceiver(selectedDir, isSaveLocalOnly))
        } else {
            // A cloud save with no folder selected yet just re-enables the button and leaves the
            // dialog open.
            stopLoading()
        }
    }

    private fun stopLoading() {
        requireView().findViewById<TextView>(R.id.save_button)?.isEnabled = true
    }

    private fun startLoading() {
        requireView().findViewById<TextView>(R.id.save_button)?.isEnabled = false
    }

    /**
     * Final step of the cloud path: on success the created folder is passed on, and on failure it
     * falls back to a local-only save before the base class handles the error.
     */
    inner class FolderCreatedResultReceiver(cloudFile: CloudFile, private val isSaveLocalOnly: Boolean) :
            BaseResultReceiver<CloudFile>(cloudFile, Handler(Looper.getMainLooper()), null) {
        override fun onSuccess(reference: CloudFile, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            saveToFolder(reference, isSaveLocalOnly)
        }

        override fun onFailed(reference: CloudFile, errType: ErrorType, errno: Int, resultData: Bundle): Boolean {
            saveToFolder()
            return super.onFailed(reference, errType, errno, resultData)
        }
    }

    /**
     * 保存到目录中
     * @param selectedDir 云端目录，只保存到手机时可以不指定
     * @param isSaveLocalOnly 是否只保存到手机
     */
    private fun saveToFolder(selectedDir: CloudFile? = null, isSaveLocalOnly: Boolean = true) {
        // Calls with defaults (null, true) still invoke the callback, which is how both receivers'
        // failure branches become a local-only save; the dialog always closes afterwards.
        if (selectedDir != null || isSaveLocalOnly) {
            saveFileClick?.invoke(selectedDir, isSaveLocalOnly)
        }
        stopLoading()
        dismissAllowingStateLoss()
    }

    /**
     * 选择目录 view
     */
    override fun onChooseDir() {
        d("choose path", "WhatsAppFileSaveDialog")
        activity?.let {
            val selectedDir = vm.selectedDir.value
            // The current selection goes to the picker under the same "SELECT_PATH" key that
            // onActivityResult reads back.
            startActivityForResult(Intent {
                "STYLE_TYPE" - 103
                "SELECT_PATH" - selectedDir
            }.setClass(it, SelectFolderActivity::class.java), REQUEST_CODE)
        }
    }

    override fun onSaveTypeChanged(type: Int) {
        // Type -1 disables the save button; any other type enables it.
        requireView().findViewById<TextView>(R.id.save_button).isEnabled =
                type != -1
    }

    override fun onLoadCloudCapacityError(resultData: Bundle) {
        getCapacityError(resultData)
    }

    /**
     * Checks whether the selected cloud folder exists: if it does, the folder is passed straight
     * on; otherwise the folder is created first.
     */
    inner class FolderExistResultReceiver(
        cloudFile: CloudFile,
        private val isSaveLocalOnly: Boolean
    ) : BaseResultReceiver<CloudFile>(cloudFile, Handler(Looper.getMainLooper()), null) {
        override fun onSuccess(reference: CloudFile, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // A missing flag or null resultData counts as "not existing", so the create branch
            // runs.
            val hasMigration = resultData?.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST")
            if (hasMigration != true) {
                // Strips one trailing connector, then keeps the last segment; with "/" as
                // connector, "/a/b/" becomes "/a/b" and then "b". If this throws, the full path is
                // used instead.
                val folderName = runCatching {
                    (if (reference.path.endsWith(AndroidFileUtils.PATH_CONNECTOR)) {
                        reference.path.take(reference.path.lastIndex)
                    } else {
                        reference.path
                    }).let { it.substringAfterLast(AndroidFileUtils.PATH_CONNECTOR) }
                }.getOrNull() ?: reference.path
                val parentPath = reference.parent?.path ?: "com.jaldevel.EXTRA_FILE_PATH_EXIST"
                // A connector is added only when the parent lacks one, so parent "/a" and name "b"
                // give "/a/b", and parent "/a/" gives the same result.
                val newFilePath = when {
                    !parentPath.endsWith(AndroidFileUtils.PATH_CONNECTOR) -> parentPath + AndroidFileUtils.PATH_CONNECTOR
                    else -> parentPath
                } + folderName
                // Creation replies to FolderCreatedResultReceiver, which completes the save with
                // the same save type.
                CloudFileService.createFolder(
                    context,
                    FolderCreatedResultReceiver(reference, isSaveLocalOnly),
                    newFilePath,
                    false,
                    parentPath,
                    false
                )
            } else {
                saveToFolder(reference, isSaveLocalOnly)
            }
        }

        /**
         * A failed existence check skips creation and reports a local-only save.
         */
        override fun onFailed(reference: CloudFile, errType: ErrorType, errno: Int, resultData: Bundle): Boolean {
            saveToFolder()
            return super.onFailed(reference, errType, errno, resultData)
        }
    }

    /**
     * Nothing happens when the bundle has no error code or the activity is gone; otherwise the
     * error dialog is shown for the code, followed by a second one when remote exception details
     * are present.
     */
    private fun getCapacityError(resultData: Bundle) {
        if (resultData.containsKey("com.jaldevel.drive.ERROR")) {
            activity?.let {
                val errorCode: Int = resultData.getInt("com.jaldevel.drive.ERROR")
                ErrorDialogHelper().showError(it, errorCode)
                val exceptionInfo = resultData.getParcelable<RemoteExceptionInfo>("com.jaldevel.drive.ERROR_INFO")
                if (null != exceptionInfo) {
                    ErrorDialogHelper().showRemoteError(it, exceptionInfo)
                }
            }
        }
    }
}
