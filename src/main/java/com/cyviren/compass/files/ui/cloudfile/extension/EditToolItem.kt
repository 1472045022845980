/*
 * Bundles the title, icon and click listener for one entry in the more-actions dialog.
 */
package com.cyviren.compass.files.ui.cloudfile.extension

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class EditToolItem(
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int,
    val clickListener: View.OnClickListener
)
