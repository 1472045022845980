/*
 * A bottom-sheet fragment with no UI of its own that starts a camera capture as soon as its view
 * is created. It first checks camera permission, then builds a time-stamped JPEG path in the
 * upload cache and launches the capture intent that the view model builds around a provider URI
 * for that file. takePhotoUploadFilePath carries that path from the launch to onActivityResult. On
 * a successful capture it opens the save activity with the path and the target cloud folder, and
 * other outcomes close the fragment.
 */
package com.cyviren.compass.ui.cloudfile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.system.FileUriProvider
import com.jaldevel.drive.permission.request.PermissionChecker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.files.ui.TakePhotoUploadCacheUtils
import com.cyviren.compass.files.ui.TakePhotoUploadSaveActivity
import com.cyviren.compass.ui.viewmodel.ImageCaptureViewModel
import com.cyviren.compass.viewmodel.AppViewModelFactory
import java.io.File

/**
 * 处理拍照的没UI的业务Fragment
 */
class TakePhotoHandlerFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "TakePhotoHandlerFragment"
    }

    // 当前拍照文件上传的路径
    private var takePhotoUploadFilePath: String? = null

    // 上传文件的当前路径
    private val currentFileDir: CloudFile by lazy {
        // The target folder comes from the "create_folder_path" argument, and the root "/" is used
        // when it is absent.
        arguments?.getParcelable<CloudFile>("create_folder_path")
            ?: CloudFile("/")
    }

    // 处理拍照
    private fun takePhotoUpload(ac: FragmentActivity) {
        val permissionChecker = PermissionChecker(ac)
        // When camera permission is denied, it requests the permission under code 6 and dismisses
        // at once rather than waiting for the user's answer.
        if (permissionChecker.isPermissionDenied(Manifest.permission.CAMERA)) {
            permissionChecker.request(
                arrayOf(
                    Manifest.permission.CAMERA
                ),
                6
            )
            dismissAllowingStateLoss()
            return
        }

        // The name has the form PIC_<current millis>.jpg, so each capture gets its own file in the
        // cache directory.
        val picFIle = File(TakePhotoUploadCacheUtils.getUploadCacheDir(), "PIC_" + System.currentTimeMillis() + ".jpg")
        // Nothing is launched when no provider URI can be made for the file.
        val picUri = FileUriProvider().getProviderUri(context, picFIle.absolutePath) ?: return
        // The path is stored before the launch so the result handler can pass it on to the save
        // step.
        takePhotoUploadFilePath = picFIle.absolutePath
        val application = activity?.application
        // The view model factory is obtained from BaseApplication, so any other application type
        // is treated as an illegal state.
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }

        val imageCaptureViewModel = ViewModelProvider(this, AppViewModelFactory.getFactory(application))
            .get(ImageCaptureViewModel::class.java)
        val intent = imageCaptureViewModel.createImageCaptureIntent(picUri)
        // Launch failures, such as no app handling the capture intent, close the fragment.
        kotlin.runCatching { startActivityForResult(intent, 11) }
            .onFailure { dismissAllowingStateLoss() }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 11 is the camera capture. Every other code, including 10 from the save activity,
        // dismisses the fragment.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                val takePhotoUploadFilePath = takePhotoUploadFilePath ?: return dismissAllowingStateLoss()
                // If the fragment is already detached, it returns without starting the save step.
                val containerActivity = activity ?: return
                val intent = TakePhotoUploadSaveActivity.createIntent(
                    containerActivity,
                    takePhotoUploadFilePath,
                    currentFileDir
                )
                // The save activity's result comes back under code 10, which the final else branch
                // turns into a dismissal.
                startActivityForResult(intent, 10)
            } else {
                dismissAllowingStateLoss()
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The capture flow starts each time the view is created. Without a host activity, the
        // fragment simply closes.
        activity?.let {
            takePhotoUpload(it)
        } ?: kotlin.run {
            dismissAllowingStateLoss()
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
