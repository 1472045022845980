/*
 * Shows failed offline tasks in the shared failure list, converting each cursor row with
 * toOfflineItemUi.
 */
package com.jaldevel.drive.ui.transfer

import android.content.Context
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView

class OfflineFailTaskAdapter(
    context: Context,
    checkChangeAction: () -> Unit
) : TransferFailTaskAdapter(context, { cursor -> cursor.toOfflineItemUi() }, checkChangeAction) {

    override fun displayImage(imageView: RoundedImageView, imageUrl: String, defaultResId: Int) {

    }
}
