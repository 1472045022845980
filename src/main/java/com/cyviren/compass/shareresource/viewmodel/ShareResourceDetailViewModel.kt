/*
 * Detail-screen logic for a shared resource: splits one packed long into an episode index and a
 * play progress, and hands loading, watch history and like toggling to use cases whose LiveData it
 * returns.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.cyviren.compass.shareresource.domain.usecase.GetOneShareResourceLocalUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetWatchVideoHistoryByResIdCase
import com.cyviren.compass.shareresource.domain.usecase.LikeShareResourceUseCase
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlin.math.max

@Tag("ShareResourceDetailViewModel")
class ShareResourceDetailViewModel(application: Application) :
    BaseViewModel(application) {

    /**
     * 获取当前内容的集数索引（从0开始）
     */
    fun getEpisodeIndex(index: Long): Int {
        "get-剧集列表索引".d()
        "拼接值：$index".d()
        var resultInt = 0
        return try {
            val currentString = index.toString()
            // The last four decimal digits hold the episode offset by 1000, so 987651003 gives
            // 1003 and index 3; values below 1000 clamp to 0.
            val lastFourString = currentString.substring(currentString.length - 4)
            val lastFourNumber: Int = lastFourString.toInt()
            resultInt = max(0, lastFourNumber - 1000)
            "解析结果：$resultInt".d()
            resultInt
        } catch (e: Throwable) {
            // Fewer than four characters make substring throw, which falls back to index 0.
            0
        }
    }

    /**
     * 获取播放进度
     */
    fun getPlayProgress(index: Long): Long {
        "get-播放进度".d()
        "拼接值：$index".d()
        var resultInt = 0L
        return try {
            val currentString = index.toString()
            // Drops the last four digits and parses the rest as progress, so 987651003 yields
            // 98765; with four or fewer digits the substring or parse fails and 0 is returned.
            val lastFourString = currentString.substring(0, currentString.length - 4)
            resultInt = java.lang.Long.parseLong(lastFourString)
            "解析结果：$resultInt".d()
            resultInt
        } catch (e: Throwable) {
            0L
        }
    }

    /**
     * 获取精选详情内容
     */
    fun getShareResourceDetail(context: Context, id: Long): LiveData<ShareResourceDataItem>? {
        return GetOneShareResourceLocalUseCase(context.applicationContext, id).action.invoke()
    }

    /**
     * 根据资源id获取观看历史记录
     */
    fun getWatchHistory(resId: Long): LiveData<List<RecentlyWatchedVideo>>? {
        // Uses the application held by the view model rather than a context passed in by the
        // caller.
        return GetWatchVideoHistoryByResIdCase(getApplication<Application>(), resId).action.invoke()
    }

    /**
     * 点赞或取消点赞内容
     */
    fun likeShareResource(context: Context, itemData: ShareResourceDataItem): LiveData<Boolean>? {
        val id = itemData.resourceInfo.id
        // Any state other than LIKE becomes LIKE, and the count moves by one in the matching
        // direction before the use case stores it.
        val likeState =
            if (itemData.resourceInfo.likeState == ShareResourceDataItem.LikeStatus.LIKE.status) {
                ShareResourceDataItem.LikeStatus.UNLIKE.status
            } else {
                ShareResourceDataItem.LikeStatus.LIKE.status
            }
        val likeNum =
            if (itemData.resourceInfo.likeState == ShareResourceDataItem.LikeStatus.LIKE.status) {
                itemData.resourceInfo.likeNum - 1
            } else {
                itemData.resourceInfo.likeNum + 1
            }
        return LikeShareResourceUseCase(
            context,
            id,
            likeState,
            likeNum
        ).action.invoke()
    }
}
