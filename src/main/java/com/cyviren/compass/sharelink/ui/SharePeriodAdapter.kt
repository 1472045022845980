/*
 * Shows share-period choices in a RecyclerView and tracks one selected choice. setItems replaces
 * the list. Each bind draws an item's label, content and check icon. Tapping an unselected row
 * clears every other item's isSelected flag, redraws the list and then calls onItemClick.
 * getSelectedDays reads the days of the first selected item. Selection state lives in the mutable
 * isSelected field of the SharePeriodItem objects passed in, so the caller's items are changed
 * too. The adapter type picks the row layout and check icon for normal or dark styling.
 */
package com.cyviren.compass.sharelink.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.util.formatStr

/**
 * 分享有效期选项 Adapter
 */
@Tag("SharePeriodAdapter")
class SharePeriodAdapter(
    private val context: Context,
    private val adapterType: SharePeriodAdapterType
) : RecyclerView.Adapter<SharePeriodAdapter.SharePeriodViewHolder>() {

    private var items = emptyList<SharePeriodItem>()

    /**
     * This must be assigned before any row is tapped, because every click reads this lateinit
     * property, and reading it unset throws UninitializedPropertyAccessException.
     */
    lateinit var onItemClick: (position: Int, item: SharePeriodItem) -> Unit

    /**
     * 获取当前选中的分享有效期（天）
     *
     * @return 第一个选中项的天数
     */
    fun getSelectedDays(): Int {
        // The first selected item wins if several are flagged. With none selected, the filtered
        // list is empty and indexing it throws. Example: WEEK unselected and MONTH selected
        // returns 30.
        return items.filter { it.isSelected }[0].days
    }

    /**
     * 设置数据列表
     *
     * @param periodList 有效期选项列表
     */
    fun setItems(periodList: List<SharePeriodItem>?) {
        // A null list is treated as empty, and a full redraw follows because any position may have
        // changed.
        items = periodList ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharePeriodViewHolder {
        // The ViewHolder looks up the same three view ids in whichever layout is inflated here.
        val resId = when (adapterType) {
            SharePeriodAdapterType.NORMAL -> R.layout.layout_item_share_period_list
            SharePeriodAdapterType.DARK -> R.layout.layout_item_share_period_list_dark
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(resId, parent, false)
        return SharePeriodViewHolder(view)
    }

    override fun onBindViewHolder(holder: SharePeriodViewHolder, position: Int) {
        val item = items[position]

        val resId = when (adapterType) {
            SharePeriodAdapterType.NORMAL -> R.drawable.ic_share_selected
            SharePeriodAdapterType.DARK -> R.drawable.ic_share_selected_white
        }
        holder.selectedIcon.apply {
            setImageResource(resId)
            // GONE rather than INVISIBLE, so unselected rows do not reserve the icon's space.
            visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

        holder.labelView.text = item.label
        holder.contentView.text = item.content

        // The listener captures the item and position at bind time. Every selection change calls
        // notifyDataSetChanged, so rows are rebound and these captured values are refreshed.
        holder.itemView.setOnClickListener { view ->
            handleItemClick(item, this, position, view)
        }
    }

    private fun handleItemClick(
        item: SharePeriodItem,
        adapter: SharePeriodAdapter,
        position: Int,
        view: View,
    ) {
        // Tapping the already selected row skips the reset and redraw but still reports the click.
        // Identity (===) is used because data class equality compares context, type and
        // isSelected, so equal copies would otherwise all be marked selected.
        if (!item.isSelected) {
            adapter.items.forEach { it.isSelected = (it === item) }
            adapter.notifyDataSetChanged()
        }
        adapter.onItemClick(position, item)
    }

    /**
     * 有效期类型枚举
     */
    enum class SharePeriodType(
        val labelRes: Int,
        val contentRes: Int,
        @StringRes val extraLabelRes:Int,
        @StringRes val extraContentRes:Int,
    ) {
        /**
         * WEEK and MONTH share the same label and content strings, and SharePeriodItem supplies
         * the day count (7 or 30) when formatting the label.
         */
        WEEK(R.string.share_period_label_day, R.string.share_period_day_content, R.string.share_period_no_stop_label_day, R.string.share_period_day_content),
        MONTH(R.string.share_period_label_day, R.string.share_period_day_content,  R.string.share_period_no_stop_label_day, R.string.share_period_day_content),
        PERMANENT(R.string.share_period_label_permanent, R.string.share_period_permanent_content,  R.string.share_period_no_stop_label_permanent, R.string.share_period_permanent_content),
    }

    /**
     * 有效期数据项
     *
     * @property type 有效期类型
     * @property label 显示名称
     * @property content 描述内容，仅永久分享有值
     * @property days 有效期天数，永久分享为0
     * @property isSelected 是否选中
     */
    data class SharePeriodItem(
        private val context: Context,
        private val type: SharePeriodType,
        var isSelected: Boolean,
    ) {
        val label: String
        val content: String
        val days: Int

        /**
         * Label, content and days are fixed once from type at construction, so toggling isSelected
         * never changes them. Example: MONTH gives the day label formatted with 30, empty content
         * and days 30.
         */
        init {
            label = when (type) {
                SharePeriodType.WEEK -> formatStr(context.getString(SharePeriodType.WEEK.labelRes), 7)
                SharePeriodType.MONTH -> formatStr(context.getString(SharePeriodType.MONTH.labelRes), 30)
                SharePeriodType.PERMANENT -> context.getString(SharePeriodType.PERMANENT.labelRes)
            }

            // Only PERMANENT gets a description. WEEK and MONTH get an empty string, which bind
            // still writes into the content view.
            content = when (type) {
                SharePeriodType.PERMANENT -> context.getString(SharePeriodType.PERMANENT.contentRes)
                else -> ""
            }

            days = when (type) {
                SharePeriodType.WEEK -> 7
                SharePeriodType.MONTH -> 30
                // 0 stands for the permanent option rather than a duration, so getSelectedDays
                // returning 0 means permanent sharing.
                SharePeriodType.PERMANENT -> 0
            }

            // 额外文案只做解析，结果不保存
            when (type) {
                SharePeriodType.WEEK -> formatStr(context.getString(SharePeriodType.WEEK.extraLabelRes), 7)
                SharePeriodType.MONTH -> formatStr(context.getString(SharePeriodType.MONTH.extraLabelRes), 30)
                SharePeriodType.PERMANENT -> context.getString(SharePeriodType.PERMANENT.extraLabelRes)
            }
            when (type) {
                SharePeriodType.WEEK -> formatStr(context.getString(SharePeriodType.WEEK.extraContentRes), 7)
                SharePeriodType.MONTH -> formatStr(context.getString(SharePeriodType.MONTH.extraContentRes), 30)
                SharePeriodType.PERMANENT -> context.getString(SharePeriodType.PERMANENT.extraContentRes)
            }
        }

        /**
         * This reports type and selection but none of the derived label, content or days.
         */
        override fun toString(): String {
            return "SharePeriod(context=" + context + ", type=" + type + ", selected=" + isSelected + ")"
        }
    }

    /**
     * ViewHolder
     */
    class SharePeriodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once per holder, and each later bind reuses them.
         */
        val labelView: TextView = itemView.findViewById(R.id.tv_share_period_label)
        val contentView: TextView = itemView.findViewById(R.id.tv_share_period_content)
        val selectedIcon: ImageView = itemView.findViewById(R.id.iv_share_period_selected)
    }

    /**
     * Adapter展示类型
     */
    enum class SharePeriodAdapterType {
        NORMAL,
        DARK,
        ;
    }
}
