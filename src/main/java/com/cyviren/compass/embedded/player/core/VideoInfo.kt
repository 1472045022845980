/*
 * Holds a video id, a type number, the current quality and speed, and the lists of available
 * qualities and speeds, and moves them through a Parcel. Each nullable field is written as a 0
 * when absent, or as 1 followed by the value. Enums go as their constant names, and lists as a
 * size followed by that many names. VideoInfoCreator reads the same sequence back with valueOf, so
 * the writer and reader must stay in step. Equality and hashing cover all six fields.
 */
package com.cyviren.compass.embedded.player.core

import android.os.Parcel
import android.os.Parcelable
import com.torsavio.united.international.webplayer.core.player.PlayerConstants

data class VideoInfo(
    val videoId: String? = null,
    val type: Int? = 0,
    val curQuality: PlayerConstants.PlaybackQuality? = null,
    val qualityInfo: List<PlayerConstants.PlaybackQuality>? = null,
    val curSpeed: PlayerConstants.PlaySpeedRate? = null,
    val speedList: List<PlayerConstants.PlaySpeedRate>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The lists compare element by element in order, through List equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoInfo) return false

        if (videoId != other.videoId) return false
        if (type != other.type) return false
        if (curQuality != other.curQuality) return false
        if (qualityInfo != other.qualityInfo) return false
        if (curSpeed != other.curSpeed) return false
        return speedList == other.speedList
    }

    /**
     * This is a 31-multiplier hash over the fields that equals uses. For example, VideoInfo()
     * hashes to 0: the null videoId gives 0, the default type 0 hashes to 0, and the rest are
     * null.
     */
    override fun hashCode(): Int {
        var result = videoId?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (curQuality?.hashCode() ?: 0)
        result = 31 * result + (qualityInfo?.hashCode() ?: 0)
        result = 31 * result + (curSpeed?.hashCode() ?: 0)
        result = 31 * result + (speedList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VideoInfo(videoId=$videoId, type=$type, curQuality=$curQuality, qualityInfo=$qualityInfo, curSpeed=$curSpeed, speedList=$speedList)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeString accepts null and readString returns it, so videoId needs no marker.
        out.writeString(videoId)
        // A null type writes just 0, while a present 0 writes 1 then 0, which keeps the two cases
        // distinct.
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(type)
        }
        if (curQuality == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(curQuality.name)
        }
        // For example, two qualities write 1, 2 and then the two names. An empty list writes 1 and
        // 0 and reads back as an empty list, not null.
        if (qualityInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(qualityInfo.size)
            qualityInfo.forEach {
                out.writeString(it.name)
            }
        }
        if (curSpeed == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(curSpeed.name)
        }
        if (speedList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(speedList.size)
            speedList.forEach {
                out.writeString(it.name)
            }
        }
    }

    class VideoInfoCreator : Parcelable.Creator<VideoInfo> {
        /**
         * Arguments are evaluated left to right, matching the write order. valueOf throws
         * IllegalArgumentException on an unknown name, and !! throws if a name string is null.
         */
        override fun createFromParcel(parcel: Parcel): VideoInfo {
            return VideoInfo(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else PlayerConstants.PlaybackQuality.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    // repeat reads exactly the written count of names, which leaves the curSpeed
                    // marker as the next value in the parcel.
                    val list = ArrayList<PlayerConstants.PlaybackQuality>(size)
                    repeat(size) {
                        list.add(PlayerConstants.PlaybackQuality.valueOf(parcel.readString()!!))
                    }
                    list
                },
                if (parcel.readInt() == 0) null else PlayerConstants.PlaySpeedRate.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    val list = ArrayList<PlayerConstants.PlaySpeedRate>(size)
                    repeat(size) {
                        list.add(PlayerConstants.PlaySpeedRate.valueOf(parcel.readString()!!))
                    }
                    list
                }
            )
        }

        override fun newArray(size: Int): Array<VideoInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoInfo> = VideoInfoCreator()
    }
}
