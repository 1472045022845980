/*
 * Builds a camera capture intent that asks the capture app to save the photo to the caller's Uri
 * rather than return image data.
 */
package com.cyviren.compass.ui.viewmodel

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.cyviren.compass.viewmodel.BaseViewModel

class ImageCaptureViewModel(application: Application) : BaseViewModel(application) {

    fun createImageCaptureIntent(outPutUri: Uri): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // From API 24 on, the intent also carries read and write grant flags for the output Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri)
        return intent
    }

}
