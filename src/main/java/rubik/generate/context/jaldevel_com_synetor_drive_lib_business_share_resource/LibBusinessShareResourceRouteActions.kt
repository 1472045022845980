package rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource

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
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.cyviren.compass.business.widget.paging.HeaderViewHolderFactory
import com.lanbevo.context.RouteActions

/**
 * The share-resource module's operations that [LibBusinessShareResourceContext] forwards to the
 * registered module (LibBusinessShareResourceAggregate).
 */
@Keep
@ModelMarker
interface LibBusinessShareResourceRouteActions : RouteActions {

    fun openResourceSearchWithIntent(activity: Activity, intent: Intent)

    fun openResourceMain(context: Context, darkMode: Boolean)

    fun openResourcesDetail(activity: FragmentActivity, messageId: String, resourcesId: String,
        from: Int, requestCodeRubikParameter: Int?)

    fun openResourceFeedback(activity: Activity, currentTypedText: String)

    fun startPlayResourceVideo(context: Activity, recordVideo: ShareResourceDataItem,
        viewProgress: Long, seriesItemPosition: Int)

    fun getNewSearchActivityIntent(context: Context, searchVideo: Boolean, darkMode: Boolean,
        from: String, searchHint: String): Intent?

    fun fetchRemoteResources(context: Context, finish: (Boolean) -> Unit)

    fun getSearchHotWords(context: Context): LiveData<List<String>>?

    fun createVideoHeaderView(context: Context, owner: LifecycleOwner,
        headerViewFactory: HeaderViewHolderFactory?, footerViewFactory: HeaderViewHolderFactory?,
        onDataRefreshed: () -> Unit): View?

    fun hasHomeCardHotResource(context: Context): LiveData<Boolean>?

    fun getResourceVideoPlayRecord(limit: Int): LiveData<List<RecentlyWatchedVideo>>?

    fun getRequestCodeScrollTop(): Int?

    fun createResourceFeedFragment(darkMode: Boolean): Fragment?

    fun getRequestCodeTransfer(): Int?

    fun createHomeTabFragment(): Fragment?

    fun saveShareResource(activity: FragmentActivity, dir: CloudFile, itemData: ShareResourceDataItem,
        noAd: Boolean, callback: (Boolean, List<CloudFile>) -> Unit)

    fun enableResourceProvider(context: Context)

    fun delResourceVideoPlayRecord(opIds: List<String>)

    fun openResourceSearch(activity: Activity, currHotWordIndex: Int, hotWords: Array<String?>?)

    fun createHomeCardView(context: Context, owner: LifecycleOwner): View?

    fun openResourceHandleTabAction(frag: Fragment, actionJson: String)

    fun prefetchResources(context: Context)

    fun startNewSearchActivity(context: Context, searchVideo: Boolean, darkMode: Boolean,
        from: String, searchHint: String, startSearch: Boolean)

    fun isNotEmpty(context: Context): Boolean?

    fun openResourceFeed(activity: Activity, title: String, extId: Int, resType: Int,
        hotOrderType: String)
}
