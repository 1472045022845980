/*
 * Adapts the share-resource feature to a route-registry interface: each
 * LibBusinessShareResourceRouteActions method forwards its arguments to a top-level function from
 * the shareresource component package, several of them imported under alias names.
 * startPlayResourceVideo and saveShareResource first convert the route-context
 * ShareResourceDataItem into the compass model type through ModelMapper. They take the target type
 * from a Gson TypeToken subclass and raise BadTypeException or BadValueException when conversion
 * fails. onRoute dispatches string paths, and the companion AggregateFactory supplies the URI, the
 * event list and a CREATOR lambda. The class declares no fields, so instances share no state.
 */
package rubik.generate.aggregate.jaldevel_com_synetor_drive_lib_business_share_resource

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.route.registry.annotation.ModelMarker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.shareresource.component.createFragment
import com.jaldevel.drive.shareresource.component.createFragment2 as createPagerFragment
import com.jaldevel.drive.shareresource.component.createAggregationHomeCardView
import com.jaldevel.drive.shareresource.component.createHomeCardView as createResourceHomeCardView
import com.jaldevel.drive.shareresource.component.deleteResourceVideoRecord
import com.jaldevel.drive.shareresource.component.enableProvider
import com.jaldevel.drive.shareresource.component.fetchAllRemoteShareResourcesAndFinish as fetchAllRemoteShareResources
import com.jaldevel.drive.shareresource.component.createSearchIntent
import com.jaldevel.drive.shareresource.component.getShareResourceVersion
import com.jaldevel.drive.shareresource.component.getChannelId
import com.jaldevel.drive.shareresource.component.getHotWords
import com.jaldevel.drive.shareresource.component.getResourceVideoPlayRecord as getResourceVideoRecords
import com.jaldevel.drive.shareresource.component.hasHomeCardHotResource as hasHotResource
import com.jaldevel.drive.shareresource.component.hasShareResourceFile
import com.jaldevel.drive.shareresource.component.handleFragmentSwitchAction
import com.jaldevel.drive.shareresource.component.openFeedRichActivity
import com.jaldevel.drive.shareresource.component.openFeedBackActivity
import com.jaldevel.drive.shareresource.component.openFeedCategoriesActivity
import com.jaldevel.drive.shareresource.component.openResourcesDetail as openResourcesDetailActivity
import com.jaldevel.drive.shareresource.component.openSearchActivity
import com.jaldevel.drive.shareresource.component.openSearchActivity as openSearchActivityWithIntent
import com.jaldevel.drive.shareresource.component.preFetchShareResources
import com.jaldevel.drive.shareresource.component.openNewSearch
import com.jaldevel.drive.shareresource.component.openResourceDetailIfFragment
import com.jaldevel.drive.shareresource.component.saveShareResource as saveShareResourceToDir
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.cyviren.compass.business.widget.paging.HeaderViewHolderFactory
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.Result
import com.lanbevo.route.Results
import com.lanbevo.route.exception.BadPathOrVersionException
import com.lanbevo.route.exception.BadTypeException
import com.lanbevo.route.exception.BadValueException
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceRouteActions
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem
import java.lang.reflect.Type

@ModelMarker
@Keep
public class LibBusinessShareResourceAggregate : Aggregatable, LibBusinessShareResourceRouteActions
    {
    
    // openSearchActivityWithIntent is an alias of the same openSearchActivity import used by
    // openResourceSearch; Kotlin picks the overload by argument types, here (Activity, Intent).
    public override fun openResourceSearchWithIntent(activity: Activity, intent: Intent):Unit {
        openSearchActivityWithIntent(activity, intent)
    
    }
    
    public override fun openResourceMain(context: Context, darkMode: Boolean):Unit {
        openFeedCategoriesActivity(context, darkMode)
    
    }
    
    // requestCodeRubikParameter is nullable and forwarded as is, so a null reaches
    // openResourcesDetailActivity unchanged.
    public override fun openResourcesDetail(activity: FragmentActivity, messageId: String, resourcesId: String,
            from: Int, requestCodeRubikParameter: Int?):Unit {
        openResourcesDetailActivity(activity, messageId, resourcesId, from, requestCodeRubikParameter)
    
    }
    
    public override fun openResourceFeedback(activity: Activity, currentTypedText: String):Unit {
        openFeedBackActivity(activity, currentTypedText)
    
    }
    
    // openResourceDetailIfFragment receives the compass model type, not the route-context
    // ShareResourceDataItem, so the item is mapped before the call.
    public override fun startPlayResourceVideo(context: Activity, recordVideo: ShareResourceDataItem,
            viewProgress: Long, seriesItemPosition: Int):Unit {
                // The Type comes from a TypeToken subclass so the generic target class is
                // available at runtime; a null Type stops the call with BadTypeException before
                // any mapping.
                val type: Type? = PlayResourceVideoTypeToken().type
                if (type == null) {
                    throw BadTypeException()
                }
                // ModelMapper.map returns an untyped value; the is-check that follows both rejects
                // a wrong result and smart-casts converted for the final call.
                val converted = com.lanbevo.route.mapping.ModelMapper.map(recordVideo, type)
                // On mismatch, BadValueException carries the expected class name and the actual
                // value; a null from the mapper also fails this check, so
                // openResourceDetailIfFragment is never reached with null.
                if (converted !is com.cyviren.compass.shareresource.model.ShareResourceDataItem) {
                    throw BadValueException(com.cyviren.compass.shareresource.model.ShareResourceDataItem::class.java.name, converted)
                }
                // viewProgress and seriesItemPosition pass through without range checks.
                openResourceDetailIfFragment(context, converted, viewProgress, seriesItemPosition)
    }
    
    // Returns the Intent from createSearchIntent, or null if it gives null; nothing is started
    // here, unlike startNewSearchActivity, which also takes startSearch.
    public override fun getNewSearchActivityIntent(context: Context, searchVideo: Boolean,
            darkMode: Boolean, from: String, searchHint: String): Intent? {
        return createSearchIntent(context, searchVideo, darkMode, from, searchHint)
    
    }
    
    // finish is handed straight to the aliased fetch function, which decides when and on which
    // thread it runs.
    public override fun fetchRemoteResources(context: Context, finish: (Boolean) -> Unit):Unit {
        fetchAllRemoteShareResources(context, finish)
    
    }
    
    // Returns the LiveData as given; the nullable return lets callers receive null instead of an
    // observable.
    public override fun getSearchHotWords(context: Context): LiveData<List<String>>? {
        return getHotWords(context)
    
    }
    
    // Both view-holder factories may be null and are passed on unchanged, as is onDataRefreshed.
    public override fun createVideoHeaderView(context: Context, owner: LifecycleOwner,
            headerViewFactory: HeaderViewHolderFactory?, footerViewFactory: HeaderViewHolderFactory?,
            onDataRefreshed: () -> Unit): View? {
        return createAggregationHomeCardView(context, owner, headerViewFactory, footerViewFactory,
        onDataRefreshed)
    
    }
    
    // Returns hasHotResource's LiveData unchanged, null included.
    public override fun hasHomeCardHotResource(context: Context): LiveData<Boolean>? {
        return hasHotResource(context)
    
    }
    
    // limit is forwarded without bounds checks.
    public override fun getResourceVideoPlayRecord(limit: Int): LiveData<List<RecentlyWatchedVideo>>? {
        return getResourceVideoRecords(limit)
    
    }
    
    // Returns the result of getShareResourceVersion unchanged, null included.
    public override fun getRequestCodeScrollTop():Int? {
        return getShareResourceVersion()
    
    }
    
    // Delegates to createFragment2, imported as createPagerFragment, passing darkMode.
    public override fun createResourceFeedFragment(darkMode: Boolean): Fragment? {
        return createPagerFragment(darkMode)
    
    }
    
    // Returns the result of getChannelId unchanged, null included.
    public override fun getRequestCodeTransfer():Int? {
        return getChannelId()
    
    }
    
    // Delegates to the unaliased createFragment with no arguments, unlike
    // createResourceFeedFragment above.
    public override fun createHomeTabFragment(): Fragment? {
        return createFragment()
    
    }
    
    // @Throws exposes the two exceptions to Java callers, since Kotlin has no checked exceptions
    // of its own.
    @Throws(BadTypeException::class, BadValueException::class)
    public override fun saveShareResource(activity: FragmentActivity, dir: CloudFile,
            itemData: ShareResourceDataItem, noAd: Boolean,
            callback: (Boolean, List<CloudFile>) -> Unit):Unit {
                // Same conversion as startPlayResourceVideo but through
                // SaveShareResourceTypeToken; both tokens capture the same compass
                // ShareResourceDataItem type.
                val type: Type? = SaveShareResourceTypeToken().type
                if (type == null) {
                    throw BadTypeException()
                }
                // Mapping happens before any save work, so a failed conversion leaves dir
                // untouched.
                val converted = com.lanbevo.route.mapping.ModelMapper.map(itemData, type)
                if (converted !is com.cyviren.compass.shareresource.model.ShareResourceDataItem) {
                    throw BadValueException(com.cyviren.compass.shareresource.model.ShareResourceDataItem::class.java.name, converted)
                }
                // callback gets a Boolean and a list of CloudFile from saveShareResourceToDir; it
                // is not invoked here when conversion throws.
                saveShareResourceToDir(activity, dir, converted, noAd, callback)
    
    }
    
    public override fun enableResourceProvider(context: Context):Unit {
        enableProvider(context)
    
    }
    
    // opIds is passed as given; an empty list is not filtered out here.
    public override fun delResourceVideoPlayRecord(opIds: List<String>):Unit {
        deleteResourceVideoRecord(opIds)
    
    }
    
    // hotWords and its elements may be null, and currHotWordIndex is not checked against its size
    // here.
    public override fun openResourceSearch(activity: Activity, currHotWordIndex: Int, hotWords: Array<String?>?):Unit {
        openSearchActivity(activity, currHotWordIndex, hotWords)
    
    }
    
    // Two-argument home card, aliased from createHomeCardView; createVideoHeaderView builds the
    // aggregation variant with paging factories instead.
    public override fun createHomeCardView(context: Context, owner: LifecycleOwner): View? {
        return createResourceHomeCardView(context, owner)
    
    }
    
    // actionJson is passed as a raw string; any parsing happens in handleFragmentSwitchAction.
    public override fun openResourceHandleTabAction(frag: Fragment, actionJson: String):Unit {
        handleFragmentSwitchAction(frag, actionJson)
    
    }
    
    public override fun prefetchResources(context: Context):Unit {
        preFetchShareResources(context)
    
    }
    
    // The six arguments map positionally onto openNewSearch.
    public override fun startNewSearchActivity(context: Context, searchVideo: Boolean,
            darkMode: Boolean, from: String, searchHint: String, startSearch: Boolean):Unit {
        openNewSearch(context, searchVideo, darkMode, from, searchHint, startSearch)
    
    }
    
    // Returns hasShareResourceFile(context) unchanged, null included.
    public override fun isNotEmpty(context: Context): Boolean? {
        return hasShareResourceFile(context)
    
    }
    
    // All five arguments are forwarded in the same order to openFeedRichActivity.
    public override fun openResourceFeed(activity: Activity, title: String, extId: Int,
            resType: Int, hotOrderType: String):Unit {
        openFeedRichActivity(activity, title, extId, resType, hotOrderType)
    
    }
    
    // Every matched route ends in an exception.
    public override fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: Results) {
        // Paths are compared as exact, case-sensitive strings; any other path, such as one with a
        // trailing slash, falls to else and raises BadPathOrVersionException carrying the path.
        when (path) {
        "open/resources_detail" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "open/resource/feedback" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "open/resource/search" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "open/resource/feed" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "open/resource/search_with_intent" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "open/resource/handleTabAction" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "is/not/empty" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "open/resource/main" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "prefetch/resources" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "fetch/remote/resources" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "create/home/card/view" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "create/resource/feed/fragment" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "enable/resource/provider" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "create/video/header/view" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "start/new/search/activity" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "get/new/search/activity/intent" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "get/search/hot/words" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "create/home/tab/fragment" -> {
        // Calls the same public method an in-process caller would use and places its value,
        // possibly null, into result slot 0.
        val fragment = createHomeTabFragment()
        results.set(0, Result(fragment))
        throw NullPointerException()
        }
        "has/home/card/hot/resource" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "get/request/code/transfer" -> {
        val requestCodeTransfer = getRequestCodeTransfer()
        results.set(0, Result(requestCodeTransfer))
        throw NullPointerException()
        }
        "get/request/code/scroll/top" -> {
        val requestCodeScrollTop = getRequestCodeScrollTop()
        results.set(0, Result(requestCodeScrollTop))
        throw NullPointerException()
        }
        "start/play/resource/video" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "get/resource/video/play/record" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "del/resource/video/play/record" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        "save/share/resource" -> {
        queries.get(0, null)
        throw NullPointerException()
        }
        else -> throw BadPathOrVersionException(path)
    }
    
    }
    
    public override fun onEvent(msg: String, queries: com.lanbevo.route.Queries) {
    }
    
    // Companion factory whose CREATOR builds a fresh LibBusinessShareResourceAggregate on each
    // invocation, so no instance is shared through it.
    @Keep
    @ModelMarker
    public companion object : com.lanbevo.context.AggregateFactory() {
            /**
             * Fixed string returned through the factory's URI override.
             */
            public override val URI: String = "jaldevel://com.synetor.drive.lib_business_share_resource"
        
            /**
             * Empty list, so the factory declares no event messages for onEvent.
             */
            public override val EVENT_MSGS: List<String> = listOf<String>()
        
            public override val CREATOR: () -> Aggregatable = {
                LibBusinessShareResourceAggregate()
            }
        
    }
}
