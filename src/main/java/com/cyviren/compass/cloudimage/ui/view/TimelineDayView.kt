/*
 * Shows cloud media as a day-by-day grid with pull-to-refresh, a header and multi-selection. init
 * must run before anything else: it sets up the RecyclerView, the adapter and then the pull
 * header. getTimelineData subscribes once to the view model's paged list and submits each emission
 * to the adapter. View holders read shared fields from this view: whiteColor, config,
 * selectedAnimalHelper, glideLoadingListener and adapter. Header changes rebind adapter item 0.
 */
package com.cyviren.compass.cloudimage.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.database.CursorLiveData
import com.torsavio.united.core.os.VibratorUtils
import com.torsavio.united.core.os.livedata.SingleObserver
import com.torsavio.united.widget.show
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.base.imageloader.GlideLoadingListener
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.business.widget.TimelineSelectedAnimalHelper
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.business.widget.paging.PageDelayProvider
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter
import com.cyviren.compass.business.widget.paging.ViewHolderFactory
import com.cyviren.compass.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.business.widget.recyclerview.SpacingItemDecoration
import com.cyviren.compass.business.widget.recyclerview.StateRecyclerViewContainer
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.cloudimage.model.TimelineDiffConfig
import com.cyviren.compass.cloudimage.model.TimelineDisplayViewType
import com.cyviren.compass.cloudimage.model.TimelineHeaderLocalMediaInfo
import com.cyviren.compass.cloudimage.model.TimelineMediaItem
import com.cyviren.compass.cloudimage.model.TimelineSection
import com.cyviren.compass.cloudimage.tag.model.TagGroup
import com.cyviren.compass.cloudimage.ui.viewmodel.TimelineViewModel
import com.cyviren.compass.cloudimage.widget.OnSelectedListener
import com.cyviren.compass.monitor.ThumbMonitor
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.EmptyView
import kotlin.math.roundToInt

/**
 * Timeline 日视图
 * 展示用户的云端图片/视频的日历时间线视图
 */
class TimelineDayView(context: Context, attrs: AttributeSet?) :
    GestureScalePullToRefreshLayout(context, attrs),
    LifecycleObserver {

    /**
     * Built and added as a child during construction, so the RecyclerView and the empty view exist
     * before init is called.
     */
    private val stateRecyclerViewContainer: StateRecyclerViewContainer =
        StateRecyclerViewContainer(context).apply {
            this@TimelineDayView.addView(this)
        }

    private val recyclerView: RecyclerView by lazy {
        stateRecyclerViewContainer.recyclerView
    }

    internal val whiteColor by lazy {
        ContextCompat.getColor(context, R.color.white)
    }
    private val headerViewFactory by lazy { TimelineHeaderViewFactory(context) }

    /**
     * Null until initAdapter runs inside init. Every use is null-safe, so calls made earlier do
     * nothing.
     */
    private var dayViewViewAdapter: SelectablePagingAdapter<PageDelayProvider>? = null

    /**
     * The third argument is half a dp rounded to whole pixels. For example, density 2.0 gives 1,
     * and density 3.0 gives 1.5, which rounds to 2. config.spanSize and config.itemDividerWidth
     * from this object size the grid and its spacing in init.
     */
    internal val config: SelectablePagingAdapter.SelectionConfig<PageDelayProvider> = SelectablePagingAdapter.SelectionConfig(
        context,
        TimelineDiffConfig.createDiffConfig("TimelineDayView"),
        (context.resources.displayMetrics.density * 0.5f).roundToInt(),
        true,
        4
    )

    /**
     * Guards getTimelineData so the paged list is observed only once. Nothing shown here resets
     * it.
     */
    private var dataIsLoad: Boolean = false

    /**
     * Defaults to a no-op, so onScrolled can call it without a null check.
     */
    private var onScrollListener: (dx: Int, dy: Int) -> Unit = { _, _ -> }

    internal val selectedAnimalHelper: TimelineSelectedAnimalHelper = TimelineSelectedAnimalHelper()

    private var headerLottieView: DynamicHostLottieView? = null

    /**
     * The adapter is still null when this initializer runs, so the value starts false. After that
     * only setEditModel changes it.
     */
    private var isEditModel: Boolean = dayViewViewAdapter?.isMultiSelected() == true

    private val thumbMonitor = ThumbMonitor()
    /**
     * One listener is shared by every data cell. Its counts accumulate in thumbMonitor until
     * onPause flushes them.
     */
    internal val glideLoadingListener = ThumbnailLoadingListener(thumbMonitor)

    private var onItemClickListener: ((TimelineMediaItem, View, Int) -> Unit)? = null
    private var onSelectedListener: OnSelectedListener? = null // 日视图选择监听器
    private var onScrollStateChangedListener: ((Int) -> Unit)? = null
    private var onGetDataListener: ((Int) -> Unit)? = null

    /**
     * 隐藏头部View
     */
    fun goneHeaderView() {
        // Rebinds the first adapter item so the collapsed header state is drawn.
        headerViewFactory.collapseHeader()
        dayViewViewAdapter?.notifyItemChanged(0)
    }

    /**
     * 设置滚动状态变化监听器
     */
    fun setOnScrollStateChangedListener(l: (Int) -> Unit) {
        onScrollStateChangedListener = l
    }

    /**
     * 展示头部View
     */
    fun showHeaderView() {
        headerViewFactory.expandHeader()
        dayViewViewAdapter?.notifyItemChanged(0)
    }

    /**
     * 显示广告
     * @param activity Activity
     */
    fun showAdView(activity: FragmentActivity, condition: Boolean) {
        // A null switcher counts as not the day view, so the ad is requested visible only when the
        // day view is active and the caller's condition holds.
        val switcher = timelineViewModel.getViewSwitcher()
        val isDayView = switcher?.getViewType() == TimelineDisplayViewType.DAY
        // The callback rebinds item 0 so the header picks up the ad change.
        headerViewFactory.showAdView(activity, isDayView && condition) {
            dayViewViewAdapter?.notifyItemChanged(0)
        }
    }

    /**
     * 展示头部信息
     */
    override fun updateHeaderTagInfo(newData: List<TagGroup>?) {
        headerViewFactory.bindTags(newData)
    }


    /**
     * 更新全局媒体信息
     */
    override fun updateHeaderLocalMediaInfo(headerLocalMediaInfo: TimelineHeaderLocalMediaInfo) {
        headerViewFactory.updateLocalMedia(headerLocalMediaInfo)
    }

    /**
     * Wires the adapter callbacks. A long press starts drag selection at the adapter position of
     * the pressed item. Entering selection mode sets edit mode, disables pull-to-refresh and
     * reports a cleared selection; leaving it re-enables pull. Every selection change reports the
     * current selected count, or 0 when there is no adapter.
     */
    private fun initAdapter() {
        // 创建适配器实例
        dayViewViewAdapter =
            SelectablePagingAdapter(config,initSectionItemView() , initDataItemView(), headerViewFactory, onItemClick =  { item, itemView, position ->
                if (item is TimelineMediaItem) {
                    // Only media items reach the click listener; taps on section rows are dropped.
                    onItemClickListener?.invoke(item,itemView,position)
                }
            }, onItemLongClick = { _, _, position ->
                (recyclerView as? DragSelectRecyclerView)?.dragToStartSelect(true,dayViewViewAdapter?.toAdapterPosition(position)?:0)
            }, onSelectModeChanged =  {
                selectionMode->
                setEditModel(selectionMode)
                enablePullEvent(!selectionMode)
                if(selectionMode){
                    // Fires only when selection mode is entered, not when it is left.
                    onSelectedListener?.onSelectionCleared()
                }
            },
                onSelectionChanged = {
                            onSelectedListener?.onItemSelected( dayViewViewAdapter?.selectedItems?.size ?:0)
                }
                )
        // 设置适配器到RecyclerView
        recyclerView.adapter = dayViewViewAdapter
    }

    /**
     * 设置item点击监听器
     * @param l 监听器
     */
    fun setOnItemClickListener(l: (TimelineMediaItem, View, Int) -> Unit) {
        onItemClickListener = l
    }

    /**
     * 设置日视图选择监听器
     * @param l 选择监听器
     */
    fun setOnSelectedListener(l: OnSelectedListener) {
        onSelectedListener = l
    }

    /**
     * The view type is the layout resource id, which the adapter uses to tell data rows from
     * section rows.
     */
    private fun initDataItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override val viewType: Int
                get() = R.layout.item_universal_timeline_data

            override fun createViewHolder(itemView: View): SelectablePagingAdapter.SelectableViewHolder {
                // Passes this view so each holder can read the shared colour, config, listener and
                // selection helper.
                return TimelineDataViewHolder(itemView,this@TimelineDayView)
            }
        }
    }

    /**
     * Sets up the pull header. A refresh scrolls to the top, starts the animation, vibrates for
     * 100 ms and asks the view model to refresh. It also observes the cloud category count; when
     * that arrives, the tip shows the first value of the pair, or "0" when it is null, and loading
     * stops one second later.
     */
    private fun initPullView() {
        val refreshView = LayoutInflater.from(context).inflate(
            R.layout.loading_lottie, null, false
        )
        headerLottieView = refreshView.findViewById(R.id.loading_lottie)
        setHeaderView(refreshView)
        val refreshTip = refreshView.findViewById<TextView>(R.id.refresh_tip)
        refreshTip.show()
        // Created once here and reused by every refresh.
        val countObserver = SingleObserver<Pair<Int, Int>>()
        setPullListener(object : CustomPullToRefreshLayout.OnPullListener {
            override fun onRefresh() {
                recyclerView.scrollToPosition(0)

                headerLottieView?.setSafeMode(true)
                headerLottieView?.playAnimation()
                countObserver.observe(
                    TimelineRepository(context).getCloudMediaCategoryCount(
                        Account.accessToken ?: "", lifecycleOwner
                    )
                ) {
                    refreshTip.text =
                        resources.getString(
                            R.string.timeline_refresh_media_count,
                            it?.first?.toString() ?: "0"
                        )
                    // Stopping waits 1000 ms after the count arrives, so the updated tip stays on
                    // screen for that second.
                    postDelayed({
                        stopLoading()
                        headerLottieView?.cancelAnimation()
                    }, 1000L)

                    // 前台页面为FragmentActivity时刷新时间线广告
                    ActivityLifecycleManager.getTopActivity()?.let {
                        // The timeline ad is refreshed only when the top activity is a
                        // FragmentActivity.
                        if(it is FragmentActivity) {
                            AdManager.instance.timeLineAd.refreshAd(true)
                        }
                    }
                }
                // These run right away on refresh, without waiting for the count result.
                VibratorUtils.vibrate(context, 100L)
                timelineViewModel.refreshMedia()
            }

            override fun onLoadMore() {

            }

        })
    }

    /**
     * Looks up the checkbox and date views once per holder and hands them to
     * TimelineSectionViewHolder, so bind does not search the layout again.
     */
    private fun initSectionItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override val viewType: Int
                get() = R.layout.item_universal_timeline_section

            override fun createViewHolder(itemView: View): SelectablePagingAdapter.SelectableViewHolder {
                val imgCheckBox = itemView.findViewById<ImageView>(R.id.img_checkbox)
                val tvDate = itemView.findViewById<TextView>(R.id.tv_date)
                return TimelineSectionViewHolder(itemView,tvDate,this@TimelineDayView,imgCheckBox)
            }
        }
    }

    override fun onScaleBeginShow() {
    }

    /**
     * 获取适配器
     */
    val adapter: SelectablePagingAdapter<PageDelayProvider>?
        get() = dayViewViewAdapter

    /**
     * 获取空白View
     */
    override val emptyView: EmptyView
        get() = stateRecyclerViewContainer.emptyView

    /**
     * 获取远程分类区域信息
     */
    override fun getFastScrollerSectionInfo(timelineFilter: TimelineFilter)
            : CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>>? {
        // A new repository is created on each call, and the request is tied to the day view type.
        return TimelineRepository(context).getFastScrollerSectionFromCloud(
            Account.accessToken ?: "", timelineFilter, TimelineDisplayViewType.DAY
        )
    }

    /**
     * 获取日期
     */
    override fun getItemDateTakenByAdapterPosition(adapterPosition: Int): Long {
        // Converts the adapter position to a data position. When that item is a section header,
        // the date comes from the next item, which is the first media of that day. For example, a
        // section at data index 5 reads item 6. The result is 0 when there is no adapter, the
        // index is out of range, the item is not media, or mDateTaken is null.
        var dataPosition = dayViewViewAdapter?.toDataPosition(adapterPosition) ?: 0
        val adapterItem = dayViewViewAdapter?.currentList?.getOrNull(dataPosition)
        val adapterItemMedia = if (adapterItem is TimelineSection) {
            dayViewViewAdapter?.currentList?.getOrNull(dataPosition + 1)
        } else {
            adapterItem
        }
        return if (adapterItemMedia is TimelineMediaItem) {
            adapterItemMedia.media?.mDateTaken ?: 0L
        } else 0L
    }

    /**
     * 获取选中的数据
     */
    override fun getSelectedData(): List<CloudFile> {
        // mapNotNull drops selected items that are not media and items whose media is null.
        return dayViewViewAdapter?.selectedItems?.mapNotNull {
            (it as? TimelineMediaItem)?.media
        } ?: emptyList()
    }

    /**
     * 获取当前最新的Data
     */
    override fun getTimelineData(resultCallBack: (() -> Unit)?) {
        // Later calls return at once, and their resultCallBack is never invoked.
        if (dataIsLoad) {
            return
        }
        dataIsLoad = true
        val monthPagedList = timelineViewModel.getMonthPagedList()
        // Every emission reports the list size, submits the list, and then invokes the first
        // caller's callback, so the callback can fire many times.
        monthPagedList.observe(lifecycleOwner) {
            onGetDataListener?.invoke(it.size)
            dayViewViewAdapter?.submitList(it)
            resultCallBack?.invoke()
        }
    }

    /**
     * 获取RecyclerView
     */
    override val timelineRecyclerView: RecyclerView
        get() = recyclerView

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Runs because init registers this view as a lifecycle observer. It flushes thumbnail
        // counts and stops any refresh still in progress.
        thumbMonitor.flush()
        stopLoading()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    override fun init(owner: LifecycleOwner, timelineViewModel: TimelineViewModel) {
        // super.init runs first, before anything that uses timelineViewModel or lifecycleOwner.
        // The empty view shows a loading message until data arrives.
        super.init(owner, timelineViewModel)
        owner.lifecycle.addObserver(this)
        emptyView.setLoading(R.string.string_is_loading)
        emptyView.show()
        // 初始化列表及拖动选择
        recyclerView.let { recyclerView ->
            recyclerView.itemAnimator = null
            // The recycler fills the container in both directions.
            recyclerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            recyclerView.addItemDecoration(SpacingItemDecoration(config.itemDividerWidth))
            // The spanSizeLookup asks the adapter for each position's width and falls back to 1
            // when the adapter does not exist yet.
            val gridLayoutManager = GridLayoutManager(recyclerView.context, config.spanSize)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return dayViewViewAdapter?.getSpanSize(position, config.spanSize) ?: 1
                }
            }
            recyclerView.layoutManager = gridLayoutManager
            // Forwards scroll state and deltas to whichever listeners are set at the time of each
            // event.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    onScrollStateChangedListener?.invoke(newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    onScrollListener.invoke(dx, dy)
                }
            })
            // 设置拖拽选中监听，拖动期间禁用上拉事件
            (recyclerView as? DragSelectRecyclerView)?.initDragSelect(
                { position, isSelected ->
                    enablePushEvent(false)
                    // Push events are disabled on every drag callback, but only rows whose adapter
                    // view type is 2 change selection. Their position is converted to a data
                    // position first, with 0 when there is no adapter. The end callback re-enables
                    // push.
                    if (dayViewViewAdapter?.getItemViewType(position) != 2) return@initDragSelect
                    dayViewViewAdapter?.setItemSelected(
                        dayViewViewAdapter?.toDataPosition(position) ?: 0,
                        isSelected
                    )
                },
                { _, _, _ ->
                    enablePushEvent(true)
                },
                config.spanSize
            )
        }
        // The adapter is created after the layout manager and drag select are set, and the pull
        // header is added last.
        initAdapter()
        initPullView()
    }

    /**
     * 是否多选模式
     */
    override fun isEditModel(): Boolean {
        return isEditModel
    }

    /**
     * 是否全选
     */
    override fun isSelectedAll(): Boolean {
        return dayViewViewAdapter?.isSelectedAll() == true
    }

    /**
     * 是否展示全局信息透出
     */
    override fun isShowEmptyView(): Boolean {
        // Returns the header's hidden state; it does not check whether the list is empty.
        return headerViewFactory.isHeaderHidden()
    }

    /**
     * 全选/反选
     */
    override fun selectAll() {
        // Delegates to the adapter; toggleSelectAll decides whether this selects or clears.
        dayViewViewAdapter?.toggleSelectAll()
    }

    override fun setEditModel(value: Boolean) {
        // A disabled view cannot enter edit mode but can still leave it.
        if(!isEnabled && value){
            return
        }
        // The adapter is updated before the cached flag. With no adapter, only the flag changes.
        dayViewViewAdapter?.setMultiSelected(value)
        isEditModel = value
    }

    fun setOnScrollListener(l: (dx: Int, dy: Int) -> Unit) {
        onScrollListener = l
    }

    fun setOnGetDataListener(l: (Int) -> Unit) {
        onGetDataListener = l
    }

    /**
     * Counts each thumbnail load start and records a fixed error number on each failure.
     * Successful and cleared loads are ignored.
     */
    class ThumbnailLoadingListener(private val thumbMonitor: ThumbMonitor) : GlideLoadingListener<Any> {
        override fun onLoadStarted(view: View, placeholder: Drawable?) {
            thumbMonitor.countCall()
        }

        override fun onLoadFailed(view: View, errorDrawable: Drawable?) {
            // 缩略图加载失败的错误码
            thumbMonitor.recordErrno(60005)
        }

        override fun onResourceReady(view: View, resource: Any) {}

        override fun onLoadCleared(view: View, placeholder: Drawable?) {}
    }
}
