/*
 * Reports selection changes in a video preview: a cloud file at a position, or a recommended item
 * with its selected state.
 */
package com.jaldevel.drive.ui.preview.video

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.ui.preview.video.recommend.response.RecommendVideoItem

/**
 * 文件资源选择回调事件
 */
interface OnVideoSelectChangeListener {

    fun onFileSelectChanged(position: Int, cloudFile: CloudFile)

    fun onRecommendSelectChanged(position: Int, item: RecommendVideoItem, isSelected: Boolean)
}
