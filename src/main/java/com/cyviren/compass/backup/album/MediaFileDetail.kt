/*
 * Holds a media file's error code and optional attributes, and renders them as a comma-separated
 * "key = value" string. Every property except errorCode is nullable and defaults to null, so
 * callers pass only what they gathered. toAttributeString skips null attributes, and toString puts
 * errorCode and path in front of that string. equals and hashCode cover all fourteen properties,
 * giving value equality while the properties stay private.
 */
package com.cyviren.compass.backup.album

/**
 * file static detail info
 */
class MediaFileDetail(
    private val errorCode: Int,
    private val path: String? = null,
    private val width: Int? = null,
    private val height: Int? = null,
    private val mediaType: Int? = null,
    private val mimeType: String? = null,
    private val dbTakenTime: Long? = null,
    private val exifTakenTime: String? = null,
    private val isDCIM: Boolean? = null,
    private val canWrite: Boolean? = null,
    private val secondSdCardPath: String? = null,
    private val exists: Boolean? = null,
    private val length: Long? = null,
    private val duration: Int? = null
) {
    /**
     * Appends each non-null attribute in declaration order; every entry after width carries its
     * own leading comma. Example: width 640, height 480, length 1024, rest null gives "width =
     * 640,height = 480,length = 1024"; all null gives an empty string.
     */
    fun toAttributeString(): String {
        val ret = StringBuilder()

        width?.let {
            ret.append("width = $width")
        }

        height?.let {
            ret.append(",height = $height")
        }

        mediaType?.let {
            ret.append(",mediaType = $mediaType")
        }

        mimeType?.let {
            ret.append(",mineType = $mimeType")
        }

        dbTakenTime?.let {
            ret.append(",dbTakenTime = $dbTakenTime")
        }

        exifTakenTime?.let {
            ret.append(",exifTakenTime = $exifTakenTime")
        }

        isDCIM?.let {
            ret.append(",isDCIM = $isDCIM")
        }

        canWrite?.let {
            ret.append(",canWrite = $canWrite")
        }

        secondSdCardPath?.let {
            ret.append(",secondSdCardPath = $secondSdCardPath")
        }

        exists?.let {
            ret.append(",exists = $exists")
        }

        length?.let {
            ret.append(",length = $length")
        }

        duration?.let {
            ret.append(",duration = $duration")
        }

        return ret.toString()
    }

    override fun toString(): String {
        // path is always printed, as "path = null" when absent. Example: errorCode 0, path /a.jpg,
        // width 640, height 480 gives "errorCode = 0,path = /a.jpg,width = 640,height = 480".
        val ret = "errorCode = $errorCode," +
                "path = $path," +
                toAttributeString()

        return ret
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaFileDetail) return false

        // Properties are compared in declaration order with ==, so two nulls match and a null
        // never matches a value.
        if (errorCode != other.errorCode) return false
        if (path != other.path) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (mediaType != other.mediaType) return false
        if (mimeType != other.mimeType) return false
        if (dbTakenTime != other.dbTakenTime) return false
        if (exifTakenTime != other.exifTakenTime) return false
        if (isDCIM != other.isDCIM) return false
        if (canWrite != other.canWrite) return false
        if (secondSdCardPath != other.secondSdCardPath) return false
        if (exists != other.exists) return false
        if (length != other.length) return false
        if (duration != other.duration) return false

        return true
    }

    override fun hashCode(): Int {
        // Seeds with errorCode and folds in each property with the 31 multiplier, counting null as
        // 0. It covers the same fourteen properties as equals, so equal objects hash equally; Int
        // overflow simply wraps.
        var result = errorCode
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (width?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (mediaType?.hashCode() ?: 0)
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + (dbTakenTime?.hashCode() ?: 0)
        result = 31 * result + (exifTakenTime?.hashCode() ?: 0)
        result = 31 * result + (isDCIM?.hashCode() ?: 0)
        result = 31 * result + (canWrite?.hashCode() ?: 0)
        result = 31 * result + (secondSdCardPath?.hashCode() ?: 0)
        result = 31 * result + (exists?.hashCode() ?: 0)
        result = 31 * result + (length?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        return result
    }
}
