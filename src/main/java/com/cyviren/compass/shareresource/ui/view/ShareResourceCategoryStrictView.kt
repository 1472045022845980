/*
 * Shows a category filter as a compact row of selected-category chips (selectedRv) that toggles
 * with a full category grid (floatCategoryView). Every path that changes data or selection goes
 * through floatCategoryView first and then calls resetSelectedRv, which rebuilds the chip row from
 * all selected tags. The constructor reads a dark flag that picks both the inflated layout and the
 * chip layouts and colours.
 */
package com.cyviren.compass.shareresource.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.business.widget.recyclerview.HorizontalNestedRecyclerView
import com.cyviren.compass.shareresource.model.Category
import com.cyviren.compass.shareresource.model.CategoryUtils
import com.cyviren.compass.shareresource.ui.state.FeedTagsUIState
import com.cyviren.compass.shareresource.ui.state.TagItemUIState
import com.renbevo.app.R.styleable
import kotlinx.android.synthetic.main.share_resource_category_strick_layout.view.*

class ShareResourceCategoryStrictView : FrameLayout {


    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // Property initializers (darkMode, selectedAdapter) run before this body, so the adapter
    // exists before it is attached. darkMode is then overwritten here before anything reads it.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        var typedArray: TypedArray? = null
        var dark = false
        try {
            val attrValues = styleable.ShareResourceCategoryStrictView
            typedArray = context.obtainStyledAttributes(attrs, attrValues)
            val darkIndex = 0
            // Any failure while reading the attribute is swallowed and leaves dark as false,
            // giving the light layout.
            dark = typedArray.getBoolean(darkIndex, false)
        } catch (e: Exception) {
        } finally {
            typedArray?.recycle()
        }
        darkMode = dark

        inflate(
            context,
            if (this.darkMode) R.layout.share_resource_category_strick_layout_dark else R.layout.share_resource_category_strick_layout,
            this
        )
        selectedRv.addItemDecoration(CategorySpaceItemDecoration())
        selectedRv.adapter = selectedAdapter
        // If the chip row is showing, a click expands to the full grid and scrolls to the
        // selection. Otherwise it collapses back to chips.
        val foldViewClick = OnClickListener {
            if (selectedRv.visibility == View.VISIBLE) {
                unFold()
                floatCategoryView.scrollToSelected()
            } else {
                fold()
            }
        }
        foldView.setOnClickListener(foldViewClick)
        // This view only expands and never collapses.
        hotView.setOnClickListener {
            if (selectedRv.visibility == View.VISIBLE) {
                unFold()
                floatCategoryView.scrollToSelected()
            }
        }
        floatCategoryView.setRowItemDecoration(CategorySpaceItemDecoration())
    }

    private var darkMode = false

    private val selectedAdapter = SelectedCategoryAdapter(mutableListOf())

    // Created once, on first use, and reused as the single placeholder chip. It is marked
    // selected, so it renders bold and white.
    private val allCategory by lazy {
        TagItemUIState(true, Category(resources.getString(R.string.all_content), ""))
    }

    // Expanded state: the grid is visible and the chip row is hidden.
    private fun unFold() {
        floatCategoryView.show()
        selectedRv.hide()
        foldImg.setImageResource(R.drawable.share_resource_arrow_up)
    }

    fun fold() {
        floatCategoryView.hide()
        selectedRv.show()
        foldImg.setImageResource(R.drawable.share_resource_arrow_down)
    }

    @SuppressLint("NotifyDataSetChanged")
    internal fun resetSelectedRv() {
        // Rows of the grid are flattened, so selections from every row are gathered in grid order.
        val selectedAllData : MutableList<TagItemUIState>  = floatCategoryView.data.flatten().filter { it.isSelected }.toMutableList()
        val selectedAllEmptyList = selectedAllData.filter { CategoryUtils.isLabelEmpty(it.category) }
        // The check also holds when nothing is selected (0 == 0). For example, selections [A,
        // emptyLabel] give 1 != 2, so both stay. Selections [] or [emptyLabel] are replaced by the
        // single "all content" chip.
        if (selectedAllEmptyList.size == selectedAllData.size) {
            selectedAllData.clear()
            selectedAllData.add(allCategory)
        }
        // The adapter's list is edited in place, so the adapter must own a mutable list that
        // nobody else holds.
        selectedAdapter.items.clear()
        selectedAdapter.items.addAll(selectedAllData)
        selectedAdapter.notifyDataSetChanged()
    }

    fun notifySelectedChanged(
        selected: TagItemUIState,
        unSelected: TagItemUIState
    ) {
        floatCategoryView.notifySelectedChanged(selected, unSelected)
        resetSelectedRv()
    }

    fun scrollToSelected() {
        floatCategoryView.scrollToSelected()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(tags: FeedTagsUIState) {
        floatCategoryView.setData(tags)
        resetSelectedRv()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setOnItemSelectedListener(listener: (selected: TagItemUIState, unSelected: TagItemUIState) -> Unit) {
        // The caller's listener runs first, then the chip row is rebuilds, so the chips reflect
        // the grid after the caller has reacted.
        floatCategoryView.setOnItemSelectedListener(
            listener = { selected,
                       unSelected ->
                listener.invoke(selected, unSelected)
                resetSelectedRv()
            }
        )
    }

    inner class SelectedCategoryAdapter(val items: MutableList<TagItemUIState>) :
        RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // The layout choice reads darkMode when a holder is created, so holders made before a
            // mode change would keep the old style.
            val layout = if (this@ShareResourceCategoryStrictView.darkMode) {
                R.layout.share_resource_category_label_dark
            } else {
                R.layout.share_resource_category_label
            }
            return LayoutInflater.from(parent.context).inflate(
                layout,
                parent, false
            ).let { BaseViewHolder(it) }
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as? TextView)?.apply {
                this.text = item.category.name
                if (item.isSelected) {
                    // Selected chips are bold. The placeholder is always selected, so it is bold
                    // too.
                    this.paint?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                } else {
                    this.paint?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
                this.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context, if (item.isSelected) {
                            // Selected text is white in both modes. Unselected text is white in
                            // dark mode and black in light mode.
                            R.color.white
                        } else {
                            if (this@ShareResourceCategoryStrictView.darkMode) R.color.white else R.color.black
                        }
                    )
                )
            }
            holder.itemView.isSelected = item.isSelected
            // The chips only display the selection. Toggling is done in the grid, which is reached
            // through foldView or hotView.
            holder.itemView.isClickable = false
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }
}
