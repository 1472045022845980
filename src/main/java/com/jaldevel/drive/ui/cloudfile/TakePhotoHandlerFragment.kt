/*
 * A bottom sheet fragment that starts the photo flow as soon as its view is created. It checks
 * camera permission, builds a timestamped JPEG path and launches the camera intent from
 * TakePhotoViewModel so the photo is written to that file's URI. When the camera returns OK, it
 * opens TakePhotoUploadSaveActivity with the photo path and the target cloud folder from its
 * arguments. Every other outcome dismisses the sheet. The photo path is kept in a field between
 * the camera launch and its result.
 */
package com.jaldevel.drive.ui.cloudfile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.factory.ViewModelFactories
import com.jaldevel.drive.files.ui.TakePhotoDirectory
import com.jaldevel.drive.files.ui.TakePhotoUploadSaveActivity
import com.jaldevel.drive.kernel.android.util.FileUriProvider
import com.jaldevel.drive.permission.request.PermissionRequester
import com.jaldevel.drive.ui.viewmodel.TakePhotoViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

class TakePhotoHandlerFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "TakePhotoHandlerFragment"
    }

    private var takePhotoUploadFilePath: String? = null

    /**
     * Target folder for the upload, read from the "create_folder_path" argument; it falls back to
     * the root "/" when the arguments or that entry are missing.
     */
    private val currentFileDir: CloudFile by lazy {
        arguments?.getParcelable<CloudFile>("create_folder_path") ?: CloudFile("/")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // With no host activity nothing is launched and the sheet is dismissed instead.
        activity?.run {
            takePhotoUpload(this)
        } ?: dismissAllowingStateLoss()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun takePhotoUpload(ac: FragmentActivity) {
        val requester = PermissionRequester(ac)
        // Without camera permission it only requests it (request code 6) and closes; nothing in
        // this class retries after the user answers.
        if (!requester.hasPermission(Manifest.permission.CAMERA)) {
            requester.requestPermissions(arrayOf(Manifest.permission.CAMERA), 6)
            dismissAllowingStateLoss()
            return
        }

        // 获取拍照保存路径
        val file: File = TakePhotoDirectory.getDirectory()
        // The name is unique per millisecond, in the form PIC_<current millis>.jpg.
        val photoFile = File(file, "PIC_" + System.currentTimeMillis() + ".jpg")
        // If no URI can be produced the method returns without dismissing, so the sheet stays and
        // the path stays unset.
        val fileUri =
            FileUriProvider().getUri(context, photoFile.absolutePath) ?: return
        // Stored so onActivityResult can find the captured file; the path is not read from the
        // returned intent.
        takePhotoUploadFilePath = photoFile.absolutePath
        // 拍照
        val application = activity?.application
        (application as? BaseApplication)
            ?.let { baseApplication ->
                ViewModelProvider(
                    this,
                    ViewModelFactories.provide(baseApplication)
                )
                    .get(TakePhotoViewModel::class.java)
                    .getTakePhotoIntent(fileUri)
            }?.run {
                // A failed camera launch is caught here and closes the sheet. It yields a Result,
                // not null, so it never reaches the throw below.
                kotlin.runCatching {
                    // Request code 11 routes the camera result to the matching branch in
                    // onActivityResult.
                    startActivityForResult(this, 11)
                }.onFailure { dismissAllowingStateLoss() }
            } ?: kotlin.run {
            // Reached only when the ?.let/?.run chain yields null, for example when the
            // application is not a BaseApplication.
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 11 is the camera; any other code, including 10 from the save screen, dismisses the
        // sheet.
        when (requestCode) {
            11 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Without a recorded path there is nothing to upload, so the sheet closes.
                    val uploadFilePath = takePhotoUploadFilePath ?: return dismissAllowingStateLoss()
                    // With no host activity it returns without dismissing.
                    val currentFilePathActivity = activity ?: return
                    // Request code 10 brings the save screen's result back here, where the else
                    // branch closes the sheet.
                    startActivityForResult(
                        TakePhotoUploadSaveActivity.createIntent(
                            currentFilePathActivity, uploadFilePath, currentFileDir
                        ),
                        10
                    )
                } else {
                    dismissAllowingStateLoss()
                }
            }
            else -> dismissAllowingStateLoss()
        }
    }
}
