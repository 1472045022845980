/*
 * Replaces the stored home-page activity banners for the current language with the server's list,
 * keeping only those meant for the user's registered country, then records the area's config
 * version. Rows are deleted by language and type before the filtered ones are added under the same
 * shard URI, so other banner types and languages in the shared table stay untouched.
 */
package com.cyviren.compass.home.domain.config

import android.content.Context
import com.jaldevel.drive.kernel.util.LocaleUtils
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.extension.invoke
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.core.domain.DefaultConfigRepository
import com.cyviren.compass.business.core.domain.IConfigParser
import com.cyviren.compass.business.core.domain.job.server.response.ConfigResponse
import com.cyviren.compass.business.core.model.ActivityBannerContract
import com.cyviren.compass.vip.VipInfoManager
import java.util.Locale

class HomeActivityBannerConfigParser : IConfigParser {

    override fun parse(
        context: Context,
        areaKey: String,
        response: ConfigResponse
    ) {
        // A missing area or null list returns before any delete, so the old banners and the old
        // version stay; an empty list still clears them.
        val activityBannerArea = response.homeActivityBannerArea ?: return
        val activityBanner = activityBannerArea.cfgList ?: return
        val uid = Account.accessToken
        val countryCode = VipInfoManager.registerCountryName
        context.contentResolver.invoke {
            /*
            * 清除旧Banner
            * */
            ActivityBannerContract.shardUri(uid).delete(context)
                .where(
                    "${ActivityBannerContract.languageColumn} = ? AND ${ActivityBannerContract.typeColumn} = ?"
                ).values(
                    LocaleUtils.getLanguage(),
                    // banner type of the home page
                    2
                )
            /*
            * 插入新数据
            * */
            val toInsertBanner = activityBanner.asSequence().filter {
                // Banners without country names reach everyone; others are kept only if their
                // names contain the uppercased country, so country "br" keeps a banner for "BR".
                // Indexes count kept banners only: with A for "US", B for all and C for "BR", B
                // gets 0 and C gets 1.
                it.countryNames.isNullOrEmpty()
                        || it.countryNames?.contains(countryCode.uppercase(Locale.ENGLISH)) == true
            }.mapIndexed { index, bannerObject ->
                bannerObject.toContentValues(index)
            }.toList()
            plus(ActivityBannerContract.shardUri(uid), toInsertBanner)
        }
        DefaultConfigRepository().updateConfigVersion(
            context, uid, areaKey, activityBannerArea.cfgVersion
        )
    }
}
