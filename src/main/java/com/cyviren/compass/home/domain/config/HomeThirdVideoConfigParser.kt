/*
 * Replaces the stored home guide videos for the current language with the server's list, then
 * records the area's config version. The videos share the banner table and differ only by type, so
 * the delete filters on type as well as language to leave the home and user-center banners alone.
 * Every listed video is inserted, with no country filter.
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

class HomeThirdVideoConfigParser : IConfigParser {

    override fun parse(
        context: Context,
        areaKey: String,
        response: ConfigResponse
    ) {
        // A missing area or null list returns before the delete and the version update; an empty
        // list clears the old videos.
        val videoArea = response.homeGuideVideoArea ?: return
        val videoList = videoArea.cfgList ?: return

        val uid = Account.accessToken

        context.contentResolver.invoke {
            /*
            * 清除旧Banner
            * */
            ActivityBannerContract.shardUri(uid).delete(context)
                .where(
                    "${ActivityBannerContract.languageColumn} = ? AND ${ActivityBannerContract.typeColumn} = ?"
                ).values(
                    LocaleUtils.getLanguage(),
                    // type of the home guide videos
                    3
                )
            /*
            * 插入新数据
            * */
            val toInsert =
                videoList.asSequence().map { it.toContentValues() }.toList()
            plus(ActivityBannerContract.shardUri(uid), toInsert)
        }
        DefaultConfigRepository().updateConfigVersion(
            context,
            uid,
            areaKey,
            videoArea.cfgVersion
        )
    }
}
