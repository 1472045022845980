/*
 * Reads metadata for image and video files. For images, getExifInfo opens an ExifInterface on the
 * file. When given a Context and the flag, it fills a missing date and size from the MediaStore
 * images table through getExifInfoFromSystemImageDb and updates the orientation from there. It can
 * then write a supplied timestamp as the date, and wraps the result in SimpleImageExifInfo. For
 * videos, getVastMetaInfo runs a VastMeta probe, blocks the caller on a latch until a callback
 * fires, and returns the probe's JSON with two added keys.
 */
package com.cyviren.compass.business.core.utils

import android.content.Context
import android.provider.MediaStore
import androidx.annotation.WorkerThread
import androidx.exifinterface.media.ExifInterface
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toOne
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.debug.DebugLog
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.util.file.isImage
import com.torsavio.united.core.util.file.isVideo
import com.torsavio.united.core.util.time.TimeUtils
import com.media.vast.meta.IVastMetaListener
import com.media.vast.meta.VastMeta
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * Both a missing tag, which reads as the default 0, and a read exception give 0, so callers treat
 * 0 as unknown.
 */
internal fun getAttributeInt(exif: ExifInterface, tag: String): Int {
    return try {
        exif.getAttributeInt(tag, 0)
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
}

@Tag("File.getExifInfoFromSystemDb")
fun getExifInfoFromSystemImageDb(context: Context, path: String): NullableValues? {
    // The query filters on the _data column with the given path and takes at most one row; the
    // lambda maps that row's columns.
    return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.select(
        Column("datetaken"), Column("height"), Column("width"), Column("orientation")
    ).where(Column("_data")).and(path).asc(Column("_data")).limit(1).toOne(context) {
        val dateTakenIndex = getColumnIndex("datetaken")
        val dateTaken = if (dateTakenIndex < 0) null else try {
            // A missing column, empty text or an unparsable number gives null for that field only;
            // the other fields are still read.
            getString(dateTakenIndex)?.takeIf { it.isNotEmpty() }?.toLong()
        } catch (e: Exception) {
            null
        }
        val widthIndex = getColumnIndex("width")
        val width = if (widthIndex < 0) null else try {
            getString(widthIndex)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            null
        }
        val heightIndex = getColumnIndex("height")
        val height = if (heightIndex < 0) null else try {
            getString(heightIndex)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            null
        }
        val orientationIndex = getColumnIndex("orientation")
        val orientation = if (orientationIndex < 0) null else try {
            getString(orientationIndex)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            null
        }
        // Read back as first: date taken, second: height, third: orientation, fourth: width.
        NullableValues(dateTaken, height, orientation, width)
    }
}

/**
 * Any failure to open or parse the file becomes null, which getExifInfo passes on as its own null
 * result.
 */
private fun createExifInterface(filepath: String): ExifInterface? {
    return try {
        ExifInterface(filepath)
    } catch (e: Exception) {
        null
    }
}

/**
 * saveSyBD 为 true 且有 Context 时，用系统数据库中的信息补全 EXIF
 * dateModifiedTimeStamp 不为空时写入 EXIF 的 DateTime
 */
@Tag("File.getExifInfo")
fun File.getExifInfo(context: Context? = null, saveSyBD: Boolean = false, dateModifiedTimeStamp: Long? = null): SimpleImageExifInfo? {
    // Files that are not images, and images that cannot be opened, return null before any database
    // lookup.
    if (!isImage()) return null
    val filePath = absolutePath
    val exifInterface = createExifInterface(filePath) ?: return null
    if (!saveSyBD) {
        return SimpleImageExifInfo(exifInterface, absolutePath)
    }

    // Without saveSyBD or without a Context, the EXIF is wrapped as read, and any
    // dateModifiedTimeStamp is ignored.
    if (context == null) return SimpleImageExifInfo(exifInterface, absolutePath)

    return try {
        val existingDateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME)
        val currentWidth = getAttributeInt(exifInterface, ExifInterface.TAG_IMAGE_WIDTH)
        val currentHeight = getAttributeInt(exifInterface, ExifInterface.TAG_IMAGE_LENGTH)

        // The MediaStore lookup runs only when the date or a dimension is missing, so orientation
        // is corrected only in that case as well.
        if (isExifIncomplete(existingDateTime, dateModifiedTimeStamp, currentWidth, currentHeight)) {
            applyExifFromSystemDb(exifInterface, context, absolutePath, existingDateTime, currentWidth, currentHeight)
        }

        // This runs after the database fill, so a supplied timestamp overrides any date taken from
        // MediaStore.
        dateModifiedTimeStamp?.let { dateTimeStamp ->
            setExifDateTime(exifInterface, dateTimeStamp)
        }
        SimpleImageExifInfo(exifInterface, absolutePath)
    } catch (e: Throwable) {
        // When Logger is enabled, failures are rethrown as DevelopException; otherwise the caller
        // just gets null.
        if (Logger.enable) throw DevelopException(e)
        null
    }
}

/**
 * A supplied timestamp counts as a valid date. For example, a null date with timestamp null and
 * size 4000x3000 gives true; a non-null date with width 0 also gives true.
 */
fun isExifIncomplete(existingDateTime: String?, dateModifiedTimeStamp: Long?, currentWidth: Int, currentHeight: Int): Boolean {
    val hasValidDateTime = existingDateTime != null || dateModifiedTimeStamp != null
    val hasValidDimensions = currentWidth != 0 && currentHeight != 0
    return !hasValidDateTime || !hasValidDimensions
}

/**
 * 仅补全 EXIF 中缺失的时间和宽高，并按系统数据库的角度更新方向
 */
private fun applyExifFromSystemDb(exifInterface: ExifInterface, context: Context, filePath: String, existingDateTime: String?, currentWidth: Int, currentHeight: Int) {
    val exifInfoFromSystemDb = getExifInfoFromSystemImageDb(context, filePath) ?: return

    // Here a blank date string also counts as missing, whereas isExifIncomplete only checks for
    // null.
    if (exifInfoFromSystemDb.first != null && existingDateTime.isNullOrBlank()) {
        exifInterface.setAttribute(
            ExifInterface.TAG_DATETIME, TimeUtils.formatWithPattern(
                exifInfoFromSystemDb.first!!, "yyyy:MM:dd HH:mm:ss"
            )
        )
    }
    // Width comes from fourth and height from second, and each is written only where the EXIF
    // value read as 0.
    if (exifInfoFromSystemDb.fourth != null && currentWidth == 0) {
        exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, exifInfoFromSystemDb.fourth.toString())
    }
    if (exifInfoFromSystemDb.second != null && currentHeight == 0) {
        exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, exifInfoFromSystemDb.second.toString())
    }

    // A null orientation returns before the orientation tag is touched. For example, a database
    // value of 90 maps to ORIENTATION_ROTATE_90. Any value other than 90, 180 or 270, including 0,
    // maps to normal.
    val newOrientation = when (exifInfoFromSystemDb.third) {
        null -> return
        90 -> ExifInterface.ORIENTATION_ROTATE_90
        180 -> ExifInterface.ORIENTATION_ROTATE_180
        270 -> ExifInterface.ORIENTATION_ROTATE_270
        else -> ExifInterface.ORIENTATION_NORMAL
    }
    // Unlike the date and size, which only fill gaps, the orientation from the database replaces a
    // differing EXIF value.
    if (newOrientation != getAttributeInt(exifInterface, ExifInterface.TAG_ORIENTATION)) {
        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, newOrientation.toString())
    }
}

/**
 * Formatting or write failures are swallowed unless Logger is enabled.
 */
private fun setExifDateTime(exifInterface: ExifInterface, dateModifiedTimeStamp: Long) {
    try {
        exifInterface.setAttribute(
            ExifInterface.TAG_DATETIME,
            TimeUtils.formatWithPattern(dateModifiedTimeStamp, "yyyy:MM:dd HH:mm:ss")
        )
    } catch (e: Exception) {
        if (Logger.enable) throw DevelopException(e)
    }
}

/**
 * 用 VastMeta 探测视频元信息，阻塞等待探测结束，需在工作线程调用
 */
@WorkerThread
fun File.getVastMetaInfo(realMd5: String?): String? {
    // Returns null for a non-video, a failed init, a failed start, an error callback or unparsable
    // meta info; only a completed probe with valid JSON yields a string.
    return try {
        if (isVideo()) {
            val countDownLatch = CountDownLatch(1)
            // The callback writes this variable, possibly on another thread; countDown before
            // await makes that write visible to the waiting thread.
            var vastMetaJsonString: String? = null

            val vastMeta = VastMeta()
            val initCode = vastMeta.initVastMeta(
                absolutePath, object : IVastMetaListener {
                    override fun onProbeCompleted() {
                        try {
                            // The finally block releases the latch even when parsing fails, so the
                            // waiting thread is not left blocked.
                            val vastMetaJson = JSONObject(vastMeta.metaInfo)
                            vastMetaJson.put("real_md5", realMd5)
                            vastMetaJson.put("manual_type", 0)
                            vastMetaJsonString = vastMetaJson.toString()
                        } catch (e: Throwable) {
                            DebugLog.reportException(e)
                        } finally {
                            countDownLatch.countDown()
                        }
                    }

                    override fun onError(errorCode: Int) {
                        countDownLatch.countDown()
                    }
                }
            )
            // A return code of 0 is treated as success for both init and start.
            if (initCode == 0) {
                val startCode = vastMeta.startProbe()
                // await has no timeout, so the caller stays blocked until one of the two callbacks
                // runs.
                if (startCode == 0) {
                    // 等待 onProbeCompleted 或 onError 回调
                    countDownLatch.await()
                }
                // The probe is released once it has ended, whatever its result.
                vastMeta.stopProbe()
                vastMeta.destroyVastMeta()
                // After an error callback the string is still null, so null is returned even
                // though start succeeded.
                if (startCode == 0) vastMetaJsonString else null
            } else {
                // A failed init still destroys the VastMeta instance before returning null.
                vastMeta.destroyVastMeta()
                null
            }
        } else {
            null
        }
    } catch (e: UnsatisfiedLinkError) {
        // An UnsatisfiedLinkError from VastMeta is rethrown as DevelopException when Logger is
        // enabled and becomes null otherwise; other exceptions are not caught here.
        if (Logger.enable) throw DevelopException(e)
        null
    }
}
