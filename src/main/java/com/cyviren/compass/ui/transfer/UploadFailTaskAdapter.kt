/*
 * Adapts failed upload rows through toUploadFailedItem and loads image icons from the given url
 * with Glide, using icon_list_image_n for every placeholder.
 */
package com.cyviren.compass.ui.transfer

import android.content.Context
import com.valnetec.drive.R
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView

class UploadFailTaskAdapter(context: Context, checkChangeAction: () -> Unit) :
    TransferFailTaskAdapter(context, { toUploadFailedItem(it) }, checkChangeAction) {

    // defaultResId is ignored, and an empty url is passed to the loader unchanged.
    override fun displayImage(imageView: RoundedImageView, remoteUrl: String, defaultResId: Int) {
        GlideImageLoader.getInstance().loadImageSized(
            remoteUrl,
            imageView,
            R.drawable.icon_list_image_n,
            R.drawable.icon_list_image_n,
            R.drawable.icon_list_image_n,
            null
        )
    }
}
