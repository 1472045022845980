/*
 * Shows cloud media as a pull-to-refresh grid grouped under dated section rows, with a collapsible
 * header row above them, and supports multi-select by tap or drag. `init` wires the grid, the
 * adapter and the pull header. `getTimelineData` then feeds the view model's paged list into the
 * adapter. Each cell binds through one of two view-holder factories, which read shared state from
 * this view (colors, the selection helper, the adapter config). Edit mode moves between the
 * adapter, the pull gesture and the selection listener. Thumbnail load starts and failures are
 * counted in a monitor that is flushed when the owner pauses.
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
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.common.database.CursorLiveData
import com.torsavio.united.core.os.VibratorUtils
import com.torsavio.united.core.os.livedata.SingleObserver
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.showIf
import com.torsavio.united.widget.textview.TextViewUtils
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.base.imageloader.GlideLoadingListener
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.business.widget.TimelineSelectedAnimalHelper
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.business.widget.dragselect.singledragselect.setDragSelectTag
import com.cyviren.compass.business.widget.paging.PageDelayProvider
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter
import com.cyviren.compass.business.widget.paging.SelectedStatus
import com.cyviren.compass.business.widget.paging.TimelineUniversalItemView
import com.cyviren.compass.business.widget.paging.ViewHolderFactory
import com.cyviren.compass.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.business.widget.recyclerview.SpacingItemDecoration
import com.cyviren.compass.business.widget.recyclerview.StateRecyclerViewContainer
import com.cyviren.compass.business.widget.recyclerview.dragselect.ItemTagListener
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
import com.cyviren.compass.monitor.performance.DevicePerformanceChecker
import com.cyviren.compass.ui.cloudfile.FileCategory
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.EmptyView
import java.util.Locale
import kotlin.Pair
import kotlin.math.roundToInt

/**
 * Observes its owner's lifecycle so that it can flush thumbnail statistics and stop loading on
 * pause.
 */
class TimelineMonthView(
    context: Context,
    attrs: AttributeSet?
) : GestureScalePullToRefreshLayout(context, attrs), LifecycleObserver {

    /**
     * Collects thumbnail load calls and failures between pauses.
     */
    private val thumbMonitor = ThumbMonitor()
    /**
     * Shared by every data cell's thumbnail load, so all cells report into the same monitor.
     */
    private val glideLoadingListener = ThumbLoadingListener(this)
    /**
     * Added as a child at construction, so the grid and the empty view exist before `init` runs.
     */
    private val stateRecyclerViewContainer = StateRecyclerViewContainer(context).also { addView(it) }
    private val recyclerView by lazy { stateRecyclerViewContainer.recyclerView }
    private val defaultDrawable by lazy { resources.getDrawable(R.drawable.timeline_icon_imag_load) }
    /**
     * Supplies the header row to the adapter and is also driven directly to show ads, local media
     * info and tags.
     */
    private val headerViewFactory by lazy { TimelineHeaderViewFactory(context) }

    /**
     * Takes the outer view explicitly because a nested class cannot reach the outer instance
     * implicitly; it only reports starts and failures and ignores the other two callbacks.
     */
    private class ThumbLoadingListener(private val timelineMonthView: TimelineMonthView) :
        GlideLoadingListener<Any> {
        /**
         * Counts one call per load attempt, including loads that later fail.
         */
        override fun onLoadStarted(imageView: View, drawable: Drawable?) {
            timelineMonthView.thumbMonitor.countCall()
        }

        /**
         * Records a fixed error number for every failed thumbnail load.
         */
        override fun onLoadFailed(imageView: View, drawable: Drawable?) {
            timelineMonthView.thumbMonitor.recordErrno(60005)
        }

        override fun onResourceReady(imageView: View, resource: Any) {
        }

        override fun onLoadCleared(imageView: View, drawable: Drawable?) {
        }
    }

    private val whiteColor by lazy {
        ContextCompat.getColor(context, R.color.white)
    }

    /**
     * Binds a section title row; its views are looked up once by the factory and passed in.
     */
    private class SectionItemViewHolder(
        view: View,
        private val tvDate: TextView,
        private val timelineMonthView: TimelineMonthView,
        private val imgCheckBox: ImageView
    ) : SelectablePagingAdapter.SelectableViewHolder(view) {

        /**
         * Items of any other type leave the row as it was last bound.
         */
        override fun bind(position: Int, item: PageDelayProvider?, isEditMode: Boolean, selectedStatus: SelectedStatus) {
            if (item !is TimelineSection) return
            val section = item
            TextViewUtils.setTextColorRes(tvDate, R.color.black)
            // The day is zero-padded to two digits under an English locale, so day 5 becomes "05"
            // whatever the device locale; the month is inserted unpadded.
            tvDate.text = timelineMonthView.context.getString(R.string.timeline_section_date,
                section.month.toString(),
                String.format(Locale.ENGLISH, "%02d", section.day))
            if (isEditMode) {
                imgCheckBox.show()
            } else {
                imgCheckBox.gone()
            }
            // The drawable level picks the check-box state image from the section's selection
            // status.
            imgCheckBox.setImageLevel(selectedStatus.status)
        }
    }

    /**
     * Binds one media cell in the grid.
     */
    private class DataItemViewHolder(
        view: View,
        private val timelineMonthView: TimelineMonthView
    ) : SelectablePagingAdapter.SelectableViewHolder(view) {

        private val universalItemView = view.findViewById<TimelineUniversalItemView>(R.id.itemView)

        /**
         * A null item resets the cell to a blank white tile, so a recycled view shows nothing from
         * its previous item.
         */
        override fun bind(position: Int, item: PageDelayProvider?, isEditMode: Boolean, selectedStatus: SelectedStatus) {
            if (item == null) {
                universalItemView.tvDuration?.gone()
                universalItemView.tvGif?.gone()
                universalItemView.setBackgroundColor(timelineMonthView.whiteColor)
                universalItemView.imgThumbnail?.show()
                universalItemView.imgThumbnail?.setImageResource(R.color.transparent)
                universalItemView.imgSelectedStatusView?.gone()
                universalItemView.imgStatus?.gone()

            } else if (item is TimelineMediaItem) {
                val file = item.media
                // Checked from the file path, so a GIF is recognised only by its path.
                val isGif = FileType.isSimpleGif(file.path)
                universalItemView.imgThumbnail?.let {
                    it.show()
                    // Low-performance devices get the 64 size instead of 96 to reduce decoding
                    // cost; every load reports to the shared listener.
                    ImageViewLoader.displayThumbnail(
                        it,
                        timelineMonthView.context,
                        file.path,
                        file.md5,
                        file.isLocalFile,
                        if (DevicePerformanceChecker.isLowPerformanceDevice(timelineMonthView.context)) ThumbnailSizeType.THUMBNAIL_SIZE_64 else ThumbnailSizeType.THUMBNAIL_SIZE_96,
                        timelineMonthView.glideLoadingListener
                    )
                }
                universalItemView.tvDuration?.apply {
                    // The duration label appears only for video files with a positive duration;
                    // the text is still set when the label is hidden.
                    showIf(file.category == FileCategory.VIDEO.ordinal && file.duration > 0L)
                    text = TimeUtils.formatDuration(file.duration, false)
                    setTextColor(timelineMonthView.whiteColor)
                }

                universalItemView.tvGif?.showIf(isGif)
                // Edit mode and the selection state decide how the cell's selection visuals look,
                // scaled against the configured item height with a 0.04 factor.
                timelineMonthView.selectedAnimalHelper.updateSelection(isEditMode, selectedStatus.isSelected(), itemView, universalItemView.imgSelectedStatusView, universalItemView.imgThumbnail, timelineMonthView.config.itemViewHeight, 0.04f)
                // The drag-select tag needs the adapter position, which is converted back from the
                // data position; if there is no adapter it falls back to 0.
                itemView.setDragSelectTag(ItemTagListener(itemView, timelineMonthView.monthViewViewAdapter?.toAdapterPosition(position) ?: 0))
            }
        }
    }

    /**
     * One helper instance is shared by every data cell.
     */
    private val selectedAnimalHelper = TimelineSelectedAnimalHelper()

    internal var headerLottieView: DynamicHostLottieView? = null
    /**
     * 列表 item 点击
     */
    private var onItemClickListener: ((TimelineMediaItem, View, Int) -> Unit)? = null

    /**
     * Receives the size of each list the view model emits.
     */
    private var onGetDataListener: ((Int) -> Unit)? = null

    /**
     * 是否为编辑模式
     */
    private var isEditModel: Boolean = false

    /**
     * 列表滚动回调
     */
    private var onScrollListener: (offsetTop: Int, offsetLeft: Int) -> Unit = { _, _ -> }

    /**
     * 监听回到选中事件
     */
    private var onSelectedListener: OnSelectedListener? = null

    /**
     * Receives the raw RecyclerView scroll state on every change.
     */
    private var onScrollStateChangedListener: ((Int) -> Unit)? = null


    /**
     * Builds the pull header from a layout inflated without a parent and sets the refresh
     * behaviour; it needs `lifecycleOwner` and `timelineViewModel`, so it runs at the end of
     * `init`.
     */
    private fun initPullView() {
        val view = LayoutInflater.from(context).inflate(R.layout.loading_lottie, null, false);
        headerLottieView = view.findViewById(R.id.loading_lottie)

        setHeaderView(view)
        val tvHeaderLoading = view.findViewById<TextView>(R.id.refresh_tip)
        tvHeaderLoading.show()
        // Created once per view and reused for every pull, so each refresh goes through the same
        // observer helper.
        val singleObserver = SingleObserver<Pair<Int, Int>>()
        setPullListener(object : CustomPullToRefreshLayout.OnPullListener {
            // On refresh the grid scrolls to the top, the header animation starts and a count
            // query runs. When the count arrives it is shown in the tip text, the loading header
            // closes a second later, and the timeline ad is flagged for refresh if the top
            // activity is a FragmentActivity.
            override fun onRefresh() {
                recyclerView.scrollToPosition(0)
                headerLottieView?.setSafeMode(true)
                headerLottieView?.playAnimation()
                singleObserver.observe(
                    TimelineRepository(context).getCloudMediaCategoryCount(
                        Account.instance.accessToken ?: "", this@TimelineMonthView.lifecycleOwner,
                    ), observer = {
                        tvHeaderLoading.text = resources.getString(
                            R.string.flush_new_object, "${(it?.first ?: 0)}"
                        )
                        postDelayed({ cancelLoading() }, 1000)
                        val activity = ActivityLifecycleManager.getTopActivity()
                        if (activity is FragmentActivity) {
                            AdManager.instance.timeLineAd.setNeedRefresh(true)
                        }
                    })
                // The vibration and the media refresh run right away and do not wait for the count
                // query.
                VibratorUtils.vibrate(context, 100L)
                timelineViewModel.refreshMedia()
            }

            override fun onLoadMore() {
            }
        })
    }

    /**
     * Stops the pull state and the header animation together, so the animation never runs after
     * the header has closed.
     */
    private fun cancelLoading() {
        stopLoading()
        headerLottieView?.cancelAnimation()
    }

    /**
     * Null until `init` calls `initAdapter`; every caller uses safe calls because of this.
     */
    internal var monthViewViewAdapter: SelectablePagingAdapter<PageDelayProvider>? = null

    /**
     * The layout resource id doubles as the view type that the adapter uses to pick this factory.
     */
    private fun initSectionItemView(): ViewHolderFactory {
        return object : ViewHolderFactory {
            override fun createViewHolder(view: View): SelectablePagingAdapter.SelectableViewHolder {
                val imgCheckBox = view.findViewById<ImageView>(R.id.img_checkbox)
                val tvDate = view.findViewById<TextView>(R.id.tv_date)
                return SectionItemViewHolder(view, tvDate, this@TimelineMonthView, imgCheckBox)
            }

            override val viewType: Int get() = R.layout.item_universal_timeline_section
        }
    }

    /**
     * Same pattern as the section factory, but for media cells, keyed by the data layout id.
     */
    private fun initDataItemView(): ViewHolderFactory {
        return object : ViewHolderFactory{
            override val viewType: Int get() {
                return R.layout.item_universal_timeline_data
            }

            override fun createViewHolder(view: View): SelectablePagingAdapter.SelectableViewHolder {
                return DataItemViewHolder(view, this@TimelineMonthView)
            }

        }

    }

    /**
     * Links the adapter's callbacks to this view. Taps on media are forwarded, a long press starts
     * drag-select at the adapter position, an edit-mode change updates this view and the pull
     * gesture, and a selection change reports the current count.
     */
    private fun initAdapter() {
        monthViewViewAdapter = SelectablePagingAdapter(config, initSectionItemView(),
            initDataItemView(), headerViewFactory, null,
            { item, view, position  ->
                if (item is TimelineMediaItem) {
                    // Taps on non-media rows, such as section titles, are dropped.
                    onItemClickListener?.invoke(item, view, position)
                }
            }, { _, _, position ->
                (recyclerView as? DragSelectRecyclerView)?.dragToStartSelect(
                    true,
                    monthViewViewAdapter?.toAdapterPosition(position) ?: 0)
            }, { isEditMode ->
                setEditModel(isEditMode)
                // Pulling to refresh is turned off while editing so that drags select instead of
                // refreshing.
                enablePullEvent(!isEditMode)
                // Entering edit mode tells the listener that the selection is cleared, so any
                // count it shows starts from zero.
                if (isEditMode) {
                    onSelectedListener?.onSelectionCleared()
                }
            }, {
                onSelectedListener?.onItemSelected(monthViewViewAdapter?.selectedItems?.size ?: 0)
            })
        // Assigned after the layout manager is set, because `init` calls this only after the grid
        // setup.
        recyclerView.adapter = monthViewViewAdapter
    }

    /**
     * Built during construction, before `init`, so the grid setup can read its span and divider
     * values. The pixel value is half a dp rounded, so a density of 3.0 gives 1.5, which rounds to
     * 2.
     */
    internal val config = SelectablePagingAdapter.SelectionConfig(context,
        TimelineDiffConfig.createDiffConfig(TAG), (context.resources.displayMetrics.density * 0.5f).roundToInt(),
        true, 7)

    /**
     * Must be called once with the owner and view model before data is requested. The order is:
     * base setup, lifecycle observer, grid, adapter, then pull header.
     */
    override fun init(owner: LifecycleOwner, timelineViewModel: TimelineViewModel) {
        super.init(owner, timelineViewModel)
        // Registers the ON_PAUSE handler below.
        owner.lifecycle.addObserver(this)
        emptyView.setLoading(R.string.coco_biz_cloud_image_day_view_empty)
        emptyView.show()
        // Item animations are turned off, so each submitted list redraws without animating moves.
        recyclerView.itemAnimator = null
        stateRecyclerViewContainer.recyclerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                config.itemDividerWidth
            )
        )
        val gridLayoutManager = GridLayoutManager(recyclerView.context, config.spanSize)
        // Section and header rows can span several columns; the adapter decides per position, and
        // each row falls back to one column if the adapter does not exist yet.
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return monthViewViewAdapter?.getSpanSize(position, config.spanSize) ?: 1
            }
        })
        recyclerView.layoutManager = gridLayoutManager
        // Forwards raw scroll deltas and state changes to the listeners set on this view.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onScrollListener(dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                onScrollStateChangedListener?.invoke(newState)
            }
        })

        (recyclerView as? DragSelectRecyclerView)?.initDragSelect({ position, selected ->
            enablePushEvent(false)
            monthViewViewAdapter?.let {
                // Only rows of view type 2 are turned into a data position and selected; drags
                // over other rows are ignored. The push event is turned off while dragging and
                // turned back on when the drag ends.
                if (it.getItemViewType(position) == 2) {
                    val newPosition = it.toDataPosition(position)
                    it.setItemSelected(newPosition, selected)
                }
            }
        }, { _, _, _ ->
            enablePushEvent(true)
        }, config.spanSize)
        // The adapter has to exist before the pull header and before any data arrives.
        initAdapter()
        initPullView()
    }

    fun getAdapter() = monthViewViewAdapter
    /**
     * Keeps only the media of selected items, so selected section rows add nothing to the result.
     */
    override fun getSelectedData(): List<CloudFile> {
        return monthViewViewAdapter?.selectedItems?.mapNotNull { (it as? TimelineMediaItem)?.media }
            ?: emptyList()
    }

    /**
     * The empty view depends on whether the header is hidden, not on the list size.
     */
    override fun isShowEmptyView(): Boolean {
        return headerViewFactory.isHeaderHidden()
    }

    private var dataIsLoad: Boolean = false

    /**
     * Subscribes to the paged list only once per view, so repeated calls do nothing. The callback
     * runs on every emission, not only the first one.
     */
    override fun getTimelineData(resultCallBack: (() -> Unit)?) {
        if (dataIsLoad) {
            return
        }
        dataIsLoad = true
        timelineViewModel.getDayPagedList().observe(lifecycleOwner) {
            onGetDataListener?.invoke(it.size)
            monthViewViewAdapter?.submitList(it)
            resultCallBack?.invoke()
        }
    }

    override fun isEditModel(): Boolean {
        return isEditModel
    }

    override fun selectAll() {
        monthViewViewAdapter?.toggleSelectAll()
    }

    override fun isSelectedAll(): Boolean {
        return monthViewViewAdapter?.isSelectedAll() ?: false
    }

    /**
     * Entering edit mode is refused while the view is disabled; leaving it is always allowed.
     */
    override fun setEditModel(enable: Boolean) {
        if (!isEnabled && enable) {
            return
        }
        monthViewViewAdapter?.setMultiSelected(enable)
        isEditModel = enable
    }

    /**
     * 更新头部本地导航的信息
     */
    override fun updateHeaderLocalMediaInfo(headerLocalMediaInfo: TimelineHeaderLocalMediaInfo) {
        headerViewFactory.updateLocalMedia(headerLocalMediaInfo)
    }

    /**
     * 更新头部tag列表
     *
     * @param newData 新的数据
     */
    override fun updateHeaderTagInfo(newData: List<TagGroup>?) {
        headerViewFactory.bindTags(newData)
    }

    fun setOnItemClickListener(l: (TimelineMediaItem, View, Int) -> Unit) {
        this.onItemClickListener = l
    }


    fun setOnScrollListener(l: (offsetTop: Int, offsetLeft: Int) -> Unit) {
        this.onScrollListener = l
    }

    override fun onScaleBeginShow() {
    }


    /**
     * Asks the repository for month-grouped fast-scroller sections from the cloud with the current
     * filter.
     */
    override fun getFastScrollerSectionInfo(timelineFilter: TimelineFilter): CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>>? {
        return TimelineRepository(context).getFastScrollerSectionFromCloud(
            uid = Account.instance.accessToken ?: "",
            timelineFilter = timelineFilter,
            displayViewType = TimelineDisplayViewType.MONTH
        )
    }

    override val emptyView: EmptyView
        get() = stateRecyclerViewContainer.emptyView

    /**
     * Flushes the collected thumbnail statistics and stops any pull loading when the owner pauses.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        thumbMonitor.flush()
        stopLoading()
    }

    override val timelineRecyclerView: RecyclerView
        get() = recyclerView

    /**
     * Finds the date taken for an adapter position. If the row there is a section title, the item
     * right after it is used instead. For example, if adapter position 5 maps to a section at data
     * position 3, the date comes from data position 4. A missing item or a non-media row gives 0.
     */
    override fun getItemDateTakenByAdapterPosition(adapterPosition: Int): Long {
        return (monthViewViewAdapter?.let {
            it.currentList?.getOrNull(it.toDataPosition(adapterPosition)) }
            ?.let { (((it as? TimelineSection)?.let {
                monthViewViewAdapter?.currentList?.getOrNull(monthViewViewAdapter!!.toDataPosition(adapterPosition) + 1)
            } ?: it) as? TimelineMediaItem)?.media?.mDateTaken } ?: 0L)
    }

    /**
     * Ads are shown only when the month view is the active display type and the caller allows
     * them.
     */
    fun showAdView(activity: FragmentActivity, showAd: Boolean) {
        val shouldShowAd = timelineViewModel.getViewSwitcher()?.getViewType() == TimelineDisplayViewType.MONTH && showAd
        this.headerViewFactory.showAdView(activity, shouldShowAd, {
            // Adapter position 0 is redrawn so the header row shows the ad change.
            monthViewViewAdapter?.notifyItemChanged(0)
        })
    }

    /**
     * Expands the header, then redraws adapter position 0 so the row picks up the new state.
     */
    fun showHeaderView() {
        this.headerViewFactory.expandHeader()
        this.monthViewViewAdapter?.notifyItemChanged(0)
    }

    /**
     * Collapses the header, then redraws adapter position 0 so the row picks up the new state.
     */
    fun goneHeaderView() {
        this.headerViewFactory.collapseHeader()
        this.monthViewViewAdapter?.notifyItemChanged(0)
    }

    fun setOnSelectedListener(l: OnSelectedListener) {
        this.onSelectedListener = l
    }
    /**
     * The class name is used as the tag for the diff configuration in `config`.
     */
    companion object {
        private val TAG = TimelineMonthView::class.java.simpleName
    }

    fun setOnScrollStateChangedListener(l: ((Int) -> Unit)) {
        this.onScrollStateChangedListener = l
    }

    /**
     * Called with the item count of each list the view model emits, before the list is submitted.
     */
    fun setOnGetDataListener(l: ((Int) -> Unit)) {
        this.onGetDataListener = l
    }
}
