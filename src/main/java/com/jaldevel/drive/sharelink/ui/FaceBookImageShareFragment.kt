/*
 * Shares an image, given as a base64 string, to Facebook through the photo share dialog of its
 * parent fragment. newInstance stores the string in the arguments, and the parent's onCreate
 * passes them to share. share shows the loading dialog and decodes the image in a background
 * coroutine. When the permission check returns false, it first tries to save the bitmap locally;
 * otherwise, or when that save returns null, it writes the bytes to a cache file and uploads them.
 * Each dialog and fragment call is switched back to the main thread.
 */
package com.jaldevel.drive.sharelink.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.kernel.android.util.file.FileUtils
import com.jaldevel.drive.kernel.android.util.file.saveToLocal
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.util.StorageHelper
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.thread.MainThreadHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.io.File

class FaceBookImageShareFragment : FacebookShareFragment() {

    companion object {

        /**
         * The same key is read back in share, so the two must match.
         */
        fun newInstance(base64: String) =
            FaceBookImageShareFragment().apply {
                arguments = Bundle {
                    "com.jaldevel.EXTRA_PATH" - base64
                }
            }
    }

    override fun share(resultData: Bundle?) {
        showProgressDialog()
        // Taken on the main thread before the coroutine starts, because requireActivity throws
        // once the fragment is detached and the coroutine may run later.
        val hostActivity = requireActivity()
        GlobalScope.launch {
            val localPath = resultData?.getString("com.jaldevel.EXTRA_PATH")
            if (resultData == null || localPath.isNullOrEmpty()) {
                "link is null".d()
                launch(Dispatchers.Main) {
                    remove()
                }
                return@launch
            }
            // Expects a comma before the data, as in a data URL; only the text after the first
            // comma, up to any second comma, is decoded.
            val bytesImage = Base64.decode(localPath.split(",")[1], Base64.DEFAULT)
            val decodedImage = BitmapFactory.decodeByteArray(bytesImage, 0, bytesImage.size)
            if (DriveContext.isPermissionGroupPermission(hostActivity) == false) {
                // 保存到本地
                val fileName = "world_cup_" + System.currentTimeMillis() + ".png"
                val successCallback =
                    decodedImage.saveToLocal(hostActivity, fileName)
                // A null result means the save did not succeed, so control falls through to the
                // upload and the share still happens.
                if (successCallback != null) {
                    launch(Dispatchers.Main) {
                        ToastUtils.showToast(2132282041)
                        realShareBitmap(decodedImage)
                    }
                    return@launch
                }
            }
            uploadFile(bytesImage, hostActivity)
            launch(Dispatchers.Main) {
                realShareBitmap(decodedImage)
            }
        }
    }

    private fun uploadFile(bytesImage: ByteArray, hostActivity: FragmentActivity) {
        // The bytes are written as a .jpg under the cache folder whatever their actual format,
        // then uploaded to the root path "/".
        val cacheDir = File(StorageHelper().cacheDir, "TakePhotoUploadCache")
        val takeImagePath = FileUtils.saveBytesToFile(
            "PIC_${System.currentTimeMillis()}.jpg",
            bytesImage,
            cacheDir
        )
        DriveContext.uploadFile(hostActivity, listOf(Uri.parse(takeImagePath)), "/")
    }

    private fun realShareBitmap(bitmap: Bitmap) {
        // Once the fragment is removed, e.g. by back on the loading dialog, nothing is shared.
        if (!isAdded) return
        val content = SharePhotoContent.Builder()
            .addPhoto(
                SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build()
            ).build()
        if (shareDialog.canShow(content)) {
            shareDialog.show(content)
        } else {
            ToastUtils.showToast(2132280238)
            MainThreadHandler.getHandler().post {
                remove()
            }
        }
    }
}
