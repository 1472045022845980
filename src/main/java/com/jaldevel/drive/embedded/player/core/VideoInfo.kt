/*
 * Describes a video's id, type, current quality and speed, and the lists of available qualities
 * and speeds, and passes them through a Parcel. Enum values travel as their names. Each nullable
 * field after videoId is preceded by a 0/1 presence flag, and each list adds its size before its
 * entries. VideoInfoCreator rebuilds the object by reading exactly the same sequence, so any
 * change to the field order on one side must be mirrored on the other.
 */
package com.jaldevel.drive.embedded.player.core

import android.os.Parcel
import android.os.Parcelable
import com.torsavio.united.international.webplayer.core.player.PlayerConstants

data class VideoInfo(
    // 视频ID
    val videoId: String? = null,
    // 类型
    val type: Int? = 0,
    // 当前清晰度
    val curQuality: PlayerConstants.PlaybackQuality? = null,
    // 清晰度列表
    val qualityInfo: List<PlayerConstants.PlaybackQuality>? = null,
    // 当前速度
    val curSpeed: PlayerConstants.PlaySpeedRate? = null,
    // 倍速列表
    val speedList: List<PlayerConstants.PlaySpeedRate>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // videoId needs no presence flag because Parcel.writeString already records a null string.
        parcel.writeString(videoId)
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type)
        }
        if (curQuality == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(curQuality.name)
        }
        if (qualityInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For example, a list of two qualities is written as 1, 2 and then the two names. An
            // empty list is written as 1, 0 and reads back as an empty list, not as null.
            parcel.writeInt(qualityInfo.size)
            qualityInfo.forEach {
                parcel.writeString(it.name)
            }
        }

        if (curSpeed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(curSpeed.name)
        }
        if (speedList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(speedList.size)
            speedList.forEach {
                parcel.writeString(it.name)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoInfo> = VideoInfoCreator()
    }

    class VideoInfoCreator : Parcelable.Creator<VideoInfo> {
        override fun createFromParcel(parcel: Parcel): VideoInfo {
            val videoId = parcel.readString()
            val type = if (parcel.readInt() == 0) null else parcel.readInt()

            val quality = if (parcel.readInt() == 0) null else {
                PlayerConstants.PlaybackQuality.valueOf(parcel.readString()!!)
            }
            val qualityInfoList = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                // The stored size presizes the list and bounds the loop, so it must equal the
                // number of names that were written.
                val tempList = ArrayList<PlayerConstants.PlaybackQuality>(size)
                for (i in 0 until size) {
                    tempList.add(PlayerConstants.PlaybackQuality.valueOf(parcel.readString()!!))
                }
                tempList
            }

            val speed = if (parcel.readInt() == 0) null else {
                // Each name is resolved with valueOf, so a constant renamed in PlayerConstants can
                // no longer be read from parcels written under the old name.
                PlayerConstants.PlaySpeedRate.valueOf(parcel.readString()!!)
            }

            val speedList = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                val tempList = ArrayList<PlayerConstants.PlaySpeedRate>(size)
                for (i in 0 until size) {
                    tempList.add(PlayerConstants.PlaySpeedRate.valueOf(parcel.readString()!!))
                }
                tempList
            }

            // The values are passed by position in the constructor's declaration order, which
            // matches the order they were read in.
            return VideoInfo(
                videoId,
                type,
                quality,
                qualityInfoList,
                speed,
                speedList
            )
        }

        override fun newArray(size: Int): Array<VideoInfo?> {
            return arrayOfNulls(size)
        }
    }
}
