/*
 * Carries the server's operation-entry payload: a time value plus eight optional entries, each
 * mapped from its own JSON key by Gson. For Parcelable, writeToParcel writes curTime first. Then,
 * for each entry, it writes a presence flag and, when the entry is present, that entry's own
 * parcel data. CREATOR reads the same sequence back. An entry left out of the JSON stays null, and
 * the flags carry that null across the parcel.
 */
package com.cyviren.compass.home.homecard.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * curTime defaults to -1 when it is not passed to the constructor, and every entry defaults to
 * null.
 */
data class OperationEntriesResponse(
    @SerializedName("cur_time")
    val curTime: Long = -1L,
    //------ 首页顶部pip ------
    @SerializedName("head")
    val homeHeadEntry: OperationEntryResponse? = null,
    //------ 首页热点banner轮播 ------
    @SerializedName("horizontal")
    val bannerEntry: OperationEntryResponse? = null,
    //------ 首页下方工具栏 ------
    @SerializedName("base_a")
    val baseA: OperationEntryResponse? = null,
    //--------福利tab气泡--------
    @SerializedName("welfare_tab_prompt")
    val welfareTabPrompt: OperationEntryResponse? = null,
    //--------福利tab卡片--------
    @SerializedName("card")
    val card: OperationEntryResponse? = null,
    //--------活动广告窗--------
    @SerializedName("activity_popup")
    val activityPopup: OperationEntryResponse? = null,
    //--------全位置子tab气泡分发--------
    @SerializedName("subtab_float")
    val subTabFloat: OperationEntryResponse? = null,
    //--------个人页最右上角运营位--------
    @SerializedName("ucenter_side")
    val userCenterSide: OperationEntryResponse? = null,
) : Response(), Parcelable {

    /**
     * Entries are written in constructor order. createFromParcel depends on this because it passes
     * the values positionally. For example, if only card is set, the parcel holds curTime, then 0,
     * 0, 0, 0, 1, the card's data, 0, 0, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
       parcel.writeLong(curTime)

        if (homeHeadEntry == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested entry writes its own fields right after the flag.
            // OperationEntryResponse.CREATOR must consume exactly what this wrote, or every later
            // flag is read from the wrong position.
            homeHeadEntry.writeToParcel(parcel,flags)
        }
        if (bannerEntry == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            bannerEntry.writeToParcel(parcel,flags)
        }
        if (baseA == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            baseA.writeToParcel(parcel,flags)
        }
        if (welfareTabPrompt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            welfareTabPrompt.writeToParcel(parcel,flags)
        }
        if (card == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            card.writeToParcel(parcel,flags)
        }
        if (activityPopup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            activityPopup.writeToParcel(parcel,flags)
        }
        if (subTabFloat == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            subTabFloat.writeToParcel(parcel,flags)
        }
        if (userCenterSide == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            userCenterSide.writeToParcel(parcel,flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OperationEntriesResponse> {
            // Arguments are evaluated in order, so each readInt sees the flag for the next
            // constructor parameter. Moving or removing a line here shifts every entry after it.
            override fun createFromParcel(parcel: Parcel): OperationEntriesResponse {
                // each entry is preceded by a presence flag: 0 means null
                return OperationEntriesResponse(
                    parcel.readLong(),
                    if (parcel.readInt() == 0)null else OperationEntryResponse.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0)null else OperationEntryResponse.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0)null else OperationEntryResponse.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0)null else OperationEntryResponse.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0)null else OperationEntryResponse.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0)null else OperationEntryResponse.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0)null else OperationEntryResponse.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0)null else OperationEntryResponse.CREATOR.createFromParcel(parcel),
                )
            }

            override fun newArray(size: Int): Array<OperationEntriesResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
