/*
 * Holds a snapshot of player state for one media item, with optional duration, progress, cache
 * progress, a speed, a natural-or-manual flag and an error, and passes it through a Parcel.
 * Equality and hashing look only at state and media, so snapshots that differ only in progress
 * compare equal. Each nullable field is written as a 0/1 presence flag, followed by the value when
 * present, and the creator reads that same sequence in order.
 */
package com.jaldevel.drive.embedded.player.core

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.embedded.player.media.Media
import java.io.Serializable

/**
 * 状态信息
 * @param state 状态
 * @param media 播放源
 * @param playerDuration 总时长
 * @param playerRate 播放进度
 * @param cacheRate 缓存进度
 * @param multipleSpeed 播放速度
 * @param nature true 自然播放 false 手动播放
 * @param err 错误信息
 */
data class PlayStateInfo(
    val state: State,
    val media: Media?,
    val playerDuration: Long?,
    var playerRate: Long?,
    val cacheRate: Int?,
    var multipleSpeed: Float,
    var nature: Boolean,
    val err: ErrorInfo?
) : Parcelable {

    /**
     * Builds an error snapshot: duration, progress and cache stay null, speed defaults to 1.0 and
     * nature defaults to false.
     */
    constructor(state: State, media: Media, err: ErrorInfo) : this(state, media, null, null, null, 1.0f, false, err)
    constructor(state: State) : this(state, null, null, null, null, 1.0f, false, null)

    /**
     * Only state and media are compared, which matches hashCode. Any object that is not a
     * PlayStateInfo falls back to Any's identity check.
     */
    override fun equals(other: Any?): Boolean {
        val stateInfo = other as? PlayStateInfo
        return if (stateInfo != null) {
            stateInfo.state == state && stateInfo.media == media
        } else {
            super.equals(other)
        }
    }

    override fun toString(): String {
        return "StateInfo(state=$state, media=$media, playerDuration=$playerDuration, playerRate=$playerRate, " +
                "cacheRate=$cacheRate, multipleSpeed=$multipleSpeed, nature=$nature, err=$err)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(state.name)
        parcel.writeSerializable(media as Serializable?)
        if (playerDuration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(playerDuration)
        }
        if (playerRate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // playerRate is a var, so after the null check it is re-read with !! instead of being
            // smart-cast.
            parcel.writeLong(playerRate!!)
        }
        if (cacheRate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(cacheRate)
        }
        parcel.writeFloat(multipleSpeed)
        parcel.writeInt(if (nature) 1 else 0)
        if (err == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The error is written inline rather than as a nested Parcelable, so the reader calls
            // ErrorInfo.CREATOR directly once it sees the flag.
            err.writeToParcel(parcel, flags)
        }
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + (media?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayStateInfo> = PlayStateInfoCreator()
    }

    class PlayStateInfoCreator : Parcelable.Creator<PlayStateInfo> {
        override fun createFromParcel(parcel: Parcel): PlayStateInfo {
            return PlayStateInfo(
                State.valueOf(parcel.readString()!!),
                parcel.readSerializable() as Media?,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readFloat(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else ErrorInfo.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<PlayStateInfo?> {
            return arrayOfNulls(size)
        }
    }
}
