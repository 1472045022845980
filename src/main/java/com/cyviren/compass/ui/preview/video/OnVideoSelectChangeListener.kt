package com.cyviren.compass.ui.preview.video

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem

/**
 * Has two methods, so callers implement it with an object expression rather than a lambda.
 * VideoPlayerActivity implements them under the names onRecommendVideoSelect and
 * onPlayListVideoSelect, which the two defaults hand on to.
 */
interface OnVideoSelectChangeListener {
    fun onVideoSelectChanged(recommendPosition:Int,item: RecommendVideoItem,isSelectedItem:Boolean ) =
        onRecommendVideoSelect(recommendPosition, item, isSelectedItem)

    fun onFileSelectChanged(index: Int, file: CloudFile) = onPlayListVideoSelect(index, file)

    fun onRecommendVideoSelect(position: Int, item: RecommendVideoItem, hasNext: Boolean) {}

    fun onPlayListVideoSelect(position: Int, file: CloudFile) {}
}
