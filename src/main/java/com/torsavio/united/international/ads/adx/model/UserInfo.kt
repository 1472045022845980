/*
 * Gson model of the user's GDPR flag and TC consent string, both read from AdxManager.appContext
 * when the object is built.
 */
package com.torsavio.united.international.ads.adx.model

import com.google.gson.annotations.SerializedName
import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.init.revenue.GdprConsent

data class UserInfo(
    @SerializedName(
        value = "gdpr"
    )
    private val gdpr: Boolean = GdprConsent.isGdprApplicable(AdxManager.appContext),
    @SerializedName(
        value = "gdpr_consent"
    )
    private val gdpr_consent: String = GdprConsent.getTcString(AdxManager.appContext)
)
