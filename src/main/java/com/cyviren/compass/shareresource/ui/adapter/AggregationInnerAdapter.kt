/*
 * Feeds one horizontal slide of share resources into a RecyclerView: each data item becomes a
 * regular or ad-style card, and one extra trailing cell reports "more" clicks to the supplied
 * listener. A card click routes the item by type to a playable detail page, a cross-tab deep link,
 * a YouTube player, or a detail video screen that first needs a player library loaded. Exposure
 * tracing starts when the adapter attaches to a list. The tracer learns of each bound card and
 * re-checks pending views when an outer list with id name rv_home is dragged or the home tab's
 * secondary tab changes.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.google.gson.Gson
import com.torsavio.united.core.os.livedata.observe
import com.torsavio.united.core.util.scheduler.BaseTask
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.account.Account
import com.cyviren.compass.extension.findViewModel
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.ui.ShareResourceDetailVideoActivity
import com.cyviren.compass.shareresource.ui.YoutubeVideoActivity
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.util.ResourceExposureEventTrace
import com.cyviren.compass.shareresource.util.RvScrollChangeManager
import com.cyviren.compass.shareresource.util.startTvPlayDetailPage
import com.cyviren.compass.shareresource.viewmodel.ShareResourceViewModel
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.viewmodel.MainTabViewModel
import kotlin.math.abs

class AggregationInnerAdapter(
    private val slideId: String,
    private val dataList: List<ShareResourceDataItem>,
    private val clickListener: ((View) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One LiveData handed to every ad and aggregation holder this adapter creates, so they all
     * share it; the adapter itself never posts to it.
     */
    private val positionLiveData = MutableLiveData<Int>()
    /**
     * Scope key for exposure and click events; an empty slideId is reported as the text "null"
     * rather than as an empty string.
     */
    private val slideKey = slideId.ifEmpty { "null" }
    private val exposureTrace = ResourceExposureEventTrace.create()
    private val scrollChangeManager by lazy { RvScrollChangeManager() }
    /**
     * The outer list and the listener added to it are kept together so that exactly that listener
     * can be removed later.
     */
    private var homeScrollTarget: RecyclerView? = null
    private var homeScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Called on detach and before a new listener is added, so reattaching never stacks listeners
     * on the outer list. It is a no-op when nothing is registered.
     */
    private fun removeHomeScrollListener() {
        homeScrollListener?.let { homeScrollTarget?.removeOnScrollListener(it) }
        homeScrollTarget = null
        homeScrollListener = null
    }

    /**
     * Routes are tried in order and the first match wins. Playable resources go straight to the
     * playable detail page. Items with from equal to 3 go to the deep link or YouTube branch and
     * then return. Everything else goes to the detail video screen after the player library loads.
     */
    private fun openResourceItem(item: ShareResourceDataItem, activity: FragmentActivity) {
        if (SearchTypeFilter.isPlayableResource(item)) {
            activity.startTvPlayDetailPage(item)
            return
        }
        if (item.from == 3) {
            val youtubeInfo = item.youtubeInfo
            // A slideId that does not parse as an Int does not take this branch.
            if (slideId.toIntOrNull() == 2001) {
                val application = activity.application
                // error throws IllegalStateException, so a host application that is not a
                // BaseApplication stops the click here, before any navigation.
                if (application !is BaseApplication) {
                    error("curApplication($application) is not BaseApplication")
                }
                val viewModel = ViewModelProvider(
                    activity,
                    AppViewModelFactory.getInstance(application),
                )[ShareResourceViewModel::class.java]
                // The selected item is stored on an activity-scoped ViewModel so that other
                // screens of the same activity using that ViewModel can read it.
                viewModel.selectedItem = item
                // The resource is serialized to JSON and then embedded as a string inside a second
                // JSON object. For example, the outer object looks like
                // {"op":"switchTab","channel":2001,"resInfo":"{...}"}.
                val params = Gson().toJson(
                    mapOf(
                        "op" to "switchTab",
                        "channel" to slideId.toInt(),
                        "resInfo" to Gson().toJson(item),
                    )
                )
                val uri = Uri.Builder()
                    .scheme("moder")
                    .path("tab/video")
                    .appendQueryParameter("route_type", "cooperation")
                    .appendQueryParameter("package_name", BaseShellApplication.getInstance().packageName)
                    .appendQueryParameter("user_id", Account.getInstance().accessToken)
                    .appendQueryParameter("route_to", "TAB_VIDEO")
                    .appendQueryParameter("action", "action/resource")
                    .appendQueryParameter("action_params", params)
                    .build()
                val intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                // The intent is pinned to this app's own package, so the URI resolves only within
                // this app.
                intent?.setPackage(BaseShellApplication.getInstance().packageName)
                activity.startActivity(intent)
            } else if (youtubeInfo != null) {
                // When slideId is not 2001 and the item has no youtubeInfo, this branch does
                // nothing and the click has no navigation effect.
                YoutubeVideoActivity.start2(activity, youtubeInfo.origin_res_id, item, proxyYoutubeFlag = 2, source = 1)
            }
            return
        }

        // The loading dialog is held through WeakReferenceProperty, so every use below is
        // null-safe and the callbacks do not keep it alive.
        val weakDialog by WeakReferenceProperty<Dialog> {
            LoadingDialog.build(activity, activity.getString(R.string.home_card_item_player_so_loading))
        }
        // The dialog is made non-cancelable so the user cannot dismiss it while the load is
        // running; only onLoaded or onError closes it.
        weakDialog?.setCancelable(false)
        weakDialog?.show()
        DynamicPlayerSoManager.getInstance(activity)
            .load("javaClass", object : DynamicSoLoadListener {
                override fun onLoaded() {
                    weakDialog?.dismiss()
                    val shareUrl = ShareResourceUtils.getShareVideoUrlOrEmpty(item)
                    // The detail screen is started for a result with request code 1, so the
                    // hosting activity receives the result, not this adapter.
                    activity.startActivityForResult(
                        ShareResourceDetailVideoActivity.buildIntent(
                            activity,
                            shareUrl,
                            item,
                            from = 2,
                        ),
                        1
                    )
                }

                // A failed load only closes the dialog; no screen opens and no error is shown
                // here.
                override fun onError(error: Throwable) {
                    weakDialog?.dismiss()
                }
            })
    }

    /**
     * The trailing "more" cell is always present, so an empty dataList still yields one item.
     */
    override fun getItemCount(): Int = dataList.size + 1

    override fun getItemViewType(position: Int): Int {
        return if (position == dataList.size) {
            // trailing "more" item
            1
        } else {
            val data = dataList[position]
            // Non-special items get type 0. Type 1 is used only for the last index.
            if (ShareResourceUtils.isSpecialResource(data)) {
                3
            } else {
                0
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The tracer is scoped "home"/"slide"/slideKey and is notified through the scroll
        // manager's layout-change callback.
        exposureTrace.initialize(recyclerView, "home", "slide", slideKey)
        scrollChangeManager.also {
            it.bindScrollContainer(recyclerView)
            it.addCallback(exposureTrace.onLayoutChangeCallback)
        }
        // The outer-list hookup runs as a high-priority scheduled task and only on API 23 and
        // above. Below that level, exposures are re-checked only by this list's own layout
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TaskSchedulerImpl.submitHigh(HomeScrollListenTask(recyclerView, this))
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        removeHomeScrollListener()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // At the trailing index getOrNull returns null, so the "more" cell is never bound here;
        // its text and click listener are set once in onCreateViewHolder.
        val data = dataList.getOrNull(position) ?: return
        if (holder is AggregationViewHolder) {
            holder.bind(data)
            holder.itemView.setOnClickListener {
                val activity = holder.itemView.context as? FragmentActivity ?: return@setOnClickListener
                // Navigation happens before the click event is logged. The event name becomes
                // ytb_resource_click for items whose YouTube info reports isFromYoutubeCrack.
                openResourceItem(data, activity)
                EventTraceReporter.logActionWithScope(
                    if (data.youtubeInfo?.isFromYoutubeCrack() == true) "ytb_resource_click" else "resource_click",
                    "home",
                    "slide",
                    slideKey,
                ) {
                    ShareResourceUtils.fillTraceParams(this, data)
                }
                ResourceActionUtil().trackClick(data.reportServerShortUrl)
            }
            exposureTrace.trackView(holder.itemView, data)
        }
        if (holder is SlideAdViewHolder) {
            holder.bind()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than 3 or 0 falls into the "more" branch, which matches the 1
        // returned for the last index.
        return when (viewType) {
            3 -> {
                val view = inflater.inflate(R.layout.home_slide_item_feed_ad, parent, false)
                SlideAdViewHolder(view, positionLiveData)
            }
            0 -> {
                val view = inflater.inflate(R.layout.res_aggregation_type_item_layout, parent, false)
                AggregationViewHolder(slideKey, view, positionLiveData)
            }
            else -> { // "more" item
                val view = inflater.inflate(R.layout.item_more_layout, parent, false)
                // The label is set once when the holder is created, because binding skips this
                // position.
                view.findViewById<TextView?>(R.id.tv_more)?.text = view.resources.getString(R.string.home_slide_more)
                view.setOnClickListener {
                    clickListener?.invoke(it)
                }
                ShareResourceItemViewHolder(view)
            }
        }
    }

    private class HomeScrollListenTask(
        private val recyclerView: RecyclerView,
        private val adapter: AggregationInnerAdapter
    ) : BaseTask("listen_rv_home_scroll") {
        /**
         * The outer list is looked up by resource name at run time. If the name does not resolve,
         * the method returns before the listener or the tab observer is set up.
         */
        override fun performStart() {
            val resId = kotlin.runCatching {
                recyclerView.resources.getIdentifier("rv_home", "id", BaseShellApplication.getInstance().packageName)
            }.getOrNull() ?: return
            (recyclerView.context.baseContext(FragmentActivity::class.java))?.findViewById<RecyclerView>(
                resId
            )?.let { homeRecyclerView ->
                adapter.removeHomeScrollListener()
                val listener = RecyclerScrollListener(homeRecyclerView, adapter)
                homeRecyclerView.addOnScrollListener(listener)
                adapter.homeScrollTarget = homeRecyclerView
                adapter.homeScrollListener = listener
            }
            // Only the first fragment whose class name contains HomeCardFragment is used. Each
            // change of its secondaryTab triggers a recheck of pending exposures.
            val item = (recyclerView.context.baseContext(FragmentActivity::class.java) as? FragmentActivity)
                ?.supportFragmentManager?.fragments?.filter {
                    it.javaClass.name.contains("HomeCardFragment")
                }?.getOrNull(0) ?: return
            item.findViewModel<MainTabViewModel>()?.secondaryTab?.observe {
                adapter.exposureTrace.checkPendingViews()
            }
        }

        /**
         * Walks the ContextWrapper chain and returns the first context that is an instance of
         * target. It returns null when the context is not a wrapper or no wrapper in the chain
         * matches.
         */
        private fun Context?.baseContext(target: Class<out Activity>): Activity? {
            var ctx = this as? ContextWrapper
            while (ctx != null) {
                if (target.isInstance(ctx)) {
                    return ctx as Activity
                }
                ctx = ctx.baseContext as? ContextWrapper
            }
            return null
        }

        private class RecyclerScrollListener(
            private val scrollView: RecyclerView,
            private val adapter: AggregationInnerAdapter
        ) : RecyclerView.OnScrollListener() {
            private var lastOffset = 0f

            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                // The check runs only when a drag starts, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    val offset = scrollView.computeVerticalScrollOffset().toFloat()
                    // scrollRange is the largest reachable offset: content height minus visible
                    // height.
                    val scrollRange = scrollView.computeVerticalScrollRange() - scrollView.computeVerticalScrollExtent()
                    // A recheck happens after moving at least the debounce distance since the last
                    // recheck, or when at the bottom or the top. For example, with a distance of
                    // 200, moving from 0 to 150 is skipped, while 0 to 250 triggers a recheck and
                    // stores 250.
                    if (abs(offset - lastOffset) >= ResourceExposureEventTrace.getVerticalDebounceDistance() ||
                        offset >= scrollRange ||
                        offset <= 0
                    ) {
                        adapter.exposureTrace.checkPendingViews()
                        lastOffset = offset
                    }
                }
            }
        }
    }
}
