/*
 * Maps one cloud image record from a server JSON response through Gson @SerializedName keys. Some
 * values can arrive under two keys: deletion as "isdelete" or "_isdelete", and capture time as
 * "dateTaken" or "date_taken". The getters below merge each pair into one answer. Location strings
 * are normalised so that empty values and the "other" placeholder read as null, and a folder path
 * is derived from path when the response gives none. toString prints a short subset of raw fields
 * for logs.
 */
package com.cyviren.compass.cloudimage.domain.job.server.response

import android.text.TextUtils
import com.jaldevel.drive.db.cloudfile.model.FileFromType
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.cloudimage.tag.domain.job.server.response.ImageTagResponse

/**
 * The "category" JSON key is bound to categoryInfo, not to the first constructor parameter.
 */
@Tag("CloudImageResponse")
class CloudImageResponse(
    // Accepted by the constructor but not stored
    category: Long = 0,
    @SerializedName("fs_id")
    val fsId: Long = 0,
    @SerializedName(value = "_isdelete")
    private val isdelete: Int = 0,
    @SerializedName(value = "isdelete")
    private val deleteFlag: Int = 0,
    @SerializedName(value = "category")
    val categoryInfo: Int = 0,
    @SerializedName(value = "country")
    private val country: String? = null,
    @SerializedName(value = "province")
    private val province: String? = null,
    @SerializedName(value = "city")
    private val city: String? = null,
    @SerializedName(value = "district")
    private val district: String? = null,
    @SerializedName(value = "street")
    private val street: String? = null,
    @SerializedName(value = "dateTaken")
    private val dataTaken: Long = 0,
    @SerializedName(value = "date_taken")
    private val date_taken: Long = 0,
    @SerializedName(value = "latitude")
    val latitude: Double = 0.0,
    @SerializedName(value = "longitude")
    val longitude: Double = 0.0,
    @SerializedName(value = "recovery")
    val recovery: Int = 0,
    @SerializedName(value = "path")
    val path: String? = null,
    @SerializedName(value = "local_mtime")
    val localMTime: Long = 0,
    @SerializedName(value = "local_ctime")
    val localCTime: Long = 0,
    @SerializedName(value = "md5")
    val md5: String? = null,
    @SerializedName(value = "server_filename")
    val serverFileName: String? = null,
    @SerializedName(value = "server_mtime")
    val serverMTime: Long = 0,
    @SerializedName(value = "server_ctime")
    val serverCTime: Long = 0,
    @SerializedName(value = "size")
    val size: Long = 0,
    @SerializedName(value = "resolution")
    val resolution: ImageSize? = null,
    @SerializedName(value = "duration")
    val duration: Long = 0,
    @SerializedName(value = "orientation")
    val orientation: String? = null,
    @SerializedName(value = "face_info")
    val faceInfo: String? = null,
    @SerializedName(value = "group_fsid")
    private val groupFsId: String? = null,
    @SerializedName(value = "ctime")
    private val ctime: Long = 0,
    @SerializedName("tags")
    val tags: List<ImageTagResponse>? = null,

    @SerializedName("from_type")
    val fromType: Int = FileFromType.TYPE_DEFAULT.typeValue,
) {

    // Falls back to the snake_case field when "dateTaken" is missing
    fun getDateTaken() = if (dataTaken == 0L) {
        date_taken
    } else {
        // A zero value counts as absent: dateTaken=0 with date_taken=1700 gives 1700,
        // dateTaken=1500 wins over any date_taken, and both zero gives 0.
        dataTaken
    }


    // Gson can fill this backing field from a "pathSize" key. If path is non-empty and the field
    // is empty, the value is the parent folder of path (PathUtils.getParentPath). Otherwise the field is
    // returned as it is.
    val pathSize: String? = null
        get() {
            // TextUtils.isEmpty treats null and "" the same, so an empty "pathSize" from the
            // server is also replaced; with a null or empty path the stored value, possibly null,
            // is returned.
            if (!TextUtils.isEmpty(path) && TextUtils.isEmpty(field)) {
                return PathUtils.getParentPath(path)
            }
            return field
        }

    // A missing resolution object reads as 0 for both width and height.
    val resolutionWidth: Int
        get() = this.resolution?.width ?: 0

    val resolutionHeight: Int
        get() = this.resolution?.height ?: 0

    // Either key alone is enough: isdelete=0 with _isdelete=1 gives true, and any non-zero value
    // counts, not only 1.
    val isDeleted: Boolean
        get() = (this.deleteFlag != 0) || this.isdelete != 0

    // Compared with ==, so the match is exact and case-sensitive; "Other" is passed through.
    private val notSupportCountryTitle = "other"

    // Location getters return null for empty values and for the "other" placeholder
    fun getCountry() = if (country == null || notSupportCountryTitle == country || TextUtils.isEmpty(country)) {
        null
    } else {
        // Reached only for a non-empty value other than "other"; the four getters below apply the
        // same test to their own field.
        country
    }

    fun getProvince() = if (province == null || notSupportCountryTitle == province || TextUtils.isEmpty(province)) {
        null
    } else {
        province
    }

    fun getCity() = if (city == null || notSupportCountryTitle == city || TextUtils.isEmpty(city)) {
        null
    } else {
        city
    }

    fun getDistrict() = if (district == null || notSupportCountryTitle == district || TextUtils.isEmpty(district)) {
        null
    } else {
        district
    }

    fun getStreet() = if (street == null || notSupportCountryTitle == street || TextUtils.isEmpty(street)) {
        null
    } else {
        street
    }

    override fun toString(): String {
        // Prints the raw _isdelete and dateTaken fields, not isDeleted or getDateTaken(), so a
        // record flagged only by the other key shows 0 here.
        return "fsid=$fsId isdelete=$isdelete year= country=$country " +
            "province=$province " +
            "city=$city " +
            "disctrict=$district " +
            "street=$street " +
            "datetaken=$dataTaken " +
            "fgid=$groupFsId"
    }
}
