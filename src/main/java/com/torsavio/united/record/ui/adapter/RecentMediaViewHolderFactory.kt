/*
 * Creates view holders and their layout for the recent image adapter.
 */
package com.torsavio.united.record.ui.adapter

import android.view.View

interface RecentMediaViewHolderFactory {

    fun getLayoutId(): Int

    fun createViewHolder(view: View): RecentImagesSectionAdapter.BindableViewHolder
}
