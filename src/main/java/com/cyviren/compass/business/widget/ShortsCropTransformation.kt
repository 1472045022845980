/*
 * Glide bitmap transformation that crops landscape thumbnails to a centred window and passes
 * portrait and square bitmaps through unchanged. The window's width is a remotely configured
 * fraction of the source width, and its height follows from hwRatio. equals, hashCode and the disk
 * cache key all read only hwRatio, so instances with the same hwRatio share Glide cache entries.
 */
package com.cyviren.compass.business.widget

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.cyviren.compass.config.RemoteConfigHolder
import java.security.MessageDigest

class ShortsCropTransformation(private val hwRatio: Float) : BitmapTransformation() {

    /**
     * Read once when the instance is built. If the config lookup throws or yields null, the
     * fraction falls back to 0.3.
     */
    private val cropRatio = (kotlin.runCatching {
        RemoteConfigHolder["horizontal_resource_image_crop_ratio"]
    }.getOrNull() as Double?)?.toFloat() ?: 0.3f


    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // 缩略图是横向的才做裁剪
        if (toTransform.width > toTransform.height) {
            return centerCrop(toTransform)
        }
        return toTransform
    }

    private fun centerCrop(bitmap: Bitmap): Bitmap {
        // Example with cropRatio 0.3 and hwRatio 1.5 on a 1000x500 bitmap: cropWidth 300,
        // cropHeight 450, origin (350, 25).
        val cropWidth = (bitmap.width * cropRatio).toInt()
        val cropHeight = (cropWidth * hwRatio).toInt()
        return try {
            Bitmap.createBitmap(
                bitmap,
                (bitmap.width - cropWidth) / 2,
                (bitmap.height - cropHeight) / 2,
                cropWidth,
                cropHeight
            )
        } catch (e: Throwable) {
            // Reached when the window overruns the source. For example, hwRatio 2 on 1000x500
            // gives height 600 and y -50, so the result is a blank bitmap of the crop size.
            return Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.RGB_565)
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is ShortsCropTransformation && other.hwRatio == hwRatio
    }

    override fun hashCode(): Int {
        return -651897997 + (this.hwRatio * 1000).toInt()

    }

    override fun toString(): String {
        return "ShortsCropTransformation(hwRatio=" + this.hwRatio + ")"

    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(("ShortsCropTransformation.1" + hwRatio).toByteArray(Key.CHARSET))
    }
}
