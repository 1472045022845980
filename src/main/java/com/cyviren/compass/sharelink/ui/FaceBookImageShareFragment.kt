/*
 * Takes a comma-separated string whose second part is base64 image data, decodes it into a bitmap
 * and shares it through the Facebook share dialog. share shows progress, then decodes on a
 * GlobalScope coroutine. It either saves the bitmap locally or writes the bytes to a cache file
 * and uploads them through DriveContext. It then switches to Dispatchers.Main to call
 * realShareBitmap. newInstance stores the string under "com.jaldevel.EXTRA_PATH", the key that
 * share reads from the bundle it is given.
 */
package com.cyviren.compass.sharelink.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.system.file.storage.BitmapSaveUtils
import com.jaldevel.drive.kernel.system.file.storage.FileNameProvider
import com.jaldevel.drive.kernel.util.ToastUtils
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.cyviren.compass.util.ExternalStorageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.io.File

class FaceBookImageShareFragment : FacebookShareFragment() {
    /**
     * Runs on the main thread; share posts these calls through Dispatchers.Main. If Facebook
     * cannot show the content, the fragment removes itself on a later main-loop pass. Once the
     * fragment is removed, e.g. by back on the loading dialog, nothing is shared.
     */
    fun realShareBitmap(bitmap: Bitmap) {
        if (!isAdded) return
        val sharePhotoContentBuilder = SharePhotoContent.Builder()
        val sharePhotoBuilder = SharePhoto.Builder()
        sharePhotoBuilder.setBitmap(bitmap)
        val sharePhoto = sharePhotoBuilder.build()
        sharePhotoContentBuilder.addPhoto(sharePhoto)
        val content: SharePhotoContent = sharePhotoContentBuilder.build()

        if (shareDialog.canShow(content)) {
            shareDialog.show(content)
        } else {
            ToastUtils.showToast(R.string.fb_client_is_not_installed)
            MainThreadHelper.getMainHandler().post {
                this.remove()
            }
        }
    }

    fun uploadFile(byteArray: ByteArray, hostActivity: FragmentActivity) {
        // The file is named "PIC_<millis>.jpg" whatever format the decoded bytes are, and the
        // bytes are written unchanged.
        val cacheDir = File(ExternalStorageUtil().getAppCacheDirectory(), CACHE_DIR_NAME)
        val string = FileNameProvider.writeToFile(
            "PIC_" + System.currentTimeMillis() + FILE_SUFFIX, byteArray,
            cacheDir
        )
        val data = listOf(Uri.parse(string))

        // Uploads the single file URI to the drive root path "/".
        DriveContext.uploadFile(hostActivity, data, "/")
    }

    override fun share(resultData: Bundle?) {
        showProgressDialog()
        val hostActivity = requireActivity()
        // With no dispatcher given, GlobalScope.launch runs on Dispatchers.Default, so the
        // decoding stays off the main thread. The coroutine is not tied to the fragment, which is
        // why realShareBitmap checks isAdded.
        GlobalScope.launch {
            val openFilePath = resultData?.getString("com.jaldevel.EXTRA_PATH")
            if (resultData != null && !openFilePath.isNullOrEmpty()) {
                // Only the text between the first and second comma is decoded; for example,
                // "data:image/png;base64,AAAA" yields "AAAA".
                val replace = openFilePath.split(",")
                val base64Data = replace[1]
                val byteArray = Base64.decode(base64Data, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                // Without the permission group, try saving the bitmap first; otherwise upload a copy before sharing
                if (DriveContext.isPermissionGroupPermission(hostActivity) == false) {
                    // Only a strict false result enters the save path. Any other result, or a save
                    // that returns null, falls through to uploadFile.
                    if (BitmapSaveUtils.saveBitmap(
                            bitmap,
                            hostActivity,
                            FILE_PREFIX + System.currentTimeMillis() + PNG_SUFFIX
                        ) != null
                    ) {
                        // The share runs in a child coroutine on the main thread, and
                        // return@launch ends the outer block so the upload is skipped after a
                        // successful save.
                        launch(Dispatchers.Main) {
                            ToastUtils.showToast(2132282164)
                            realShareBitmap(bitmap)
                        }
                        return@launch
                    }
                }
                uploadFile(byteArray, hostActivity)
                launch(Dispatchers.Main) {
                    realShareBitmap(bitmap)
                }

            } else {
                "link is null".d()
                // With no usable string, the fragment removes itself on the main thread and
                // nothing is shared.
                launch(Dispatchers.Main) {
                    remove()
                }
            }
        }
    }

    companion object {
        fun newInstance(base64: String): FaceBookImageShareFragment {
            val fragment = FaceBookImageShareFragment()
            // The key written here must match the one share reads.
            fragment.arguments = Bundle {
                "com.jaldevel.EXTRA_PATH" - base64
            }
            return fragment
        }

        /**
         * Locally saved copies are named "world_cup_<millis>.png".
         */
        private const val FILE_PREFIX = "world_cup_"
        private const val PNG_SUFFIX = ".png"
        private const val CACHE_DIR_NAME = "TakePhotoUploadCache"
        private const val FILE_SUFFIX = ".jpg"
    }
}
