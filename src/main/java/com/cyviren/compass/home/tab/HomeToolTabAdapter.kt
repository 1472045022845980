/*
 * Holds the home tool tabs for one list, either activated or inactive as chosen by mode, and binds
 * them into item views inflated from home_item_tab. Callers fill it with setTabs, which filters by
 * mode, then edit it with insertTabFirst, addTab, removeTab and moveTab. Each of these fires the
 * optional change listener after updating the list, and removeTab fires it even when the tab was
 * not found.
 */
package com.cyviren.compass.home.tab

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.home.homecard.model.HomeToolTab

class HomeToolTabAdapter(
    private val context: Context,
    private val mode: Int,
    private val clickListener: ((TabItemViewHolder) -> Unit)? = null,
    private val opCallback: (HomeToolTab) -> Unit
) :
    RecyclerView.Adapter<TabItemViewHolder>() {
    private val tabs = mutableListOf<HomeToolTab>()
    private var onChangedListener: (() -> Unit)? = null

    override fun onBindViewHolder(holder: TabItemViewHolder, position: Int) {
        holder.bind(tabs[position], clickListener, opCallback)
    }

    override fun getItemCount(): Int {
        // mode 为 1 时显示已激活的标签，否则显示未激活的标签
        return when (mode) {
            1 -> tabs.count { it.activated }
            else -> tabs.count { !it.activated }
        }
    }

    //获取当前持有的标签列表
    fun getVisibleTabs(): List<HomeToolTab> {
        // Returns the backing mutable list itself, so later edits made through the adapter show up
        // in it.
        return tabs
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabItemViewHolder {
        return TabItemViewHolder(
            LayoutInflater.from(context).inflate(R.layout.home_item_tab, parent, false)
        )
    }

    fun insertTabFirst(tab: HomeToolTab) {
        tabs.add(0, tab)
        notifyItemInserted(0)
        onChangedListener?.invoke()
    }

    fun addTab(tab: HomeToolTab) {
        tabs.add(tab)
        notifyItemInserted(tabs.size - 1)
        onChangedListener?.invoke()
    }

    fun removeTab(tab: HomeToolTab) {
        val index = tabs.indexOf(tab)
        if (index != -1) {
            tabs.remove(tab)
            notifyItemRemoved(index)
        }
        onChangedListener?.invoke()
    }

    fun setOnChangedListener(callback: () -> Unit) {
        this.onChangedListener = callback
    }

    fun clearOnChangedListener() {
        this.onChangedListener = null
    }

    fun setTabs(list: List<HomeToolTab>) {
        tabs.clear()
        // 根据当前模式过滤并添加标签
        tabs.addAll(list.filter {
            when (mode) {
                1 -> it.activated
                else -> !it.activated
            }
        })
        // The range spans the larger of the kept and incoming counts, e.g. keeping 2 of 5 tabs
        // gives notifyItemRangeChanged(0, 5), covering positions 0 to 4.
        notifyItemRangeChanged(0, maxOf(tabs.size, list.size))
        onChangedListener?.invoke()
    }

    fun moveTab(fromPosition: Int, toPosition: Int) {
        // Only reorders the list and fires the listener; no adapter notification is sent here.
        val tab = tabs.removeAt(fromPosition)
        tabs.add(toPosition, tab)
        onChangedListener?.invoke()
    }

}
