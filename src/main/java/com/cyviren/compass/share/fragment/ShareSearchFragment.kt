/*
 * Searches shareable files and lets the user select results. searchFiles stores the keyword and
 * asks ShareSearchViewModel to search. The status observer decides which views are visible, and
 * the results observer passes the keyword and files to the adapter. adapter.onCountChangedListener
 * is the one path that updates the select icon's tag and image and notifies the host. The icon's
 * tag holds the last selected count, and taps on the icon read it.
 */
package com.cyviren.compass.share.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.showIf
import com.cyviren.compass.extension.getViewModel
import com.cyviren.compass.share.adapter.ShareTreeAdapter
import com.cyviren.compass.share.viewmodel.ShareSearchViewModel
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.EmptyView

class ShareSearchFragment : BaseFragment() {

    /**
     * Created eagerly with the fragment rather than the view, so it outlives view recreation.
     */
    private val adapter = ShareTreeAdapter()
    private val viewModel: ShareSearchViewModel by lazy {
        getViewModel(this, ShareSearchViewModel::class.java)!!
    }

    var onItemSelectedChange: (() -> Unit)? = null

    /**
     * Set before each search, so the results observer passes the adapter the keyword that produced
     * the results.
     */
    private var searchText = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_share_search_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs only when results exist: it resets the selection, notifies the host and redraws the
        // icon from the adapter's count.
        if (adapter.itemCount > 0) {
            adapter.resetSelection()
            onItemSelectedChange?.invoke()
            //刷新下IconByCount
            updateIconByCount(adapter.getSelectedCount())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.share_search_file_tip)
        requireView().findViewById<ImageView>(R.id.ivSelect).setOnClickListener {
            // A tag that is unset or 0 selects all. Any nonzero count, including a partial
            // selection, clears the selection.
            if (it.tag == null || it.tag == 0) {
                adapter.selectAll()
            } else {
                adapter.clearSelection()
            }
        }
        // Stores the count in the icon's tag for the tap handler, then updates the icon and the
        // host.
        adapter.onCountChangedListener = { rawCount ->
            val count = when (rawCount) {
                // 1 asks for a recount from the adapter
                1 -> {
                    adapter.getSelectedCount()
                }

                else -> {
                    rawCount
                }
            }
            requireView().findViewById<ImageView>(R.id.ivSelect).tag = count
            updateIconByCount(count)
            onItemSelectedChange?.invoke()
        }
        initViewModel()
    }

    private fun initViewModel() {
        viewModel.status.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            val status = it
            // Status 10 shows only the loading EmptyView. Status 12 shows the empty text and
            // image. Status 11 shows the count header, select icon and list. Any other non-null
            // value hides all six views.
            requireView().findViewById<EmptyView>(R.id.empty_view).showIf(status == 10)
            requireView().findViewById<TextView>(R.id.tv_empty).showIf(status == 12)
            requireView().findViewById<ImageView>(R.id.iv_empty).showIf(status == 12)
            requireView().findViewById<TextView>(R.id.tvFileName).showIf(status == 11)
            requireView().findViewById<ImageView>(R.id.ivSelect).showIf(status == 11)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).showIf(status == 11)
        }
        viewModel.results.observe(viewLifecycleOwner) {
            adapter.setKeyword(searchText)
            adapter.setFiles(it)
            requireView().findViewById<TextView>(R.id.tvFileName).text =
                getString(R.string.share_search_file_count, it.size)
            // Sends 1 so the listener recounts from the adapter after the new files are set,
            // rather than using a passed value.
            adapter.onCountChangedListener?.let {
                it(1)
            }
        }
    }

    private fun updateIconByCount(count: Int) {
        // Branches are checked in order. With 5 items, 0 gives the unselected icon, 5 the selected
        // icon and 3 the partial icon. With no items, 0 matches first.
        when (count) {
            0 -> {
                requireView().findViewById<ImageView>(R.id.ivSelect).setImageResource(R.drawable.ic_image_unselected)
            }

            adapter.itemCount -> {
                requireView().findViewById<ImageView>(R.id.ivSelect).setImageResource(R.drawable.ic_image_selected)
            }

            else -> {
                requireView().findViewById<ImageView>(R.id.ivSelect)
                    .setImageResource(R.drawable.cloud_image_ic_section_selected_not_all)
            }
        }
    }

    fun searchFiles(search: String) {
        searchText = search
        viewModel.search(search, requireContext())
    }
}
