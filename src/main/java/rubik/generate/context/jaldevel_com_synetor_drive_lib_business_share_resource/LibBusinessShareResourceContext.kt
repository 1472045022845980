/*
 * Exposes the share-resource module's operations as static entry points that find an
 * implementation by URI at call time and forward every argument to it unchanged. Each companion
 * method reads the private rubikRouteAction property, which queries RouteRegistry with URI on
 * every access instead of caching the result. The implementation must therefore be registered
 * before the first call, and the lookup runs once per call. If the registry holds nothing for URI,
 * or holds an object that is not a LibBusinessShareResourceRouteActions, the call throws
 * RContextNotFoundException before the implementation sees any argument. The Uris object holds
 * address strings with the same prefix as URI, and touch returns a Toucher that hands URI and an
 * action to TouchBinder as soon as it is built.
 */
package rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource

import android.app.Activity
import app.route.touch.TouchBinder
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.cyviren.compass.business.widget.paging.HeaderViewHolderFactory
import com.lanbevo.route.exception.BadTypeException
import com.lanbevo.route.exception.BadValueException
import com.lanbevo.router.exception.RContextNotFoundException
import app.route.registry.RouteRegistry
import app.route.registry.annotation.ModelMarker

/**
 * Holds no instance state: every member lives in Uris, the companion object or Toucher, so callers
 * never need an instance.
 */
@ModelMarker
@Keep
class LibBusinessShareResourceContext {

    /**
     * Each constant is the URI prefix followed by a path that follows one companion method's name;
     * for example, CREATE_HOME_CARD_VIEW ends in /create/home/card/view for createHomeCardView.
     * Nothing in this class reads these constants.
     */
    @ModelMarker
    @Keep
    object Uris {

        const val CREATE_HOME_CARD_VIEW = "jaldevel://com.synetor.drive.lib_business_share_resource/create/home/card/view"

        const val CREATE_HOME_TAB_FRAGMENT = "jaldevel://com.synetor.drive.lib_business_share_resource/create/home/tab/fragment"

        const val CREATE_RESOURCE_FEED_FRAGMENT = "jaldevel://com.synetor.drive.lib_business_share_resource/create/resource/feed/fragment"

        const val CREATE_VIDEO_HEADER_VIEW = "jaldevel://com.synetor.drive.lib_business_share_resource/create/video/header/view"

        const val DEL_RESOURCE_VIDEO_PLAY_RECORD = "jaldevel://com.synetor.drive.lib_business_share_resource/del/resource/video/play/record"

        const val ENABLE_RESOURCE_PROVIDER = "jaldevel://com.synetor.drive.lib_business_share_resource/enable/resource/provider"

        const val FETCH_REMOTE_RESOURCES = "jaldevel://com.synetor.drive.lib_business_share_resource/fetch/remote/resources"

        const val GET_NEW_SEARCH_ACTIVITY_INTENT = "jaldevel://com.synetor.drive.lib_business_share_resource/get/new/search/activity/intent"

        const val GET_REQUEST_CODE_SCROLL_TOP = "jaldevel://com.synetor.drive.lib_business_share_resource/get/request/code/scroll/top"

        const val GET_REQUEST_CODE_TRANSFER = "jaldevel://com.synetor.drive.lib_business_share_resource/get/request/code/transfer"

        const val GET_RESOURCE_VIDEO_PLAY_RECORD = "jaldevel://com.synetor.drive.lib_business_share_resource/get/resource/video/play/record"

        const val GET_SEARCH_HOT_WORDS = "jaldevel://com.synetor.drive.lib_business_share_resource/get/search/hot/words"

        const val HAS_HOME_CARD_HOT_RESOURCE = "jaldevel://com.synetor.drive.lib_business_share_resource/has/home/card/hot/resource"

        const val IS_NOT_EMPTY = "jaldevel://com.synetor.drive.lib_business_share_resource/is/not/empty"

        const val OPEN_RESOURCE_FEED = "jaldevel://com.synetor.drive.lib_business_share_resource/open/resource/feed"

        const val OPEN_RESOURCE_FEEDBACK = "jaldevel://com.synetor.drive.lib_business_share_resource/open/resource/feedback"

        /**
         * This path keeps handleTabAction as one camel-case segment, and the search_with_intent
         * and resources_detail paths below use underscores. These strings therefore can't be
         * rebuilt by splitting a method name on its capitals.
         */
        const val OPEN_RESOURCE_HANDLE_TAB_ACTION = "jaldevel://com.synetor.drive.lib_business_share_resource/open/resource/handleTabAction"

        const val OPEN_RESOURCE_MAIN = "jaldevel://com.synetor.drive.lib_business_share_resource/open/resource/main"

        const val OPEN_RESOURCE_SEARCH = "jaldevel://com.synetor.drive.lib_business_share_resource/open/resource/search"

        const val OPEN_RESOURCE_SEARCH_WITH_INTENT = "jaldevel://com.synetor.drive.lib_business_share_resource/open/resource/search_with_intent"

        const val OPEN_RESOURCES_DETAIL = "jaldevel://com.synetor.drive.lib_business_share_resource/open/resources_detail"

        const val PREFETCH_RESOURCES = "jaldevel://com.synetor.drive.lib_business_share_resource/prefetch/resources"

        const val SAVE_SHARE_RESOURCE = "jaldevel://com.synetor.drive.lib_business_share_resource/save/share/resource"

        const val START_NEW_SEARCH_ACTIVITY = "jaldevel://com.synetor.drive.lib_business_share_resource/start/new/search/activity"

        const val START_PLAY_RESOURCE_VIDEO = "jaldevel://com.synetor.drive.lib_business_share_resource/start/play/resource/video"

    }

    @ModelMarker
    @Keep
    companion object {

        /**
         * Serves as the registry key for rubikRouteAction and as the key handed to TouchBinder.
         * The Uris constants repeat this prefix as literal text, so changing it here alone leaves
         * them on the old value.
         */
        const val URI = "jaldevel://com.synetor.drive.lib_business_share_resource"

        // Route actions registered for this context; fails when none is registered.
        private val rubikRouteAction: LibBusinessShareResourceRouteActions
        get() = RouteRegistry.find(URI) as? LibBusinessShareResourceRouteActions
        ?: throw RContextNotFoundException(URI)

        /**
         * Like every forwarding method below, this evaluates rubikRouteAction afresh. A missing
         * registration therefore shows up as RContextNotFoundException rather than a null View,
         * and a null return can only come from the implementation.
         */
        @JvmStatic
        fun createHomeCardView(context: Context, owner: LifecycleOwner):
        View? = rubikRouteAction.createHomeCardView(context, owner)

        @JvmStatic
        fun createHomeTabFragment(): Fragment? = rubikRouteAction.createHomeTabFragment()

        @JvmStatic
        fun createResourceFeedFragment(darkMode: Boolean): Fragment? =
        rubikRouteAction.createResourceFeedFragment(darkMode)

        /**
         * The two factories may be null and, together with onDataRefreshed, are handed over as
         * they are; when the callback runs is decided by the implementation.
         */
        @JvmStatic
        fun createVideoHeaderView(
            context: Context,
            owner: LifecycleOwner,
            headerViewFactory: HeaderViewHolderFactory?,
            footerViewFactory: HeaderViewHolderFactory?,
            onDataRefreshed: () -> Unit,
        ):
        View? = rubikRouteAction.createVideoHeaderView(context, owner,
            headerViewFactory, footerViewFactory, onDataRefreshed)

        /**
         * These expression bodies declare no return type, so they return whatever the route
         * action's method returns. opIds is passed by reference with no check, so an empty list
         * reaches the implementation as it is.
         */
        @JvmStatic
        fun delResourceVideoPlayRecord(opIds: List<String>) =
        rubikRouteAction.delResourceVideoPlayRecord(opIds)

        @JvmStatic
        fun enableResourceProvider(context: Context) =
        rubikRouteAction.enableResourceProvider(context)

        /**
         * finish is forwarded, not invoked here. If the lookup throws, finish is never called, and
         * the caller sees the exception instead.
         */
        @JvmStatic
        fun fetchRemoteResources(context: Context, finish: (Boolean) -> Unit) =
        rubikRouteAction.fetchRemoteResources(context, finish)

        /**
         * Shares its first five parameters and their order with startNewSearchActivity, which adds
         * startSearch. searchVideo and darkMode are adjacent Booleans, and from and searchHint are
         * adjacent Strings, so swapped arguments still compile.
         */
        @JvmStatic
        fun getNewSearchActivityIntent(
            context: Context,
            searchVideo: Boolean,
            darkMode: Boolean,
            from: String,
            searchHint: String,
        ): Intent? = rubikRouteAction.getNewSearchActivityIntent(context, searchVideo,
            darkMode, from, searchHint)

        /**
         * The Int? result is boxed for Java callers, so comparing it with a primitive request code
         * needs a null check first.
         */
        @JvmStatic
        fun getRequestCodeScrollTop(): Int? = rubikRouteAction.getRequestCodeScrollTop()

        @JvmStatic
        fun getRequestCodeTransfer(): Int? = rubikRouteAction.getRequestCodeTransfer()

        /**
         * limit is passed on without a range check, so zero or negative values are left to the
         * implementation. The returned LiveData comes from there and does nothing until the caller
         * observes it.
         */
        @JvmStatic
        fun getResourceVideoPlayRecord(limit: Int): LiveData<List<RecentlyWatchedVideo>>? =
        rubikRouteAction.getResourceVideoPlayRecord(limit)

        @JvmStatic
        fun getSearchHotWords(context: Context): LiveData<List<String>>? =
        rubikRouteAction.getSearchHotWords(context)

        @JvmStatic
        fun hasHomeCardHotResource(context: Context): LiveData<Boolean>? =
        rubikRouteAction.hasHomeCardHotResource(context)

        @JvmStatic
        fun isNotEmpty(context: Context): Boolean? = rubikRouteAction.isNotEmpty(context)

        /**
         * extId, resType and hotOrderType are forwarded in declaration order; their valid values
         * are defined only by the route action.
         */
        @JvmStatic
        fun openResourceFeed(activity: Activity, title: String, extId: Int, resType: Int,
        hotOrderType: String) = rubikRouteAction.openResourceFeed(activity, title,
            extId, resType, hotOrderType)

        @JvmStatic
        fun openResourceFeedback(activity: Activity, currentTypedText: String) =
        rubikRouteAction.openResourceFeedback(activity, currentTypedText)

        @JvmStatic
        fun openResourceHandleTabAction(frag: Fragment, actionJson: String) =
        rubikRouteAction.openResourceHandleTabAction(frag, actionJson)

        @JvmStatic
        fun openResourceMain(context: Context, darkMode: Boolean) =
        rubikRouteAction.openResourceMain(context, darkMode)

        /**
         * currHotWordIndex is not checked against hotWords here, and the array or any element of
         * it may be null. An index of 3 with a two-element array therefore reaches the
         * implementation unchanged.
         */
        @JvmStatic
        fun openResourceSearch(activity: Activity, currHotWordIndex: Int, hotWords: Array<String?>?) =
        rubikRouteAction.openResourceSearch(activity, currHotWordIndex, hotWords)

        @JvmStatic
        fun openResourceSearchWithIntent(activity: Activity, intent: Intent) =
        rubikRouteAction.openResourceSearchWithIntent(activity, intent)

        /**
         * requestCodeRubikParameter is nullable but has no default, so every caller must pass it
         * explicitly, null included.
         */
        @JvmStatic
        fun openResourcesDetail(
            activity: FragmentActivity,
            messageId: String,
            resourcesId: String,
            from: Int,
            requestCodeRubikParameter: Int?,
        ) = rubikRouteAction.openResourcesDetail(activity, messageId, resourcesId,
            from, requestCodeRubikParameter)

        @JvmStatic
        fun prefetchResources(context: Context) =
        rubikRouteAction.prefetchResources(context)

        @JvmStatic
        @Throws(BadTypeException::class, BadValueException::class)
        fun saveShareResource(activity: FragmentActivity, dir: CloudFile, itemData: ShareResourceDataItem, noAd: Boolean, callback: (Boolean, List<CloudFile>?) -> Unit) =
        rubikRouteAction.saveShareResource(activity, dir, itemData, noAd, callback)

        /**
         * startSearch is the only parameter that getNewSearchActivityIntent lacks; the rest are
         * passed in the same order.
         */
        @JvmStatic
        fun startNewSearchActivity(
            context: Context,
            searchVideo: Boolean,
            darkMode: Boolean,
            from: String,
            searchHint: String,
            startSearch: Boolean,
        ) = rubikRouteAction.startNewSearchActivity(context, searchVideo,
            darkMode, from, searchHint, startSearch)

        /**
         * context must be an Activity, not any Context. viewProgress and seriesItemPosition are
         * forwarded without checks.
         */
        @JvmStatic
        fun startPlayResourceVideo(context: Activity, recordVideo: ShareResourceDataItem, viewProgress: Long, seriesItemPosition: Int) =
        rubikRouteAction.startPlayResourceVideo(context, recordVideo, viewProgress, seriesItemPosition)

        /**
         * Doesn't go through rubikRouteAction; all of its work is the Toucher constructor's call
         * to TouchBinder.bind.
         */
        @JvmStatic
        fun touch(action: () -> Unit): Toucher = Toucher(action)

    }

    @ModelMarker
    @Keep
    class Toucher(action: () -> Unit) {

        /**
         * TouchBinder.bind receives URI and the action while the Toucher is being built, before
         * miss can be chained on the result. holder is the only state Toucher keeps.
         */
        private val holder = TouchBinder.bind(URI, action)

        // Runs the given action when the touched context is missing.
        fun miss(action: () -> Unit) {
            // Forwards to the holder made at construction and returns Unit, so a call reads as
            // touch { ... }.miss { ... } and can't be chained further.
            holder.miss(action)
        }

    }

}
