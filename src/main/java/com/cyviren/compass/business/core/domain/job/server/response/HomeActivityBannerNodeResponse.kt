/*
 * Gson-mapped home banner node that converts itself into a ContentValues row for the
 * ActivityBannerContract table, tagged with the device language and a sort position.
 */
package com.cyviren.compass.business.core.domain.job.server.response

import android.content.ContentValues
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues
import com.cyviren.compass.business.core.model.ActivityBannerContract
import com.jaldevel.drive.kernel.locale.LocaleUtils

class HomeActivityBannerNodeResponse : NodeInfo() {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("jumpUrl")
    var jumpUrl: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("title_sub")
    var titleSub: String? = null

    /**
     * A JSON node without imageUrl leaves this lateinit unset, and toContentValues then throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("imageUrl")
    lateinit var imageUrl: String

    @SerializedName("country_names")
    var countryNames: Array<String>? = null

    /**
     * index comes from the caller and becomes the sort value; language is read from the current
     * locale at call time, not from the response.
     */
    fun toContentValues(index: Int): ContentValues {
        return ContentValues {
            ActivityBannerContract.languageColumn - LocaleUtils.getLanguage()
            ActivityBannerContract.imageUrlColumn - imageUrl
            ActivityBannerContract.jumpUrlColumn - jumpUrl
            ActivityBannerContract.keyColumn - nodeKey
            // Type 2 separates home rows from user-center (1) and video (3) rows in the shared
            // contract.
            ActivityBannerContract.typeColumn - 2
            ActivityBannerContract.idColumn - id
            ActivityBannerContract.titleColumn - title
            ActivityBannerContract.titleSubColumn - titleSub
            ActivityBannerContract.sortColumn - index
        }
    }
}
