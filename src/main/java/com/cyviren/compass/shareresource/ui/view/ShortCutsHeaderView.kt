/*
 * Shows a horizontal row of label shortcuts that does not overscroll. Each item shows the label's
 * icon and name, and its background is tinted from the label's colour string. The outer view owns
 * a nested adapter and clears and refills that adapter's backing list in setData. setData does not
 * notify the adapter, so callers must call refresh afterwards to redraw. Taps go from each bound
 * item view to the listener passed in through setOnItemSelectedListener. An item decoration gives
 * the first and last items a wider outer margin and puts half that spacing on each side of every
 * other item.
 */
package com.cyviren.compass.shareresource.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.media.R
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.widget.common.BaseViewHolder as CommonViewHolder
import com.cyviren.compass.business.widget.recyclerview.HorizontalNestedRecyclerView
import com.jaldevel.drive.shareresource.model.LabelExt
import java.util.ArrayList
import kotlin.math.roundToInt

/**
 * 顶部的快捷入口横向列表
 */
class ShortCutsHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalNestedRecyclerView(context, attrs, defStyleAttr) {
    /**
     * The adapter keeps the list it is given and getData returns that same list, so changes made
     * through the outer view's getData show up after a notify.
     */
    class ShortCutsRowAdapter(private val context: Context, private val data: MutableList<LabelExt>) :
        RecyclerView.Adapter<CommonViewHolder>() {
        private var onItemSelectedListener: ((LabelExt) -> Unit)? = null
        /**
         * Binds the label at pos. The icon is loaded through the image loader, the background is
         * tinted only when it is a GradientDrawable, and Color.parseColor throws on a colour
         * string it cannot parse.
         */
        override fun onBindViewHolder(holder: CommonViewHolder, pos: Int) {
            val label: LabelExt = data[pos]

            val imageView = holder.findView<ImageView>(R.id.icon)
            //  设置icon
            GlideImageLoader.getInstance().displayImage(context, label.icon, imageView, 2131559013)

            //设置背景色
            (holder.itemView.getBackground() as? GradientDrawable)?.setColor(
                Color.parseColor(label.color)
            )
            holder.findView<TextView>(R.id.text)?.setText(label.name)

            // The listener is read when the click happens, not at bind time, so a listener set
            // after binding still gets taps. Nothing is called while it is null.
            holder.itemView.setOnClickListener(
                View.OnClickListener { view: View? ->
                    label.let { onItemSelectedListener?.invoke(it) }
                }
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): CommonViewHolder {
            return CommonViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    2131952122, parent, false
                )
            )
        }

        override fun getItemCount(): Int {
            return data.size
        }

        internal fun setOnItemSelectedListener(listener: ((LabelExt) -> Unit)?) {
            this.onItemSelectedListener = listener
        }

        fun getData(): MutableList<LabelExt> {
            return this.data
        }
    }

    private var onItemSelectedListener: ((LabelExt) -> Unit)? = null
    private val rowAdapter: ShortCutsRowAdapter
    private var rowItemDecoration: RecyclerView.ItemDecoration

    init {
        rowAdapter = ShortCutsRowAdapter(getContext(), ArrayList<LabelExt>())
        rowItemDecoration = DefaultRowItemDecoration()
        this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        overScrollMode = OVER_SCROLL_NEVER
        val alignDp: Float = 15f
        // Converts 15 dp using the screen density: on a density-2 screen that is 30 px, and the
        // 7.5 dp spacing becomes 15 px.
        val alignPx: Int = (alignDp * context.resources.displayMetrics.density).roundToInt()
        val itemSpacingDp: Float = 15f / 2f
        val itemSpacingPx: Int =
            (context.getResources().getDisplayMetrics().density * itemSpacingDp).roundToInt()

        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Position 0 gets alignPx on the left and the last position gets alignPx on the
                // right. Every other edge gets itemSpacingPx, so two neighbours sit 2 × 7.5 = 15
                // dp apart, the same as the outer margin. With a single item, both sides get
                // alignPx.
                outRect.set(
                    if (parent.getChildAdapterPosition(view) == 0) alignPx else itemSpacingPx,
                    0,
                    if (parent.getChildAdapterPosition(view) == rowAdapter.itemCount - 1) alignPx else itemSpacingPx,
                    0
                )
            }
        })

        this.adapter = rowAdapter
    }

    private val _onItemSelectedListener: ((LabelExt) -> Unit) = {
        this.onItemSelectedListener?.invoke(it)
    }

    /**
     * Stores the listener and hands the same function to the adapter, which calls it with the
     * tapped label.
     */
    internal fun setOnItemSelectedListener(listener: (LabelExt) -> Unit) {
        onItemSelectedListener = listener
        rowAdapter.setOnItemSelectedListener(listener)
    }

    fun setRowItemDecoration(rowItemDecoration: RecyclerView.ItemDecoration) {
        this.rowItemDecoration = rowItemDecoration
    }


    /**
     * Replaces the contents in place, and an empty input only clears the list. The row is not
     * redrawn until refresh is called.
     */
    internal fun setData(list: List<LabelExt>) {
        rowAdapter.getData().clear()
        if (list.isEmpty()) return
        rowAdapter.getData().addAll(list)
    }

    internal fun refresh() {
        rowAdapter.notifyDataSetChanged()
    }

    internal fun getData(): MutableList<LabelExt> {
        return rowAdapter.getData()
    }
}
