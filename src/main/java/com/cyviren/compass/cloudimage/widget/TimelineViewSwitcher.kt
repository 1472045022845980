/*
 * Switches a timeline between its month and day views in response to pinches from a
 * ScaleSwitchLayout, and also offers a direct switch. When a pinch starts, it picks the
 * neighbouring view type and shows that view. Each scaling update crossfades the current and
 * target views by the status value. At the end of the gesture, the value is animated either to a
 * full switch or back to zero. Only when that animation finishes are the current type and view
 * committed and the OnSwitchingListener told. switchToType sets the first current view, which
 * setupScaling then shows and loads data through.
 */
package com.cyviren.compass.cloudimage.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.ScaleGestureDetector

import androidx.fragment.app.FragmentActivity

import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.widget.hideView
import com.torsavio.united.widget.showView
import com.cyviren.compass.cloudimage.model.TimelineDisplayViewType
import com.cyviren.compass.cloudimage.ui.view.GestureScalePullToRefreshLayout

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 用于管理时间轴日、月视图的切换
 */
@Tag("TimelineViewSwitcher")
class TimelineViewSwitcher(
    private val monthView: GestureScalePullToRefreshLayout, // 月视图
    private val dayView: GestureScalePullToRefreshLayout, // 日视图
    private val switchLayout: ScaleSwitchLayout
) {
    // 视图切换回调
    var switchingListener: OnSwitchingListener? = null

    fun setOnSwitchingListener(listener: OnSwitchingListener?) {
        switchingListener = listener
    }

    // 当前视图
    var currentView: GestureScalePullToRefreshLayout? = null
        /**
         * Changes only in switchViews, so it matches currentViewType's entry in viewMap, or is
         * null before the first switch.
         */
        private set

    // 视图类型映射表
    private val viewMap = mapOf(
        TimelineDisplayViewType.MONTH to monthView,
        TimelineDisplayViewType.DAY to dayView
    )

    // 当前视图类型
    private var currentViewType: TimelineDisplayViewType? = null

    // 目标视图（动画过渡中的视图）
    private var targetView: GestureScalePullToRefreshLayout? = null

    // 缩放方向
    private var isScaleEnlarge: Boolean = false

    // 时间轴数据状态
    private var timelineRequested: Boolean = false // 是否已调用获取时间轴数据
    /**
     * Neither flag is ever cleared, so the initial load and the delayed month and day loads run at
     * most once per instance.
     */
    private var isTimelineLoading: Boolean = false // 是否正在加载时间轴数据

    // 检查当前类型是否表示无法继续缩放

    private fun checkAtExtremeType(): Boolean = when {
        isScaleEnlarge && currentViewType == TimelineDisplayViewType.DAY -> true
        !isScaleEnlarge && currentViewType == TimelineDisplayViewType.MONTH -> true
        else -> false
    }

    // 进度动画处理

    /**
     * 将进度值转换为动画状态
     */
    private fun animateProgress(progress: Float) {
        //显隐过渡动画处理
        // 当前视图隐藏过渡
        currentView?.goneDoAnimal(progress)
        // 目标视图显示过渡
        targetView?.showDoAnimal(progress)
    }

    private fun showGuide() {
        // The guide is shown only when the current view sits in a FragmentActivity.
        if (currentView?.context is FragmentActivity) {
            currentView?.context?.let {
                DriveContext.guideWidget(it as FragmentActivity)
            }
        }
    }

    // 视图初始化

    /**
     * 显示当前视图、加载时间轴数据并设置手势监听
     */
    fun setupScaling() {
        // Does nothing until switchToType has set a current view.
        currentView?.showView()
        loadTimelineData()
        // 设置手势监听器
        switchLayout.onScalingListener = object : OnScalingListener {
            override fun onScalingBegin(scaleGestureDetector: ScaleGestureDetector, isEnlarge: Boolean) {
                isScaleEnlarge = isEnlarge
                // 缩放边界检测（已在最大/最小视图时不能继续缩放）
                if (checkAtExtremeType()) {
                    d("onScaleBegin isIntercept")
                    return // 不可继续缩放
                }
                d("onScaleBegin currentViewType= $currentViewType isScaleEnlarge=$isEnlarge")

                // 确定目标视图类型
                val nextViewType =
                    if (isEnlarge)
                        // Enlarging moves to the lower type and shrinking to the higher one. A
                        // null neighbour leaves targetView null, so only the current view
                        // animates.
                        currentViewType?.lower
                    else
                        currentViewType?.higher
                targetView = getViewForType(nextViewType)
                targetView?.onScaleBeginShow()
                targetView?.showView()

                // onSwitchStart fires only when both types are known, while onViewTypeSwitched
                // waits until the animation ends.
                if (currentViewType != null && nextViewType != null)
                    switchingListener?.onSwitchStart(currentViewType!!, nextViewType)
            }

            override fun onScaling(scaleGestureDetector: ScaleGestureDetector, statusValue: Float) {
                // 缩放边界检测（已在最大/最小视图时不能继续缩放）
                if (checkAtExtremeType()) {
                    d("onScale isIntercept")
                    return // 不可继续缩放
                }
                animateProgress(statusValue)
            }

            override fun onScalingEnd(statusValue: Float) {
                d("onScaleEnd currentViewType= $currentViewType statusValue=$statusValue")
                // 缩放边界检测（已在最大/最小视图时不能继续缩放）
                if (checkAtExtremeType()) {
                    d("onScaleEnd isIntercept")
                    return // 不可继续缩放
                }
                // Scaling stays locked until the animator's end listener turns it back on, so a
                // new pinch cannot start while the views settle.
                switchLayout.isSupportScale = false // 动画开始前不支持缩放
                // Values snap at the halfway mark: enlarging with -0.6 animates to -1 and
                // switches, while -0.3 animates back to 0. Shrinking with 0.7 goes to 1.
                val targetState = if (isScaleEnlarge) {
                    if (statusValue <= -0.5f) -1f else 0f // 放大操作
                } else {
                    if (statusValue >= 0.5f) 1f else 0f  // 缩小操作
                }

                // 创建并配置动画
                val animator = ValueAnimator.ofFloat(statusValue, targetState).apply {
                    duration = 200
                    addListener(animatorListener)
                    addUpdateListener(animatorUpdateListener)
                }
                animator.start() // 启动动画
            }
        }
    }

    // 加载时间轴数据

    /**
     * 加载时间轴数据
     */
    private fun loadTimelineData() {
        // The flag is set before the request is made, so any later call returns here.
        if (timelineRequested) return // 避免重复请求
        timelineRequested = true
        currentView?.getTimelineData {
            // Only the first callback shows the guide and schedules the month and day loads one
            // second later on the main thread.
            if (isTimelineLoading) return@getTimelineData
            isTimelineLoading = true
            showGuide()

            // 延迟请求日、月视图数据
            MainThreadHelper.getMainHandler().postDelayed({
                monthView.getTimelineData()
                dayView.getTimelineData()
            }, 1000)
        }
    }

    /**
     * 根据视图类型获取对应的视图
     * @param viewType 视图类型
     * @return 对应的视图，若不存在则返回null
     */
    fun getViewForType(viewType: TimelineDisplayViewType?): GestureScalePullToRefreshLayout? = viewType?.let { viewMap[it] }

    /**
     * 当前视图类型
     */
    fun getViewType(): TimelineDisplayViewType? {
        return currentViewType
    }

    /**
     * 启动视图类型切换（增档或减档）
     * @param toViewType 目标视图类型
     */
    fun switchToType(toViewType: TimelineDisplayViewType) {
        // The old view is hidden first. If toViewType is already current, updateViewType does
        // nothing and the same view is shown again.
        currentView?.hideView()
        updateViewType(toViewType)
        currentView?.showDoAnimal(1f)
        currentView?.showView()
    }

    /**
     * 动画监听器
     */
    private val animatorListener = object : AnimatorListenerAdapter() {
        // Blocks only a reentrant end callback while a result is being applied. It is reset
        // afterwards, so each later animation end is still handled.
        private var isEndHandled = false
        override fun onAnimationEnd(animation: Animator) {
            // 防止多次调用onAnimationEnd
            if (isEndHandled) return
            isEndHandled = true
            d("onAnimationEnd currentViewType= $currentViewType isScaleEnlarge=$isScaleEnlarge animatedValue=${(animation as? ValueAnimator)?.animatedValue as? Float }")
            applyAnimationResult(animation)
            isEndHandled = false
        }

        override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
            // 防止多次调用onAnimationEnd
            if (isEndHandled) return
            isEndHandled = true
            d("onAnimationEnd currentViewType= $currentViewType isScaleEnlarge=$isScaleEnlarge animatedValue=${(animation as? ValueAnimator)?.animatedValue as? Float }")
            applyAnimationResult(animation)
            isEndHandled = false
        }

        private fun applyAnimationResult(animation: Animator) {
            // At the end, the animator holds its final value, which is exactly targetState, so the
            // checks below see -1, 1 or 0.
            val animatedValue = (animation as? ValueAnimator)?.animatedValue as? Float ?: 0f
            when {
                isScaleEnlarge && animatedValue == -1f -> {
                    // 放大到下一级
                    currentView?.hideView()
                    targetView?.showView()
                    // Falls back to the current type when there is no lower one, which makes
                    // updateViewType do nothing.
                    updateViewType(currentViewType?.lower ?: currentViewType)
                }
                !isScaleEnlarge && animatedValue == 1f -> {
                    // 缩小到上一级
                    currentView?.hideView()
                    targetView?.showView()
                    updateViewType(currentViewType?.higher ?: currentViewType)
                }
                else -> {
                    // 回弹，隐藏目标视图
                    targetView?.hideView()
                }
            }
            // 动画结束后恢复缩放功能
            switchLayout.isSupportScale = true
        }
    }

    /**
     * 动画更新监听器
     */
    private val animatorUpdateListener = ValueAnimator.AnimatorUpdateListener { animator ->
        val value = animator.animatedValue as? Float ?: 0f
        // Each animation frame drives the same crossfade as live scaling.
        animateProgress(value)
    }


    /**
     * 更新当前视图类型
     */
    private fun updateViewType(viewType: TimelineDisplayViewType?) {
        // Null or unchanged types are ignored, so the listener is never told of a switch to the
        // same type.
        if (viewType != null && currentViewType != viewType) {
            val lastViewType = currentViewType
            currentViewType = viewType
            switchViews(viewType, lastViewType)
        }
    }

    /**
     * 切换视图并更新状态
     */
    private fun switchViews(viewType: TimelineDisplayViewType, lastViewType: TimelineDisplayViewType?) {
        // 隐藏当前视图
        currentView?.onSwitch(false)
        // The outgoing view is disabled and the incoming one enabled. lastViewType is null on the
        // first switch.
        currentView?.isEnabled = false
        // 显示新视图
        currentView = getViewForType(viewType)
        currentView?.onSwitch(true)
        currentView?.isEnabled = true
        // 通知切换结果
        switchingListener?.onViewTypeSwitched(
            lastViewType,
            viewType
        )
    }
}
