/*
 * A Gson-serialised, Parcelable description of one home shortcut tab, made of an integer tag plus
 * activated and pinned flags. Tags 1 to 4 map to label and description string resources and to
 * statistic keys, and every other tag yields empty strings. enabled gates tag 3 behind
 * FeatureSwitch. A parcel holds tag, activated and isPinned as three ints in that order, and the
 * creator reads them back in the same order.
 */
package com.jaldevel.drive.home.homecard.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.util.FeatureSwitch
import com.google.gson.annotations.SerializedName

/**
 * Home Tool Entity
 */
class HomeToolTab constructor(
    @field:SerializedName("tag")
    internal val tag: Int,
    @field:SerializedName("activated")
    internal var activated: Boolean = true,
    @field:SerializedName("isPinned")
    internal var isPinned: Boolean = false
) : Parcelable {

    /**
     * 各个tab所对应的打开率统计key
     */
    internal val statisticTabShowKey: String
        get() = when (tag) {
            // Each of tags 1 to 4 has its own show key, for example tag 2 gives
            // "home_shortcut_recent_tab_show", and an unknown tag gives "".
            1 -> {
                "home_shortcut_bonus_tab_show"
            }
            2 -> {
                "home_shortcut_recent_tab_show"
            }
            3 -> {
                "home_shortcut_resource_tab_show"
            }
            4 -> {
                "home_shortcut_offline_tab_show"
            }
            else -> ""
        }

    /**
     * 各个tab所对应的打开率统计key
     */
    internal val statisticTabContentKey: String
        get() = when (tag) {
            // Only tags 1 and 3 have a content key, so tags 2 and 4 get "" here even though they
            // have a show key.
            1 -> {
                "home_shortcut_bonus_show"
            }
            3 -> {
                "home_shortcut_resource_show"
            }
            else -> ""
        }

    /**
     * 标签
     */
    internal fun label(context: Context?): String {
        // The when yields null for a null context, and the trailing elvis turns that into "". For
        // example, tag 1 with no context gives "", and tag 7 with a context also gives "".
        return when (tag) {
            1 -> {
                context?.getString(R.string.home_shortcut_tab_benefit)
            }
            2 -> {
                context?.getString(R.string.home_shortcut_tab_history)
            }
            3 -> {
                context?.getString(R.string.home_shortcut_tab_resource)
            }
            4 -> {
                context?.getString(R.string.home_shortcut_tab_offline)
            }
            else -> {
                ""
            }
        } ?: ""
    }

    /**
     * 描述
     * @return String
     */
    internal fun desc(context: Context?): String {
        // Mirrors label: tags 1 to 4 pick their _desc string, and a null context or an unknown tag
        // gives "".
        return when (tag) {
            1 -> {
                context?.getString(R.string.home_shortcut_tab_benefit_desc)
            }
            2 -> {
                context?.getString(R.string.home_shortcut_tab_history_desc)
            }
            3 -> {
                context?.getString(R.string.home_shortcut_tab_resource_desc)
            }
            4 -> {
                context?.getString(R.string.home_shortcut_tab_offline_desc)
            }
            else -> {
                ""
            }
        } ?: ""
    }

    /**
     * 是否可用
     * @return Boolean
     */
    internal val enabled: Boolean
        get() = if (tag == 3) {
            // Only tag 3 consults the feature switch. Every other tag, unknown ones included,
            // reports enabled.
            FeatureSwitch.isResourceTabEnabled()
        } else {
            true
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        with(parcel) {
            // The order must match createFromParcel. Each boolean is stored as int 1 or 0.
            writeInt(tag)
            writeInt(if (activated) 1 else 0)
            writeInt(if (isPinned) 1 else 0)
        }
    }

    class HomeToolTabCreator : Parcelable.Creator<HomeToolTab> {
        override fun createFromParcel(source: Parcel): HomeToolTab {
            return with(source) {
                // Arguments are evaluated left to right, so the three readInt calls consume tag,
                // activated and isPinned in write order. Any nonzero int reads as true.
                HomeToolTab(readInt(), readInt() != 0, readInt() != 0)
            }
        }

        override fun newArray(size: Int): Array<HomeToolTab?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<HomeToolTab> = HomeToolTabCreator()
    }
}
