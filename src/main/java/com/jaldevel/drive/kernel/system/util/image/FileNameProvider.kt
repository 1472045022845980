package com.jaldevel.drive.kernel.system.util.image

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Image helpers for files the app uploads itself, such as the avatar.
 */
object FileNameProvider {

    /**
     * The bitmap as JPEG bytes of at most [maxSize] bytes: the quality steps down from 100 by 10
     * (to 10 at the lowest) until the bytes fit. Null for a null bitmap.
     */
    @JvmStatic
    fun compressBitmap(bitmap: Bitmap?, maxSize: Double): ByteArray? {
        bitmap ?: return null
        val out = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        while (out.size() > maxSize && quality > 10) {
            quality -= 10
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        return out.toByteArray()
    }
}
