/*
 * Wraps a RecyclerView adapter so that one footer row, inflated from widget_no_more_data_line, can
 * follow the subclass's data rows. The final Adapter overrides add one to the count and route view
 * type Int.MIN_VALUE to the footer. Every other position, type and holder goes to getDataCount,
 * getBaseItemViewType, createItemViewHolder and bindItem. setFooterShown toggles the row, and grid
 * or staggered-grid layouts stretch it across the full row.
 */
package com.torsavio.united.widget.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.valnetec.drive.R

/**
 * 负责实现2个功能：
 * 1、在列表末尾插入加载到底页的占位item
 * 2、占位item的布局显示适配瀑布流及网格布局
 */
abstract class BaseLoadMoreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // footerEnabled: Footer是否可用，不可用时这个类就只是个简单的Adapter封装
    // footerShown: 是否显示Footer
    private var footerShown = false

    private var footerEnabled = true

    /**
     * 由于[BaseLoadMoreAdapter]管理了Adapter的getItemViewType和getItemCount方法上，实现类需要使用覆写这个方法代替之
     *
     * 适配的[Int.MIN_VALUE]有重复风险
     */
    open fun getBaseItemViewType(position: Int): Int {
        // The default is RecyclerView.Adapter's own getItemViewType, which returns 0 for every
        // position.
        return super.getItemViewType(position)
    }

    /**
     * 设置是否展示Footer
     */
    fun setFooterShown(shown: Boolean) {
        if (!footerEnabled) {
            return
        }
        // A notification is sent only on an actual change, so repeated calls with the same value
        // do nothing.
        if (footerShown != shown) {
            footerShown = shown
            if (shown) {
                // footerShown is already true here, so itemCount includes the footer: 5 data rows
                // give itemCount 6, and position 5 is inserted.
                notifyItemInserted(itemCount - 1)
            } else {
                // itemCount now equals the data count, which is the index the footer occupied: 5
                // data rows remove position 5.
                notifyItemRemoved(itemCount)
            }
        }
    }

    final override fun getItemCount(): Int {
        return if (footerEnabled && footerShown) {
            getDataCount() + 1
        } else {
            getDataCount()
        }
    }

    final override fun getItemViewType(position: Int): Int {
        // Only the last position can be the footer, so a hidden footer leaves every position to
        // the subclass.
        return if (footerEnabled && footerShown && position == itemCount - 1) {
            Int.MIN_VALUE
        } else {
            getBaseItemViewType(position)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            //如果是GridLayout布局管理器，则设置GridLayoutManager的自定义SpanSizeLookup,
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    //如果是FOOTER_ITEM，占据所有的空间
                    return if (getItemViewType(position) == Int.MIN_VALUE) {
                        layoutManager.spanCount
                    } else {
                        //如果是其它的则占据一个空间
                        1
                    }
                }
            }
        }
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // The footer binds nothing; its content comes entirely from the inflated layout.
            Int.MIN_VALUE -> {
            }
            else -> {
                bindItem(holder, position)
            }
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            Int.MIN_VALUE -> {
                val footerView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.widget_no_more_data_line, parent, false)
                FooterViewHolder(footerView)
            }
            else -> {
                createItemViewHolder(parent, viewType)
            }
        }
    }

    /**
     * 获取元素数据数量
     */
    abstract fun getDataCount(): Int

    /**
     * 创建元素ViewHolder
     */
    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    /**
     * 绑定元素item
     */
    abstract fun bindItem(holder: RecyclerView.ViewHolder, position: Int)

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val lp = holder.itemView.layoutParams
        if (lp != null && lp is StaggeredGridLayoutManager.LayoutParams) {
            // Staggered layouts have no span lookup, so the footer's layout params are stretched
            // as its holder attaches.
            if (getItemViewType(holder.layoutPosition) == Int.MIN_VALUE) {
                lp.isFullSpan = true
            }
        }
    }
}
