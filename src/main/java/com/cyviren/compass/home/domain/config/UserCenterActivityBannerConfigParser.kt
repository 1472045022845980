/*
 * Replaces the stored user-center activity banners for the current language with the server's
 * list, keeping only those meant for the user's registered country, then records the area's config
 * version. It writes the same table as the home banners, which are told apart only by type, so
 * both parsers' deletes filter on type.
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

class UserCenterActivityBannerConfigParser : IConfigParser {

    override fun parse(
        context: Context,
        areaKey: String,
        response: ConfigResponse
    ) {
        val activityBannerArea = response.userCenterUserCenterActivityBannerArea ?: return
        val activityBanner = activityBannerArea.cfgList ?: return
        // The same uid picks the shard for both the delete and the insert, so old and new rows
        // land in one place.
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
                    // banner type of the user center
                    1
                )
            /*
            * 插入新数据
            * */
            val toInsertBanner = activityBanner.asSequence().filter {
                // Uppercasing with Locale.ENGLISH keeps the country code independent of the device
                // locale, so a Turkish default locale cannot turn "i" into a dotted capital.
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
