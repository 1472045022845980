/*
 * Supplies a layout resource and wraps its inflated view in a holder.
 */
package com.torsavio.united.record.ui.adapter

import android.view.View

/**
 * 描述:用于生成单个列表项视图的生成工厂
 */
interface ViewHolderFactory {
    val layoutId: Int
    fun createViewHolder(itemView: View): RecentlyWatchedListAdapter.SectionViewHolder
}
