/*
 * Adapts failed offline task rows through toOfflineFailedItem and loads no picture for rows with
 * an image icon.
 */
package com.cyviren.compass.ui.transfer

import android.content.Context
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView

class OfflineFailTaskAdapter(context: Context, checkChangeAction: () -> Unit) :
    TransferFailTaskAdapter(context, { toOfflineFailedItem(it) }, checkChangeAction) {

    override fun displayImage(imageView: RoundedImageView, imageUrl: String, defaultResId: Int) {
        // 不加载图片
    }
}
