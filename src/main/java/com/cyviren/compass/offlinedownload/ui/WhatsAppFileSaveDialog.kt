/*
 * Presents a bottom-anchored dialog where the user picks whether a file goes to the device or to a
 * cloud folder, then reports that choice through the callback given to getInstance. After the view
 * is created, the file size is passed to save_choose and the view model's cloud-folder LiveData is
 * observed. Both the folder picker result and that observer go through cloudSaveDirLiveData, so
 * save_choose always shows the latest chosen folder. A cloud save first asks CloudFileTaskLauncher
 * whether the folder exists and, if not, creates it. The two receivers chain these calls, and
 * every path ends in saveToFolder, which re-enables the button and dismisses the dialog.
 */
package com.cyviren.compass.offlinedownload.ui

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
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.component.base.ErrorDialogHelper
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.offlinedownload.ui.viewmodel.WhatsFileSaveViewModel
import com.cyviren.compass.ui.view.SaveChooseLayout
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlinx.android.synthetic.main.whats_app_file_save_dialog_layout.*
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("WhatsAppFileSaveDialog")
class WhatsAppFileSaveDialog : DialogFragment(), SaveChooseLayout.SaveChooseChangeListener {
    /**
     * Gets the chosen cloud folder (null for a local save) and whether the file goes to the
     * device. Set only by getInstance.
     */
    private var saveFileClick: ((CloudFile?, Boolean) -> Unit)? = null

    /**
     * Scoped to this fragment. It throws if the fragment has no activity or the application is not
     * a BaseApplication. It is first read in subscribeLiveData during onViewCreated.
     */
    private val vm by lazy {
        val curApplication = activity?.application
        val baseApplication = curApplication as? BaseApplication
            ?: throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        ViewModelProvider(this, AppViewModelFactory.getInstance(baseApplication))
            .get(WhatsFileSaveViewModel::class.java)
    }

    companion object {

        /**
         * Used only by the folder picker in onChooseDir; onActivityResult reads the picked folder
         * only for this code.
         */
        private const val REQUEST_CODE = 100010

        fun getInstance(
            fileSize: Long,
            onSaveFile: (cloudFile: CloudFile?, isSaveToLocal: Boolean) -> Unit
        ): WhatsAppFileSaveDialog {
            // The callback is held in a field, while the file size goes into arguments under
            // "param_file_size".
            return WhatsAppFileSaveDialog().apply {
                this.saveFileClick = onSaveFile
                arguments = Bundle {
                    "param_file_size" - fileSize
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.ModerDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.whats_app_file_save_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        subscribeLiveData()
        setListener()
    }

    /**
     * Shows an error dialog only when the result carries an error code and the fragment is still
     * attached. A remote error info, if present, gets a second dialog.
     */
    private fun getCapacityError(resultData: Bundle) {
        val activity = activity
        if (resultData.containsKey("com.jaldevel.drive.ERROR") && activity != null) {
            val errno = resultData.getInt("com.jaldevel.drive.ERROR")
            ErrorDialogHelper().handleError(activity, errno)

            val remoteExceptionInfo: RemoteExceptionInfo? = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO")
            remoteExceptionInfo?.let {
                ErrorDialogHelper().handleRemoteError(activity, remoteExceptionInfo)
            }
        }
    }

    private fun initView() {
        // A missing argument or missing key gives a size of 0.
        val fileSize = arguments?.getLong("param_file_size", 0L) ?: 0L
        save_choose.fileSize = fileSize
    }

    private fun saveFile() {
        // When DriveContext returns true for the activity, the save stops here and the button
        // stays enabled.
        if (DriveContext.isPermissionGroupPermission(activity) == true) {
            return
        }
        val saveType = save_choose.getSaveType()
        // The true flag is passed on to save_choose; on a false result nothing is disabled or
        // saved.
        if (!save_choose.checkSpaceEnough(saveType, true)) {
            return
        }

        // Disables the button so a second tap cannot start a second save while the folder check
        // runs.
        startLoading()
        // save type 0 keeps the file on the device only
        val saveToLocal = save_choose.getSaveType() == 0
        if (saveToLocal) {
            saveToFolder()
        } else {
            // Without a loaded cloud folder the button is re-enabled and nothing is saved.
            val cloudSaveDir = vm.cloudSaveDirLiveData.value ?: return stopLoading()
            // The existence check runs asynchronously; false marks this as a cloud save for the
            // receivers that follow.
            CloudFileTaskLauncher.startFilePathExists(
                BaseShellApplication.getInstance(),
                cloudSaveDir.path,
                FolderExistResultReceiver(cloudSaveDir, false)
            )
        }
    }

    private fun saveToFolder(
        cloudFileSaveDir: CloudFile? = null,
        saveToLocal: Boolean = true
    ) {
        // With the calls in this class the callback always runs: local saves pass true, and cloud
        // saves pass a non-null folder.
        if (cloudFileSaveDir != null || saveToLocal) {
            saveFileClick?.invoke(cloudFileSaveDir, saveToLocal)
        }
        stopLoading()
        // Uses the state-loss variant because this can run from an asynchronous receiver callback
        // after state is saved.
        dismissAllowingStateLoss()
    }

    private fun setListener() {
        saveTv.setOnClickListener {
            saveFile()
        }
        ic_close?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        save_choose?.setSaveChooseChangeListener(this@WhatsAppFileSaveDialog)
    }

    override fun onSaveTypeChanged(saveType: Int) {
        // A save type of -1 means nothing is selected, so the button stays disabled.
        saveTv.isEnabled = saveType != -1
    }

    private fun startLoading() {
        saveTv?.isEnabled = false
    }

    private fun stopLoading() {
        saveTv?.isEnabled = true
    }

    private fun subscribeLiveData() {
        // Tied to the view lifecycle, so updates stop once the view is destroyed. This observer
        // also carries folders picked in onActivityResult into save_choose.
        vm.cloudSaveDirLiveData.observe(viewLifecycleOwner) {
            save_choose.setCloudDir(it)
        }
    }

    override fun onLoadCloudCapacityError(resultData: Bundle) {
        getCapacityError(resultData)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picked folder is written to the LiveData rather than straight to save_choose, so the
        // observer updates the view.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            d("return path", "NetSearchDialogFragment")
            val target = data?.getParcelableExtra<CloudFile>("SELECT_PATH")
            if (target is CloudFile) {
                vm.cloudSaveDirLiveData.value = target
            }
        }

        // A settings return with request code 1000 reloads local capacity only for permission type
        // 11 when the result says all permissions were granted.
        if ((requestCode == 1000) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            val currentRequestPermission = data.getIntExtra(
                "key_request_permission_type",
                -1
            )
            val isSettingChangePermission = data.getBooleanExtra(
                "key_all_permission_granted",
                false
            )
            if (currentRequestPermission == 11 && isSettingChangePermission) {
                save_choose.initLocalCapacity()
            }
        }
    }

    override fun onChooseDir() {
        d("choose path", "WhatsAppFileSaveDialog")
        activity?.let {
            val cloudSaveDir = vm.cloudSaveDirLiveData.value
            // Passes the current folder so the picker can start from it; the picked folder comes
            // back under the same "SELECT_PATH" key.
            startActivityForResult(
                Intent {
                    "STYLE_TYPE" - 103
                    "SELECT_PATH" - cloudSaveDir
                }.setClass(it, SelectFolderActivity::class.java),
                REQUEST_CODE
            )
        }
    }

    /**
     * Window settings are applied in onStart because the dialog window exists by then. The dialog
     * fills the width, sits at the bottom and slides in.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            val layoutParams = window.attributes ?: WindowManager.LayoutParams()
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.anim_dialog_slide_from_bottom)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
        }
    }

    /**
     * Handles the folder-exists check. It is an inner class so it can call saveToFolder, and it
     * hands the base receiver a main-looper Handler.
     */
    inner class FolderExistResultReceiver(
        cloudFile: CloudFile,
        private val isSaveLocalOnly: Boolean
    ) : BaseResultReceiver<CloudFile>(cloudFile, Handler(Looper.getMainLooper()), null) {

        override fun onFailed(
            reference: CloudFile,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // On failure the defaults call the callback with a null folder and true, then dismiss
            // the dialog.
            saveToFolder()
            return super.onFailed(reference, errType, errno, resultData)
        }

        override fun onSuccess(reference: CloudFile, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            val isPathExists = resultData?.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST")
            // A missing result bundle counts as a missing folder and leads to a create request.
            if (isPathExists != true) {
                val parentPath = reference.parent?.path ?: "com.jaldevel.EXTRA_FILE_PATH_EXIST"
                var path = parentPath
                // folder name: the last segment of the path without a trailing connector
                val name = runCatching {
                    if (reference.path.endsWith(PathUtils.PATH_CONNECTOR)) {
                        // For "/a/Downloads/" this gives "Downloads".
                        reference.path.dropLast(1).substringAfterLast(PathUtils.PATH_CONNECTOR)
                    } else {
                        reference.path.substringAfterLast(PathUtils.PATH_CONNECTOR)
                    }
                }.getOrNull() ?: reference.path
                if (!path.endsWith(PathUtils.PATH_CONNECTOR)) {
                    path += PathUtils.PATH_CONNECTOR
                }
                // Following the example above with parent /a, the path becomes /a/ and filePath
                // becomes /a/Downloads. The connector is not doubled when the parent already ends
                // with one.
                val filePath = path + name
                CloudFileTaskLauncher.startCreateDirectory(
                    context ?: BaseShellApplication.getContext(),
                    FolderCreatedResultReceiver(reference, isSaveLocalOnly),
                    filePath,
                    false,
                    parentPath,
                    false
                )
            } else {
                saveToFolder(reference, isSaveLocalOnly)
            }
        }
    }

    /**
     * Receives the result of the create-directory request and always finishes through
     * saveToFolder.
     */
    inner class FolderCreatedResultReceiver(
        cloudFile: CloudFile,
        private val isSaveLocalOnly: Boolean
    ) : BaseResultReceiver<CloudFile>(cloudFile, Handler(Looper.getMainLooper()), null) {

        override fun onFailed(
            reference: CloudFile,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // Behaves like a failed existence check: the callback gets a null folder and true.
            saveToFolder()
            return super.onFailed(reference, errType, errno, resultData)
        }

        override fun onSuccess(reference: CloudFile, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // The newly created folder is passed to the callback as the save target.
            saveToFolder(reference, isSaveLocalOnly)
        }
    }
}
