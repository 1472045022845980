/*
 * Describes one home tool tab by an integer tag, with Gson-serialized activated and pinned flags,
 * and maps that tag to its label and description strings, an enabled check and statistics keys.
 * The three fields also travel through a Parcel, which writeToParcel writes and CREATOR reads in
 * the same order: tag, activated, isPinned.
 */
package com.cyviren.compass.home.homecard.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.valnetec.drive.R
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.util.DeviceUtil

class HomeToolTab(
    @SerializedName("tag")
    internal val tag: Int,
    @SerializedName("activated")
    internal var activated: Boolean = true,
    @SerializedName("isPinned")
    internal var isPinned: Boolean = false
) : Parcelable {

    /**
     * Returns an empty string when the tag is not 1 to 4 or the context is null, because the elvis
     * turns the null from the safe call into "".
     */
    internal fun label(context: Context?): String {
        return when (tag) {
            1 -> context?.getString(R.string.profile_bonus)
            2 -> context?.getString(R.string.recents)
            3 -> context?.getString(R.string.drive_profile_storage)
            4 -> context?.getString(R.string.offline_cache)
            else -> ""
        } ?: ""
    }

    internal fun desc(context: Context?): String {
        return when (tag) {
            1 -> context?.getString(R.string.recent_bonus_desc)
            2 -> context?.getString(R.string.recents_desc)
            3 -> context?.getString(R.string.resource_desc)
            4 -> context?.getString(R.string.offline_cache_desc)
            else -> ""
        } ?: ""
    }

    /**
     * Only tag 3 depends on a device check; every other tag, unknown ones included, counts as
     * enabled.
     */
    internal val enabled: Boolean
        get() {
            return when (tag) {
                3 -> DeviceUtil.isResourceTabEnabled()
                else -> true
            }
        }

    internal fun getStatisticTabShowKey(): String {
        return when (tag) {
            1 -> "home_shortcut_bonus_tab_show"
            2 -> "home_shortcut_recent_tab_show"
            3 -> "home_shortcut_resource_tab_show"
            4 -> "home_shortcut_offline_tab_show"
            else -> ""
        }
    }

    /**
     * Only tags 1 and 3 have a content key; tags 2, 4 and unknown tags get an empty string.
     */
    internal fun getStatisticTabContentKey(): String {
        return when (tag) {
            1 -> "home_shortcut_bonus_show"
            3 -> "home_shortcut_resource_show"
            else -> ""
        }
    }

    /**
     * Booleans are stored as the ints 1 or 0, and createFromParcel must read the three ints in
     * this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tag)
        parcel.writeInt(if (activated) 1 else 0)
        parcel.writeInt(if (isPinned) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeToolTab> {
        override fun createFromParcel(parcel: Parcel): HomeToolTab {
            return HomeToolTab(
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<HomeToolTab?> {
            return arrayOfNulls(size)
        }
    }
}
