/*
 * An abstract pull-to-refresh container for a photo timeline. It scales and fades everything it
 * draws while a show or hide gesture runs, and offers position, date and scroll helpers on top of
 * the RecyclerView a subclass supplies. showDoAnimal and goneDoAnimal store a scale and an alpha,
 * then invalidate, and dispatchDraw applies both around the child drawing. init must run before
 * onSwitch first touches the lazy fast-scroller observer, because that observer reads the lateinit
 * owner and view model. Subclasses provide the data loading, edit mode, selection and header
 * updates.
 */
package com.cyviren.compass.cloudimage.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.database.CursorLiveData
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.business.widget.TimelineFastScrollerObserver
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.cloudimage.model.TimelineHeaderLocalMediaInfo
import com.cyviren.compass.cloudimage.tag.model.TagGroup
import com.cyviren.compass.cloudimage.ui.viewmodel.TimelineViewModel
import com.cyviren.compass.ui.widget.EmptyView
import java.util.LinkedHashMap

@Tag("GestureScalePullToRefreshLayout")
abstract class GestureScalePullToRefreshLayout(context: Context, attrs: AttributeSet?) :
    CustomPullToRefreshLayout(context, attrs) {
    /**
     * Scale applied to both axes in dispatchDraw. It runs from scaleRateBase (0.7) at the
     * gesture's small end to 1 at full size.
     */
    private var scaleRate = 1f
    /**
     * Layer alpha in the 0..255 range, set by the two animation methods.
     */
    private var mAlpha = 255
    private val scaleXBase = 72f
    private val scaleRateBase = 0.7f
    /**
     * Horizontal pivot of the scale, 72 dp rounded to pixels; at density 3 this is 216.5, which
     * truncates to 216.
     */
    private var scaleXCenter = (scaleXBase * context.resources.displayMetrics.density + 0.5f).toInt()
    protected lateinit var lifecycleOwner: LifecycleOwner
    protected lateinit var timelineViewModel: TimelineViewModel
    /**
     * Built on the first onSwitch call. If timelineRecyclerView is null at that moment, the lazy
     * value stays null from then on, and every later refresh or detach is skipped.
     */
    private val timelineFastScrollerObserver: TimelineFastScrollerObserver? by lazy {
        timelineRecyclerView?.let {
            TimelineFastScrollerObserver(
                context,
                lifecycleOwner,
                timelineViewModel.filterLiveData,
                it
            ) {
                getFastScrollerSectionInfo(it)
            }
        }
    }

    /**
     * A null recycler view gives a null layout manager, which falls to the else branch and throws.
     */
    private fun getFirstVisibleItemPosition(): Int {
        return when (val layoutManager = timelineRecyclerView?.layoutManager) {
            is LinearLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            is GridLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            else -> throw RuntimeException("only support RecyclerView and LinearLayoutManager or GridLayoutManager ")
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val count = canvas.saveCount
        // Pivot is the fixed x offset and the vertical middle, so content shrinks toward the
        // left-centre area.
        canvas.scale(this.scaleRate, scaleRate, scaleXCenter.toFloat(), (this.measuredHeight shr 1).toFloat())
        // An alpha layer is only pushed when the stored alpha differs from the view's own alpha;
        // at 255 with a view alpha of 1 nothing is added.
        if (mAlpha / 255.0f != this.alpha) {
            canvas.saveLayerAlpha(
                0.0f,
                0.0f,
                this.measuredWidth.toFloat(),
                this.measuredHeight.toFloat(),
                this.mAlpha,
                31
            )
        }
        super.dispatchDraw(canvas)
        // Restoring to the saved count drops both the scale and any layer pushed above.
        canvas.restoreToCount(count)
    }

    fun getFirstVisibleItemDateTaken(): Long {
        return getItemDateTakenByAdapterPosition(getFirstVisibleItemPosition())
    }

    fun goneDoAnimal(progress: Float) {
        // Inverse of showDoAnimal, taking the absolute value of progress: 0 gives scale 1 and
        // alpha 255, 1 gives scale 0.7 and alpha 0.
        scaleRate = scaleRateBase + (1.0f - Math.abs(progress)) * (1 - scaleRateBase)
        mAlpha = (255.0f * (1.0f - Math.abs(progress)) + 0.5f).toInt()
        this.invalidate()
    }

    open fun init(owner: LifecycleOwner, timelineViewModel: TimelineViewModel) {
        lifecycleOwner = owner
        this.timelineViewModel = timelineViewModel
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Showing refreshes the fast-scroller observer and hiding detaches it.
     */
    open fun onSwitch(visibility: Boolean) {
        if (visibility) {
            timelineFastScrollerObserver?.refresh()
        } else {
            timelineFastScrollerObserver?.detach()
        }
    }

    fun scrollToPosition(position: Int) {
        when (val layoutManager = timelineRecyclerView?.layoutManager) {
            is LinearLayoutManager -> layoutManager.scrollToPositionWithOffset(position, 0)
            is GridLayoutManager -> layoutManager.scrollToPositionWithOffset(position, 0)
            else -> throw RuntimeException("only support RecyclerView and LinearLayoutManager or GridLayoutManager ")
        }
    }

    fun showDoAnimal(progress: Float) {
        // For progress 0.5 the scale is 0.7 + 0.5 × 0.3 = 0.85, and the alpha is 127.5 + 0.5 =
        // 128.
        scaleRate = scaleRateBase + Math.abs(progress) * (1 - scaleRateBase)
        mAlpha = (255.0f * Math.abs(progress) + 0.5f).toInt()
        this.invalidate()
    }

    abstract val emptyView: EmptyView
    
    abstract fun getFastScrollerSectionInfo(timelineFilter: TimelineFilter): CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>>?
    abstract fun getItemDateTakenByAdapterPosition(adapterPosition: Int): Long
    abstract fun getTimelineData(resultCallBack: (() -> Unit)? = null)
    abstract fun onScaleBeginShow()
    abstract fun selectAll()
    abstract fun updateHeaderLocalMediaInfo(info: TimelineHeaderLocalMediaInfo)
    abstract fun updateHeaderTagInfo(newData: List<TagGroup>?)
    abstract fun isEditModel(): Boolean
    abstract fun setEditModel(value: Boolean)
    abstract fun isSelectedAll(): Boolean
    abstract fun isShowEmptyView(): Boolean
    abstract fun getSelectedData(): List<CloudFile>
    abstract val timelineRecyclerView: RecyclerView?



}
