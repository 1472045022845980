/*
 * Looks up each row's five child views once, when the holder is created, and exposes them through
 * getters. Any of them may be null when the inflated layout lacks that id, so callers null-check
 * every one.
 */
package com.cyviren.compass.share.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valnetec.drive.R
import com.cyviren.compass.business.widget.common.BaseViewHolder

/**
 * 缓存列表条目中各控件的 ViewHolder
 */
class ShareTreeViewHolder(itemView: View) : BaseViewHolder(itemView) {
    /**
     * Each lookup runs at construction, so binding never searches the view tree again.
     */
    private val thumbnailView = findViewOrNull<ImageView>(R.id.ivFileImg)
    private val nameView = findViewOrNull<TextView>(R.id.tvFileName)
    private val sizeView = findViewOrNull<TextView>(R.id.tvFileSize)
    private val parentView = findViewOrNull<TextView>(R.id.tvFileParent)
    private val selectView = findViewOrNull<ImageView>(R.id.ivSelect)

    fun getThumbnailView(): ImageView? = thumbnailView
    fun getSelectView(): ImageView? = selectView
    fun getNameView(): TextView? = nameView
    fun getParentView(): TextView? {
        return parentView
    }
    fun getSizeView(): TextView? = sizeView
}
