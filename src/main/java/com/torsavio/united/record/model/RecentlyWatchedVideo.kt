/*
 * Describes one recently watched video, either a cloud file or a shared resource, and decodes a
 * packed value holding both playback progress and episode position. The two getters split that
 * value at its last four decimal digits, the layout RecordReport.Detail builds. Parceling writes
 * fields in constructor order, and CREATOR reads them back positionally.
 */
package com.torsavio.united.record.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem

class RecentlyWatchedVideo(
    /**
     * 播放操作的id
     */
    val opId: Long = -1,
    /**
     * 修改时间戳
     */
    val mTime: Long = -1,
    /**
     * progressAndSeriesItemPos字段用来存储发送特殊格式的progressAndSeriesItemPos字段，
     * 格式为 前面为播放进度，后四位为选集位置
     */
    val progressAndSeriesItemPos: Long = 0,
    /**
     * 是文件还是分享的资源
     */
    val type: Int,
    /**
     * 云文件
     */
    val cloudFile: CloudFile,
    /**
     * 分享资源的视频信息
     */
    val itemData: ShareResourceDataItem? = null,
    /**
     * 视频时长
     */
    val duration: Long
) : Parcelable {

    /**
     * 获取当前选集位置坐标 0 1 2 3 ...
     */
    fun getSeriesItemPosition(): Int {
        return runCatching {
            // The last four digits minus 1000 give the position: 901002 yields 1002, so 2. Values
            // with fewer than four digits make substring throw, which falls back to 0, and results
            // below 0 are clamped to 0.
            Math.max(0, progressAndSeriesItemPos.toString().substring(progressAndSeriesItemPos.toString().length - 4).toInt() - 1000)
        }.getOrNull() ?: 0
    }

    /**
     * 获取播放进度
     */
    fun getViewProgress(): Long {
        return runCatching {
            // Everything before the last four digits is the progress: 901002 yields 90. A value of
            // exactly four digits leaves an empty string, which fails to parse and returns 0.
            progressAndSeriesItemPos.toString().substring(0, progressAndSeriesItemPos.toString().length - 4).toLong()
        }.getOrNull() ?: 0
    }

    /**
     * 是否是文件，否则是资源
     */
    fun isCloudFile(): Boolean {
        // Any type other than 1 is treated as a shared resource.
        return type == 1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(opId)
        parcel.writeLong(mTime)
        parcel.writeLong(progressAndSeriesItemPos)
        parcel.writeInt(type)
        parcel.writeParcelable(cloudFile, flags)
        parcel.writeParcelable(itemData, flags)
        parcel.writeLong(duration)
    }

    companion object CREATOR : Parcelable.Creator<RecentlyWatchedVideo> {
        override fun createFromParcel(parcel: Parcel): RecentlyWatchedVideo {
            return RecentlyWatchedVideo(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readParcelable(RecentlyWatchedVideo::class.java.classLoader)!!,
                parcel.readParcelable(RecentlyWatchedVideo::class.java.classLoader),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<RecentlyWatchedVideo?> {
            return arrayOfNulls(size)
        }
    }
}
