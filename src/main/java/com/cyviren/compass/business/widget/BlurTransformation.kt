/*
 * Glide transformation that shrinks the incoming bitmap by `sampling` into a pooled RGB_565 bitmap
 * and then blurs that smaller copy with `blur` at `radius`. `equals`, `hashCode` and the
 * disk-cache key are all built from radius and sampling. Instances with the same values are
 * therefore treated as one transformation, and different values are cached apart.
 */
package com.cyviren.compass.business.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.torsavio.united.core.util.bitmap.blur
import java.security.MessageDigest

/**
 * @Decsription 高斯模糊功能图片
 */
class BlurTransformation(
    private val radius: Int = 25,
    private val sampling: Int = 1
) : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Integer division sets the target size, so sampling must be at least 1. For example,
        // 1080x720 with sampling 2 gives a 540x360 bitmap, and sampling 0 throws
        // ArithmeticException.
        val bitmap = pool[width / sampling, height / sampling, Bitmap.Config.RGB_565]
        val canvas = Canvas(bitmap)
        // The scale lets the full-size source, drawn at the origin, fill the smaller bitmap
        // exactly. FILTER_BITMAP_FLAG smooths the downscaling.
        canvas.scale(1f / sampling, 1f / sampling)
        val paint = Paint()
        paint.flags = Paint.FILTER_BITMAP_FLAG
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        return blur(bitmap, radius, true)
    }

    override fun equals(other: Any?): Boolean {
        return other is BlurTransformation && other.radius == radius && other.sampling == sampling
    }

    override fun hashCode(): Int {
        return 589067571 + radius * 1000 + sampling * 10
    }

    override fun toString(): String {
        return "BlurTransformation(radius=$radius, sampling=$sampling)"
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Any change to this string changes the disk-cache key, so results cached under the old
        // key are no longer reused.
        messageDigest.update("BlurTransformation.1;$radius;$sampling".toByteArray(Key.CHARSET))
    }
}
