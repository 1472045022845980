/*
 * Carries a snapshot of player state across a Parcel: a State, the current Media, optional
 * duration, rate and cache numbers, a speed, a boolean flag and an optional error. writeToParcel
 * writes these in a fixed order, with an int marker before each nullable value, and
 * PlayStateInofCreator reads them back in that same order, so the two must change together.
 * Equality and hashing look only at state and media.
 */
package com.cyviren.compass.embedded.player.core

import android.os.Parcel
import android.os.Parcelable
import com.cyviren.compass.embedded.player.media.Media

data class PlayStateInfo(
    val state: State,
    val media: Media?,
    val playerDuration: Long? = null,
    var playerRate: Long? = null,
    val cacheRate: Int? = null,
    var multipleSpeed: Float = 1.0f,
    var nature: Boolean = false,
    val err: ErrorInfo?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayStateInfo> = PlayStateInofCreator()
    }

    /**
     * Only state and media are compared, so two snapshots that differ only in playerRate, speed or
     * err are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is PlayStateInfo) {
            return state == other.state
                    && media == other.media
        }
        return super.equals(other)
    }

    /**
     * The hash uses the same two fields as equals, so equal objects hash alike; null media adds 0.
     */
    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + (media?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "StateInfo(state=$state, media=$media, playerDuration=$playerDuration, playerRate=$playerRate, cacheRate=$cacheRate, multipleSpeed=$multipleSpeed, nature=$nature, err=$err)"
    }

    /**
     * The remaining optional fields keep their defaults: playerRate and cacheRate null, speed 1.0
     * and nature false.
     */
    constructor(state: State, media: Media?, err: ErrorInfo?) : this(
        state,
        media,
        null,
        err = err,
    )

    constructor(state: State) : this(state, null, err = null)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout is the state name, then media as a Serializable, then for each of playerDuration,
     * playerRate and cacheRate either 1 and the value or a lone 0, then the speed, then nature as
     * 0 or 1, then the error marker.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(state.name)
        out.writeSerializable(media)
        if (playerDuration != null) {
            out.writeInt(1)
            out.writeLong(playerDuration)
        } else {
            out.writeInt(0)
        }
        if (playerRate != null) {
            out.writeInt(1)
            // playerRate is a var, so it can't be smart cast after the null check, hence the !!.
            out.writeLong(playerRate!!)
        } else {
            out.writeInt(0)
        }
        if (cacheRate != null) {
            out.writeInt(1)
            out.writeInt(cacheRate)
        } else {
            out.writeInt(0)
        }
        out.writeFloat(multipleSpeed)
        out.writeInt(if (nature) 1 else 0)
        if (err != null) {
            out.writeInt(1)
            // ErrorInfo writes its fields straight into this parcel, and they are read back
            // through ErrorInfo.CREATOR.
            err.writeToParcel(out, flags)
        } else {
            out.writeInt(0)
        }
    }

    class PlayStateInofCreator : Parcelable.Creator<PlayStateInfo> {
        override fun createFromParcel(parcel: Parcel): PlayStateInfo {
            // Arguments are evaluated left to right, so the reads consume the parcel in written
            // order; State.valueOf throws IllegalArgumentException on a name with no matching
            // constant.
            return PlayStateInfo(
                State.valueOf(parcel.readString()!!),
                (parcel.readSerializable() as Media?),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readFloat(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) ErrorInfo.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<PlayStateInfo?> {
            return arrayOfNulls(size)
        }

    }

}
