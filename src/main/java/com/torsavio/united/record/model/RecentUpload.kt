/*
 * Groups one upload day's files into image, video and other lists, with a selection flag for each
 * list. The three private flags are read through getters that treat an empty list as already
 * checked. As a result, the combined isAllChecked depends only on lists that hold items. Equality,
 * hashing and text output use the date, the timestamp and the lists, but not the flags.
 */
package com.torsavio.united.record.model

/**
 * 上传记录对应的最近上传
 * @param uploadDate 上传的文件天数
 */
class RecentUpload(
    private val uploadDate: String,
    /**
     * 创建时间戳
     */
    val cTime: Long,
    /**
     * 上传的图片
     */
    val uploadImageList: MutableList<RecentUploadFileContact> = mutableListOf(),
    /**
     * 上传的视频
     */
    val uploadVideoList: MutableList<RecentUploadFileContact> = mutableListOf(),
    /**
     * 上传的其他文件
     */
    val uploadFileList: MutableList<RecentUploadFileContact> = mutableListOf()
) {
    /**
     * Sum of the three lists, recomputed on each read; for example, 2 images, 0 videos and 3 files
     * give 5.
     */
    val itemCount
        get() = uploadImageList.size + uploadVideoList.size + uploadFileList.size

    /**
     * 标记是否选中[uploadImageList]集合中的元素
     */
    private var imageChecked = false

    /**
     * 标记是否选中[uploadVideoList]集合中的元素
     */
    private var videoChecked = false

    /**
     * 标记是否选中[uploadFileList]集合中的元素
     */
    private var fileChecked = false
    /**
     * True only if every non-empty list is checked: with only images present and imageChecked
     * true, this reads true whatever the other flags hold. Setting it writes all three raw flags,
     * empty lists included.
     */
    var isAllChecked: Boolean
        get() = isImageChecked && isVideoChecked && isFileChecked
        set(value) {
            imageChecked = value
            videoChecked = value
            fileChecked = value
        }
    var isImageChecked: Boolean
        get() = if (uploadImageList.isNotEmpty()) {
            imageChecked
        } else {
            // An empty list counts as checked, so it never blocks isAllChecked.
            true
        }
        set(value) {
            imageChecked = value
        }
    var isVideoChecked: Boolean
        get() = if (uploadVideoList.isNotEmpty()) {
            videoChecked
        } else {
            true
        }
        set(value) {
            videoChecked = value
        }
    var isFileChecked: Boolean
        get() = if (uploadFileList.isNotEmpty()) {
            fileChecked
        } else {
            true
        }
        set(value) {
            fileChecked = value
        }

    /**
     * Selection flags are left out, so two uploads that differ only in what is checked are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if ((other !is RecentUpload)) return false
        if (uploadDate != other.uploadDate) return false
        if (cTime != other.cTime) return false
        if (uploadImageList != other.uploadImageList) return false
        if (uploadVideoList != other.uploadVideoList) return false
        if (uploadFileList != other.uploadFileList) return false
        return true
    }

    /**
     * The lists are mutable, so adding or removing an item changes the hash.
     */
    override fun hashCode(): Int {
        var result = uploadDate.hashCode()
        result = 31 * result + cTime.hashCode()
        result = 31 * result + uploadImageList.hashCode()
        result = 31 * result + uploadVideoList.hashCode()
        result = 31 * result + uploadFileList.hashCode()
        return result
    }

    override fun toString(): String {
        return "RecentUpload(uploadDate=${uploadDate}, cTime=${cTime}, uploadImageList=${uploadImageList}, uploadVideoList=${uploadVideoList}, uploadFileList=${uploadFileList})"
    }
}
