/*
 * Shows upload candidates from a cursor that arrives through cursorLiveData. Each non-null cursor
 * replaces the adapter's data, clears the selection, notifies onSelectedChanged and shows or hides
 * the empty view. The selection is kept as list-view positions, headers included, and
 * getSelectedItems maps them back to adapter rows to collect Uris and sizes. The adapter is lazy
 * and needs the fragment's view, so it must first be touched from onViewCreated or later.
 */
package com.cyviren.compass.files.ui.localfile.upload

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.PullWidgetListView
import java.util.LinkedHashSet

class UploadFileListFragment : BaseFragment() {
    /**
     * requireView throws if this is first read before the view exists.
     */
    private val uploadFileListAdapter by lazy { UploadFileListAdapter(
        requireContext(),
        requireView().findViewById(R.id.doc_list)
    ) }

    /**
     * Holds list positions, meaning the adapter position plus the header count, in the order they
     * were added.
     */
    private val selectedItems: LinkedHashSet<Int> = linkedSetOf()

    /**
     * Null values are ignored by the observer.
     */
    val cursorLiveData = MutableLiveData<Cursor?>(null)

    var onSelectedChanged: () -> Unit = {}

    private fun initData() {
        // Tied to the view lifecycle, so updates stop once the view is destroyed.
        cursorLiveData.observe(viewLifecycleOwner) { cursor ->
            cursor ?: return@observe
            uploadFileListAdapter.swapCursor(cursor)
            // Stored positions referred to the previous cursor's rows, so they are dropped.
            deselectAll()
            onSelectedChanged()
            if (cursor.count == 0) {
                cursor.toString().d("cursorLiveData emptyView")
                requireView().findViewById<EmptyView>(R.id.empty_view).setLoadNoData(
                    getString(com.cyviren.compass.baseapi.R.string.doc_empty),
                    R.drawable.empty_doc
                )
            } else {
                ViewUtils.gone(requireView().findViewById<EmptyView>(R.id.empty_view))
            }
        }
    }

    /**
     * Checks every list item. It then records each enabled adapter row shifted by the header
     * count; for example, 2 headers and 3 rows store 2, 3 and 4.
     */
    private fun selectAll() {
        requireView().findViewById<PullWidgetListView>(R.id.doc_list).setAllItemChecked(true)

        val positions = mutableListOf<Int>()
        val headerViewsCount: Int = requireView().findViewById<PullWidgetListView>(R.id.doc_list).headerViewsCount
        for (i in 0 until uploadFileListAdapter.count) {
            if (uploadFileListAdapter.isEnabled(i)) {
                positions.add(i + headerViewsCount)
            }
        }
        selectedItems.addAll(positions)
    }

    /**
     * Toggles the position, and it notifies only for a non-null position.
     */
    private fun selectItem(position: Int?) {
        position?.let {
            if (it !in selectedItems) {
                selectedItems.add(it)
            } else {
                selectedItems.remove(it)
            }
            onSelectedChanged()
        }
    }


    /**
     * Does not call onSelectedChanged; its callers do that.
     */
    fun deselectAll() {
        requireView().findViewById<PullWidgetListView>(R.id.doc_list).setAllItemChecked(false)
        selectedItems.clear()
    }

    fun selectedItemCount(): Int = selectedItems.size

    /**
     * (uris, size in KB, max file size in bytes)
     */
    fun getSelectedItems(): Triple<List<Uri>, Long, Long> {
        // Positions below the header count are skipped, and rows whose files are missing drop out
        // of every total.
        val headerViewsCount: Int = requireView().findViewById<PullWidgetListView>(R.id.doc_list).headerViewsCount
        var size = 0L
        var maxResitriton = 0L
        val selectedFiles = selectedItems.map {
            val position = it - headerViewsCount
            if (position >= 0){
                val itemWithSize = uploadFileListAdapter.getItemWithSize(position)
                itemWithSize?.let { (_, filesize)->
                    size += filesize / 1024
                    if (filesize > maxResitriton)
                        maxResitriton = filesize
                }
                itemWithSize?.first
            } else {
                null
            }
        }.filterNotNull()
        return Triple(selectedFiles, size, maxResitriton)
    }

    fun onSelectAllClick() {
        if (isSelectAll()) {
            deselectAll()
        } else {
            selectAll()
        }
        onSelectedChanged()
    }

    /**
     * An empty list with nothing selected compares 0 with 0 and reports true.
     */
    fun isSelectAll(): Boolean {
        return selectedItemCount() == uploadFileListAdapter.count
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_upload_file_document_list, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData()
        // Shows a loading state until the first cursor arrives.
        requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.doc_refresh_btn)
        requireView().findViewById<PullWidgetListView>(R.id.doc_list).choiceMode = ListView.CHOICE_MODE_MULTIPLE
        // Drops any checked positions still held by the list before the adapter is attached.
        requireView().findViewById<PullWidgetListView>(R.id.doc_list).clearChoices()
        requireView().findViewById<PullWidgetListView>(R.id.doc_list).setAdapter(uploadFileListAdapter)

        // Switches the list back to multiple choice. The row button is clickable only in
        // CHOICE_MODE_NONE.
        uploadFileListAdapter.actionListener = View.OnClickListener {
            requireView().findViewById<PullWidgetListView>(R.id.doc_list).choiceMode = ListView.CHOICE_MODE_MULTIPLE
        }

        requireView().findViewById<PullWidgetListView>(R.id.doc_list).setOnItemClickListener { parent, view, position, id ->
            if (uploadFileListAdapter.isEnabled(position)) {
                // The position is passed on as the list reports it, header rows included, which
                // matches the offsets that selectAll stores.
                selectItem(position)
            }
        }
    }
}
