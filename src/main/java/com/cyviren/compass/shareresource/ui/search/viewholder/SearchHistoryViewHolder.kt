/*
 * Drives a search-history panel inside a SearchRecommendFragment by observing the shared
 * SearchViewModel's record list and rebuilding one item view per record, plus a trailing
 * expand/collapse item. When collapsed, items past the second line are hidden. show() binds the
 * delete controls and requests the records, and the observer set up at construction then shows or
 * hides the content and rebuilds the items. Item taps return through onRecordAction. The
 * isDeleteMode and isExpanded flags are read on every rebuild or layout pass.
 */
package com.cyviren.compass.shareresource.ui.search.viewholder

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.dynamic.business.db.shareresource.model.SearchRecord
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.VMStoreRegistry
import com.cyviren.compass.lib_business_share_resource.bindings.SearchHistoryBindingBase
import com.cyviren.compass.shareresource.ui.NewSearchActivity
import com.cyviren.compass.shareresource.ui.SearchRecommendFragment
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel
import com.cyviren.compass.util.DensityUtils
import app.search.launch.SearchLauncher

class SearchHistoryViewHolder(
    private val fragment: SearchRecommendFragment,
    private val binding: SearchHistoryBindingBase,
) :
    SearchRecordItemViewHolder.OnItemClickCallback {
    private var isDeleteMode = false
    private var isExpanded = false

    // the view model lives in a keyed VMStore so that every owner registered to it shares one instance
    private val searchVM: SearchViewModel by run {
        val key = SearchViewModel.commonTag
        // The store for this key is reused if already registered; otherwise a new one is created
        // and registered first.
        val store: VMStore = if (VMStoreRegistry.getStores().keys.contains(key)) {
            VMStoreRegistry.getStores()[key]!!
        } else {
            VMStore().also { VMStoreRegistry.getStores()[key] = it }
        }
        store.register(fragment)
        // NewInstanceFactory builds the view model reflectively, so SearchViewModel needs a public
        // no-argument constructor.
        ViewModelLazy(
            SearchViewModel::class,
            { store.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }
    /**
     * Kept in display order, with the expand/collapse holder always last.
     */
    private val itemHolders = mutableListOf<SearchRecordItemViewHolder>()
    /**
     * Cleared at the start of each layout pass and set only when the collapsed list overflows onto
     * a third line.
     */
    private var moreHolder: SearchRecordItemViewHolder? = null
    private val spacingPx = DensityUtils.dp2px(44f)
    private val hostActivity: FragmentActivity? get() = fragment.activity

    init {
        // Needs the fragment's view to exist already, since viewLifecycleOwner is only available
        // after the view is created.
        searchVM.searchRecordsLive.observe(fragment.viewLifecycleOwner) {
            updateContentVisibility(it)
        }
    }

    private fun bindClickListeners() {
        binding.icDelete.setOnClickListener { onDeleteClicked() }
        binding.deleteDone.setOnClickListener { onCancelDeleteClicked() }
        binding.deleteAll.setOnClickListener { onDeleteAllClicked() }
        // Each show() reattaches the listeners and reloads, and the observer above then redraws.
        searchVM.loadSearchRecords()
    }

    private fun updateContentVisibility(records: List<SearchRecord>?) {
        // A null or empty list hides the whole content area.
        if (records?.isNotEmpty() == true) {
            binding.contentView.show()
            refreshRecords()
        } else {
            binding.contentView.hide()
        }
    }

    private fun refreshRecords() {
        val layoutExpand: ViewGroup = binding.expandList
        // recreate all record item views.
        itemHolders.clear()
        // The old views are removed first so that a rebuild does not stack duplicates.
        layoutExpand.removeAllViews()

        // Every holder in this rebuild shares the callback below. Layout runs once the call count
        // equals the holder count, for example on the fourth call for three records plus the
        // expand item.
        var viewHolderCount = 0

        // lays the items out once every holder has reported back
        val addExpandView = {
            viewHolderCount++
            if (itemHolders.size == viewHolderCount) {
                layoutItems()
            }
        }
        // create record item view
        searchVM.searchRecordsLive.value?.forEach { record: SearchRecord ->
            val holder = SearchRecordItemViewHolder(layoutExpand, this, addExpandView)
            holder.showRecordItem(record, isDeleteMode)
            layoutExpand.addView(holder.itemView)
            itemHolders.add(holder)
        }
        // add a expand/collapse view item to the list
        val holder = SearchRecordItemViewHolder(layoutExpand, this, addExpandView)
        holder.showExpandMode(isExpanded)
        layoutExpand.addView(holder.itemView)
        itemHolders.add(holder)
    }

    private fun layoutItems() {
        moreHolder = null
        var width = 0f
        var lineCount = 0
        itemHolders.forEach { holder ->
            width += holder.width
            var overflow = false
            var isLastInLine = false
            if (width >= binding.expandList.width) {
                lineCount++
                overflow = lineCount == 2
                // The previous line's width plus spacingPx is tested for overflow. With 240 plus
                // 88 equal to 328, which is over 300, the previous item becomes the "more" item
                // instead of this one.
                isLastInLine = width - holder.width + spacingPx > binding.expandList.width
                width = holder.width
            }

            if (!isExpanded) {
                if (overflow) {
                    moreHolder = if (isLastInLine) {
                        // Overflow needs at least two wraps, so the holder here is never first and
                        // the index stays at 0 or above.
                        itemHolders[itemHolders.indexOf(holder) - 1]
                    } else {
                        holder
                    }
                    moreHolder?.showExpandMode(isExpanded)
                }
            }

            if (isExpanded) {
                holder.update(true)
            } else {
                // Once collapsed and overflowed, every holder other than the "more" holder from
                // then on is hidden.
                moreHolder?.let {
                    if (it != holder) {
                        holder.hideContent()
                    }
                }
            }

            // A holder without a record, such as the expand toggle, is hidden while the list still
            // fits within two lines.
            if (!holder.hasRecord() && lineCount < 2) {
                holder.hideContent()
            }
        }
    }

    private fun onDeleteClicked() {
        binding.deleteLayout.show()
        binding.icDelete.hide()
        isDeleteMode = true
        // The items are rebuilt so that each one reflects the new delete mode.
        refreshRecords()
    }

    private fun onCancelDeleteClicked() {
        binding.deleteLayout.hide()
        binding.icDelete.show()
        isDeleteMode = false
        refreshRecords()
    }

    private fun onDeleteAllClicked() {
        // Nothing happens if the fragment is no longer attached to an activity.
        val activity = hostActivity ?: return
        showDeleteAllDialog(activity)
    }

    private fun showDeleteAllDialog(activity: FragmentActivity) {
        DialogFragmentBuilder(R.layout.dialog_content_layout, DialogFragmentBuilder.Theme.CENTER) { parent, dialog ->
            val tvContent = parent.findViewById<TextView>(R.id.tvContent)
            val btnCancel = parent.findViewById<Button>(R.id.btnCancel)
            val btnConfirm = parent.findViewById<Button>(R.id.btnConfirm)
            tvContent.setText(2132280056)
            btnCancel.setText(2132279741)
            btnConfirm.setText(2132283194)
            btnConfirm.setOnClickListener {
                searchVM.removeSearchRecords(
                    searchVM.searchRecordsLive.value?.toMutableList() ?: mutableListOf<SearchRecord>()
                )
                // Leaves delete mode through the same path as tapping the done button.
                binding.deleteDone.performClick()
                dialog.dismissAllowingStateLoss()
            }
            btnCancel.setOnClickListener { dialog.dismissAllowingStateLoss() }
        }.apply {
            setCanceledOnTouchOutside(false)
            show2(activity)
        }
    }

    /**
     * Type 0 opens the record, 1 deletes it, and 2 toggles expansion.
     */
    override fun onRecordAction(type: Int, record: SearchRecord?) {
        when (type) {
            0 -> {
                val activity = hostActivity ?: return
                if (record == null) return
                // A nonzero show_icon launches a search and saves the record again. Otherwise the
                // host must be a NewSearchActivity, whose search box is filled before the fragment
                // searches.
                if (record.show_icon != 0) {
                    SearchLauncher.startSearch(activity, "", record.content, false)
                    searchVM.saveSearchRecord(record.content, true)
                } else {
                    val newSearchActivity = activity as? NewSearchActivity ?: return
                    newSearchActivity.mSearchBox?.setText(record.content)
                    fragment.doSearch(record.content)
                }
            }
            1 -> {
                record?.let { searchVM.removeSearchRecords(mutableListOf(it)) }
            }
            2 -> {
                isExpanded = !isExpanded
                // Only the layout is redone, because the existing holders are kept.
                layoutItems()
            }
        }
    }

    fun hide(){
        binding.root.hide()
    }

    /**
     * Must be called for the delete controls to work and for records to load.
     */
    fun show(){
        binding.root.show()
        bindClickListeners()
    }
}
