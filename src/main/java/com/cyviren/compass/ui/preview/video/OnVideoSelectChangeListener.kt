package com.cyviren.compass.ui.preview.video

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem

/**
 * Has two methods, so callers implement it with an object expression rather than a lambda.
 */
interface OnVideoSelectChangeListener {
    fun onVideoSelectChanged(recommendPosition:Int,item: RecommendVideoItem,isSelectedItem:Boolean )

    fun onFileSelectChanged(index: Int, file: CloudFile)
}
