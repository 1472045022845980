/*
 * Binds rows of a local-file cursor to list item views for an upload picker, and maps a row
 * position back to a file Uri. bindView fills each row in three passes: the action button, the
 * size and time text, and the name with a type icon. The button's look and click handling depend
 * on the choice mode of the list view given at construction, which is read again whenever a row is
 * bound or its check state changes. getItem and getItemWithSize read the FILE_PATH column and
 * return null when the column is absent, unreadable, or names a file that no longer exists.
 */
package com.jaldevel.drive.files.ui.localfile.upload

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.CursorAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.files.ui.widget.CheckableConstraintLayout
import com.jaldevel.drive.files.ui.widget.OnCheckChangeListener
import com.jaldevel.drive.ui.widget.PullWidgetListView
import com.jaldevel.drive.util.FileSizeFormatter
import com.torsavio.united.widget.hide
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Starts with no cursor and no auto-requery, so no rows appear until the owner hands over a cursor
 * through swapCursor.
 */
class UploadFileListAdapter(val context: Context, private val listView: PullWidgetListView) :
    CursorAdapter(context, null, false) {

    /**
     * The pattern is fixed, and Locale.ENGLISH keeps the output the same whatever the device
     * locale.
     */
    private val sDateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.ENGLISH)

    /**
     * Only attached to a row's button while the list is in CHOICE_MODE_NONE, and only at bind or
     * check-change time, so it must be set before rows are bound.
     */
    var actionListener: View.OnClickListener? = null

    override fun newView(context: Context, cursor: Cursor?, parent: ViewGroup?): View = LayoutInflater.from(
        context
    ).inflate(2131952072, parent, false)

    override fun bindView(view: View?, context: Context, cursor: Cursor?) {
        // A null view or cursor leaves the row as it was.
        if (view == null) {
            return
        }
        if (cursor == null) {
            return
        }
        updateImageButton(view, listView.choiceMode, cursor)
        updateTimeAndSize(view, cursor)
        updateFileTitle(view, cursor)
    }

    private fun updateImageButton(parent: View, choiceMode: Int, cursor: Cursor) {
        refreshImageButton(parent, choiceMode)
        val button = parent.findViewById<ImageButton>(android.R.id.button1)
        // The cursor position is kept on the button so one shared click listener can tell which
        // row was tapped.
        button.tag = cursor.position
        if (parent is CheckableConstraintLayout) {
            // Set again on each bind because row views are recycled, so the listener always
            // belongs to the row as currently bound; it re-reads the list's current choice mode
            // and mirrors the check state into the button's selected state.
            parent.setCheckedListener(object : OnCheckChangeListener {
                override fun onCheckChanged(mChecked: Boolean) {
                    refreshImageButton(parent, listView.choiceMode)
                    button.isSelected = mChecked
                }
            })
        }
    }

    private fun refreshImageButton(parent: View, choiceMode: Int) {
        val button = parent.findViewById<ImageButton>(android.R.id.button1)
        // In CHOICE_MODE_NONE the button forwards taps to actionListener; in any other mode it
        // shows the selection drawable and has no listener, so taps reach the row and check it.
        if (choiceMode == AbsListView.CHOICE_MODE_NONE) {
            button.setImageResource(R.drawable.ic_unpickedupload)
            button.setOnClickListener(actionListener)
        } else {
            button.setImageResource(R.drawable.ic_select_bg)
            button.setOnClickListener(null)
        }
        // Must follow setOnClickListener, which makes a view clickable; without this line the
        // button would still take taps in a choice mode.
        button.isClickable = choiceMode == AbsListView.CHOICE_MODE_NONE
    }

    private fun updateTimeAndSize(parent: View, cursor: Cursor) {
        val localSize = parent.findViewById<TextView>(R.id.filesize)
        val localTime = parent.findViewById<TextView>(R.id.server_mtime)
        // Reset on every bind because a recycled view may carry another row's background.
        parent.setBackgroundResource(R.drawable.common_list_bg_selector)
        // The size text is filled in below, but the view stays hidden.
        localSize.hide()
        // A missing column, a null or empty value, or text that does not parse all give 0; for
        // example "abc" throws NumberFormatException, is caught, and shows as 0 bytes.
        val size = cursor.getColumnIndex("FILE_SIZE").let {
            if (it >= 0) {
                try {
                    cursor.getString(it).let { s ->
                        if (s.isNullOrEmpty()) null else s.toLong()
                    }
                } catch (e: Exception) {
                    null
                }
            } else null
        }.let {
            if (it == null) 0L else it
        }
        localSize.text = FileSizeFormatter.format(size)

        // Parsed like the size, but a missing or unparseable time falls back to the current time,
        // so such rows show the moment of binding.
        val time = cursor.getColumnIndex("FILE_TIME").let {
            if (it >= 0) {
                try {
                    cursor.getString(it).let { s ->
                        if (s.isNullOrEmpty()) null else s.toLong()
                    }
                } catch (e: Exception) {
                    null
                }
            } else null
        }.let {
            if (it == null) System.currentTimeMillis() else it
        }
        // Only an explicit value of 0 or less clears the time text.
        if (time > 0) {
            localTime.text = sDateFormat.format(Date(time))
        } else {
            localTime.text = null
        }
    }

    private fun updateFileTitle(parent: View, cursor: Cursor) {
        val textIcon = parent.findViewById<ImageView>(R.id.image1)
        val title = parent.findViewById<TextView>(R.id.text1)
        // A missing column or a failed read gives an empty name, and that empty name is still
        // passed to FileType.getTsBgType to pick the icon.
        val name = cursor.getColumnIndex("FILE_NAME").let {
            try {
                if (it < 0) null else cursor.getString(it)
            } catch (e: Exception) {
                null
            }
        }.let {
            if (it == null) "" else it
        }
        title.text = name
        textIcon.setImageResource(FileType.getTsBgType(name, false))
    }

    /**
     * super.getItem returns the adapter's cursor moved to the position, or null when there is no
     * cursor; a row with no usable path yields null, and so does a path whose file has since been
     * deleted.
     */
    override fun getItem(position: Int): Uri? {
        var uri: Uri? = null
        val cursor = super.getItem(position) as? Cursor
        if (cursor != null) {
            val p = cursor.getColumnIndex("FILE_PATH").let {
                if (it < 0) null else try {
                    cursor.getString(it)
                } catch (e: Exception) {
                    null
                }
            }
            if (p != null) {
                val file = File(p)
                if (!file.exists()) {
                    return null
                }
                uri = Uri.fromFile(file)
            }
        }
        return uri
    }

    /**
     * Looks up the path the same way as getItem, but the size comes from File.length() at call
     * time, not from the FILE_SIZE column; a 2048-byte file gives Pair(uri, 2048).
     */
    fun getItemWithSize(position: Int): Pair<Uri, Long>? {
        var uri: Uri? = null
        var size: Long = 0
        val cursor = super.getItem(position) as? Cursor
        cursor?.let {
            val p = cursor.getColumnIndex("FILE_PATH").let {
                if (it < 0) null else try {
                    cursor.getString(it)
                } catch (e: Exception) {
                    null
                }
            }
            p?.let {
                val file = File(it)
                if (!file.exists()) {
                    return null
                }
                uri = Uri.fromFile(file)
                size = file.length()
            }
        }
        return if (uri != null) {
            Pair(uri!!, size)
        } else null
    }

    override fun hasStableIds(): Boolean = false
}
