/*
 * Gson fills userCanUse from user_can_use, and @Parcelize generates the Parcel code.
 */
package com.jaldevel.drive.ads.reward

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class RewardAdConfig(
    @SerializedName("user_can_use")
    val userCanUse: Int,
) : Parcelable
