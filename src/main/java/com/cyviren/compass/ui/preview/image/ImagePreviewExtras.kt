package com.cyviren.compass.ui.preview.image

import android.graphics.Rect
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Extras of an image preview: the rect the opening image comes from, and whether the files are local. */
@Parcelize
class ImagePreviewExtras(
    @JvmField var viewRect: Rect? = null,
    @JvmField var hasLocalFile: Boolean = false
) : Parcelable
