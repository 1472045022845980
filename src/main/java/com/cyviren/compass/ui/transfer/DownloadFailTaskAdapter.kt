package com.cyviren.compass.ui.transfer

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.view.View
import com.valnetec.drive.R
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView

class DownloadFailTaskAdapter(context: Context, checkChangeAction: () -> Unit) :
    TransferFailTaskAdapter(context, { toDownloadFailedItem(it) }, checkChangeAction) {



    override fun bindView(view: View, context: Context, cursor: Cursor) {
        super.bindView(view, context, cursor)

        // 统计空间不足
        val extraNumIdx = cursor.getColumnIndex("extra_info_num")
        // A missing column gives index -1, which skips the check.
        if (extraNumIdx >= 0) {
            // Null, empty or non-numeric text all become null. Only a value that parses to exactly
            // 3, such as "3", increments "no_sdcard_space", and it does so on every bind of that
            // row.
            val extraNum = try {
                val extraNumStr = cursor.getString(extraNumIdx)
                if (extraNumStr.isNullOrEmpty()) null else extraNumStr.toInt()
            } catch (e: Exception) {
                null
            }
            if (extraNum == 3) {
                StatisticsLogForMutilFields.getInstance().updateCount("no_sdcard_space")
            }
        }
    }


    override fun displayImage(imageView: RoundedImageView, imageUrl: String, defaultResId: Int) {
        // Only strings starting with "/" are loaded as local 48-size thumbnails, e.g.
        // "/storage/a.jpg"; anything else, including "", gets the default resource.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("/")) {
            // 本地图片缩略图加载
            GlideImageLoader.getInstance().loadThumbnailByUrl(
                imageUrl,
                R.drawable.icon_list_large_image_no_shadow,
                R.drawable.icon_list_large_image_no_shadow,
                R.drawable.icon_list_large_image_no_shadow, true,
                ThumbnailSizeType.THUMBNAIL_SIZE_48, imageView, null
            )
        } else {
            GlideImageLoader.getInstance().loadResourceImage(defaultResId, imageView)
        }
    }
}
