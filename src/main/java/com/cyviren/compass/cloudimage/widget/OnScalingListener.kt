package com.cyviren.compass.cloudimage.widget

import android.view.ScaleGestureDetector

/**
 * 手势缩放回调
 */
interface OnScalingListener {
    /**
     * 开始手势缩放时回调
     * @param scaleGestureDetector 当前手势
     * @param isEnlarge 放大/缩小
     */
    fun onScalingBegin(scaleGestureDetector: ScaleGestureDetector, isEnlarge: Boolean)

    /**
     * 手势缩放中
     * @param scaleGestureDetector 当前手势
     * @param statusValue 缩放状态值， 放大为0到-1，缩小为0到1.
     */
    fun onScaling(scaleGestureDetector: ScaleGestureDetector, statusValue: Float)

    /**
     * 手势结束
     * @param statusValue 当前缩放状态值
     */
    fun onScalingEnd(statusValue: Float)
}
