/*
 * Holds a parsed video's format list, its audio and video groups, its duration, thumbnail link and
 * title. Parceling nests the parts. The formats go first as a count and then the entries. Next,
 * audios and videos write into the same Parcel, and three strings come last. The creator reads
 * each piece in that sequence from the one shared Parcel position.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.sniffer.model.INetResource
import com.google.gson.annotations.SerializedName

data class VideoParseResult(
    // 视频解释结果
    @SerializedName("formats") val formats: List<MediaEntity> = emptyList(),
    @SerializedName("audios")val audios: AudiosResult,
    @SerializedName("videos")val videos: VideosResult,
    @SerializedName("duration")val duration: String = "", // 视频时长
    @SerializedName("thumbnail")val thumbnail: String = "", // 封面图片链接
    @SerializedName("title")val title: String = "", // 视频标题
): Parcelable, INetResource {
    class VideoParseResultCreator : Parcelable.Creator<VideoParseResult> {
        override fun createFromParcel(parcel: Parcel) = VideoParseResult(
            mutableListOf<MediaEntity>().apply {
                repeat(parcel.readInt()) {
                    add(MediaEntity.CREATOR.createFromParcel(parcel))
                }
            },
            AudiosResult.CREATOR.createFromParcel(parcel),
            VideosResult.CREATOR.createFromParcel(parcel),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<VideoParseResult>(size)
    }
    companion object {
        @JvmField
        val CREATOR = VideoParseResultCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(formats.size)
        formats.forEach { it.writeToParcel(this, flags) }
        audios.writeToParcel(this, flags)
        videos.writeToParcel(this, flags)
        writeString(duration)
        writeString(thumbnail)
        writeString(title)
    }
}
