/*
 * Builds the home screen's card list as LiveData that recomputes whenever the watched content URIs
 * change. `action` creates a `CursorLiveData` that watches the cloud-files, guide, prompt and
 * operation-entries URIs. On each change its mapper recounts cloud files and rebuilds the list: it
 * creates every card, keeps those `HomeCardFilter` allows, and orders the rest with
 * `CardOrderComparator`. VIP info changes are turned into a change on the prompt URI, so they also
 * trigger a rebuild.
 */
package com.cyviren.compass.home.homecard.usecase

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.system.TimeProvider
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.account.Account
import com.cyviren.compass.home.homecard.domain.OperationEntryContract
import com.cyviren.compass.home.homecard.model.AdHomeCard
import com.cyviren.compass.home.homecard.model.FeaturedContentTagCard
import com.cyviren.compass.home.homecard.model.HomeCard
import com.cyviren.compass.home.homecard.model.LogoSearchHomeCard
import com.cyviren.compass.home.homecard.model.ShareResourceHomeCard
import com.cyviren.compass.home.homecard.model.SpaceInspectorCard
import com.cyviren.compass.home.homecard.model.SpeedDialHomeCard
import com.cyviren.compass.home.homecard.model.VideoDownloaderHomeCard
import com.cyviren.compass.home.tips.HomeTipsUris
import com.cyviren.compass.home.util.CloudFileCounter
import com.cyviren.compass.vip.VipInfoManager

@Tag("GetHomeCardListUseCase")
class GetHomeCardListUseCase(private val application: Application) :
    UseCase<LiveData<List<HomeCard>>, () -> LiveData<List<HomeCard>>> {

    /**
     * Each call of this lambda creates a new LiveData and registers another forever-observer on
     * the VIP info LiveData. Calling it more than once therefore stacks observers that all post
     * the same notification.
     */
    override val action: () -> LiveData<List<HomeCard>> = {
        val data = CursorLiveData(contentObserverThreshold = 1000,
            observerUris = Pair(application.contentResolver,
                listOf(
                    CloudFileContract.FilesContract.getFilesUri(Account.getSecretKey()),
                    Uri.parse(HomeTipsUris.getGuideUri()),
                    Uri.parse(HomeTipsUris.getPromptUri()),
                    OperationEntryContract.operationEntriesUri(Account.getAccessToken()),
                )),
            queryCursor = {
                application.contentResolver.query(
                    Uri.parse(HomeTipsUris.getPromptUri()), null, "", arrayOf(), ""
                )
            },
            cursorMapper = {
                CloudFileCounter.countFiles(application)
                buildCardList()
            })
        VipInfoManager.getVipInfoLiveData().observeForever {
            // The prompt URI is one of the observed URIs, so this notification makes the LiveData
            // above re-run its mapper and refresh cards whose visibility depends on VIP state.
            application.contentResolver?.notifyChange(Uri.parse(HomeTipsUris.getPromptUri()), null)
        }
        data
    }

    /**
     * This returns the lambda itself, not the LiveData. Callers must invoke the result to get the
     * data.
     */
    operator fun invoke(): () -> LiveData<List<HomeCard>> = action

    private fun buildCardList(): List<HomeCard> {
        // A new filter is created on every rebuild, so its lazily loaded closed-card lookups are
        // queried fresh each time instead of being reused across rebuilds.
        val filter = HomeCardFilter(application)

        // 初始化所有卡片
        val all = listOfNotNull(
            LogoSearchHomeCard(TimeProvider.getContext()),
            SpeedDialHomeCard(TimeProvider.getContext()),
            VideoDownloaderHomeCard(TimeProvider.getContext()),
            SpaceInspectorCard(TimeProvider.getContext()),
            AdHomeCard(TimeProvider.getContext()),
            ShareResourceHomeCard(TimeProvider.getContext()),
            FeaturedContentTagCard(TimeProvider.getContext())
        ).filter { card ->
            val type = card.type
            // The card's title is what gets passed in the card-id position, so closed-card lookups
            // match on titles.
            val result = filter.isCardAvailable(
                card.title,
                type,
            )
            result
        }.let { sortCards(it.toMutableList()) }
        return all
    }

    /**
     * 对卡片列表进行排序
     * 基于自定义优先级映射表（数值越小优先级越高）
     */
    private fun sortCards(list: List<HomeCard>): List<HomeCard> {
        // Kotlin's `sortedWith` is stable, so cards with equal rank keep the order in which they
        // were constructed above.
        return list.sortedWith(CardOrderComparator())
    }

    private class CardOrderComparator : Comparator<HomeCard> {

        override fun compare(o1: HomeCard, o2: HomeCard): Int {
            val score1 = rank(o1.type)
            val score2 = rank(o2.type)
            return score1.compareTo(score2)
        }

        /**
         * A lower rank sorts earlier. For example, type 0 ranks -10 and type 26 ranks 0, so type 0
         * comes first. Type 24, which `HomeCardFilter` can allow, has no entry here; like any
         * unlisted type it ranks 1000 and sorts after every listed type.
         */
        fun rank(type: Int): Int {
            return when (type) {
                0 -> -10
                1 -> -2
                6 -> -9
                11 -> -5
                22 -> -4
                23 -> -3
                25 -> -6
                26 -> 0
                27 -> -8
                28 -> -7
                29 -> -1
                else -> 1000
            }
        }
    }
}
