/*
 * Carries the page tips payload: prompt bars, popups, coupon popups, two lists of FloatWindowData,
 * an activity card and two quota strings. It is read from JSON by Gson and copied through Parcels.
 * The Parcel constructor reads values in exactly the order writeToParcel emits them, and each
 * element is handed to its own type's CREATOR or writeToParcel. Adding, removing or reordering a
 * field must therefore change both sides together, or later fields are read from the wrong
 * positions.
 */
package com.cyviren.compass.home.homecard.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PageTipsData(
    @SerializedName("prompt_bar")
    val promptBar: ArrayList<PromptBar>? = null,
    @SerializedName("popup")
    val popup: ArrayList<PopupResponse>? = null,
    @SerializedName("quota_activity_type")
    val quotaActivityType:String? = null,
    @SerializedName("quota_activity_jump_url")
    val quotaActivityJumpUrl:String? = null,
    @SerializedName("coupon_popup")
    val couponPopup: ArrayList<CouponPopupResponse>? = null,
    @SerializedName("subtab_float")
    val floatWindowData: ArrayList<FloatWindowData>? = null,
    @SerializedName("activity_popup")
    val activityPopup: ArrayList<FloatWindowData>? = null,
    @SerializedName("activity_card_config")
    val activityCard: ActivityCardData? = null
) : Parcelable {
    // Each nullable value is preceded by a presence flag; lists also carry their size
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) {
            null
        } else {
            // The size read after a flag of 1 both presizes the list and sets how many elements
            // are read. An empty list is written as 1 then 0 and comes back empty, not null.
            val size = parcel.readInt()
            ArrayList<PromptBar>(size).apply {
                repeat(size) { add(PromptBar.CREATOR.createFromParcel(parcel)) }
            }
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            ArrayList<PopupResponse>(size).apply {
                repeat(size) { add(PopupResponse.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            ArrayList<CouponPopupResponse>(size).apply {
                repeat(size) { add(CouponPopupResponse.CREATOR.createFromParcel(parcel)) }
            }
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            ArrayList<FloatWindowData>(size).apply {
                repeat(size) { add(FloatWindowData.CREATOR.createFromParcel(parcel)) }
            }
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            // activityPopup has the same element type as floatWindowData and is read right after
            // it. Swapping these two reads would still compile but would give each list the
            // other's contents.
            val size = parcel.readInt()
            ArrayList<FloatWindowData>(size).apply {
                repeat(size) { add(FloatWindowData.CREATOR.createFromParcel(parcel)) }
            }
        },
        if (parcel.readInt() != 0) ActivityCardData.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    /**
     * Writes promptBar, popup, the two strings, couponPopup, floatWindowData, activityPopup, then
     * activityCard. For example, a lone prompt bar with everything else null gives 1, 1, bar, 0,
     * null, null, 0, 0, 0, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (promptBar == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(promptBar.size)
            for (bar in promptBar) {
                bar.writeToParcel(parcel, flags)
            }
        }
        if (popup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(popup.size)
            for (response in popup) {
                response.writeToParcel(parcel, flags)
            }
        }
        // No flag precedes the strings, because writeString accepts null and readString returns
        // it.
        parcel.writeString(quotaActivityType)
        parcel.writeString(quotaActivityJumpUrl)
        if (couponPopup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(couponPopup.size)
            for (response in couponPopup) {
                response.writeToParcel(parcel, flags)
            }
        }
        if (floatWindowData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(floatWindowData.size)
            for (data in floatWindowData) {
                data.writeToParcel(parcel, flags)
            }
        }
        if (activityPopup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(activityPopup.size)
            for (data in activityPopup) {
                data.writeToParcel(parcel, flags)
            }
        }
        // The activity card is a single object, so after a flag of 1 it is written directly with
        // no size, matching the last read in the constructor.
        if (activityCard == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            activityCard.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PageTipsData> {
        override fun createFromParcel(parcel: Parcel): PageTipsData {
            return PageTipsData(parcel)
        }

        override fun newArray(size: Int): Array<PageTipsData?> {
            return arrayOfNulls(size)
        }
    }

}
