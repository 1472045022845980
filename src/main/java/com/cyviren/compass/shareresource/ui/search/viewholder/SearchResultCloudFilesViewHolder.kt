/*
 * Lists cloud-file search results in a RecyclerView section, folding the list to its first five
 * entries until the section root is tapped. setSearchResults replaces the full list and resets the
 * fold, then updateVisibleList derives the visible slice. That slice goes to the adapter with the
 * search text, and the binding flags follow. show does nothing while the view model's special
 * keyword mode is on.
 */
package com.cyviren.compass.shareresource.ui.search.viewholder

import androidx.recyclerview.widget.LinearLayoutManager
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.cyviren.compass.lib_business_share_resource.bindings.CloudFilesBinding
import com.cyviren.compass.shareresource.ui.SearchRecommendFragment
import com.cyviren.compass.shareresource.ui.adapter.SearchResultCloudFilesAdapter
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel

class SearchResultCloudFilesViewHolder(
    private val fragment: SearchRecommendFragment,
    private val viewModel: SearchViewModel,
    private val binding: CloudFilesBinding,
    private val onLongClick: (Int) -> Unit,
    private val onClick: (CloudFile?, Int) -> Unit,
    private val onSelectedChanged: () -> Unit,
) {

    /**
     * Lazy, but init passes it to setAdapter, so it exists from construction.
     */
    val adapter by lazy { SearchResultCloudFilesAdapter(viewModel, onLongClick, onClick, onSelectedChanged) }

    private val allFiles = ArrayList<CloudFile>()
    private val visibleFiles = ArrayList<CloudFile>()
    /**
     * Set true by a root tap and reset to false by every setSearchResults.
     */
    private var showAll = false
    private var searchText = ""

    init {
        binding.cloudFilesList.apply {
            setAdapter(this@SearchResultCloudFilesViewHolder.adapter)
            layoutManager = LinearLayoutManager(context)
        }
        binding.rootLayout.setOnClickListener {
            onShowAllClick()
        }
    }

    private fun onShowAllClick() {
        showAll = true
        updateVisibleList()
    }

    fun setSearchResults(newList: List<CloudFile>, searchText: String) {
        showAll = false
        this.searchText = searchText
        allFiles.clear()
        allFiles.addAll(newList)
        updateVisibleList()
    }

    fun hide() {
        binding.root.gone()
    }

    fun isEmpty() = allFiles.isEmpty()

    fun show() {
        // Returns early only when the value is exactly true, and it does not hide a root that is
        // already visible.
        if (viewModel.specialKeywordMode.value.value == true) {
            // 当前为特殊关键词模式，不展示相关文件
            return
        }
        binding.root.visible()

    }

    private fun updateVisibleList() {
        visibleFiles.clear()
        // Example: 8 results unexpanded give entries 0 to 4; after a tap all 8 show; with 5 or
        // fewer, all show.
        if (allFiles.size > 5 && !showAll) {
            visibleFiles.addAll(allFiles.subList(0, 5))
        } else {
            visibleFiles.addAll(allFiles)
        }
        adapter.updateList(visibleFiles, searchText)
        // empty is set true whenever there is at least one result.
        binding.empty = allFiles.isNotEmpty()
        // True only while entries are folded away: 8 results unexpanded give 5 < 8, so true; after
        // the tap it is false.
        binding.editing = visibleFiles.size < allFiles.size && !showAll
        // Applies the flag changes now rather than at the next frame.
        binding.executePendingBindings()
    }
}
