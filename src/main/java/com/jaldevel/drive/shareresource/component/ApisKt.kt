/*
 * Exposes the share-resource feature to the rest of the app as top-level functions. They prefetch
 * remote data and search recommendations, query watch records and hot words as LiveData, save
 * resources into a cloud folder, build home-card views and fragments, and open the search, feed
 * and detail screens. Detail navigation runs through intentToShareResourceDetail: a playable item
 * goes to intentToShareResourceDetailForSeries, and any other item is routed by its `from` value.
 * Before starting the video activity, several paths load the dynamic player library and show a
 * loading dialog that cannot be cancelled. Apart from setting the selected item on an
 * activity-scoped ShareResourceViewModel, these functions keep no state.
 */
package com.jaldevel.drive.shareresource.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.jaldevel.drive.kernel.config.debug.DebugConfig
import com.google.gson.Gson
import com.torsavio.kotlin.database.extension.count
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.toArrayList
import com.torsavio.united.core.os.livedata.distinctUntilChangedMap
import com.torsavio.united.core.os.livedata.observeData
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.paging.HeaderViewHolderFactory
import com.jaldevel.drive.common.database.CursorLiveData
import com.cyviren.compass.shareresource.SearchRecommendCache
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.shareresource.domain.delResourceVideoRecord
import com.cyviren.compass.shareresource.domain.enableProvider
import com.cyviren.compass.shareresource.domain.fetchAllRemoteShareResources
import com.cyviren.compass.shareresource.domain.getHomeCardShareResources
import com.cyviren.compass.shareresource.domain.getResourceVideoRecord
import com.cyviren.compass.shareresource.domain.getShareResourceVideoUrl
import com.cyviren.compass.shareresource.domain.preFetchRemoteShareResources
import com.cyviren.compass.shareresource.domain.usecase.GetHotWordListLocalUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetResourceDetailUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetSerialListUseCase
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.module.ShareResourceSaveHelper
import com.cyviren.compass.shareresource.ui.NewSearchActivity
import com.cyviren.compass.shareresource.ui.ProfileShortsDetailActivity
import com.cyviren.compass.shareresource.ui.ShareResourceDetailVideoActivity
import com.cyviren.compass.shareresource.ui.ShareResourceFeedBackActivity
import com.cyviren.compass.shareresource.ui.ShareResourceFeedCategoriesActivity
import com.cyviren.compass.shareresource.ui.ShareResourceFeedRichActivity
import com.cyviren.compass.shareresource.ui.ShareResourcePagerFragment
import com.cyviren.compass.shareresource.ui.ShareResourceSearchActivity
import com.cyviren.compass.shareresource.ui.YoutubeVideoActivity
import com.cyviren.compass.shareresource.ui.view.ResAggregationHomeCardView
import com.cyviren.compass.shareresource.ui.view.ShareResourceHomeCardView
import com.cyviren.compass.shareresource.util.ShareResourceCursorMapper
import com.cyviren.compass.shareresource.util.startTvPlayDetailPage
import com.cyviren.compass.shareresource.util.startTvPlayDetailPageForResult
import com.cyviren.compass.shareresource.viewmodel.ShareResourceViewModel
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.util.ShardUriLoader
import com.cyviren.compass.viewmodel.AppViewModelFactory

fun preFetchShareResources(context: Context) {
    // A failed prefetch is caught and logged only in debug builds, so the recommendation cache
    // below is still cleared and reloaded either way.
    runCatching {
        preFetchRemoteShareResources(context)
    }.onFailure {
        if (DebugConfig.isDebug()) {
            it.e()
        }
    }
    // The cache is emptied before the reload starts, regardless of whether the prefetch above
    // succeeded.
    SearchRecommendCache.clear()
    SearchRecommendCache.loadRecommendList(2, context, 1, true)
}

fun enableProvider(context: Context) {
    // Delegates to the domain overload and supplies the context's PackageManager as its first
    // argument.
    enableProvider(context.packageManager, context)
}

fun fetchAllRemoteShareResourcesAndFinish(context: Context, finish: (Boolean) -> Unit) {
    // `finish` is forwarded as a named argument; when it is called, and with which Boolean, is
    // decided by the domain function.
    fetchAllRemoteShareResources(context, finish = finish)
}

fun getResourceVideoPlayRecord(limit: Int): LiveData<List<RecentlyWatchedVideo>> {
    // One mapper is created per LiveData and reused for every row of every cursor that LiveData
    // converts.
    val cursorProcessor = ShareResourceCursorMapper()
    // `query` runs getResourceVideoRecord with the caller's limit, and `convert` walks the
    // returned cursor row by row into an ArrayList of RecentlyWatchedVideo.
    return CursorLiveData(
        convert = { cursor ->
            cursor.asSequence().map { cursorProcessor.toRecentlyWatchedVideo(it) }.toArrayList()
        }, query = {
            getResourceVideoRecord(limit)
        }
    )
}

fun deleteResourceVideoRecord(opIds: List<String>) {
    delResourceVideoRecord(opIds)
}

fun getHotWords(context: Context): LiveData<List<String>> {
    // Each call builds a new use case and invokes its action at once, returning whatever LiveData
    // the action yields.
    return GetHotWordListLocalUseCase(context).action.invoke()
}

fun hasHomeCardHotResource(context: Context): LiveData<Boolean> {
    // Requests video-type home-card resources with a fixed count argument and maps the list to
    // whether it has items. A null list maps to false, and distinctUntilChangedMap drops repeated
    // equal results.
    return getHomeCardShareResources(context, ShareResourceDataItem.ShareResourceType.VIDEO.type, 9)
        .distinctUntilChangedMap { items -> items?.isNotEmpty() == true }
}

fun openResourceDetailIfFragment(
    context: Activity, recordVideo: ShareResourceDataItem, index: Long,
    size: Int
) {
    // Activities that are not a FragmentActivity are ignored without error, because
    // intentToShareResourceDetail requires one.
    if (context !is FragmentActivity) {
        return
    }
    // Passes a fixed position, no request code and isFeed true; `index` and `size` fill the
    // preProgress and preSeriesIndex slots by position.
    intentToShareResourceDetail(
        context, recordVideo, 10, null, index,
        size, true
    )
}

@Suppress("ReturnCount")
fun intentToShareResourceDetail(
    activity: FragmentActivity, item: ShareResourceDataItem, position: Int,
    requestCode: Int?, preProgress: Long? = null, preSeriesIndex: Int? = null,
    isFeed: Boolean = false,
) {
    // 是否是可以播放的资源
    val isPlayableResource = try {
        // Any exception from the check counts as "not playable", so the item falls through to the
        // routing by `from` below.
        SearchTypeFilter.isPlayableResource(item)
    } catch (e: Exception) {
        false
    }

    if (isPlayableResource) {
        // 跳转到剧集播放详情页
        intentToShareResourceDetailForSeries(
            activity, item, position, requestCode,
            preProgress, preSeriesIndex
        )
    } else {
        // 不是可以播放的资源，不同的类型跳转不同的页面
        when (item.from) {
            // YouTube resource
            3 -> {
                // A shorts item opens the shorts detail screen directly when launched from a feed
                // or when isFromYoutubeCrack is true; otherwise it is routed to the video tab
                // through a deep link.
                if (item.isShortsVideo()) {
                    if (isFeed || item.youtubeInfo?.isFromYoutubeCrack == true) {
                        activity.startActivity(ProfileShortsDetailActivity.getIntent(activity, item, preProgress))
                    } else {
                        // The action is JSON nested in JSON: the item is serialized to a string
                        // first, and that string becomes the resInfo value. A null preProgress is
                        // sent as 0.
                        val actionInfo = Gson().toJson(
                            mapOf(
                                "op" to "switchTab",
                                "channel" to 2001,
                                "resInfo" to Gson().toJson(item),
                                "shorts_progress" to (preProgress ?: 0L)
                            )
                        )
                        // The query carries the package name, account token, routing target and
                        // the action JSON above; appendQueryParameter encodes each value for the
                        // URI.
                        val route = Uri.Builder().apply {
                            scheme("moder")
                            path("tab/video")
                            appendQueryParameter("route_type", "cooperation")
                            appendQueryParameter("package_name", BaseShellApplication.getContext().packageName)
                            appendQueryParameter("user_id", Account.accessToken)
                            appendQueryParameter("route_to", "TAB_VIDEO")
                            appendQueryParameter("action", "action/resource")
                            appendQueryParameter("action_params", actionInfo)
                        }.build().toString()

                        val application = activity.application
                        // Throws IllegalStateException when the application is not a
                        // BaseApplication, since AppViewModelFactory.getInstance is called with it
                        // as one.
                        check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
                        // The item is stored on the ShareResourceViewModel scoped to this activity
                        // before the route intent is started.
                        ViewModelProvider(activity, AppViewModelFactory.getInstance(application))[ShareResourceViewModel::class.java].selectedItem =
                            item

                        // The route is parsed with URI_INTENT_SCHEME, and the package is then
                        // pinned to this app so the intent resolves only inside it.
                        val intent = Intent.parseUri(route, Intent.URI_INTENT_SCHEME)
                        intent?.`package` = BaseShellApplication.getContext().packageName
                        activity.startActivity(intent)
                    }
                } else {
                    // Non-shorts items from this source open YoutubeVideoActivity only when
                    // youtubeInfo is present; with null youtubeInfo nothing happens.
                    item.youtubeInfo?.let {
                        YoutubeVideoActivity.start2(
                            activity, it.origin_res_id, item, position,
                            preProgress = preProgress
                        )
                    }
                }
            }

            else -> {
                // The dialog is created through WeakReferenceProperty, and the nullable reads are
                // why every use below goes through a safe call.
                val weakDialog by WeakReferenceProperty {
                    LoadingDialog.build(
                        activity,
                        activity.getString(R.string.loading)
                    )
                }
                // The dialog cannot be dismissed by the user; it stays until the player load
                // finishes or fails.
                weakDialog?.setCancelable(false)
                weakDialog?.show()

                // The detail screen starts only after the player library reports it is loaded; on
                // error the dialog is closed and no screen opens.
                DynamicPlayerSoManager.getInstance(activity)
                    .load("intentToShareResourceDetail", object : DynamicSoLoadListener {
                        override fun onLoaded() {
                            weakDialog?.dismiss()
                            val url = ShareResourceUtils.getShareVideoUrlOrEmpty(item)
                            // A non-null requestCode launches for a result; otherwise a plain
                            // start is used, with the same intent in both branches.
                            if (requestCode != null) {
                                activity.startActivityForResult(
                                    ShareResourceDetailVideoActivity.buildIntent(
                                        activity, url, item, position, progress = preProgress ?: 0L
                                    ), requestCode
                                )
                            } else {
                                activity.startActivity(
                                    ShareResourceDetailVideoActivity.buildIntent(
                                        activity, url, item, position, progress = preProgress ?: 0L
                                    )
                                )
                            }
                        }

                        override fun onError(error: Throwable) {
                            weakDialog?.dismiss()
                        }
                    })

            }
        }
    }
}

private fun intentToShareResourceDetailForSeries(
    activity: FragmentActivity,
    item: ShareResourceDataItem,
    position: Int,
    requestCode: Int?,
    preProgress: Long?,
    index: Int?
) {
    // Captured as a local val so the observer lambda below can use a smart-cast, non-null index.
    val tmpIndex = index
    // With a series index, the episode list is fetched and the episode at that index is played
    // directly; without one, the TV play detail page is opened instead.
    if (tmpIndex != null) {
        // The share path is URI-decoded before being passed to the serial list request.
        val listdata = GetSerialListUseCase(
            BaseShellApplication.getContext(),
            item.shareInfo.shareId,
            item.resourceInfo?.tvCnt,
            item.shareInfo.uk,
            Uri.decode(item.shareInfo.path)
        ).action.invoke()
        if (listdata != null) {
            // Each emitted result is handled here. A null list, or an index outside the list (for
            // example index 5 with 3 episodes), leads to no navigation.
            listdata.observeData { serialResponseResult ->
                val serialData = serialResponseResult?.data?.list
                if (serialData != null) {
                    serialData.getOrNull(tmpIndex)?.let {
                        // The episode URL combines the episode's own path and id with the parent
                        // item's share uk and shareId.
                        val url = getShareResourceVideoUrl(
                            it.path, item.shareInfo.uk, item.shareInfo.shareId, it.id
                        )
                        DynamicPlayerSoManager.getInstance(activity)
                            .load("intentToShareResourceDetail", object : DynamicSoLoadListener {
                                override fun onLoaded() {
                                    // A fixed position value replaces the caller's position here;
                                    // a missing episode fileName or md5 is sent as an empty
                                    // string.
                                    val intent = ShareResourceDetailVideoActivity.buildIntent(
                                        activity, url, item, 2,
                                        tmpIndex, it.fileName ?: "", it.md5 ?: "", it.id,
                                        progress = preProgress ?: 0L
                                    )
                                    if (requestCode != null) {
                                        activity.startActivityForResult(intent, requestCode)
                                    } else {
                                        activity.startActivity(intent)
                                    }
                                }

                                // A load failure is ignored on this path; no loading dialog was
                                // shown here, so there is none to dismiss.
                                override fun onError(error: Throwable) {
                                }
                            })
                    }

                }
            }
        }
    } else if (requestCode != null) {
        // Without a series index, the request code decides between the for-result and plain
        // variants of the TV detail page.
        startTvPlayDetailPageForResult(activity, item, position, requestCode)
    } else {
        startTvPlayDetailPage(activity, item, position)
    }
}

fun hasShareResourceFile(context: Context): Boolean {
    // Returns false when the loader yields no URI for this table name.
    val uri = ShardUriLoader.getShardUri("com.cyviren.compass.dynamic.business.db.shareresource", "V_SHARERESOURCE_FILE") ?: return false
    // The table URI is built per account token, and the function is true only when at least one
    // row matches.
    return uri(Account.accessToken).count(context) > 0
}

@JvmOverloads
fun saveShareResource(
    activity: FragmentActivity,
    dir: CloudFile,
    itemData: ShareResourceDataItem,
    keepStructure: Boolean,
    callback: (Boolean, List<CloudFile>) -> Unit
) {
    // A fixed false is passed through to the helper, and a null file list reaches the callback as
    // an empty list.
    ShareResourceSaveHelper().saveShareResourceFile(activity, dir.filePath, itemData, false, keepStructure) { saved, files ->
        callback(saved, files.orEmpty())
    }
}


/**
 * Fetches a resource by message and resource id, then routes it through
 * intentToShareResourceDetail with no progress or series index.
 */
fun openResourcesDetail(
    activity: FragmentActivity, messageId: String, resourcesId: String,
    position: Int, requestCode: Int?
) {
    val weakDialog by WeakReferenceProperty {
        LoadingDialog.build(
            activity,
            activity.getString(R.string.loading)
        )
    }

    weakDialog?.setCancelable(false)
    // The dialog is shown only while the activity is alive, because showing a dialog on a
    // finishing or destroyed activity can fail with a window token error.
    if (!activity.isFinishing && !activity.isDestroyed) {
        weakDialog?.show()
    }
    // Observation is bound to the activity's lifecycle, and the dialog is closed as soon as a
    // result arrives, whatever its content.
    GetResourceDetailUseCase(activity, messageId, resourcesId).action.invoke()?.observe(activity) {
        weakDialog?.dismiss()
        // A result with no data, or whose data has no shareInfo, is dropped without navigation.
        it.data?.data?.takeIf { data ->
            data.shareInfo != null
        }?.let { data ->
            intentToShareResourceDetail(
                activity, data, position, requestCode, null,
                null, false
            )
        }
    }
}

fun handleFragmentSwitchAction(frag: Fragment, actionJson: String) {
    // Any other fragment type is ignored, so the action is applied only to
    // ShareResourcePagerFragment.
    if (frag is ShareResourcePagerFragment) {
        frag.handleSwitchAction(actionJson)
    }
}

fun createAggregationHomeCardView(
    context: Context,
    owner: LifecycleOwner,
    predecessor: HeaderViewHolderFactory?,
    withMoreAction: HeaderViewHolderFactory?,
    onDataRefreshed: () -> Unit
): View {
 // The view is bound to `owner`, and onDataRefreshed is handed to the card to call.
 return ResAggregationHomeCardView(context,owner,onDataRefreshed)
}

fun createHomeCardView(context: Context, owner: LifecycleOwner) : View{
    return ShareResourceHomeCardView(context,owner)
}

/**
 * Returns a plain, empty Fragment instance.
 */
fun createFragment(): Fragment = Fragment()

/**
 * Returns a new ShareResourcePagerFragment on every call.
 */
fun createFragment2(flag: Boolean): Fragment = ShareResourcePagerFragment()

/**
 * Builds the NewSearchActivity intent from the open-search flag, source and hint.
 */
fun createSearchIntent(context: Context, openSearch: Boolean, openVoice: Boolean, from: String, searchHint: String): Intent {
    return NewSearchActivity.createIntent(context, openSearch, from, searchHint)
}

fun openSearchActivity(activity: Activity, intent: Intent) {
    ShareResourceSearchActivity.start(activity, intent)
}

/** Opens the search page with the hot word at [currHotWordIndex] as its hint (none when out of range). */
fun openSearchActivity(activity: Activity, currHotWordIndex: Int, hotWords: Array<String?>?) {
    // Hint selection: with hotWords ["a", "b"], index 1 gives "b", index 4 gives "", and a null
    // array also gives "".
    NewSearchActivity.startSearch(
        activity, false, true, "share_resource", hotWords?.getOrNull(currHotWordIndex).orEmpty()
    )
}

fun openNewSearch(
    context: Context,
    openSearch: Boolean,
    openVoice: Boolean,
    from: String,
    searchHint: String,
    isModerPro: Boolean
) {
    // The voice flag is always passed as false here, whatever openVoice holds.
    NewSearchActivity.startSearch(context, openSearch, false, from, searchHint)
}

fun openFeedRichActivity(
    activity: Activity, title: String, provider: Int, typeSub: Int, hotOrderType: String
) {
    // Title, provider, sub-type and hot order type go straight into the rich feed intent.
    activity.startActivity(ShareResourceFeedRichActivity.getIntent(activity, title, provider, typeSub, hotOrderType))
}

fun openFeedBackActivity(activity: Activity, currentTypedText: String) {
    // The text the user has typed so far is carried to the feedback screen.
    activity.startActivity(ShareResourceFeedBackActivity.getIntent(activity, currentTypedText))
}

fun openShareResourceSearch(
    activity: Activity, requestCode: Int, searchKeyword: Array<String>?
) {
    // Opens the search activity with no extras.
    ShareResourceSearchActivity.start(activity)
}

fun openFeedCategoriesActivity(context: Context, flag: Boolean) {
    // The flag is passed unchanged to startVideo.
    ShareResourceFeedCategoriesActivity.startVideo(context, flag)
}

/**
 * Returns a fixed integer constant, the same on every call.
 */
fun getShareResourceVersion(): Int = 20230203

/**
 * Returns a fixed integer constant, the same on every call.
 */
fun getChannelId(): Int = 10001
