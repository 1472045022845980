/*
 * Reads the image behind a Uri as bytes, returning the raw content when the file is small and
 * otherwise decoding a downsampled bitmap and re-encoding it as JPEG at quality 60.
 * calculateSampleSize chooses the downsampling factor from the bounds read in a first decode pass.
 * The descriptor opened at the start supplies both the size check and the two decode passes, and
 * use closes it when the function returns.
 */
@file:JvmName("UriPhotoKt")

package com.jaldevel.drive.kernel.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.torsavio.kotlin.extension.d
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException

@Throws(FileNotFoundException::class)
fun Uri.readCompressedBytes(context: Context, maxSizeKb: Int = 100): ByteArray? {
    val fd = context.contentResolver.openFileDescriptor(this, "r")
    // Without a descriptor the size counts as 0, which takes the raw-read branch.
    val size = fd?.statSize ?: 0L
    return fd.use {
        // The shift converts KiB to bytes: the default 100 gives a 102400-byte limit.
        if (size <= (maxSizeKb shl 10)) {
            context.contentResolver.openInputStream(this)?.use { it.readBytes() }
        } else {
            val factory = BitmapFactory.Options()
            // This first pass fills only outWidth and outHeight, without allocating pixels.
            factory.inJustDecodeBounds = true
            factory.inSampleSize = 1
            BitmapFactory.decodeFileDescriptor(fd?.fileDescriptor, null, factory)
            factory.inJustDecodeBounds = false
            factory.inSampleSize = calculateSampleSize(factory)
            val bitmap = BitmapFactory.decodeFileDescriptor(fd?.fileDescriptor, null, factory)
            val outStream = ByteArrayOutputStream()
            bitmap?.compress(
                Bitmap.CompressFormat.JPEG, 60, outStream
            )
            bitmap?.recycle()
            "Uri.compressPhoto: ${outStream.size()}".d()
            // If decoding failed the bitmap is null, nothing is compressed and an empty array is
            // returned.
            outStream.toByteArray().also { runCatching { outStream.close() } }
        }
    }
}

/**
 * Picks the sample size from the aspect ratio and the longer side of the image.
 */
private fun calculateSampleSize(options: BitmapFactory.Options): Int {

    // Odd sides are rounded up to even, e.g. 1081 becomes 1082.
    fun validWidth(size: Int): Int {
        return if (size % 2 == 1) size + 1 else size
    }

    val width = validWidth(options.outWidth)
    val height = validWidth(options.outHeight)
    val maxSize = maxOf(width, height)
    val minSize = minOf(width, height)
    // Short side over long side, so the ratio is at most 1; e.g. 4000x3000 gives 0.75.
    val ratio = (minSize.toFloat() / maxSize).toDouble()
    // Narrower images than 1:2 take the last case, which works out to ceil(minSize / 1280):
    // 6000x2000 gives ceil(1.5625) = 2.
    return when {
        0.5624 <= ratio && ratio <= 1.0 -> {
            when {
                // The first two ranges overlap; checked in order, sides from 1644 to 1664 get 1,
                // and 4000x3000 gets 2.
                maxSize in 0..1664 -> 1

                maxSize in 1644..4990 -> 2

                // Above 10239 the factor is maxSize / 1280, e.g. 12000 gives 9.
                maxSize in 4991..10239 -> 4
                else -> maxSize / 1280
            }.let { if (it == 0) 1 else it }
        }
        // A ratio of exactly 0.5624 was already taken by the first branch; here 3000x1600 gives
        // 3000 / 1280 = 2.
        0.5 <= ratio && ratio <= 0.5624 -> {
            (maxSize / 1280).let { if (it == 0) 1 else it }
        }
        else -> Math.ceil(maxSize / (1280.0 / ratio)).toInt()
    }
}
