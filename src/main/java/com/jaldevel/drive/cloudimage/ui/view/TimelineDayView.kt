/*
 * Shows a day-by-day timeline of media as a grid inside a pull-to-refresh layout. A PagedAdapter
 * mixes date section rows with thumbnail cells, and a header factory supplies the header and ad
 * row. init must run first: it registers the lifecycle observer, shows the loading empty view,
 * sets up the RecyclerView and drag selection, and then builds the adapter and pull header.
 * getTimelineData then observes the view model's paged data once and submits each list it emits.
 * Adapter selection callbacks drive edit mode, pull enabling and the OnSelectedListener. Thumbnail
 * load events feed a ThumbnailMonitor, which reports when the lifecycle pauses.
 */
package com.jaldevel.drive.cloudimage.ui.view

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
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.ads.AdManager
import com.cyviren.compass.base.imageloader.GlideLoadingListener
import com.jaldevel.drive.base.imageloader.ImageViewLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.jaldevel.drive.business.widget.SelectionAnimator
import com.jaldevel.drive.business.widget.TimelineFilter
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.business.widget.dragselect.singledragselect.bindTag
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectedStatus
import com.jaldevel.drive.business.widget.paging.TimelineUniversalItemView
import com.jaldevel.drive.business.widget.paging.ViewHolderFactory
import com.jaldevel.drive.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.jaldevel.drive.business.widget.recyclerview.GridSpacingDecoration
import com.jaldevel.drive.business.widget.recyclerview.StateRecyclerViewContainer
import com.jaldevel.drive.business.widget.recyclerview.PositionSelectionTag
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
import com.jaldevel.drive.monitor.performance.isLowDevice
import com.jaldevel.drive.ui.cloudfile.FileCategory
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.EmptyView
import com.torsavio.united.core.os.livedata.LiveDataMediator
import com.torsavio.united.core.os.waitFor
import com.torsavio.united.core.util.format.FormatUtils
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.torsavio.united.widget.textview.applyStyle
import java.util.Locale
import java.util.LinkedHashMap
import kotlin.math.roundToInt

class TimelineDayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : GestureScalePullToRefreshLayout(context, attrs), LifecycleObserver {

    /**
     * The container is created and added as a child during construction, so recyclerView can be
     * read from it lazily at any later point.
     */
    private val stateRecyclerViewContainer = StateRecyclerViewContainer(context).also { addView(it) }
    private val recyclerView by lazy { stateRecyclerViewContainer.recyclerView }

    /**
     * Makes getTimelineData observe the paged data only once; nothing in this class resets it, so
     * every later call returns at once.
     */
    private var dataIsLoad = false
    private var onItemClickListener: ((MediaItem, View, Int) -> Unit)? = null
    private var onScrollStateChangedListener: ((Int) -> Unit)? = null
    private var onGetDataListener: ((Int) -> Unit)? = null

    /**
     * Resolved from the skin common background color; used both as the placeholder cell background
     * and as the video duration text color.
     */
    private val whiteColor by lazy { ContextCompat.getColor(context, R.color.skin_common_bg_color) }
    private val headerViewFactory by lazy { TimelineHeaderViewFactory(context) }

    /**
     * The shared adapter config. Item spacing is half a dp rounded to whole pixels: density 3.0
     * gives 1.5, which rounds to 2 px, and density 2.0 gives 1 px. config.spanSize feeds the grid
     * layout manager, the span lookup and drag selection alike.
     */
    private val config = PagedAdapter.AdapterConfig<PagingItem>(
        context = context,
        logTag = LogTag.create("TimelineDayView"),
        itemSpacing = (context.resources.displayMetrics.density * 0.5f).roundToInt(),
        dynamicSpanSize = true,
        specificSpanCount = 4
    )

    private var onSelectedListener: OnSelectedListener? = null
    private var isEditModel = false

    /**
     * Defaults to a no-op so onScrolled can call it without a null check.
     */
    private var onScrollListener: (dx: Int, dy: Int) -> Unit = { _, _ -> }

    override fun isEditModel(): Boolean {
        return isEditModel
    }

    override fun setEditModel(editModel: Boolean) {
        // While the view is disabled, requests to enter edit mode are dropped, but leaving edit
        // mode always goes through. The adapter is switched before the local flag is updated.
        if (!isEnabled && editModel) return
        dayViewViewAdapter?.setEditModel(editModel)
        isEditModel = editModel
    }

    private val selectedAnimalHelper = SelectionAnimator()
    private val thumbMonitor = ThumbnailMonitor()
    /**
     * A single listener instance is passed to every data cell's load, so all thumbnail events land
     * in the same monitor.
     */
    private val glideLoadingListener = ThumbnailLoadingListener(thumbMonitor)

    /**
     * Adapts image-loading callbacks to the monitor: each load start is counted through
     * onThumbnailLoaded and each failure is reported with a fixed error code. Ready and cleared
     * events are ignored.
     */
    class ThumbnailLoadingListener(
        private val thumbMonitor: ThumbnailMonitor,
    ) : GlideLoadingListener<Any> {
        override fun onLoadStarted(imageView: View, placeholder: Drawable?) {
            thumbMonitor.onThumbnailLoaded()
        }

        override fun onResourceReady(imageView: View, resource: Any) {}
        override fun onLoadCleared(imageView: View, placeholder: Drawable?) {}

        override fun onLoadFailed(errorView: View, placeholder: Drawable?) {
            thumbMonitor.reportError(60005)
        }
    }

    /**
     * Binds date section rows; any item that is not a MonthSectionItem leaves the row untouched.
     */
    internal class SectionItemViewHolder(
        itemView: View,
        private val tvDate: TextView,
        private val timelineDayView: TimelineDayView,
        private val imgCheckBox: ImageView
    ) : PagedAdapter.ItemViewHolder(itemView) {
        override fun bindItem(
            position: Int, item: PagingItem?, animate: Boolean, selectedStatus: SelectedStatus
        ) {
            if (item !is MonthSectionItem) {
                return
            }
            tvDate.applyStyle(R.color.color_D1D1D1)
            // Month and day are zero-padded under the English locale, so month 3 and day 7 become
            // 03 and 07 before going into the date string resource.
            tvDate.text = timelineDayView.context.getString(
                R.string.date_yyyy_mm_dd,
                item.year.toString(),
                String.format(Locale.ENGLISH, "%02d", item.month),
                String.format(Locale.ENGLISH, "%02d", item.day),
            )
            // The checkbox shows only when animate is true, and its drawable level is set from
            // selectedStatus.status so the level reflects the section's selection state.
            if (animate) {
                imgCheckBox.show()
            } else {
                imgCheckBox.hide()
            }
            imgCheckBox.imageLevel = selectedStatus.status
        }
    }

    /**
     * Binds thumbnail grid cells. A null item gets a placeholder, a MediaItem gets a full bind,
     * and any other item type is left as it was.
     */
    internal class DataItemViewHolder(
        itemView: View,
        private val timelineDayView: TimelineDayView
    ) : PagedAdapter.ItemViewHolder(itemView) {

        private val universalItemView: TimelineUniversalItemView =
            itemView.findViewById(R.id.timeline_grid_item_view)

        override fun bindItem(
            position: Int,
            item: PagingItem?,
            animate: Boolean,
            selectedStatus: SelectedStatus
        ) {
            // A null item is a page slot that has no data yet: it gets a solid background and the
            // placeholder color, and every overlay is hidden.
            if (item == null) {
                universalItemView.tvDuration?.hide()
                universalItemView.tvGif?.hide()
                universalItemView.setBackgroundColor(timelineDayView.whiteColor)
                universalItemView.imgThumbnail?.apply {
                    show()
                    setImageResource(R.color.timeline_item_placeholder)
                }
                universalItemView.imgSelectedStatusView?.hide()
                universalItemView.imgStatus?.hide()
            } else if (item is MediaItem) {
                val file = item.media
                // Decided from the file path alone.
                val isGif = FileType.isSimpleGif(file.path)
                universalItemView.imgThumbnail?.let { imageView ->
                    imageView.show()
                    ImageViewLoader.load(
                        imageView = imageView,
                        context = timelineDayView.context,
                        path = file.path,
                        md5 = file.md5,
                        isLocalFile = file.isLocalFile,
                        type = if (timelineDayView.context.isLowDevice()) {
                            // Devices flagged as low-end request the smaller thumbnail size.
                            ThumbnailSizeType.THUMBNAIL_SIZE_64
                        } else {
                            ThumbnailSizeType.THUMBNAIL_SIZE_96
                        },
                        loadingListener = timelineDayView.glideLoadingListener
                    )
                }

                universalItemView.tvDuration?.let { view ->
                    view.setVisible(file.category == FileCategory.VIDEO.ordinal && file.duration > 0)
                    view.text = FormatUtils.formatDuration(file.duration, false)
                    view.setTextColor(timelineDayView.whiteColor)
                }

                universalItemView.tvGif?.setVisible(isGif)

                // Selection visuals use the drag radius from the shared config and a fixed alpha,
                // animated only when animate is true.
                timelineDayView.selectedAnimalHelper.animateSelection(
                    animate = animate,
                    isSelected = selectedStatus.isSelected,
                    itemView = itemView,
                    statusView = universalItemView.imgSelectedStatusView,
                    thumbView = universalItemView.imgThumbnail,
                    radius = timelineDayView.config.dragRadius,
                    alpha = 0.04f
                )

                // Tags the cell view with its selection position, falling back to 0 when no
                // adapter is set.
                itemView.bindTag(
                    PositionSelectionTag(
                        itemView,
                        timelineDayView.dayViewViewAdapter?.getSelectionPosition(position) ?: 0
                    )
                )
            }
        }
    }

    /**
     * Order matters here. super.init runs first, because the lifecycleOwner and timelineViewModel
     * that later code reads come from it. The adapter is created only after the layout manager, so
     * the span lookup answers 1 until then.
     */
    override fun init(lifecycleOwner: LifecycleOwner, timelineViewModel: TimelineViewModel) {
        super.init(lifecycleOwner, timelineViewModel)
        // Registering here lets the ON_PAUSE handler below report thumbnail stats and stop
        // loading.
        lifecycleOwner.lifecycle.addObserver(this)
        getEmptyView().setLoading(R.string.file_loading)
        getEmptyView().show()
        recyclerView?.run {
            // Removes default item change animations from the grid.
            itemAnimator = null
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            addItemDecoration(GridSpacingDecoration(config.itemSpacing))
            layoutManager = GridLayoutManager(context, config.spanSize).apply {
                // Each position's span comes from the adapter against config.spanSize, so rows
                // such as sections and headers can be wider than a single thumbnail.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) =
                        dayViewViewAdapter?.getSpanSizeAt(position, config.spanSize) ?: 1
                }
            }

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Scroll state and scroll deltas are forwarded to whatever listeners were set,
                    // with no filtering.
                    onScrollStateChangedListener?.invoke(newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    onScrollListener.invoke(dx, dy)
                }
            })

            (this as? DragSelectRecyclerView)?.initDragSelect(
                onSelectionChangeListener = { type, isSelect ->
                    enablePushEvent(false)
                    // only media items (view type 2) take part in drag selection
                    if (dayViewViewAdapter?.getItemViewType(type) == 2) {
                        // The callback's first argument is converted to a data position before
                        // selecting, with 0 used if no adapter exists. Push events are turned off
                        // during selection changes and back on through the drag listener.
                        dayViewViewAdapter?.selectItem(
                            dayViewViewAdapter?.getDataPosition(type) ?: 0, isSelect
                        )
                    }
                },
                onDragListener = { _, _, _ ->
                    enablePushEvent(true)
                },
                specificSpanCount = config.spanSize
            )
        }
        // Builds the adapter, then the pull-to-refresh header, after the RecyclerView is fully
        // configured.
        initAdapter()
        initPullView()
    }

    fun setOnSelectedListener(onSelectedListener: OnSelectedListener) {
        this.onSelectedListener = onSelectedListener
    }

    fun setOnItemClickListener(onItemClickListener: (MediaItem, View, Int) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnScrollStateChangedListener(onScrollStateChangedListener: (Int) -> Unit) {
        this.onScrollStateChangedListener = onScrollStateChangedListener
    }

    fun setOnScrollListener(onScrollListener: (Int, Int) -> Unit) {
        this.onScrollListener = onScrollListener
    }

    fun setOnGetDataListener(onGetDataListener: (Int) -> Unit) {
        this.onGetDataListener = onGetDataListener
    }

    /**
     * Item clicks are passed on only for MediaItem rows. A long click starts drag selection at
     * that item's selection position. Switching the selectable state toggles edit mode and turns
     * pull-to-refresh off for the whole selection session.
     */
    private fun initAdapter() {
        dayViewViewAdapter = PagedAdapter<PagingItem>(
            config,
            initSectionItemView(),
            initDataItemView(),
            headerViewFactory,
            onItemClickListener = { item, view, position ->
                if (item is MediaItem) {
                    onItemClickListener?.invoke(item, view, position)
                }
            },
            onItemLongClickListener = { _, _, position ->
                (recyclerView as? DragSelectRecyclerView)?.dragToStartSelect(
                    true, dayViewViewAdapter?.getSelectionPosition(position) ?: 0
                )
            },
            onSwitchSelectableStateListener = {
                setEditModel(it)
                enablePullEvent(!it)
                if (it) {
                    // Entering selectable mode notifies the listener; leaving it sends no matching
                    // call from here.
                    onSelectedListener?.enterSelectableMode()
                }
            },
            onSelectionChanged = {
                onSelectedListener?.onSelectionChanged(dayViewViewAdapter?.selectedItems?.size ?: 0)
            }
        )
        recyclerView?.adapter = dayViewViewAdapter
    }

    private fun initSectionItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override fun getViewType(): Int {
                // The layout resource id doubles as the adapter view type, which keeps section and
                // data types distinct.
                return R.layout.item_timeline_day_section
            }

            override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder {
                val imgCheckBox = itemView.findViewById<ImageView>(R.id.item_check)
                val tvDate = itemView.findViewById<TextView>(R.id.tv_date)
                return SectionItemViewHolder(itemView, tvDate, this@TimelineDayView, imgCheckBox)
            }
        }
    }

    private fun initDataItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override fun getViewType(): Int {
                return R.layout.item_timeline_grid
            }

            override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder {
                return DataItemViewHolder(itemView, this@TimelineDayView)
            }
        }
    }

    private var headerLottieView: DynamicHostLottieView? = null
    /**
     * Assigned in initAdapter and null before init, which is why every use goes through a safe
     * call.
     */
    private var dayViewViewAdapter: PagedAdapter<PagingItem>? = null

    /**
     * Inflates the refresh header, keeps its animation view, and installs a listener. On each
     * refresh the listener scrolls to the top, plays the animation, queries counts, shows the
     * result and asks the view model to refresh.
     */
    private fun initPullView() {
        val headerView = LayoutInflater.from(context)
            .inflate(R.layout.pull_to_refresh_header, null, false)
        headerLottieView = headerView.findViewById<DynamicHostLottieView>(R.id.header_lottie_view)
        setHeaderView(headerView)

        val headerLoadingView = headerView.findViewById<TextView>(R.id.pull_to_refresh_done_tv)
        headerLoadingView.show()

        // A single mediator is created here and used for the count query of every refresh.
        val liveDataMediatorPair = LiveDataMediator<Pair<Int, Int>>()

        setPullListener(object : CustomPullToRefreshLayout.OnPullListener {
            override fun onRefresh() {
                recyclerView?.scrollToPosition(0)
                headerLottieView?.setSafeMode(true)
                headerLottieView?.playAnimation()

                val pairData =
                    CloudImageQuery(context).queryCountPairs(AccountSession.getUid() ?: "", lifecycleOwner)

                liveDataMediatorPair.bind(pairData) {
                    // The first value of the pair fills the success text, shown as 0 when the
                    // result or pair is null.
                    headerLoadingView.text =
                        resources.getString(R.string.timeline_page_pull_data_success_text, (it?.first ?: 0).toString())
                    // The success text stays visible for 1000 ms before loading stops and the
                    // animation is cancelled.
                    postDelayed({
                        stopLoading()
                        headerLottieView?.cancelAnimation()
                    }, 1000)
                    val curActivity = ActivityLifecycleManager.getTopActivity()
                    // The ad pending flag is set only when the top activity is a FragmentActivity.
                    if (curActivity is FragmentActivity) {
                        AdManager.getManager().setPending(true)
                    }
                }
                context.waitFor(100)
                timelineViewModel.refresh()
            }

            override fun onLoadMore() {}
        })
    }

    fun showAdView(activity: FragmentActivity, isDayView: Boolean) {
        // The ad shows only when the caller says this is the day view and the layout provider's
        // display type is DAY. Its callback re-binds adapter item 0, where the header sits.
        val timelineLayout = timelineViewModel.layoutProvider
        val showAd = isDayView && timelineLayout?.displayType == TimelineDisplayViewType.DAY
        headerViewFactory.bindAd(activity, showAd) {
            dayViewViewAdapter?.notifyItemChanged(0)
        }
    }

    /**
     * Each list the paged LiveData emits is handled in order: the size goes to the data listener,
     * the list goes to the adapter, and then the optional callback runs.
     */
    override fun getTimelineData(resultCallBack: (() -> Unit)?) {
        if (dataIsLoad) return
        dataIsLoad = true
        timelineViewModel.getPagedData().observe(lifecycleOwner) {
            onGetDataListener?.invoke(it.size)
            dayViewViewAdapter?.submitList(it)
            resultCallBack?.invoke()
        }
    }

    override fun updateHeaderLocalMediaInfo(headerLocalMediaInfo: LocalMediaInfo) {
        headerViewFactory.updateLocalMediaInfo(headerLocalMediaInfo)
    }

    override fun updateHeaderTagInfo(newData: List<TagInfo>?) {
        headerViewFactory.updateTags(newData)
    }

    override fun getItemDateTakenByAdapterPosition(adapterPosition: Int): Long {
        // Maps the adapter position to a data position, using 0 if no adapter exists.
        val dataPosition = dayViewViewAdapter?.getDataPosition(adapterPosition) ?: 0
        return (
            when (val item = dayViewViewAdapter?.currentList?.getOrNull(dataPosition)) {
                is MonthSectionItem -> {
                    // A section row has no date of its own, so the next item is used. If data
                    // position 5 is a section, item 6 supplies the date. When that next item is
                    // missing or not a MediaItem, the result is 0L.
                    dayViewViewAdapter?.currentList?.getOrNull(dataPosition + 1)
                }

                else -> {
                    item
                }
            } as? MediaItem
            )?.media?.mDateTaken ?: 0L
    }

    override fun getEmptyView(): EmptyView {
        return stateRecyclerViewContainer.emptyView
    }

    override fun selectAll() {
        dayViewViewAdapter?.selectAll()
    }

    override fun isSelectedAll(): Boolean {
        return dayViewViewAdapter?.isSelectedAll() ?: false
    }

    override fun isShowEmptyView(): Boolean {
        return headerViewFactory.isShowEmptyView()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    override fun getSelectedData(): List<CloudFile> {
        // Only MediaItem entries count; selected section rows are dropped.
        return dayViewViewAdapter?.selectedItems?.mapNotNull { (it as? MediaItem)?.media } ?: listOf()
    }

    override fun getFastScrollerSectionInfo(timelineFilter: TimelineFilter): CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>> {
        // Fast-scroller sections are queried for the current uid with the DAY display type and the
        // given filter.
        return CloudImageQuery(
            context
        ).getFastScrollerSections(
            AccountSession.getUid() ?: "", timelineFilter, TimelineDisplayViewType.DAY
        )
    }

    override fun getTimelineRecyclerView(): RecyclerView {
        return recyclerView
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // The monitor report is sent before loading stops on every pause.
        thumbMonitor.report()
        stopLoading()
    }

    fun getAdapter() = dayViewViewAdapter

    fun goneHeaderView() {
        headerViewFactory.goneView()
        // Item 0 is re-bound so the header row picks up the new visibility.
        dayViewViewAdapter?.notifyItemChanged(0)
    }

    fun showHeaderView() {
        // Same re-bind of item 0 after showing the header.
        headerViewFactory.showView()
        dayViewViewAdapter?.notifyItemChanged(0)
    }

    /**
     * Nothing happens when a scale gesture begins in this view.
     */
    override fun onScaleBeginShow() = Unit
}
