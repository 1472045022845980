/*
 * Entry points for share-resource data. Remote fetches build a use case and invoke its action.
 * Local queries return LiveData from use cases. Tag and serial lookups go through an
 * IShareResource service obtained from ComponentManager. Play records are read and deleted through
 * a content provider. The current Account access token selects the repository or URI in several
 * functions, and preFetchRemoteShareResources enables the provider component before it starts a
 * fetch.
 */
package com.cyviren.compass.shareresource.domain

import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.dynamic.business.db.shareresource.model.SharePlayRecordContract
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.component.isComponentEnabled
import com.cyviren.compass.shareresource.component.setComponentEnabled
import com.cyviren.compass.shareresource.domain.job.server.response.SerialResponse
import com.cyviren.compass.shareresource.domain.usecase.GetCategoriesRemoteUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetHasShareResourceLocalUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetHotWordListRemoteUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetShareResourcesHomeCardUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetShareResourcesLocalUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetShareResourcesRemoteByCategoryUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetShareResourcesRemoteUseCase
import com.cyviren.compass.shareresource.model.NewResTagsAggregation
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceTag
import com.cyviren.compass.transfer.P2pQualityHelper
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.ShardUriLoader
import com.cyviren.compass.vip.VipInfoManager
import kotlin.jvm.JvmOverloads

/**
 * View name that ShardUriLoader combines with CONTENT_PROVIDER_PATH; the resulting function, given
 * the access token, yields the URI for record queries and change notifications.
 */
private const val V_SHARERESOURCE_RECORD = "V_SHARERESOURCE_RECORD"
/**
 * Serves both as the shard URI prefix and, with ".ContentProvider" appended, as the provider
 * component name that enableProvider checks and enables.
 */
private const val CONTENT_PROVIDER_PATH = "com.cyviren.compass.dynamic.business.db.shareresource"

const val HAVE_SHARED = 1 //资源有过分享（热门）

/**
 * Page numbers handed to the remote use cases; the full fetch below always requests FIRST_PAGE.
 */
const val FIRST_PAGE: Int = 1
const val SECOND_PAGE: Int = 2
const val INIT_PAGE: Int = 0
const val ERROR_PAGE: Int = -1
/**
 * Sort and hollywood switches are passed as Int 1/0 rather than Boolean to match the use-case
 * parameters.
 */
const val NEED_SORT_YES: Int = 1
const val NEED_SORT_NO: Int = 0
const val NEED_HOLLY_YES: Int = 1
const val NEED_HOLLY_NO: Int = 0

/**
 * 普通分类1
 */
const val NORMAL_KIND: Int = 1

/**
 * 好莱坞分类2
 */
const val HOLLYWOOD_KIND: Int = 2

/**
 * 分类首页777
 */
const val CATEGORY_KIND: Int = 777

/**
 * 分类首页默认为0
 */
const val CATEGORY_ID_DEFAULT: Long = 0L

/**
 * Returns immediately when DeviceUtil reports prefetch disabled; otherwise the provider is enabled
 * first, then a first-page video fetch is started.
 */
@JvmOverloads
internal fun preFetchRemoteShareResources(context: Context) {
    if (!DeviceUtil.isPreFetchEnabled()) return
    val pm = context.packageManager
    enableProvider(pm, context)
    fetchAllRemoteShareResources(context)
}

/**
 * Reads the component state first so setComponentEnabled runs only when the provider is not
 * already enabled.
 */
internal fun enableProvider(pm: PackageManager, context: Context) {
    if (!isComponentEnabled(
            pm,
            context.packageName,
            "$CONTENT_PROVIDER_PATH.ContentProvider"
        )
    ) {
        setComponentEnabled(
            context,
            "$CONTENT_PROVIDER_PATH.ContentProvider",
            true
        )
    }
}

@JvmOverloads
internal fun fetchAllRemoteShareResources(
    context: Context,
    type: Int = ShareResourceDataItem.ShareResourceType.VIDEO.type,
    finish: (success: Boolean) -> Unit = {}
) {
    // Fixed request: 12 items, first page, hollywood and sort flags on, and both clearCache flags
    // true; finish is handed through unchanged to the use case.
    fetchRemoteShareResources2(context, 12, FIRST_PAGE, NEED_HOLLY_YES, NEED_SORT_YES, type,
        clearCache = true to true,
        finish = finish)
}

/**
 * clearCache has no default, so each caller decides both flags; year and category defaults reach
 * the use case as given.
 */
@JvmOverloads
private fun fetchRemoteShareResources2(
    context: Context,
    count: Int = 12,
    page: Int,
    needHolly: Int,
    needSort: Int,
    type: Int = ShareResourceDataItem.ShareResourceType.VIDEO.type,
    year: String = "",
    category: String = "",
    clearCache: Pair<Boolean, Boolean>,
    finish: (success: Boolean) -> Unit = {}
) {
    GetShareResourcesRemoteUseCase(
        context,
        count,
        page,
        needHolly,
        needSort,
        year,
        category,
        clearCache,
        type = type,
        finish = finish
    ).action.invoke()
}

/**
 * Unlike the general fetch, this takes one clearCache Boolean and no hollywood flag; finish
 * defaults to a no-op.
 */
@JvmOverloads
internal fun fetchRemoteShareResourcesByCategoryId(
    context: Context,
    count: Int = 12,
    categoryId: Long,
    page: Int,
    needSort: Int,
    clearCache: Boolean,
    finish: ((Boolean) -> Unit) = {}
) {
    GetShareResourcesRemoteByCategoryUseCase(
        context,
        count,
        categoryId,
        page,
        needSort,
        clearCache,
        finish
    ).action.invoke()
}

private fun fetchCategories(context: Context, finish: (Boolean) -> Unit) {
    GetCategoriesRemoteUseCase(context, finish).action.invoke()
}

/**
 * Each call builds a new use case and returns the LiveData from its action.
 */
internal fun getLocalShareResources(
    context: Context, type: Int
): LiveData<List<ShareResourceDataItem>> =
    GetShareResourcesLocalUseCase(
        context,
        type
    ).action.invoke()

internal fun getHomeCardShareResources(
    context: Context, type: Int, count: Int
): LiveData<List<ShareResourceDataItem>> =
    GetShareResourcesHomeCardUseCase(
        context,
        type,
        count
    ).action.invoke()

internal fun getHotWords(context: Context, finish: (Boolean) -> Unit) {
    GetHotWordListRemoteUseCase(context, finish).action.invoke()
}

/**
 * The nullable LiveData comes straight from the use case action.
 */
internal fun hasLocalShareResources(context: Context): LiveData<Boolean>? =
    GetHasShareResourceLocalUseCase(context).action.invoke()

/**
 * Synchronous: builds a repository for the current access token and returns its answer directly,
 * unlike the LiveData queries above.
 */
internal fun hasHollyOrNormalResources(context: Context): Boolean {
    return ShareResourcesRepository(
        context,
        Account.instance.accessToken
    ).hasHollyOrNormalResources()
}

/**
 * Yields null when there is no activity callback or no registered service, since the cast is to a
 * nullable type; the request carries the common parameters and the registered country name.
 */
fun getResCycleTags(context: Context): LiveData<Result<ShareResourceTag>>? {
    return (ComponentManager.getInstance().activityCallback?.getService(IShareResource::class.java.name) as IShareResource?)
        ?.getResCycleTags(
            buildCommonParameters(Account.instance, context),
            VipInfoManager.registerCountryName
        )
}

/**
 * Uses the same service lookup as getResCycleTags; a null maxCount is passed through as is.
 */
fun getSerialList(
    context: Context,
    shareId: Long,
    maxCount: Int?,
    uk: Long,
    path: String,
): LiveData<Result<SerialResponse>>? {
    return (ComponentManager.getInstance().activityCallback?.getService(IShareResource::class.java.name) as IShareResource?)
        ?.getSerialList(
            buildCommonParameters(Account.instance, context),
            shareId,
            maxCount,
            uk,
            path
        )
}

fun getRichResCycleTags(context: Context): LiveData<Result<NewResTagsAggregation>>? {
    return (ComponentManager.getInstance().activityCallback?.getService(IShareResource::class.java.name) as IShareResource?)
        ?.getRichResCycleTags(
            buildCommonParameters(Account.instance, context),
            VipInfoManager.registerCountryName
        )
}

/**
 * Returns null when no shard URI resolves. The limit is appended to the sort order, so a limit of
 * 20 gives "<recordTime> DESC LIMIT 20", newest first; the caller owns the returned cursor.
 */
fun getResourceVideoRecord(limit: Int): Cursor? {
    val resourceUri = ShardUriLoader.getShardUri(
        CONTENT_PROVIDER_PATH,
        V_SHARERESOURCE_RECORD
    ) ?: return null
    val uri = resourceUri.invoke(Account.instance.accessToken)
    return BaseShellApplication.getInstance().contentResolver.query(
        uri,
        null,
        null,
        null,
        "${SharePlayRecordContract.recordTime} DESC LIMIT $limit"
    )
}

fun delResourceVideoRecord(opIds: List<String>) {
    opIds.joinToString()
    val contentResolver = BaseShellApplication.getInstance().contentResolver
    // For ids ["7","9"] this builds "<recordId> IN (7,9)", with the ids inserted as given.
    val whereClause = buildString {
        append(SharePlayRecordContract.recordId)
        append(" IN ")
        append(opIds.joinToString(",", prefix = "(", postfix = ")"))
    }
    // Rows are deleted through the play-record URI, while the notification below targets the view
    // URI so observers of that view see the change.
    contentResolver.delete(
        SharePlayRecordContract.playRecordUri.invoke(Account.instance.accessToken),
        whereClause,
        null
    )
    // If no view URI resolves, the delete has still happened but no notification is sent.
    val resourceUri = ShardUriLoader.getShardUri(
        CONTENT_PROVIDER_PATH,
        V_SHARERESOURCE_RECORD
    ) ?: return
    val uri = resourceUri(Account.instance.accessToken)
    //回调所有对该Uri变化的监听（不仅是本进程，可以是跨进程）
    contentResolver.notifyChange(uri, null)
}

/**
 * Numeric ids are turned into strings in the argument order the helper takes, with two positions
 * left empty; playType's default is evaluated on each call.
 */
fun getShareResourceVideoUrl(
    serverPath: String,
    uk: Long,
    shareId: Long,
    fsId: Long,
    playType: String = DeviceUtil.getDefaultPlayType(),
): String = P2pQualityHelper.getFeedVideoPlayPath(
    serverPath,
    uk.toString(),
    shareId.toString(),
    "",
    "",
    fsId.toString(),
    playType,
)
