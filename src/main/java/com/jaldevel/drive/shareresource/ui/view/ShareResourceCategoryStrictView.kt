/*
 * A category filter with two states: an unfolded multi-row ShareResourceCategoryView, or a folded
 * one-line horizontal list that summarises the current selection. A styled darkMode attribute,
 * read once in the constructor, picks both the container layout and the summary item layout. Each
 * path that changes the data ends in resetSelectedRv: setData, notifySelectedChanged and the
 * selection listener. That rebuilds the summary from the full view's selected items. A click on
 * the left control toggles between the states, a click on the right area only unfolds, and
 * unfolding scrolls the full view to its selection.
 */
package com.jaldevel.drive.shareresource.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.app.R
import com.jaldevel.drive.business.widget.common.CommonViewHolder
import com.jaldevel.drive.business.widget.recyclerview.HorizontalNestedRecyclerView
import com.jaldevel.drive.shareresource.model.Category
import com.jaldevel.drive.shareresource.model.isAllCategory
import com.jaldevel.drive.shareresource.ui.state.CategoryGroupList
import com.jaldevel.drive.shareresource.ui.state.CategoryItemState
import com.torsavio.united.widget.ViewVisibilityUtils

class ShareResourceCategoryStrictView : FrameLayout {

    /**
     * The adapter's list is refilled in place by resetSelectedRv, so it keeps the same instance it
     * was built with.
     */
    private val selectedAdapter = SelectedCategoryAdapter(mutableListOf())
    /**
     * This is shown in the summary when only all-type categories are selected. Its selected flag
     * is true, so it renders bold and white.
     */
    private val allCategory: CategoryItemState by lazy {
        CategoryItemState(
            true,
            Category(
                resources.getString(
                    R.string.all_content
                ), ""
            )
        )
    }
    /**
     * Set only in the constructor. Item holders read it when they are created.
     */
    private var darkMode: Boolean = false

    /**
     * Passes null attrs, so the attribute read falls back to false and light mode is used.
     */
    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        var array: TypedArray? = null
        // Any exception while reading the attribute yields light mode. The finally block recycles
        // the TypedArray only if one was obtained.
        val mode = try {
            array = context.obtainStyledAttributes(attrs, R.styleable.ShareResourceCategoryStrictView)
            array.getBoolean(R.styleable.ShareResourceCategoryStrictView_darkMode, false)
        } catch (e: Exception) {
            false
        } finally {
            array?.recycle()
        }
        darkMode = mode
        // Every findViewById below depends on this layout being inflated first.
        inflate(context, if (darkMode) R.layout.layout_share_resource_category_dark else R.layout.layout_share_resource_category, this)
        findViewById<HorizontalNestedRecyclerView>(R.id.rv_select_selected).addItemDecoration(CategoryItemDecoration())
        findViewById<HorizontalNestedRecyclerView>(R.id.rv_select_selected).adapter = selectedAdapter
        // While the summary row is visible, a click unfolds and scrolls the full list to the
        // selection; otherwise it folds.
        findViewById<LinearLayout>(R.id.ll_left_fold).setOnClickListener {
            if (findViewById<HorizontalNestedRecyclerView>(R.id.rv_select_selected).visibility == VISIBLE) {
                unFold()
                findViewById<ShareResourceCategoryView>(R.id.share_resource_category_view).scrollToSelected()
            } else {
                fold()
            }
        }
        // The right area only unfolds, so a click here does nothing when the view is already
        // unfolded.
        findViewById<View>(R.id.fl_right).setOnClickListener {
            if (findViewById<HorizontalNestedRecyclerView>(R.id.rv_select_selected).visibility == VISIBLE) {
                unFold()
                findViewById<ShareResourceCategoryView>(R.id.share_resource_category_view).scrollToSelected()
            }
        }
        findViewById<ShareResourceCategoryView>(R.id.share_resource_category_view).setRowItemDecoration(CategoryItemDecoration())
    }

    /**
     * The caller's listener runs first, then the summary is rebuilt from the updated selection.
     */
    fun setOnItemSelectedListener(listener: (selected: CategoryItemState, unSelected: CategoryItemState) -> Unit) {
        findViewById<ShareResourceCategoryView>(R.id.share_resource_category_view).setOnItemSelectedListener { selected, unSelected ->
            listener(selected, unSelected)
            resetSelectedRv()
        }
    }

    fun setData(tags: CategoryGroupList) {
        findViewById<ShareResourceCategoryView>(R.id.share_resource_category_view).setData(tags)
        resetSelectedRv()
    }

    fun notifySelectedChanged(selected: CategoryItemState, unSelected: CategoryItemState) {
        findViewById<ShareResourceCategoryView>(R.id.share_resource_category_view).notifySelectedChanged(selected, unSelected)
        resetSelectedRv()
    }

    /**
     * Collects every selected item across all rows of the full view's data, keeping row order.
     */
    private fun resetSelectedRv() {
        val selectedList = mutableListOf<CategoryItemState>()
        findViewById<ShareResourceCategoryView>(R.id.share_resource_category_view).data.flatten().forEach {
            if (it.selected) {
                selectedList.add(it)
            }
        }

        // When only "all" entries are selected, show a single "all content" item instead
        if (selectedList.filter { it.category.isAllCategory() }.size == selectedList.size) {
            // This also applies when nothing is selected, since both sizes are 0. For a selection
            // of [all, Drama] the sizes are 1 and 2, so both items stay.
            selectedList.clear()
            selectedList.add(allCategory)
        }
        // The list is replaced in place and the whole adapter is refreshed, because items can
        // change at any position.
        selectedAdapter.data.clear()
        selectedAdapter.data.addAll(selectedList)
        selectedAdapter.notifyDataSetChanged()
    }

    /**
     * Hides the full view and shows the one-line summary with the closed icon.
     */
    fun fold() {
        ViewVisibilityUtils.hide(findViewById<ShareResourceCategoryView>(R.id.share_resource_category_view))
        ViewVisibilityUtils.show(findViewById<HorizontalNestedRecyclerView>(R.id.rv_select_selected))
        findViewById<ImageView>(R.id.iv_shr).setImageResource(R.drawable.ic_shr)
    }

    /**
     * Reverses fold. It is reached only from the two click listeners.
     */
    private fun unFold() {
        ViewVisibilityUtils.show(findViewById<ShareResourceCategoryView>(R.id.share_resource_category_view))
        ViewVisibilityUtils.hide(findViewById<HorizontalNestedRecyclerView>(R.id.rv_select_selected))
        findViewById<ImageView>(R.id.iv_shr).setImageResource(R.drawable.ic_shr_open)
    }

    fun scrollToSelected() {
        findViewById<ShareResourceCategoryView>(R.id.share_resource_category_view).scrollToSelected()
    }

    inner class SelectedCategoryAdapter(
        val data: MutableList<CategoryItemState>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            // The cast holds because onCreateViewHolder only ever returns a CommonViewHolder.
            bindCategoryHolder(holder as CommonViewHolder, position)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return createCategoryHolder(parent, viewType)
        }

        fun createCategoryHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
            return CommonViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    if (darkMode) R.layout.layout_share_resource_category_select_item_dark else R.layout.layout_share_resource_category_select_item, parent, false
                )
            )
        }

        fun bindCategoryHolder(holder: CommonViewHolder, position: Int) {
            // The local name shadows the list field and holds the item at this position.
            val data = data[position]
            (holder.itemView as? TextView)?.let { tv ->
                tv.text = data.category.name
                // Selected items are bold white in both modes. Unselected ones use normal weight,
                // white in dark mode and c_text_3 in light mode.
                if (data.selected) {
                    tv.paint?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    tv.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
                } else {
                    tv.paint?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    tv.setTextColor(ContextCompat.getColor(holder.itemView.context, if (darkMode) R.color.white else R.color.c_text_3))
                }
            }
            // These two lines run even when the item view is not a TextView. Summary items never
            // respond to clicks.
            holder.itemView.isSelected = data.selected
            holder.itemView.isClickable = false
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }
}
