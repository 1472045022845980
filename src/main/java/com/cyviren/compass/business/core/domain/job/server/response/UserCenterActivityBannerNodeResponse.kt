/*
 * Gson-mapped user-center banner node whose ContentValues row is the slimmest of the three,
 * leaving out the title, subtitle and video columns.
 */
package com.cyviren.compass.business.core.domain.job.server.response

import android.content.ContentValues
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues
import com.cyviren.compass.business.core.model.ActivityBannerContract
import com.jaldevel.drive.kernel.locale.LocaleUtils

class UserCenterActivityBannerNodeResponse : NodeInfo() {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("jumpUrl")
    var jumpUrl: String? = null

    /**
     * If this is absent from the JSON it stays unset, and toContentValues throws.
     */
    @SerializedName("imageUrl")
    lateinit var imageUrl: String

    @SerializedName("country_names")
    var countryNames: Array<String>? = null

    /**
     * Language is read from the locale at conversion time, not from the response.
     */
    fun toContentValues(index: Int): ContentValues {
        return ContentValues {
            ActivityBannerContract.languageColumn - LocaleUtils.getLanguage()
            ActivityBannerContract.imageUrlColumn - imageUrl
            ActivityBannerContract.jumpUrlColumn - jumpUrl
            ActivityBannerContract.keyColumn - nodeKey
            // Type 1 marks user-center rows; the caller's index becomes the sort value below.
            ActivityBannerContract.typeColumn - 1
            ActivityBannerContract.idColumn - id
            ActivityBannerContract.sortColumn - index
        }
    }
}
