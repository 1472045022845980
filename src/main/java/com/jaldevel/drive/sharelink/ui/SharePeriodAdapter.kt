/*
 * Shows a list of share-period choices in a RecyclerView and tracks which one is selected. The
 * caller fills it with updateData. Each row is inflated from a normal or dark layout chosen by the
 * adapter type, and bindItemView fills in its label, content and check icon from a SharePeriod. A
 * row click makes that item the only selected one, redraws the list and then calls onItemClick,
 * which must be assigned before any row is clicked. getSelectedDays reads the chosen period back
 * as a day count.
 */
package com.jaldevel.drive.sharelink.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.jaldevel.drive.sharelink.ui.SharePeriodAdapter.SharePeriodType.MONTH
import com.jaldevel.drive.sharelink.ui.SharePeriodAdapter.SharePeriodType.PERMANENT
import com.jaldevel.drive.sharelink.ui.SharePeriodAdapter.SharePeriodType.WEEK
import com.jaldevel.drive.util.FileSizeFormatter
import com.torsavio.kotlin.extension.Tag

/**
 * 分享周期 Adapter
 */
@Tag(SharePeriodAdapter.TAG)
class SharePeriodAdapter(
    private val context: Context,
    private val adapterType: SharePeriodAdapterType
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG = "SharePeriodAdapter"
    }

    /**
     * Replaced as a whole by updateData; the selected flags inside these SharePeriod objects are
     * the only selection state the adapter keeps.
     */
    private var items: List<SharePeriod> = emptyList()
    /**
     * Called on every row click, after the selection update, including clicks on a row that is
     * already selected.
     */
    lateinit var onItemClick: ((position: Int, item: SharePeriod) -> Unit)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createPeriodViewHolder(parent, viewType)

    override fun getItemCount(): Int = items.count()

    /**
     * The cast holds because createPeriodViewHolder only returns PeriodViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindItemView(holder as PeriodViewHolder, position)

    fun updateData(dataList: List<SharePeriod>?) {
        // A null list is treated as empty, so no rows are shown.
        items = dataList ?: emptyList()
        notifyDataSetChanged()
    }

    /**
     * Returns the days of the first item whose selected flag is set, e.g. 7 for WEEK and 0 for
     * PERMANENT.
     */
    fun getSelectedDays(): Int? {
        val selectedList = items.filter { it.selected }
        return selectedList[0].days
    }

    fun createPeriodViewHolder(parent: ViewGroup, viewType: Int): PeriodViewHolder {
        // The layout depends only on adapterType; viewType is not used, so all rows share one
        // layout.
        val layoutResId: Int = when (adapterType) {
            SharePeriodAdapterType.NORMAL -> R.layout.card_share_period_item
            SharePeriodAdapterType.DARK -> R.layout.dark_card_share_period_item
        }
        return PeriodViewHolder(
            LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        )
    }

    fun bindItemView(holder: PeriodViewHolder, position: Int) {
        val data = items[position]
        // The check icon also follows the theme, and its visibility alone shows which row is
        // selected.
        val selectedResId: Int = when (adapterType) {
            SharePeriodAdapterType.NORMAL -> R.drawable.icon_share_link_tag
            SharePeriodAdapterType.DARK -> R.drawable.icon_share_link_tag_dark
        }
        holder.selectedView.setImageResource(selectedResId)
        holder.selectedView.visibility = if (data.selected) View.VISIBLE else View.GONE
        holder.labelView.text = data.label
        holder.contentView.text = data.content

        holder.itemView.setOnClickListener { view ->
            if (!data.selected) {
                // Identity comparison marks exactly the clicked instance, even when another
                // SharePeriod has equal fields and would match with ==.
                items.forEach { itemData -> itemData.selected = itemData === data }
                // Rebinding every row is what hides the old check icon and shows the new one.
                notifyDataSetChanged()
            }
            // The position is the one captured when this row was last bound.
            onItemClick(position, data)
        }
    }

    class PeriodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val labelView: TextView = itemView.findViewById(R.id.tv_share_period_label)
        val contentView: TextView = itemView.findViewById(R.id.tv_share_period_content)
        val selectedView: ImageView = itemView.findViewById(R.id.iv_share_period_selected)
    }

    /**
     * All display strings are built once in the constructor, so later changes to selected leave
     * them unchanged; selected still takes part in equals.
     */
    data class SharePeriod(
        val context: Context, val type: SharePeriodType, var selected: Boolean
    ) {
        val label: String = when (type) {
            MONTH -> FileSizeFormatter.formatStr(context.getString(MONTH.labelRes), 30)
            WEEK -> FileSizeFormatter.formatStr(context.getString(WEEK.labelRes), 7)
            PERMANENT -> context.getString(PERMANENT.labelRes)
        }
        /**
         * WEEK and MONTH have empty content.
         */
        val content: String = when (type) {
            PERMANENT -> context.getString(PERMANENT.contentRes)
            else -> ""
        }
        /**
         * PERMANENT maps to 0 days, while WEEK and MONTH use 7 and 30.
         */
        val days: Int = when (type) {
            WEEK -> 7
            MONTH -> 30
            PERMANENT -> 0
        }
        val extraLabel: String = when (type) {
            WEEK -> FileSizeFormatter.formatStr(context.getString(WEEK.extraLabelRes), days)
            MONTH -> FileSizeFormatter.formatStr(context.getString(MONTH.extraLabelRes), days)
            PERMANENT -> context.getString(PERMANENT.extraLabelRes)
        }
        val extraContent: String = when (type) {
            WEEK -> FileSizeFormatter.formatStr(context.getString(WEEK.extraContentRes), days)
            MONTH -> FileSizeFormatter.formatStr(context.getString(MONTH.extraContentRes), days)
            PERMANENT -> context.getString(PERMANENT.extraContentRes)
        }
    }

    enum class SharePeriodType(
        @StringRes val labelRes: Int,
        @StringRes val contentRes: Int,
        @StringRes val extraLabelRes: Int,
        @StringRes val extraContentRes: Int,
    ) {
        /**
         * WEEK and MONTH share the same resource ids, so their text differs only by the 7 or 30
         * passed to formatStr.
         */
        WEEK(R.string.share_period_label_tpl, R.string.share_period_week_content, R.string.extra_tips2, R.string
            .share_period_week_content),
        MONTH(R.string.share_period_label_tpl, R.string.share_period_week_content, R.string.extra_tips2,
            R.string.share_period_week_content),
        PERMANENT(R.string.permanent_share_period_label, R.string.permanent_share_period_content, R.string
            .extra_tips1, R.string.permanent_share_period_content),
    }

    enum class SharePeriodAdapterType {
        NORMAL,
        DARK
    }
}
