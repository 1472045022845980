package com.cyviren.compass.cloudimage.widget

/**
 * 列表选中监听
 */
interface OnSelectedListener {

    /**
     * 选中回调
     * @param position 选中的item的position
     */
    fun onItemSelected(position: Int)

    /**
     * 取消选中
     */
    fun onSelectionCleared()
}
