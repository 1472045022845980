/*
 * Shows the results of a file search for sharing, with a select-all toggle. searchFiles records
 * the query and starts ShareSearchViewModel. A status LiveData chooses which views are visible,
 * and a results LiveData loads ShareSearchAdapter and the result-count text. The adapter's
 * selected-count callback stores a count in the ivSelect tag, which picks the toggle icon and
 * decides what the next tap does, and then notifies the host.
 */
package com.jaldevel.drive.share.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.R
import com.jaldevel.drive.extension.viewModelOf
import com.jaldevel.drive.share.adapter.ShareSearchAdapter
import com.jaldevel.drive.share.viewmodel.ShareSearchViewModel
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.EmptyView
import com.torsavio.united.widget.ViewVisibilityUtils

class ShareSearchFragment : BaseFragment() {

    /**
     * Holds the last query passed to searchFiles; the results observer hands it to the adapter
     * with each new list.
     */
    private var searchText: String = ""

    var onItemSelectedChange: (() -> Unit)? = null

    private val adapter = ShareSearchAdapter()
    private val viewModel: ShareSearchViewModel by lazy {
        viewModelOf(this, ShareSearchViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.share_search_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // With no item animator, rebinds after selection changes appear without the default change
        // animation.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(
            R.string.loading
        )

        requireView().findViewById<ImageView>(R.id.ivSelect)
            .setOnClickListener {
                // The tag holds the last stored selected count. Null (nothing stored yet) or 0
                // selects everything, and any other count clears the selection, so taps alternate
                // between all and none.
                if (it.getTag() == null || it.getTag() == 0) {
                    adapter.selectAll()
                } else {
                    // 首次点击使全选，再次点击使全不选
                    adapter.clearSelection()
                }
            }

        adapter.setOnSelectCountChangeListener {
            // A value of 1 is replaced by the adapter's own selected count, and the results
            // observer passes 1 to force this recount. For example, 5 fresh results with none
            // selected store tag 0 and show the select-all icon. Any other value is stored as
            // given.
            val tag = if (it == 1) {
                adapter.getSelectedCount()
            } else {
                it
            }
            requireView().findViewById<ImageView>(R.id.ivSelect).setTag(tag)
            updateIconByCount(tag)
            onItemSelectedChange?.invoke()
        }

        initViewModel()
    }

    private fun updateIconByCount(count: Int) {
        // With zero items the first branch wins, so an empty list shows the select-all icon. For
        // example, 5 of 5 selected shows select_not_all, and 2 of 5 shows file_batch_select.
        if (count == 0) {
            requireView().findViewById<ImageView>(R.id.ivSelect)
                .setImageResource(R.drawable.file_batch_select_all)
        } else if (count == adapter.itemCount) {
            requireView().findViewById<ImageView>(R.id.ivSelect)
                .setImageResource(R.drawable.file_batch_select_not_all)
        } else {
            requireView().findViewById<ImageView>(R.id.ivSelect)
                .setImageResource(R.drawable.file_batch_select)
        }
    }

    private fun initViewModel() {
        viewModel.getSearchStatusLiveData().observe(viewLifecycleOwner) {
            // A null status changes no visibility.
            if (it == null) {
                return@observe
            }

            // 10: loading, 11: has results, 12: no results
            ViewVisibilityUtils.showIf(
                requireView().findViewById<EmptyView>(R.id.empty_view), it == 10
            )
            ViewVisibilityUtils.showIf(
                requireView().findViewById<TextView>(R.id.tv_empty), it == 12
            )
            ViewVisibilityUtils.showIf(
                requireView().findViewById<ImageView>(R.id.iv_empty), it == 12
            )
            ViewVisibilityUtils.showIf(
                requireView().findViewById<TextView>(R.id.tvFileName), it == 11
            )
            ViewVisibilityUtils.showIf(
                requireView().findViewById<ImageView>(R.id.ivSelect), it == 11
            )
            ViewVisibilityUtils.showIf(
                requireView().findViewById<RecyclerView>(R.id.recyclerView), it == 11
            )
        }
        viewModel.getSearchResultsLiveData().observe(viewLifecycleOwner) {
            adapter.setSearchText(searchText)
            adapter.setData(it)
            // The tip is formatted with the number of results in this emission.
            requireView().findViewById<TextView>(R.id.tvFileName).text =
                getString(R.string.search_file_tip, it.size)

            // Runs the select-count callback so the tag, icon and host notification match the new
            // data.
            adapter.getOnSelectCountChangeListener()?.invoke(1)
        }
    }

    /**
     * The query is stored before the search starts, so result emissions highlight it.
     * requireContext means this must be called while the fragment is attached.
     */
    fun searchFiles(search: String) {
        searchText = search
        viewModel.startSearch(search, requireContext())
    }

    override fun onResume() {
        super.onResume()
        // 重置选择按钮状态
        if (adapter.itemCount > 0) {
            adapter.refreshSelectState()
            onItemSelectedChange?.invoke()
            updateIconByCount(adapter.getSelectedCount())
        }
    }
}
