/*
 * Hosts the upload file list: a caller posts a Cursor into cursorLiveData, and the observer swaps
 * it into the adapter, clears the selection, and shows either the list or an empty-state message.
 * Selection is kept in a set of list positions, which include header rows, alongside the list
 * view's own checked state. Row clicks toggle a position and call onSelectedChanged.
 * getSelectedItems subtracts the header count to get adapter positions back, then collects each
 * file's Uri with its size totals.
 */
package com.jaldevel.drive.files.ui.localfile.upload

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.ui.widget.PullWidgetListView
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.show

class UploadFileListFragment : BaseFragment() {
    /**
     * Called after a row toggle and after onSelectAllClick, but not when a new cursor clears the
     * selection.
     */
    var onSelectedChanged: () -> Unit = {}

    /**
     * Lazy because the adapter needs the view, so the first access must come after onCreateView
     * has returned.
     */
    private val uploadFileListAdapter by lazy {
        UploadFileListAdapter(requireContext(), requireView().findViewById(R.id.doc_list))
    }
    /**
     * Holds list positions as the ListView reports them, header rows included.
     */
    private val selectedItems = mutableSetOf<Int>()

    /**
     * Null values are ignored by the observer, so the initial null leaves the loading state
     * showing.
     */
    val cursorLiveData = MutableLiveData<Cursor?>(null)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_upload_file_list, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData()
        // Loading is shown until the first non-null cursor replaces it.
        requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(2132280730)

        requireView().findViewById<PullWidgetListView>(R.id.doc_list).run {
            // clearChoices drops any check state the list kept from before.
            choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
            clearChoices()
            adapter = uploadFileListAdapter
        }
        // The adapter makes the row button clickable only in CHOICE_MODE_NONE, so this listener
        // only switches the list back into multiple choice.
        uploadFileListAdapter.actionListener = View.OnClickListener {
            requireView().findViewById<PullWidgetListView>(R.id.doc_list).run {
                choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
            }
        }
        requireView().findViewById<PullWidgetListView>(R.id.doc_list)
            .setOnItemClickListener { _, _, position, _ ->
                if (uploadFileListAdapter.isEnabled(position)) {
                    selectItem(position)
                }
            }
    }

    private fun initData() {
        cursorLiveData.observe(viewLifecycleOwner, Observer {
            DebugLog.d(
                "UploadFileListFragment",
                "cursor isEmpty=${it == null || it.count == 0}"
            )
            if (it == null) {
                return@Observer
            }
            // Selection is cleared because the stored positions belong to the previous cursor's
            // rows.
            uploadFileListAdapter.swapCursor(it)
            deselectAll()
            if (it.count == 0) {
                d("$it", "cursorLiveData emptyView")
                requireView().findViewById<EmptyView>(R.id.empty_view).setLoadNoData(
                    getString(R.string.upload_page_no_file),
                    R.drawable.no_pic_pic
                )
            } else {
                requireView().findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
            }
        })
    }

    fun onSelectAllClick() {
        // With 5 rows and all 5 selected, this clears the selection; with 4 of 5 selected, it
        // selects all.
        if (isSelectAll()) deselectAll()
        else selectAll()
        onSelectedChanged()
    }

    fun isSelectAll() = selectedItemCount() == uploadFileListAdapter.count

    private fun selectAll() {
        requireView().findViewById<PullWidgetListView>(R.id.doc_list).setAllItemChecked(true)
        val header = requireView().findViewById<PullWidgetListView>(R.id.doc_list).headerViewsCount
        // Stores i + header so entries match click positions: with one header, adapter row 0 is
        // stored as 1. Disabled rows are skipped.
        for (i in 0 until uploadFileListAdapter.count) {
            if (uploadFileListAdapter.isEnabled(i)) {
                selectedItems.add(i + header)
            }
        }
    }

    fun deselectAll() {
        requireView().findViewById<PullWidgetListView>(R.id.doc_list).setAllItemChecked(false)
        // Does not call onSelectedChanged, so callers that need a refresh must do it themselves.
        selectedItems.clear()
    }

    private fun selectItem(position: Int) {
        if (selectedItems.contains(position)) selectedItems.remove(position)
        else selectedItems.add(position)
        onSelectedChanged()
    }

    fun selectedItemCount() = selectedItems.size

    /**
     * 返回：第一个：list列表，第二个：文件大小总和，单位：KB；第三个：文件大小最大值，单位：字节
     */
    fun getSelectedItems(): Triple<List<Uri>, Long, Long> {
        val header = requireView().findViewById<PullWidgetListView>(R.id.doc_list).headerViewsCount
        val list = mutableListOf<Uri>()
        var size: Long = 0
        var maxSize: Long = 0
        // Header positions give negative values and are skipped. Sizes are truncated to KB file by
        // file, so two 1000-byte files add 0 to the total while maxSize becomes 1000.
        selectedItems.forEach { item ->
            val value = item - header
            val uri = if (value >= 0) {
                val i = uploadFileListAdapter.getItemWithSize(value)
                i?.let {
                    size += it.second / 1024
                    if (it.second > maxSize) {
                        maxSize = it.second
                    }
                }
                i?.first
            } else null
            // Rows whose file has vanished give null and add nothing to the list or to either
            // size.
            uri?.let(list::add)
        }
        return Triple(list, size, maxSize)
    }
}
