package com.jaldevel.drive.ui.transfer

import android.content.Context
import android.database.Cursor
import android.view.View
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView

class DownloadFailTaskAdapter(
    context: Context,
    checkChangeAction: () -> Unit
) : TransferFailTaskAdapter(context, { cursor -> cursor.toDownloadItemUi() }, checkChangeAction) {

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        super.bindView(view, context, cursor)
        // A missing column, a null or empty value, or an unparseable number all give null, so this
        // lookup never makes binding fail.
        val extraNum = try {
            val index = cursor.getColumnIndex("extra_info_num".toString())
            if (index >= 0) cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() else null
        } catch (e: Exception) {
            null
        }
        // 3 marks a download that failed for lack of storage space
        if (extraNum != null && extraNum == 3) {
            // This runs on every bind of such a row, so showing the row again logs the event
            // again.
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("no_sdcard_space")
        }
    }

    override fun displayImage(
        imageView: RoundedImageView,
        imageUrl: String,
        defaultResId: Int
    ) {
        if (imageUrl.isEmpty() || !imageUrl.startsWith("/")) {
            GlideImageLoader.getInstance().displayResource(defaultResId, imageView)
        } else {
            GlideImageLoader.getInstance()
                .displayThumbnail(
                    imageUrl,
                    2131559906,
                    2131559906,
                    2131559906,
                    true,
                    ThumbnailSizeType.THUMBNAIL_SIZE_48,
                    imageView,
                    null
                )
        }
    }
}
