/*
 * Reads a fixed set of EXIF tags from an ExifInterface into read-only properties. Each default
 * argument pulls one tag, so every value is captured once when the object is built and never
 * re-read. Text tags keep the raw string ExifInterface stores, such as a rational "num/denom", and
 * are not parsed. Numeric tags go through getAttributeInt. Every property carries Gson @Expose and
 * @SerializedName, so the object serializes to JSON with snake_case keys, while toString gives a
 * separate debugging dump with different labels.
 */
package com.cyviren.compass.business.core.utils

import androidx.exifinterface.media.ExifInterface
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SimpleImageExifInfo constructor(
    private val exif: ExifInterface,
    path: String,

    /** 照片获取时间 */
    @Expose
    @SerializedName("date_time")
    val dateTime: String? = exif.getAttribute(ExifInterface.TAG_DATETIME),

    /** 图片宽度 */
    @Expose
    @SerializedName("width")
    val width: Int = getAttributeInt(exif, ExifInterface.TAG_IMAGE_WIDTH),

    /** 图片高度 */
    @Expose
    @SerializedName("height")
    val height: Int = getAttributeInt(exif, ExifInterface.TAG_IMAGE_LENGTH),

    /** 纬度参照方向：北纬"N"或南纬"S" */
    @Expose
    @SerializedName("latitude_ref")
    private val latitudeRef: String? = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF),

    /** 纬度，格式为：(num1/denom1,num2/denom2,num3/denom3),("度","分","秒") */
    @Expose
    @SerializedName("latitude")
    private val latitude: String? = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE),

    /** 经度参照方向：东经"E"或西经"W" */
    @Expose
    @SerializedName("longitude_ref")
    private val longitudeRef: String? = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF),

    /** 经度，格式为：(num1/denom1,num2/denom2,num3/denom3),("度","分","秒") */
    @Expose
    @SerializedName("longitude")
    private val longitude: String? = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE),

    /** 海拔高度参考：0(sea levels above)或1(sea levels below) */
    @Expose
    @SerializedName("altitude_ref")
    private val altitudeRef: Int = getAttributeInt(exif, ExifInterface.TAG_GPS_ALTITUDE_REF),

    /** 海拔高度 */
    @Expose
    @SerializedName("altitude")
    private val altitude: String? = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE),

    /** 方向信息 */
    @Expose
    @SerializedName("orientation")
    private val orientation: Int = getAttributeInt(exif, ExifInterface.TAG_ORIENTATION),

    /** 照片最初产生时间，例如：2015:12:27 19:13:01 */
    @Expose
    @SerializedName("date_time_original")
    private val dateTimeOriginal: String? = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL),

    /** 照片数字化时间 */
    @Expose
    @SerializedName("date_time_digitized")
    private val dateTimeDigitized: String? = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED),

    /** 拍摄场景类型 */
    @Expose
    @SerializedName("scene_type")
    private val sceneType: String? = exif.getAttribute(ExifInterface.TAG_SCENE_TYPE),

    /** 闪光灯，例如："7","65" */
    @Expose
    @SerializedName("flash")
    private val flash: Int = getAttributeInt(exif, ExifInterface.TAG_FLASH),

    /** 曝光时间，单位 秒 */
    @Expose
    @SerializedName("exposure_time")
    private val exposureTime: String? = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME),

    /** 曝光模式 */
    @Expose
    @SerializedName("exposure_mode")
    private val exposureMode: Int = getAttributeInt(exif, ExifInterface.TAG_EXPOSURE_MODE),

    /** ISO感光度 */
    @Expose
    @SerializedName("iso_speed")
    private val isoSpeed: Int = getAttributeInt(exif, ExifInterface.TAG_ISO_SPEED),

    /** 快门光圈 */
    @Expose
    @SerializedName("fnumber")
    private val fNumber: String? = exif.getAttribute(ExifInterface.TAG_F_NUMBER),

    /** 快门速度 */
    @Expose
    @SerializedName("shutter_speed")
    private val shutterSpeed: String? = exif.getAttribute(ExifInterface.TAG_SHUTTER_SPEED_VALUE),

    /** 白平衡: 0 自动白平衡; 1 手动白平衡 */
    @Expose
    @SerializedName("white_balance")
    private val whiteBalance: Int = getAttributeInt(exif, ExifInterface.TAG_WHITE_BALANCE),

    /** 物理焦距，例如："16/1" */
    @Expose
    @SerializedName("focal_len")
    private val focalLength: String? = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH),

    /** 相当于35mm相机(135传统像机)的焦距长度 */
    @Expose
    @SerializedName("focal_len35")
    private val focalLengthIn35mmFilm: Int = getAttributeInt(exif, ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM),

    /** 镜头制造商 */
    @Expose
    @SerializedName("lens_make")
    private val lensMake: String? = exif.getAttribute(ExifInterface.TAG_LENS_MAKE),

    /** 镜头型号 */
    @Expose
    @SerializedName("lens_model")
    private val lensModel: String? = exif.getAttribute(ExifInterface.TAG_LENS_MODEL),

    /** 相机厂商(品牌) */
    @Expose
    @SerializedName("make")
    private val make: String? = exif.getAttribute(ExifInterface.TAG_MAKE),

    /** 相机型号 */
    @Expose
    @SerializedName("model")
    private val model: String? = exif.getAttribute(ExifInterface.TAG_MODEL),

    /** 测光模式: 1 平局测光; 2 中央重点平局测光; 3 点测光 */
    @Expose
    @SerializedName("metering_mode")
    private val meteringMode: Int = getAttributeInt(exif, ExifInterface.TAG_METERING_MODE),

    /** 由X，Y坐标定义的主要被摄体的位置和区域.2个值表示使用中心像素位置定义区域.3个值定义圆圈.4个值定义矩形。例如：0xa20， 4608， 3456 */
    @Expose
    @SerializedName("subject_area")
    private val subjectArea: Int = getAttributeInt(exif, ExifInterface.TAG_SUBJECT_AREA),

    /** 摄影对象之间的距离，例如："18/1" */
    @Expose
    @SerializedName("subject_distance")
    private val subjectDistance: String? = exif.getAttribute(ExifInterface.TAG_SUBJECT_DISTANCE),

    /** JPEG图片的压缩值，非rational, 例如："6" */
    @Expose
    @SerializedName("compression")
    private val compression: Int = getAttributeInt(exif, ExifInterface.TAG_COMPRESSION),

    /** 数码变焦的比率，如果没有使用数码变焦则为0，例如："1000/1000" */
    @Expose
    @SerializedName("digital_zoom_ratio")
    private val digitalZoomRatio: String? = exif.getAttribute(ExifInterface.TAG_DIGITAL_ZOOM_RATIO)
) {

    // Labels here differ from the JSON keys, for example imageWidth versus width and gpsLatitude
    // versus latitude, so log lines and serialized JSON cannot be matched by key name. The exif
    // entry prints whatever ExifInterface's own toString returns. A plain class gets no generated
    // toString, so any new property must be added to this string by hand.
    override fun toString(): String {
        // Only the stored property values are interpolated and nothing is read from the file
        // again. The output reflects what was captured at construction even if the image changed
        // later. A rational such as focalLength "16/1" appears exactly as stored, not as 16.
        return "SimpleImageExifInfo(exif=$exif, dateTime=$dateTime, imageWidth=$width, imageLength=$height, gpsLatitudeRef=$latitudeRef, gpsLatitude=$latitude, gpsLongitudeRef=$longitudeRef, gpsLongitude=$longitude, gpsAltitudeRef=$altitudeRef, gpsAltitude=$altitude, orientation=$orientation, dateTimeOriginal=$dateTimeOriginal, dateTimeDigitized=$dateTimeDigitized, sceneType=$sceneType, flash=$flash, exposureTime=$exposureTime, exposureMode=$exposureMode, isoSpeed=$isoSpeed, fNumber=$fNumber, shutterSpeedValue=$shutterSpeed, whiteBalance=$whiteBalance, focalLength=$focalLength, focalLengthIn35mmFilm=$focalLengthIn35mmFilm, lensMake=$lensMake, lensModel=$lensModel, make=$make, model=$model, meteringMode=$meteringMode, subjectArea=$subjectArea, subjectDistance=$subjectDistance, compression=$compression, digitalZoomRatio=$digitalZoomRatio)"
    }


}
