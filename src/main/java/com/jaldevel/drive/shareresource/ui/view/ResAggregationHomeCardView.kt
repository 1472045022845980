/*
 * Shows a home-screen card listing aggregated resources in a RecyclerView and lets the user follow
 * or unfollow their authors. List data arrives either from the PreFetchManager callback or, on
 * refresh, from GetResAggregationUseCase once MetaDeepLinkManager has fetched its params. Both
 * paths bind the list into the adapter, mark fetchDataSuccess and try to log a single show event.
 * Follow taps go through a FollowViewModel kept in a registry-wide store, and its results,
 * observed from init, update the adapter. A successful follow started from this card also reloads
 * the following-resources list.
 */
package com.jaldevel.drive.shareresource.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.AppVisibilityListener
import com.jaldevel.drive.business.widget.common.SpacingItemDecoration
import com.jaldevel.drive.business.widget.customrecyclerview.OnRefreshListener
import com.jaldevel.drive.extension.ViewModelStoreHolder
import com.jaldevel.drive.extension.ViewModelStoreRegistry
import com.jaldevel.drive.shareresource.R
import com.jaldevel.drive.shareresource.domain.usecase.GetHomeFollowingResourcesUseCase
import com.jaldevel.drive.shareresource.domain.usecase.GetResAggregationUseCase
import com.jaldevel.drive.shareresource.meta.applinks.MetaDeepLinkManager
import com.jaldevel.drive.shareresource.model.FollowInfoItem
import com.jaldevel.drive.shareresource.prefetch.PreFetchManager
import com.jaldevel.drive.shareresource.ui.ShareResourceFeedSortFragmentRich
import com.jaldevel.drive.shareresource.ui.UserProfileActivity
import com.jaldevel.drive.shareresource.ui.adapter.ResAggregationAdapter
import com.jaldevel.drive.shareresource.viewmodel.FollowDialogHelper
import com.jaldevel.drive.shareresource.viewmodel.FollowViewModel
import com.jaldevel.drive.statistics.clickEventTrace
import com.jaldevel.drive.statistics.logShowEvent
import com.jaldevel.drive.util.PixelUtils
import com.torsavio.kotlin.extension.d

/**
 * 首页资源聚合卡片
 */
class ResAggregationHomeCardView(
    context: Context,
    attrs: AttributeSet?,
    owner: LifecycleOwner,
) : FrameLayout(context, attrs), OnRefreshListener {

    /**
     * Resolves to null when the context is not a FragmentActivity, and then every follow action
     * below does nothing. The store is keyed by the view model's class name, so every card that
     * uses the registry gets the same FollowViewModel.
     */
    private val followViewModel: Lazy<FollowViewModel>? by lazy {
        val activity = context as? FragmentActivity
        activity?.let { activityOwner ->
            // one ViewModelStore per view model class, shared between owners
            val name = FollowViewModel::class.java.name
            val holder = if (ViewModelStoreRegistry.stores.keys.contains(name)) {
                ViewModelStoreRegistry.stores[name]!!
            } else {
                ViewModelStoreHolder().also { ViewModelStoreRegistry.stores[name] = it }
            }
            holder.attachOwner(activityOwner)
            // NewInstanceFactory builds FollowViewModel through its no-argument constructor the
            // first time value is read, then keeps it in the shared store.
            ViewModelLazy(
                FollowViewModel::class,
                { holder.viewModelStore },
                { ViewModelProvider.NewInstanceFactory() }
            )
        }
    }
    /**
     * Tags follow changes made from this card, so the observer can tell them apart from results
     * started by other pages that share the view model.
     */
    private val fromPage: String by lazy { this.javaClass.name }
    /**
     * Stores the tapped item so the result observer can match it by id. It does nothing until
     * viewOwner has been set in init. An item that is already followed asks for confirmation
     * before changing; any other item changes at once.
     */
    private val followListener: (FollowInfoItem, (isFollow: Boolean) -> Unit) -> Unit =
        { followInfoItem, doFollowOrCancel ->
            this.followInfoItem = followInfoItem
            viewOwner?.let {
                if (followInfoItem.isFollowing) {
                    FollowDialogHelper.showUnfollowConfirm(context as Activity) { confirm ->
                        if (confirm) {
                            handleChangeFollowState(followInfoItem)
                        }
                    }
                } else {
                    handleChangeFollowState(followInfoItem)
                }
            }
        }

    private val onUserClickListener: (FollowInfoItem) -> Unit by lazy {
        { followInfoItem ->
            (context as Activity?)?.let {
                UserProfileActivity.open(it, followInfoItem)
            }
        }
    }

    private val adapter: ResAggregationAdapter by lazy {
        ResAggregationAdapter(followListener, onUserClickListener)
    }

    /**
     * Last item whose follow button was tapped. While it is null, the observer ignores every
     * result.
     */
    private var followInfoItem: FollowInfoItem? = null

    /**
     * Becomes true once any list has been bound, and it gates the show event.
     */
    private var fetchDataSuccess = false

    private var viewOwner: LifecycleOwner? = null

    private fun handleChangeFollowState(followInfoItem: FollowInfoItem) {
        followViewModel?.value?.changeFollowState(followInfoItem, fromPage)
    }

    constructor(context: Context, viewOwner: LifecycleOwner) : this(context, null, viewOwner)

    init {
        inflate(context, R.layout.layout_res_aggregation_home_card_view, this)
        findViewById<RecyclerView>(R.id.rv_res_card)?.apply {
            itemAnimator = null
            layoutManager = LinearLayoutManager(context)
            adapter = this@ResAggregationHomeCardView.adapter
            addItemDecoration(SpacingItemDecoration(1, PixelUtils.dp2px(7f)))
        }
        viewOwner = owner
        // For example, tapping follow on item 5 gives a result with id 5, success, isFollowing and
        // the same fromPage, so the card reloads following resources, traces the click and updates
        // the adapter. An unfollow or a failed result for id 5 only updates the adapter.
        followViewModel?.value?.changeFollowStateResult?.observe(owner) { result ->
            if (this@ResAggregationHomeCardView.followInfoItem?.id == result.info.id) {
                if (result?.isSuccess == true && result.info.isFollowing && result.fromPage == fromPage) {
                    fetchFollowingRes()
                    clickEventTrace("follow_success", "home") {
                        to("uid", result.info.id)
                    }
                }
                adapter.updateFollowState(result.info)
            }
        }
        // Binds the prefetched list whenever PreFetchManager delivers it, following the same path
        // as a network refresh.
        PreFetchManager.instance.registerCallback {
            "do fetch callback ".d("qqqq")
            adapter.bindResponse(it)
            fetchDataSuccess = true
            reportShowSuccessEvent()
        }
        ShareResourceFeedSortFragmentRich.preLoad(context as? FragmentActivity)
    }

    override fun onRefresh() {
        // Clears the flag shared by all cards, so each refresh can report one more show event.
        isReportedShowSuccessEvent = false
        registerAppVisibilityListener()
        viewOwner?.let { owner ->
            MetaDeepLinkManager.fetchParams {
                val useCase = GetResAggregationUseCase(context, 1, 9, 2)
                useCase.getAction().invoke().observe(owner, { list ->
                    list?.let {
                        adapter.bindResponse(it)
                        fetchDataSuccess = true
                        reportShowSuccessEvent()
                    }
                })
            }
        }
    }

    /**
     * Asks the adapter to refresh from local state, with no request.
     */
    override fun onLocalRefresh() {
        adapter.refreshLocal()
    }

    fun loadPreFetchData() {
        PreFetchManager.instance.registerCallback {
            "do fetch callback ".d("qqqq")
            adapter.bindResponse(it)
            fetchDataSuccess = true
            reportShowSuccessEvent()
        }
    }

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance of this card in the
         * process. One report covers all cards until a refresh or the app going to the background
         * resets it.
         */
        private var isReportedShowSuccessEvent = false
    }

    private fun fetchFollowingRes() {
        viewOwner?.let { owner ->
            val useCase = GetHomeFollowingResourcesUseCase(context)
            useCase.getAction().invoke().observe(owner) {
                // The adapter's resources are replaced only when the call succeeded, errorNo is 0
                // and detail is not null. Otherwise the current list stays.
                if (it?.isSuccess() == true && it.errorNo == 0) {
                    it.data?.detail?.let { list ->
                        adapter.setResources(list)
                    }
                }
            }
        }
    }

    private var appVisibilityListener: VisibilityListener? = null

    private fun registerAppVisibilityListener() {
        // Adds at most one listener per card, however often onRefresh runs.
        if (appVisibilityListener == null) {
            appVisibilityListener = VisibilityListener()
            appVisibilityListener?.let { ActivityLifecycleManager.addVisibilityListener(it) }
        }
    }

    inner class VisibilityListener : AppVisibilityListener {
        /**
         * Going to the background clears the flag. Coming back logs the show event again once data
         * has loaded.
         */
        override fun onVisibilityChange(isVisible: Boolean) {
            if (isVisible) {
                reportShowSuccessEvent()
            } else {
                isReportedShowSuccessEvent = false
            }
        }
    }

    private fun reportShowSuccessEvent() {
        // For example, after a refresh clears the flag, the first bind logs the event and sets the
        // flag, and later binds log nothing until the flag is cleared again.
        if (!isReportedShowSuccessEvent && fetchDataSuccess) {
            logShowEvent("home_slide_show_successful")
            isReportedShowSuccessEvent = true
        }
    }
}
