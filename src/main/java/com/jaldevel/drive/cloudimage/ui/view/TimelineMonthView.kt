/*
 * Shows the cloud media timeline as a seven-column month grid inside a pull-to-refresh,
 * pinch-scalable layout. `init` prepares the RecyclerView (layout manager, spacing, scroll
 * forwarding and drag-select), builds the `PagedAdapter` from a month-header factory, a media-cell
 * factory and the shared header factory, and then installs the refresh header. `getTimelineData`
 * subscribes once to the view model's paged list and feeds each emission to the adapter. Selection
 * state lives in the adapter and reaches callers through the listeners and `getSelectedData`.
 * Until `initAdapter` has run, adapter-backed methods fall back to null, 0, false or an empty
 * list.
 */
package com.jaldevel.drive.cloudimage.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.ads.AdManager
import com.cyviren.compass.base.imageloader.GlideLoadingListener
import com.jaldevel.drive.base.imageloader.ImageViewLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.jaldevel.drive.business.widget.SelectionAnimator
import com.jaldevel.drive.business.widget.TimelineFilter
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectUtils
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagedAdapter.AdapterConfig
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectedStatus
import com.jaldevel.drive.business.widget.paging.TimelineUniversalItemView
import com.jaldevel.drive.business.widget.paging.ViewHolderFactory
import com.jaldevel.drive.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.jaldevel.drive.business.widget.recyclerview.GridSpacingDecoration
import com.jaldevel.drive.business.widget.recyclerview.SelectionUtils
import com.jaldevel.drive.business.widget.recyclerview.StateRecyclerViewContainer
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.cloudimage.R
import com.jaldevel.drive.cloudimage.domain.CloudImageQuery
import com.jaldevel.drive.cloudimage.model.LocalMediaInfo
import com.jaldevel.drive.cloudimage.model.LogTag
import com.jaldevel.drive.cloudimage.model.MediaItem
import com.jaldevel.drive.cloudimage.model.MonthSectionItem
import com.jaldevel.drive.cloudimage.model.TimelineDisplayViewType
import com.jaldevel.drive.cloudimage.tag.model.TagInfo
import com.jaldevel.drive.cloudimage.ui.viewmodel.TimelineViewModel
import com.jaldevel.drive.cloudimage.widget.OnSelectedListener
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.monitor.ThumbnailMonitor
import com.jaldevel.drive.monitor.performance.DevicePerformanceUtils
import com.jaldevel.drive.ui.cloudfile.FileCategory
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.EmptyView
import com.torsavio.united.core.os.ContextUtils
import com.torsavio.united.core.os.livedata.LiveDataMediator
import com.torsavio.united.core.util.TextUtils2
import com.torsavio.united.widget.ViewVisibilityUtils
import com.torsavio.united.widget.textview.TextViewStyler
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Also a lifecycle observer, so `ON_PAUSE` reaches `onPause`; the observer is registered in
 * `init`, not at construction.
 */
class TimelineMonthView(context: Context, attrs: AttributeSet?) :
    GestureScalePullToRefreshLayout(context, attrs), LifecycleObserver {

    /**
     * Created and attached as a child during construction, so its RecyclerView and empty view
     * exist before `init`; `recyclerView` and `getEmptyView` both read from this one container.
     */
    private val stateRecyclerViewContainer = StateRecyclerViewContainer(context).apply {
        this@TimelineMonthView.addView(this)
    }

    /**
     * Nullable, which is why every use goes through `?.`; it yields nothing to configure if the
     * container has no RecyclerView.
     */
    private val recyclerView by lazy {
        stateRecyclerViewContainer.recyclerView
    }

    private val defaultDrawable by lazy {
        resources.getDrawable(R.drawable.ic_load_image_default)
    }

    /**
     * Resolved once and reused by every media cell, for the placeholder background and the
     * duration text colour.
     */
    private val whiteColor by lazy {
        ContextCompat.getColor(context, R.color.white)
    }
    /**
     * A single instance is handed to the adapter as its header factory and is also mutated by the
     * ad, tag, local-media and show/gone calls. Those callers then rebind adapter position 0, so
     * the header row sits at position 0.
     */
    private val headerViewFactory by lazy {
        ContentAuthority(context)
    }

    // 下拉刷新头部的lottie
    private var headerLottieView: DynamicHostLottieView? = null

    /**
     * Spacing is half a density-independent pixel, rounded: density 3.0 gives 1.5, which becomes 2
     * px; density 2.0 gives 1 px. `spanSize` 7 is shared by the grid layout manager, the span
     * lookup and the drag-select limit.
     */
    private val config: AdapterConfig<PagingItem> = AdapterConfig(
        context,
        tag = LogTag.tagOf("TimelineMonthView"),
        spacing = (context.resources.displayMetrics.density * 0.5f).roundToInt(),
        enableSpringAnimation = true,
        spanSize = 7,
    )

    /**
     * Null until `initAdapter` runs; every use is null-safe.
     */
    private var monthViewViewAdapter: PagedAdapter<PagingItem>? = null

    /**
     * Entering edit mode is refused while the view is disabled, but leaving it always goes
     * through. The adapter is updated before the field so both hold the same value; with no
     * adapter yet, only the field changes.
     */
    override var isEditModel = false
        set(value) {
            if (!isEnabled && value) {
                // 如果当前是禁用状态，则不能进入编辑模式
                return
            }
            monthViewViewAdapter?.isEditModel = value
            field = value
        }
    private var onSelectedListener: OnSelectedListener? = null
    fun setOnSelectedListener(onSelectedListener: OnSelectedListener) {
        this.onSelectedListener = onSelectedListener
    }

    private var onItemClickListener: ((MediaItem, View, Int) -> Unit)? = null
    fun setOnItemClickListener(onItemClickListener: (MediaItem, View, Int) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    private var onScrollStateChangedListener: ((Int) -> Unit)? = null
    fun setOnScrollStateChangedListener(onScrollStateChangedListener: (Int) -> Unit) {
        this.onScrollStateChangedListener = onScrollStateChangedListener
    }

    private var onScrollListener: (Int, Int) -> Unit = { _, _ -> }
    fun setOnScrollListener(onScrollListener: (Int, Int) -> Unit) {
        this.onScrollListener = onScrollListener
    }

    private var onGetDataListener: ((Int) -> Unit)? = null
    fun setOnGetDataListener(onGetDataListener: (Int) -> Unit) {
        this.onGetDataListener = onGetDataListener
    }

    /**
     * One animator shared by every media cell's bind.
     */
    private val selectedAnimalHelper: SelectionAnimator = SelectionAnimator()

    /**
     * Timing starts on each thumbnail load, failures are reported, and the collected data is
     * flushed in `onPause`.
     */
    private val thumbMonitor: ThumbnailMonitor = ThumbnailMonitor()

    /**
     * One listener instance is passed to every thumbnail load, so all loads feed the same monitor.
     */
    private val glideLoadingListener: GlideListener = GlideListener(this)

    override fun init(owner: LifecycleOwner, timelineViewModel: TimelineViewModel) {
        // Runs the base setup first, then registers for lifecycle events, so `onPause` only fires
        // after `init`.
        super.init(owner, timelineViewModel)
        owner.lifecycle.addObserver(this)
        // The empty view shows a loading message right away, before the paged list has emitted
        // anything.
        getEmptyView().setLoading(R.string.loading)
        ViewVisibilityUtils.show(getEmptyView())

        recyclerView?.apply {
            // With no item animator, `notifyItemChanged(0)` and list diffs rebind in place without
            // the default change animation.
            itemAnimator = null
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Uses the same spacing value as the config, so the gaps match what the adapter was
            // built with.
            addItemDecoration(GridSpacingDecoration(config.spacing))
            val manager = GridLayoutManager(context, config.spanSize).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // The adapter decides how many of the seven columns each position takes;
                        // for example, returning 7 makes that item fill a whole row. Before the
                        // adapter exists, every position takes one column.
                        return monthViewViewAdapter?.getSpanSizeAt(position, config.spanSize) ?: 1
                    }
                }
            }
            layoutManager = manager

            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Forwards the raw RecyclerView scroll state to the optional listener.
                        onScrollStateChangedListener?.invoke(newState)
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Needs no null check, because the listener defaults to a no-op lambda.
                        onScrollListener.invoke(dx, dy)
                    }
                }
            )

            // Drag-select is set up only when the container's RecyclerView is the drag-select
            // subclass. Event pushing is switched off while a drag selects rows and switched back
            // on in `finishDragSelect`, and one drag selects at most `spanSize` positions.
            if (this is DragSelectRecyclerView) {
                // 设置拖拽选择
                initDragSelect(
                    selectPositionCallback = { position: Int, selected: Boolean ->
                        enablePushEvent(false)
                        // 只有组头才处理整组选中
                        if (monthViewViewAdapter?.getItemViewType(position) == 2) {
                            // Converts the adapter position to an index into the submitted list
                            // before selecting the whole month; with no adapter, index 0 is used.
                            monthViewViewAdapter?.setSectionSelected(
                                monthViewViewAdapter?.toListPosition(position) ?: 0, selected
                            )
                        }
                    },
                    finishDragSelect = { _, _, _ ->
                        enablePushEvent(true)
                    },
                    maxSelectCount = config.spanSize
                )
            }
        }
        // The adapter is built after the layout manager and span lookup are in place, and the pull
        // header is installed last.
        initAdapter()
        initPullView()
    }

    /**
     * Clicks are forwarded only for `MediaItem`s, so taps on month headers go no further. A long
     * press starts drag-select at the pressed row's selection position. Entering or leaving
     * selection mode goes through the `isEditModel` setter and turns pull-to-refresh off while
     * editing. Each selection change reports the current selected count, or 0 with no adapter.
     */
    private fun initAdapter() {
        monthViewViewAdapter = PagedAdapter<PagingItem>(
            config,
            initSectionItemView(),
            initDataItemView(),
            headerViewFactory,
            onItemClickListener = { item, view, position ->
                if (item is MediaItem) {
                    onItemClickListener?.invoke(item, view, position)
                }
            },
            onItemLongClickListener = { _: PagingItem, _: View, position: Int ->
                (recyclerView as? DragSelectRecyclerView)?.dragToStartSelect(
                    true,
                    monthViewViewAdapter?.toSelectionPosition(position) ?: 0
                )
            },
            enterSelectedModeListener = { editModel ->
                isEditModel = editModel
                enablePullEvent(!editModel)

                if (editModel) {
                    onSelectedListener?.enterSelectableMode()
                }
            },
            onSelectionChangedListener = {
                onSelectedListener?.onSelectionChanged(monthViewViewAdapter?.selectedItems?.size ?: 0)
            }
        )

        recyclerView?.adapter = monthViewViewAdapter
    }

    /**
     * The section layout resource id doubles as the view type the adapter uses to pick this
     * factory.
     */
    private fun initSectionItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override fun getViewType(): Int {
                return R.layout.item_media_section
            }

            override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder {
                val imgCheckBox = itemView.findViewById<ImageView>(R.id.imgCheckbox)
                val tvDate = itemView.findViewById<TextView>(R.id.tv_time)
                return SectionViewHolder(itemView, tvDate, this@TimelineMonthView, imgCheckBox)
            }
        }
    }

    /**
     * Binds a month header: the title, a checkbox shown only in edit mode, and the checkbox's
     * selection level.
     */
    private class SectionViewHolder(
        itemView: View,
        private val tvDate: TextView,
        private val timelineView: TimelineMonthView,
        private val imgCheckBox: ImageView
    ) : PagedAdapter.ItemViewHolder(itemView) {
        override fun bind(
            position: Int,
            item: PagingItem?,
            isEditModel: Boolean,
            selectedStatus: SelectedStatus
        ) {
            // Rows that are not `MonthSectionItem`s are left as they are.
            if (item !is MonthSectionItem) {
                return
            }

            TextViewStyler.applyStyle(tvDate, R.xml.text_view_hg_sub_title_style)
            // The month is zero-padded to two digits in the English locale, so month 3 becomes
            // "03" and month 11 stays "11".
            tvDate.text = timelineView.context.getString(
                R.string.cloud_image_time_line_section_title,
                item.year.toString(),
                String.format(Locale.ENGLISH, "%02d", (item.month))
            )
            if (isEditModel) {
                ViewVisibilityUtils.show(imgCheckBox)
            } else {
                ViewVisibilityUtils.hide(imgCheckBox)
            }
            // Set on every bind, even while hidden, so the level-list drawable already shows the
            // right state when edit mode reveals it.
            imgCheckBox.imageLevel = selectedStatus.status
        }
    }

    private fun initDataItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override fun getViewType(): Int {
                return R.layout.item_media_data
            }

            override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder {
                return DataItemViewHolder(itemView, this@TimelineMonthView)
            }
        }
    }

    /**
     * Binds one media cell: the thumbnail, the duration badge, the GIF tag, the selection
     * animation and the drag-select position tag.
     */
    private class DataItemViewHolder(
        itemView: View,
        private val timelineView: TimelineMonthView
    ) : PagedAdapter.ItemViewHolder(itemView) {
        private val universalItemView =
            itemView.findViewById<TimelineUniversalItemView>(R.id.main_universal_view)

        override fun bind(
            position: Int,
            item: PagingItem?,
            isEditModel: Boolean,
            selectedStatus: SelectedStatus
        ) {
            // A null item is a position the paged list has not loaded yet. Every sub-view is reset
            // because holders are recycled, so a previous media's badges and selection mark would
            // otherwise stay visible.
            if (item == null) {
                // Bind placeholder when item is null
                universalItemView.tvDuration?.let { ViewVisibilityUtils.hide(it) }
                universalItemView.tvGif?.let { ViewVisibilityUtils.hide(it) }
                universalItemView.setBackgroundColor(timelineView.whiteColor)
                universalItemView.imgThumbnail?.apply {
                    ViewVisibilityUtils.show(this)
                    setImageResource(R.color.image_placeholder)
                }
                universalItemView.imgSelectedStatusView?.let { ViewVisibilityUtils.hide(it) }
                universalItemView.imgStatus?.let { ViewVisibilityUtils.hide(it) }
                return
            }

            if (item !is MediaItem) {
                return
            }
            val data = item.media
            // Whether a file is a GIF is judged from its path alone.
            val showGifTag = FileType.isSimpleGif(data.path)

            // Bind thumbnail
            universalItemView.imgThumbnail?.apply {
                ViewVisibilityUtils.show(this)
                // Low-performance devices load the 64-size thumbnail and other devices the 96-size
                // one; the device check runs on each bind.
                ImageViewLoader.loadThumbnail(
                    this,
                    timelineView.context,
                    path = data.path,
                    md5 = data.md5,
                    isLocalFile = data.isLocalFile,
                    size = if (DevicePerformanceUtils.isLowPerformanceDevice(
                            timelineView.context
                        )
                    ) ThumbnailSizeType.THUMBNAIL_SIZE_64 else ThumbnailSizeType.THUMBNAIL_SIZE_96,
                    loadingListener = timelineView.glideLoadingListener
                )
            }

            // Bind duration
            universalItemView.tvDuration?.apply {
                // category是视频且duration大于0时显示，否则不显示
                ViewVisibilityUtils.setVisible(
                    this,
                    data.category == FileCategory.VIDEO.ordinal && data.duration > 0
                )
                // Text and colour are set even when the badge is hidden.
                text = TextUtils2.TimeFormatter.formatDuration(data.duration, false)
                setTextColor(timelineView.whiteColor)
            }

            // Bind GIF tag
            universalItemView.tvGif?.let { ViewVisibilityUtils.setVisible(it, showGifTag) }

            // Bind selected status
            timelineView.selectedAnimalHelper.animateSelection(
                isEditModel,
                selectedStatus.isSelected,
                itemView,
                universalItemView.imgSelectedStatusView,
                universalItemView.imgThumbnail,
                timelineView.config.selectionColor,
                0.04f
            )

            // Bind drag-select position
            DragSelectUtils.setPositionTag(
                itemView,
                SelectionUtils.SelectionHelpers.PositionSelectionTag(
                    itemView,
                    timelineView.monthViewViewAdapter?.toSelectionPosition(position) ?: 0
                )
            )

        }
    }

    /**
     * The header is inflated without a parent and handed to the base layout. One count mediator is
     * created here and reused by every refresh.
     */
    private fun initPullView() {
        val headerView =
            LayoutInflater.from(context).inflate(R.layout.day_timeline_header_view, null, false)
        headerLottieView = headerView.findViewById(R.id.lottieAniView)
        setHeaderView(headerView)

        val headerViewText = headerView.findViewById<TextView>(R.id.tvHeaderLoading)
        ViewVisibilityUtils.show(headerViewText)

        val query = LiveDataMediator<Pair<Int, Int>>()
        pullListener = object : CustomPullToRefreshLayout.OnPullListener {
            override fun onLoadMore() {
            }

            // Each refresh scrolls to the top, plays the header animation, observes the item
            // counts for the current account, and then calls `timelineViewModel.refresh()` after
            // `pauseFor`.
            override fun onRefresh() {
                recyclerView?.scrollToPosition(0)
                headerLottieView?.setSafeMode(true)
                headerLottieView?.playAnimation()
                query.observeInto(
                    CloudImageQuery(context).queryCounts(
                        AccountSession.getUid().orEmpty(),
                        lifecycleOwner
                    ),
                    onNextAction = { newItemCounts ->
                        val count = newItemCounts?.first ?: 0
                        headerViewText.text = resources.getString(
                            R.string.cloud_face_find_content_count_content,
                            count.toString()
                        )

                        postDelayed({
                            // Loading stops and the animation is cancelled 1000 ms after a count
                            // arrives, which leaves the count text visible for that time.
                            stopLoading()
                            headerLottieView?.cancelAnimation()
                        }, 1000L)

                        if (ActivityLifecycleManager.getTopActivity() is FragmentActivity) {
                            // The ad state is marked loaded only when the top activity is a
                            // `FragmentActivity`.
                            AdManager.instance.adState.isLoaded = true
                        }
                    }
                )
                ContextUtils.pauseFor(context, 100L)
                timelineViewModel.refresh()
            }
        }
    }

    /**
     * Shows the ad only when the layout is in month display and permission is granted; otherwise
     * `false` is passed. The callback rebinds header row 0.
     */
    fun showAdView(activity: FragmentActivity, hasPermission: Boolean) {
        val isMonthViewState = timelineViewModel.layoutProvider?.displayViewType ==
                TimelineDisplayViewType.MONTH
        headerViewFactory.updateAd(
            activity,
            isMonthViewState && hasPermission
        ) {
            monthViewViewAdapter?.notifyItemChanged(0)
        }
    }

    override fun getTimelineData(resultCallBack: (() -> Unit)?) {
        // Guards against a second `observe`, which would add a second observer and submit each
        // list twice.
        if (dataIsLoad) {
            return // 如果数据已加载，则不重复加载数据
        }
        dataIsLoad = true

        // Runs on every emission, not only the first, so `resultCallBack` and the data-size
        // listener fire on each new paged list.
        timelineViewModel.pagedList.observe(lifecycleOwner) {
            onGetDataListener?.invoke(it.size)
            monthViewViewAdapter?.submitList(it)
            resultCallBack?.invoke()
        }
    }

    override fun updateHeaderTagInfo(newData: List<TagInfo>?) {
        headerViewFactory.updateTagInfo(newData)
    }

    override fun updateHeaderLocalMediaInfo(headerLocalMediaInfo: LocalMediaInfo) {
        headerViewFactory.updateLocalMediaInfo(headerLocalMediaInfo)
    }

    /**
     * Finds the date taken for an adapter position. A month header has no date of its own, so the
     * item right after it in the list is used. A missing, non-media or out-of-range item gives 0.
     */
    override fun getItemDateTakenByAdapterPosition(adapterPosition: Int): Long {
        val itemPosition = monthViewViewAdapter?.toListPosition(adapterPosition) ?: 0
        return when (val item = monthViewViewAdapter?.currentList?.getOrNull(itemPosition)) {
            is MonthSectionItem -> {
                // 组头， 需要用组头下面一个数据来判断
                (monthViewViewAdapter?.currentList?.getOrNull(itemPosition + 1) as? MediaItem)?.media?.mDateTaken
                    ?: 0
            }

            is MediaItem -> item.media?.mDateTaken ?: 0L

            else -> 0L
        }
    }

    override fun selectAll() {
       monthViewViewAdapter?.selectAll()
    }

    override fun isSelectedAll(): Boolean {
       return monthViewViewAdapter?.isSelectedAll() ?: false
    }

    /**
     * Month headers may be among the selected items; only `MediaItem`s are kept and mapped to
     * their files.
     */
    override fun getSelectedData(): List<CloudFile> {
        return monthViewViewAdapter?.selectedItems?.mapNotNull {
            (it as? MediaItem)?.media
        } ?: emptyList()
    }

    /**
     * Queries the fast-scroller sections for the current account with the given filter, always in
     * month display.
     */
    override fun getFastScrollerSectionInfo(
        timelineFilter: TimelineFilter
    ): CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>>? {
        return CloudImageQuery(context).queryFastScrollerSectionInfo(
            AccountSession.getUid().orEmpty(),
            queryFilter = timelineFilter,
            displayViewType = TimelineDisplayViewType.MONTH
        )
    }

    override fun getTimelineRecyclerView(): RecyclerView? {
        return recyclerView
    }

    override fun getEmptyView(): EmptyView {
        return stateRecyclerViewContainer.emptyView
    }

    override fun onScaleBeginShow() {
    }

    /**
     * Only load start and load failure feed the thumbnail monitor; ready and cleared events are
     * ignored.
     */
    private class GlideListener(private val timelineView: TimelineMonthView) :
        GlideLoadingListener<Any> {

        override fun onLoadStarted(imageView: View, drawable: Drawable?) {
            // Glide 加载开始时记录开始时间
            timelineView.thumbMonitor.startTiming()
        }

        override fun onLoadFailed(imageView: View, drawable: Drawable?) {
            timelineView.thumbMonitor.reportError(60005)
        }

        override fun onResourceReady(imageView: View, resource: Any) {
        }

        override fun onLoadCleared(imageView: View, drawable: Drawable?) {
        }
    }

    /**
     * Whether the empty view shows is decided by the header factory, not by the list contents.
     */
    override fun isShowEmptyView(): Boolean {
       return headerViewFactory.isShowEmptyView
    }

    fun getAdapter(): PagedAdapter<PagingItem>? {
        return monthViewViewAdapter
    }

    /**
     * Changes the header's visibility and then rebinds row 0 so the change is drawn.
     */
    fun goneHeaderView() {
        headerViewFactory.goneView()
        monthViewViewAdapter?.notifyItemChanged(0)
    }

    /**
     * Same as `goneHeaderView`, but makes the header visible.
     */
    fun showHeaderView() {
        headerViewFactory.showView()
        monthViewViewAdapter?.notifyItemChanged(0)
    }

    /**
     * On pause, flushes the thumbnail monitor and calls `stopLoading`, the same call the refresh's
     * delayed task makes.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // 页面暂停时，上报缩略图监控数据
        thumbMonitor.report()
        stopLoading()
    }

    /**
     * Set to true by the first `getTimelineData` call and never reset in this class, so the paged
     * list is observed at most once per view.
     */
    private var dataIsLoad = false
}
