/*
 * One host entry, serialized by Gson under the keys FEUrl, mockUrl and isUsed, and parcelable for
 * passing between Android components.
 */
package com.jaldevel.drive.kernel.architecture.debug.fe

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class FEHostData(
    @SerializedName("FEUrl")
    val feUrl: String,
    @SerializedName("mockUrl")
    var mockUrl: String,
    @SerializedName("isUsed")
    var isUsed: Boolean
) : Parcelable
