/*
 * Glide transformation that keeps the top (1 - ratio) share of an image sharp and blurs the bottom
 * `ratio` share. Both parts are composed into one pooled ARGB_8888 bitmap that is downscaled by
 * `sampling`. Radius, sampling and ratio all feed `equals`, `hashCode` and the disk-cache key.
 */
package com.cyviren.compass.business.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.torsavio.united.core.util.bitmap.blur
import java.security.MessageDigest

/**
 * @Decsription 部分高斯模糊
 */
class PartBlurTransformation(
    private val ratio: Float = 0f,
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
        val bitmap = pool[width / sampling, height / sampling, Bitmap.Config.ARGB_8888]
        val canvas = Canvas(bitmap)
        canvas.scale(1f / sampling, 1f / sampling)
        val paint = Paint()
        paint.flags = Paint.FILTER_BITMAP_FLAG

        // Example: height 1000 and ratio 0.3 give drawHeight 700, so rows 0–699 stay sharp and
        // rows 700–999 are blurred. Ratio is expected in 0..1, because a ratio above 1 makes
        // drawHeight negative and `createBitmap` then throws.
        val drawHeight = ((1-ratio) * height).toInt()
        val drawRect = Rect(0, 0, width, drawHeight)
        // Nothing is left to blur when the unblurred part covers the whole height
        val blurBitmap = if (drawHeight < height) {
            // The strip is cut from the source at full resolution and blurred there. It is drawn
            // through the scaled canvas below, so it shrinks together with the sharp part.
            blur(Bitmap.createBitmap(toTransform, 0, drawHeight, width, height - drawHeight), radius, true)
        } else {
            null
        }
        // Source and destination use the same rect because the canvas scale alone does the
        // downsampling.
        canvas.drawBitmap(toTransform, drawRect, drawRect, paint)
        if (blurBitmap != null) {
            // The offset is in unscaled coordinates, and the canvas maps it to drawHeight /
            // sampling.
            canvas.drawBitmap(blurBitmap, 0f, drawHeight.toFloat(), paint)
        }
        return bitmap
    }

    override fun equals(other: Any?): Boolean {
        return other is PartBlurTransformation &&
                other.radius == radius && other.sampling == sampling && other.ratio == ratio
    }

    override fun hashCode(): Int {
        // Truncating ratio * 100 makes ratios such as 0.301 and 0.309 hash alike. That is
        // harmless, since `equals` compares ratio exactly.
        return -1656715834 + radius * 1000 + sampling * 100 + (ratio * 100).toInt()
    }

    override fun toString(): String {
        return "PartBlurTransformation(radius=$radius, sampling=$sampling, ratio=$ratio)"
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("PartBlurTransformation.1_${radius}_${sampling}_$ratio".toByteArray(Key.CHARSET))
    }
}
