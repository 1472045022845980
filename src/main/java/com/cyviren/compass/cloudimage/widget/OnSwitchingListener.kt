package com.cyviren.compass.cloudimage.widget

import com.cyviren.compass.cloudimage.model.TimelineDisplayViewType

/**
 * 主界面视图切换回调
 */
interface OnSwitchingListener {

    /**
     * 切换开始
     * @param from 当前视图
     * @param to 目标视图
     */
    fun onSwitchStart(from: TimelineDisplayViewType, to: TimelineDisplayViewType)

    /**
     * 切换成功
     * @param from 切换前视图
     * @param to 切换后视图
     */
    fun onViewTypeSwitched(from: TimelineDisplayViewType?, to: TimelineDisplayViewType)
}
