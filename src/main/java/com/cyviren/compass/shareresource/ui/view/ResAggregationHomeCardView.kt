/*
 * Shows a home-screen card: a header layout whose RecyclerView lists resources through
 * ResAggregationAdapter. Data reaches the adapter from HomeSlideDataManager callbacks and from
 * GetResAggregationUseCase on each refresh. Follow taps go from followListener, through an
 * optional unfollow dialog, to a FollowViewModel shared by class name. The result observer set up
 * in init pushes the new follow state back into the adapter. A companion flag shared by all
 * instances limits the "home_slide_show_successful" event to one report until a refresh or a trip
 * to the background resets it.
 */
package com.cyviren.compass.shareresource.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.AppVisibilityListener
import com.cyviren.compass.business.widget.common.SpacingItemDecoration
import com.cyviren.compass.business.widget.customrecyclerview.OnRefreshListener
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.VMStoreRegistry
import com.cyviren.compass.shareresource.domain.usecase.GetHomeFollowingResourcesUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetResAggregationUseCase
import com.cyviren.compass.shareresource.meta.applinks.MetaDeepLink
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.prefetch.HomeSlideDataManager
import com.cyviren.compass.shareresource.ui.ShareResourceFeedSortFragmentRich
import com.cyviren.compass.shareresource.ui.UserProfileActivity
import com.cyviren.compass.shareresource.ui.adapter.ResAggregationAdapter
import com.cyviren.compass.shareresource.viewmodel.FollowViewModel
import com.cyviren.compass.shareresource.viewmodel.showUnfollowDialog
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.util.DensityUtils

/**
 * Res聚合"分享视频"Card视图
 * @param onDataRefreshed 远程数据刷新完毕后的回调
 */
class ResAggregationHomeCardView(
    context: Context,
    attrs: AttributeSet?,
    owner: LifecycleOwner,
    private val onDataRefreshed: () -> Unit
) :
    FrameLayout(context, attrs), OnRefreshListener {
    /**
     * Becomes true once any data has reached the adapter, and stays true; reportShowSuccessEvent
     * reports nothing until then.
     */
    private var fetchDataSuccess: Boolean = false
    /**
     * Last item the user tapped; the follow-result observer ignores results whose id differs from
     * it.
     */
    private var followInfoItem: FollowInfoItem? = null
    /**
     * Set in init; while it is null, follow taps, fetchFollowingRes and onRefresh all do nothing.
     */
    private var viewOwner: LifecycleOwner? = null
    private var appVisibilityListener: AppVisibilityObserver? = null

    // 按 ViewModel 类名共享 VMStore，使同一 FollowViewModel 在多个页面间共用
    private val followViewModel: Lazy<FollowViewModel>? by lazy {
        (context as? FragmentActivity)?.let { activity ->
            val name = FollowViewModel::class.java.name
            // Looks up the store under the class name, or creates and registers one, so every card
            // gets the same FollowViewModel instance whichever activity hosts it; a context that
            // is not a FragmentActivity yields null and disables follow handling.
            val store: VMStore
            if (VMStoreRegistry.getStores().keys.contains(name)) {
                store = VMStoreRegistry.getStores()[name]!!
            } else {
                store = VMStore()
                VMStoreRegistry.getStores()[name] = store
            }
            store.register(activity)
            ViewModelLazy(
                FollowViewModel::class,
                { store.viewModelStore },
                { ViewModelProvider.NewInstanceFactory() }
            )
        }
    }

    companion object {
        /**
         * Lives in the companion, so one report covers every card instance until the flag is
         * cleared.
         */
        private var isReportedShowSuccessEvent = false
    }

    constructor(
        context: Context,
        owner: LifecycleOwner,
        onDataRefreshed: () -> Unit
    ) : this(
        context, null, owner, onDataRefreshed
    )

    /**
     * The second argument is ignored; an item already followed needs confirmation in a dialog,
     * while one not yet followed changes at once.
     */
    private val followListener: (FollowInfoItem, (Boolean) -> Unit) -> Unit = { followInfoItem, _ ->
        this.followInfoItem = followInfoItem
        if (viewOwner != null) {
            if (followInfoItem.isFollowing) {
                // The change is sent only when the dialog callback passes true.
                showUnfollowDialog(context as Activity) { isFollowing ->
                    if (isFollowing) {
                        handleChangeFollowState(followInfoItem)
                    }
                }
            } else {
                handleChangeFollowState(followInfoItem)
            }
        }
    }

    private val onUserClickListener: (FollowInfoItem) -> Unit by lazy {
        { follow: FollowInfoItem ->
            (context as Activity?)?.let {
                UserProfileActivity.startFromFollowInfo(
                    it,
                    follow
                )
            }
        }
    }

    private val adapter: ResAggregationAdapter by lazy {
        ResAggregationAdapter(followListener, onUserClickListener)
    }

    /**
     * Tags follow requests with this class's name, so the observer can tell results started from
     * this card class from those made on other pages.
     */
    private val fromPage: String by lazy {
        this.javaClass.name
    }


    init {
        LayoutInflater.from(context)
            .inflate(R.layout.share_resource_video_header_view, this, true)

        findViewById<RecyclerView>(R.id.rv_resource)?.apply {
            itemAnimator = null
            layoutManager = LinearLayoutManager(context)
            adapter = this@ResAggregationHomeCardView.adapter
            addItemDecoration(SpacingItemDecoration(1, DensityUtils.dpToPx(7f)))
        }

        viewOwner = owner
        // 关注or取消关注后同步更改关注状态
        followViewModel?.value?.changeStateResult?.observe(owner) {
            val current = followInfoItem
            if (current != null && it.info.id == current.id) {
                if (it.isSuccess && it.info.isFollowing && it.fromPage == fromPage) {
                    fetchFollowingRes()
                    EventTraceReporter.clickEventTrace("follow_success", "home") {
                        to("uid", it.info.id)
                    }
                }
                adapter.updateFollowState(it.info)
            }
        }
        // 添加首页首刷回调
        d("这里开始请求home slide数据 ", "")
        // The timestamp is saved before the prefetch callback is registered.
        ShareTimestampStore.setSavedTimestamp(System.currentTimeMillis())

        HomeSlideDataManager.getInstance().addCallback { data ->
            d("do fetch callback ", "qqqq")
            adapter.updateData(data)
            fetchDataSuccess = true
            reportShowSuccessEvent()
        }
        // The activity may be null here when the context is not a FragmentActivity.
        ShareResourceFeedSortFragmentRich.launch(context as? FragmentActivity)
    }

    /**
     * Null results are skipped, and the adapter changes only when the call succeeds with errorNo 0
     * and a non-null detail.
     */
    private fun fetchFollowingRes() {
        val owner = viewOwner ?: return
        GetHomeFollowingResourcesUseCase(context).action.invoke()
            .observe(owner) { result ->
                if (result == null) return@observe
                if (result.isSuccess && result.errorNo == 0) {
                    result.data?.detail?.let {
                        adapter.setFollowingResources(it)
                    }
                }
            }
    }

    private fun registerAppVisibilityListener() {
        // The null check keeps a single observer registered per card, however many refreshes run.
        if (appVisibilityListener == null) {
            val listener = AppVisibilityObserver()
            appVisibilityListener = listener
            ActivityLifecycleManager.addAppVisibilityListener(listener)
        }
    }

    inner class AppVisibilityObserver : AppVisibilityListener {
        override fun onVisibilityChanged(isActivityExist: Boolean) {
            // Coming to the foreground retries the report, which still needs loaded data, while
            // going to the background clears the flag. For example, with data loaded the event
            // fires once, the flag drops when the app is backgrounded, and it fires again on
            // return.
            if (isActivityExist) {
                reportShowSuccessEvent()
            } else {
                isReportedShowSuccessEvent = false
            }
        }
    }

    /**
     * Both conditions must hold, so the event fires at most once between resets, and only after
     * data arrived.
     */
    private fun reportShowSuccessEvent() {
        if (!isReportedShowSuccessEvent && fetchDataSuccess) {
            EventTraceReporter.reportEvent("home_slide_show_successful")
            isReportedShowSuccessEvent = true
        }
    }

    private
    fun handleChangeFollowState(followInfoItem: FollowInfoItem) {
        followViewModel?.value?.changeFollowState(followInfoItem, fromPage)
    }

    /**
     * Each call adds another callback to the manager, repeating the same steps as the one added in
     * init.
     */
    fun loadPreFetchData() {
        HomeSlideDataManager.getInstance().addCallback { data ->
            d("do fetch callback ", "qqqq")
            adapter.updateData(data)
            fetchDataSuccess = true
            reportShowSuccessEvent()
        }

    }

    /**
     * Redraws from the adapter's own data without any request.
     */
    override fun onLocalRefresh() {
        adapter.refresh()
    }

    override fun onRefresh() {
        // Cleared first so the data loaded by this refresh can report the show event again.
        isReportedShowSuccessEvent = false
        registerAppVisibilityListener() // 当从后台进入前台时，统一出发显示事件
        val owner = viewOwner ?: return
        // The request starts only once MetaDeepLink calls back as route-ready.
        MetaDeepLink.onRouteReady {
            val data = GetResAggregationUseCase(context, 1, 9, 2).action.invoke()
            data.observe(owner) {
                if (it != null) {
                    adapter.updateData(it)
                    fetchDataSuccess = true
                    reportShowSuccessEvent()

                }
                // Runs for every emission, null ones included, so the caller hears about the
                // refresh even when no data came back.
                this.onDataRefreshed()
            }
        }
    }
}
