@file:JvmName("BlurKt")

package com.torsavio.united.core.util.bitmap

import android.graphics.Bitmap

/**
 * Blurs [source] with three passes of a box blur of [radius] pixels in each direction (close to a
 * Gaussian blur). With [canReuseInBitmap] and a mutable source the pixels are written back into
 * [source]; otherwise a blurred copy is returned. A radius below 1 returns the bitmap unblurred.
 */
fun blur(source: Bitmap, radius: Int, canReuseInBitmap: Boolean): Bitmap {
    val bitmap = if (canReuseInBitmap && source.isMutable) {
        source
    } else {
        source.copy(source.config ?: Bitmap.Config.ARGB_8888, true)
    }
    if (radius < 1) return bitmap
    val width = bitmap.width
    val height = bitmap.height
    if (width == 0 || height == 0) return bitmap

    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    val buffer = IntArray(pixels.size)
    repeat(3) {
        boxBlur(pixels, buffer, width, height, radius, horizontal = true)
        boxBlur(buffer, pixels, width, height, radius, horizontal = false)
    }
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    return bitmap
}

/** One pass along rows (or columns): each pixel becomes the mean of the 2r+1 pixels around it, edges repeated. */
private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean) {
    val lines = if (horizontal) height else width
    val length = if (horizontal) width else height
    val window = radius * 2 + 1
    for (line in 0 until lines) {
        fun index(i: Int): Int {
            val pos = i.coerceIn(0, length - 1)
            return if (horizontal) line * width + pos else pos * width + line
        }
        var a = 0
        var r = 0
        var g = 0
        var b = 0
        for (i in -radius..radius) {
            val c = src[index(i)]
            a += c ushr 24
            r += (c shr 16) and 0xFF
            g += (c shr 8) and 0xFF
            b += c and 0xFF
        }
        for (i in 0 until length) {
            dst[index(i)] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
            val out = src[index(i - radius)]
            val inc = src[index(i + radius + 1)]
            a += (inc ushr 24) - (out ushr 24)
            r += ((inc shr 16) and 0xFF) - ((out shr 16) and 0xFF)
            g += ((inc shr 8) and 0xFF) - ((out shr 8) and 0xFF)
            b += (inc and 0xFF) - (out and 0xFF)
        }
    }
}
