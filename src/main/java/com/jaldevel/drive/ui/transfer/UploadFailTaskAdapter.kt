/*
 * Shows failed upload tasks, converting rows with toUploadItemUi and loading icons through Glide
 * from whatever URL the base adapter passes, even an empty one. The empty-file drawable is given
 * for all three of the loader's default images.
 */
package com.jaldevel.drive.ui.transfer

import android.content.Context
import com.jaldevel.drive.R
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView

class UploadFailTaskAdapter(
    context: Context,
    checkChangeAction: () -> Unit
) :TransferFailTaskAdapter(context, { cursor -> cursor.toUploadItemUi() }, checkChangeAction) {

    override fun displayImage(
        imageView: RoundedImageView,
        remoteUrl: String,
        defaultResId: Int
    ) {
        GlideImageLoader.getInstance()
            .displayImage(
                remoteUrl,
                imageView,
                R.drawable.ic_file_format_empty,
                R.drawable.ic_file_format_empty,
                R.drawable.ic_file_format_empty,
                null
            )

    }
}
