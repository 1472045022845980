/*
 * Backs a RecyclerView of bookmarks and keeps its own list sorted newest first by addTime after
 * every replace or add. Callers pass lists to replaceBookMarks, addBookMarks, removeBookMarks and
 * syncCheckedState. Each of these changes the private list and then calls a RecyclerView notify
 * method so the rows rebind. Selection is stored in each BookMark's isChecked flag, so the
 * selection helpers change those shared objects directly. uiState and the three listeners are read
 * at bind time and handed to each BookMarkViewHolder, so a change to them reaches only rows bound
 * afterwards.
 */
package com.cyviren.compass.home.bookmark.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.home.bookmark.model.BookMark
import com.cyviren.compass.home.bookmark.viewmodel.BookmarkViewState

class BookMarkAdapter : RecyclerView.Adapter<BookMarkViewHolder>() {

    /**
     * Sorts by addTime in descending order because o2 and o1 are swapped: times 5, 9 and 7 sort to
     * 9, 7, 5.
     */
    internal class AddTimeComparator : Comparator<BookMark> {
        override fun compare(o1: BookMark, o2: BookMark): Int {
            return compareValues(o2.addTime, o1.addTime)
        }

    }

    /**
     * The adapter owns this list, and incoming lists are copied into it by addAll, but the
     * BookMark objects inside are shared with the caller.
     */
    private val bookMarks: MutableList<BookMark> = mutableListOf()

    var itemClickListener: ((bookMark: BookMark, position: Int) -> Unit)? = null

    var itemLongClickListener: ((bookMark: BookMark, position: Int) -> Unit)? = null

    var checkClickListener: ((bookMark: BookMark, position: Int) -> Unit)? = null

    /**
     * This is read only in onBindViewHolder, so after changing it a notify call is needed before
     * rows show or hide their check box.
     */
    var uiState: BookmarkViewState = BookmarkViewState.Idle

    @SuppressLint("NotifyDataSetChanged")
    fun replaceBookMarks(bookMarkList: List<BookMark>) {
        bookMarks.clear()
        if (bookMarkList.isNotEmpty()) {
            bookMarks.addAll(bookMarkList)
        }
        // Sorting is skipped for zero or one item, since such a list is already in order.
        if (bookMarks.size > 1) {
            bookMarks.sortWith(AddTimeComparator())
        }
        // Refreshes every row, because the sort can move any row.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addBookMarks(data: List<BookMark>) {
        if (data.isEmpty()) {
            return
        }
        bookMarks.addAll(data)
        if (bookMarks.size > 1) {
            bookMarks.sortWith(AddTimeComparator())
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeBookMarks(data: List<BookMark>) {
        if (data.isEmpty()) {
            return
        }
        for (bookMark in data) {
            // indexOf uses data-class equality over all properties, including isChecked and
            // addTime, so a copy whose fields differ is not found and is skipped.
            val indexOf = bookMarks.indexOf(bookMark)
            if (indexOf < 0) {
                continue
            }
            // Removing and notifying one item at a time keeps each reported index valid: from [B,
            // A, C], removing A reports position 1, and C then moves up to 1.
            bookMarks.removeAt(indexOf)
            notifyItemRemoved(indexOf)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookMarkViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_book_mark, parent, false)
        return BookMarkViewHolder(view)
    }

    override fun onBindViewHolder(holder: BookMarkViewHolder, position: Int) {
        // The last row is flagged so its holder hides the divider.
        holder.bind(bookMarks[position], position == bookMarks.size - 1, position, itemClickListener, itemLongClickListener, uiState, checkClickListener)
    }

    override fun getItemCount(): Int {
        return bookMarks.size
    }

    fun selectAll() {
        bookMarks.forEach { data ->
            data.isChecked = true
        }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        for (bookMark in bookMarks) {
            bookMark.isChecked = false
        }
        notifyDataSetChanged()
    }

    /**
     * Unlike clearSelection, this issues no notify, so bound rows keep showing their old check
     * state until they are rebound.
     */
    fun deselectAll() {
        for (bookMark in bookMarks) {
            bookMark.isChecked = false
        }
    }

    /**
     * Returns the checked bookmarks in the current display order, newest first.
     */
    fun getCheckedBookMarks(): List<BookMark> {
        return bookMarks.filter {
            it.isChecked
        }
    }

    fun getCheckedCount(): Int {
        return bookMarks.count {
            it.isChecked
        }
    }

    // Replaces the first listed bookmark that has a match by id in data, keeping its checked state.
    fun syncCheckedState(data: List<BookMark>) {
        // Holds at most one index, since the loop stops after the first replacement, and the
        // notify is sent only after the loop has finished.
        val changes = mutableListOf<Int>()
        val ids = data.map { it.id }.toMutableList()
        for ((index, bookMark) in bookMarks.withIndex()) {
            if (ids.contains(bookMark.id)) {
                val newItem = data.find { it.id == bookMark.id }
                if (newItem == null) {
                    ids.remove(bookMark.id)
                    continue
                }
                changes.add(index)
                // Copies the old flag onto the caller's object, which then becomes the adapter's
                // row, so the selection survives the refresh.
                newItem.isChecked = bookMark.isChecked
                bookMarks[index] = newItem
                break
            }
        }
        for (change in changes) {
            notifyItemChanged(change)
        }
    }
}
