/*
 * Gson-mapped third-party video node. Unlike the banner nodes, it writes a video URL and builds
 * its row without a caller-supplied index.
 */
package com.cyviren.compass.business.core.domain.job.server.response

import android.content.ContentValues
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues
import com.cyviren.compass.business.core.model.ActivityBannerContract
import com.jaldevel.drive.kernel.locale.LocaleUtils

class HomeThirdVideoNodeResponse : NodeInfo() {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("videoUrl")
    var videoUrl: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("title_sub")
    var titleSub: String? = null

    /**
     * This must be present in the JSON, because reading an unset lateinit in toContentValues
     * throws.
     */
    @SerializedName("imageUrl")
    lateinit var imageUrl: String

    fun toContentValues(): ContentValues {
        return ContentValues {
            ActivityBannerContract.languageColumn - LocaleUtils.getLanguage()
            ActivityBannerContract.imageUrlColumn - imageUrl
            ActivityBannerContract.videoUrlColumn - videoUrl
            ActivityBannerContract.keyColumn - nodeKey
            ActivityBannerContract.idColumn - id
            ActivityBannerContract.titleColumn - title
            ActivityBannerContract.titleSubColumn - titleSub
            // Type 3 keeps these rows apart from banner types 1 and 2 in the shared table.
            ActivityBannerContract.typeColumn - 3
            // Sort is fixed at 0, so several video rows tie on order.
            ActivityBannerContract.sortColumn - 0
        }
    }
}
