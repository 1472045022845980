/*
 * Abstract pull-to-refresh container for a timeline list that can draw its contents shrunk and
 * faded while a scale gesture runs. showDoAnimal and goneDoAnimal turn a gesture fraction into
 * scaleRate and mAlpha and then invalidate. dispatchDraw applies both to the canvas around a pivot
 * near the left edge. init must run before onSwitch, because the lazily built fast scroller
 * observer reads the lateinit lifecycleOwner and timelineViewModel. Subclasses provide the
 * RecyclerView, data loading, selection, header updates and per-position dates, which the scroll
 * helpers here combine with the layout manager's positions.
 */
package com.jaldevel.drive.cloudimage.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevel.drive.business.widget.TimelineFastScrollerObserver
import com.jaldevel.drive.business.widget.TimelineFilter
import com.jaldevel.drive.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudimage.model.LocalMediaInfo
import com.jaldevel.drive.cloudimage.tag.model.TagInfo
import com.jaldevel.drive.cloudimage.ui.viewmodel.TimelineViewModel
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.ui.widget.EmptyView
import com.torsavio.kotlin.extension.Tag

import java.util.LinkedHashMap

/**
 * 支持下拉刷新的, 可以巧妙的在使用中增加缩放手势功能
 */
@Tag("GestureScalePullToRefreshLayout")

abstract class GestureScalePullToRefreshLayout(context: Context, attrs: AttributeSet?) :
    CustomPullToRefreshLayout(context, attrs) {

    /**
     * Edit-mode flag, read and written only through isEditModel and setEditModel, which subclasses
     * may override.
     */
    private var isEditModel: Boolean = false

    /**
     * 布局排版的缩放
     *
     */
    private var scaleRate = 1f

    /**
     * Both fields must be set here before anything reaches timelineFastScrollerObserver; otherwise
     * reading the lateinit properties throws.
     */
    open fun init(
        owner: LifecycleOwner,
        timelineViewModel: TimelineViewModel
    ) {
        lifecycleOwner = owner
        this.timelineViewModel = timelineViewModel
    }

    protected lateinit var lifecycleOwner: LifecycleOwner

    protected lateinit var timelineViewModel: TimelineViewModel

    /**
     * 透明度的缩放
     */
    private var mAlpha = 255

    /**
     * Smallest layout scale, reached when the gesture fraction is 0; the fraction adds the
     * remaining 0.3 on top.
     */
    private val scaleRateBase: Float = 0.7f

    private val scaleXBase: Float = 72f

    /**
     * Horizontal scale pivot: 72dp converted to pixels and rounded. At density 3 this is 216.5,
     * truncated to 216.
     */
    private var scaleXCenter: Int = (scaleXBase * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * 首次使用时创建，RecyclerView 为空时为 null
     */
    private val timelineFastScrollerObserver: TimelineFastScrollerObserver? by lazy {
        // Built on first access and then cached, a null result included, so the RecyclerView must
        // exist when onSwitch first runs. Each section filter the observer asks for is forwarded
        // to getFastScrollerSectionInfo.
        getTimelineRecyclerView()?.let {
            TimelineFastScrollerObserver(
                context,
                lifecycleOwner,
                timelineViewModel.timelineFastScrollerSectionLiveData,
                it
            ) { filter ->
                getFastScrollerSectionInfo(filter)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth
    }

    override fun dispatchDraw(canvas: Canvas) {
        // saveCount is taken first so that restoreToCount below pops the alpha layer if one was
        // pushed.
        val count = canvas.saveCount
        // Scales around (scaleXCenter, half the measured height); shr 1 halves the height, so 800
        // gives a pivot y of 400.
        canvas.scale(scaleRate, scaleRate, scaleXCenter.toFloat(), (measuredHeight shr 1).toFloat())
        // An offscreen layer is used only when mAlpha differs from the view's own alpha. mAlpha
        // 255 with alpha 1 draws directly, while mAlpha 128 (about 0.5) draws the children through
        // a layer at 128.
        if (mAlpha / 255f != alpha) {
            canvas.saveLayerAlpha(
                0f,
                0f,
                measuredWidth.toFloat(),
                measuredHeight.toFloat(),
                mAlpha,
                Canvas.ALL_SAVE_FLAG
            )
        }

        super.dispatchDraw(canvas)

        canvas.restoreToCount(count)
    }

    /**
     * Maps |scale| from 0 to 1 onto a scale of 0.7 to 1 and an alpha of 0 to 255. For example, 0.5
     * gives 0.85 and 128 (127.5 + 0.5, truncated). The sign of scale is dropped.
     */
    fun showDoAnimal(scale: Float) {
        scaleRate = scaleRateBase + Math.abs(scale) * (1 - scaleRateBase)
        mAlpha = (Math.abs(scale) * 255 + 0.5f).toInt()
        invalidate()
    }

    /**
     * Mirror of showDoAnimal using 1 - |scale|. A scale of 0 leaves the view at full size and 255,
     * 0.5 gives 0.85 and 128, and 1 gives 0.7 and 0.
     */
    fun goneDoAnimal(scale: Float) {
        scaleRate = scaleRateBase + (1 - Math.abs(scale)) * (1 - scaleRateBase)
        mAlpha = ((1 - Math.abs(scale)) * 255 + 0.5f).toInt()
        invalidate()
    }

    /**
     * When nothing is visible, the layout manager returns RecyclerView.NO_POSITION (-1), which is
     * passed to the subclass as is.
     */
    fun getFirstVisibleItemDateTaken(): Long {
        val firstVisibleItemPos = getFirstVisibleItemPosition()

        return getItemDateTakenByAdapterPosition(firstVisibleItemPos)
    }

    /**
     * Puts the item at the top edge with offset 0. A missing RecyclerView or layout manager, or
     * one that is not a LinearLayoutManager or GridLayoutManager, throws RuntimeException.
     */
    fun scrollToPosition(adapterPosition: Int){
        val layoutManager: RecyclerView.LayoutManager? = getTimelineRecyclerView()?.layoutManager

        if (layoutManager is LinearLayoutManager) {
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(adapterPosition, 0)
        } else if (layoutManager is GridLayoutManager) {
            (layoutManager as GridLayoutManager).scrollToPositionWithOffset(adapterPosition, 0)
        } else {
            throw RuntimeException("only support RecyclerView and LinearLayoutManager or GridLayoutManager ")
        }
    }

    /**
     * Uses the same layout manager rules as scrollToPosition and throws in the same cases.
     */
    private fun getFirstVisibleItemPosition(): Int {
        val firstVisibleItemPos: Int
        val layoutManager: RecyclerView.LayoutManager? = getTimelineRecyclerView()?.layoutManager

        if (layoutManager is LinearLayoutManager) {
            firstVisibleItemPos = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        } else if (layoutManager is GridLayoutManager) {
            firstVisibleItemPos = (layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
        } else {
            throw RuntimeException("only support RecyclerView and LinearLayoutManager or GridLayoutManager ")
        }

        return firstVisibleItemPos
    }

    abstract fun getEmptyView(): EmptyView

    abstract fun updateHeaderLocalMediaInfo(mediaInfo: LocalMediaInfo)

    abstract fun updateHeaderTagInfo(newData: List<TagInfo>)

    /**
     * 对外提供从外部获取数据
     */
    abstract fun getTimelineData(resultCallBack: (() -> Unit)? = null)

    abstract fun getTimelineRecyclerView(): RecyclerView?

    /**
     * 是否显示空数据的背景图
     */
    abstract fun isShowEmptyView(): Boolean

    open fun isEditModel(): Boolean {
        return isEditModel
    }

    /**
     * 全选所有数据
     */
    abstract fun selectAll()

    abstract fun isSelectedAll(): Boolean

    abstract fun getSelectedData(): MutableList<CloudFile>

    open fun setEditModel(model: Boolean) {
        isEditModel = model
    }

    abstract fun onScaleBeginShow()

    abstract fun getItemDateTakenByAdapterPosition(adapterPosition: Int): Long

    abstract fun getFastScrollerSectionInfo(timelineFilter: TimelineFilter): CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>?>

    /**
     * true refreshes the fast scroller and false detaches it. The first call builds the observer,
     * so init must already have run.
     */
    open fun onSwitch(currentFragment: Boolean) {
        if (currentFragment) {
            timelineFastScrollerObserver?.refresh()
        } else {
            timelineFastScrollerObserver?.detach()
        }
    }
}
