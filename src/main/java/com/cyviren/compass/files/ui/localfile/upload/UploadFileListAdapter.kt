/*
 * Shows rows from a cursor as list items, each with a file name, a type icon, a size, a
 * modification time and a selection button. bindView runs three helpers in turn. Each helper reads
 * its column by name, and a missing, null, empty or unreadable value turns into a blank name, a
 * zero size or the current time. The look of the button depends on the choice mode of the list
 * view passed in, and checkable rows check it again whenever their checked state changes. getItem
 * and getItemWithSize turn a row's FILE_PATH into a file Uri.
 */
package com.cyviren.compass.files.ui.localfile.upload

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.utils.FileType
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.files.ui.widget.CheckableConstraintLayout
import com.cyviren.compass.files.ui.widget.OnCheckChangeListener
import com.cyviren.compass.ui.widget.PullWidgetListView
import com.cyviren.compass.util.FileSizeFormatter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Starts with no cursor and with autoRequery off, so rows appear only after a cursor is swapped
 * in.
 */
class UploadFileListAdapter(
    val context: Context,
    private val listView: PullWidgetListView
) : CursorAdapter(context, null, false) {
    /**
     * Only reaches the row button while the list is in CHOICE_MODE_NONE, and it is read each time
     * a row is bound or checked.
     */
    var actionListener: View.OnClickListener? = null

    @SuppressLint("SimpleDateFormat")
    private val sDateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.ENGLISH)


    /**
     * With no choice mode, the button shows the multiselect drawable and forwards clicks to
     * actionListener. In any other mode it shows the list background and has no listener.
     */
    private fun refreshImageButton(parent: View, choiceMode: Int) {
        val btnSelecteIcon: ImageButton = parent.findViewById(android.R.id.button1)
        if (choiceMode == ListView.CHOICE_MODE_NONE) {
            btnSelecteIcon.setImageResource(R.drawable.bg_dn_btn_multiselect)
            btnSelecteIcon.setOnClickListener(actionListener)
        } else {
            btnSelecteIcon.setImageResource(R.drawable.new_file_list_bg)
            btnSelecteIcon.setOnClickListener(null)
        }

        // Runs after setOnClickListener, which makes a view clickable when it is given a listener,
        // so this line decides the final clickable state.
        btnSelecteIcon.isClickable = choiceMode == ListView.CHOICE_MODE_NONE
    }

    private fun updateFileTitle(parent: View, cursor: Cursor) {
        val iconView = parent.findViewById<ImageView>(R.id.image1)
        val viewName = parent.findViewById<TextView>(R.id.text1)
        // getColumnIndex returns -1 when the column is absent, and then the title is blank.
        val index = cursor.getColumnIndex("FILE_NAME".toString())
        val fileName = if (index >= 0) {
            try {
                cursor.getString(index)
            } catch (ex: Exception) {
                null
            }
        } else {
            null
        }
        viewName.text = if(fileName != null) fileName else ""
        // The icon is picked from the name, and an empty name is used when there is none.
        iconView.setImageResource(FileType.getTsBgType(fileName ?: "", false))
    }

    private fun updateImageButton(parent: View, choiceMode: Int, cursor: Cursor) {
        refreshImageButton(parent, choiceMode)
        // 选择按钮
        val button1 = parent.findViewById<ImageButton>(android.R.id.button1)
        // Stores this row's adapter position on the button so a click handler can tell which row
        // it came from.
        button1.tag = cursor.position
        if (parent is CheckableConstraintLayout) {
            // Set again on every bind, so a recycled row reacts with the button of its current
            // binding. It reads listView.choiceMode when the check changes, not the value passed
            // in at bind time.
            parent.setCheckedListener(object : OnCheckChangeListener {
                override fun onCheckedChanged(checked: Boolean) {
                    refreshImageButton(parent, listView.choiceMode)
                    button1.isSelected = checked
                }
            })
        }
    }

    private fun updateTimeAndSize(parent: View, cursor: Cursor) {
        val viewFileSize = parent.findViewById<TextView>(R.id.filesize)
        val viewTime = parent.findViewById<TextView>(R.id.server_mtime)
        // Reset on every bind, because rows are recycled.
        parent.setBackgroundResource(R.drawable.bg_dn_file_list_item)
        ViewUtils.show(viewFileSize)
        val sizeIndex =  cursor.getColumnIndex("FILE_SIZE".toString())
        val fileSize = if (sizeIndex >= 0) {
            try {
                cursor.getString(sizeIndex)?.let {
                    // A non-numeric string makes toLong throw, which the catch turns into null;
                    // null, empty and unparsable sizes all show as format(0).
                    if(it.isEmpty()) null else it.toLong()
                }
            } catch (ex: Exception) {
                null
            }
        } else null
        viewFileSize.text = fileSize?.let { FileSizeFormatter.format(it) } ?: FileSizeFormatter.format(0)

        // Used as the time when the column is absent or unreadable, so such rows show the current
        // time.
        var mTime = System.currentTimeMillis()
        val timeIndex = cursor.getColumnIndex("FILE_TIME".toString())
        val fileTime = if (timeIndex >= 0) {
            try {
                cursor.getString(timeIndex)?.let {
                    if(it.isEmpty()) null else it.toLong()
                }
            } catch (ex: Exception) {
                null
            }
        } else null
        fileTime?.let { mTime = it}
        // A stored time of zero or below leaves the time field blank. The value is in
        // milliseconds, as Date expects.
        if (mTime > 0L) {
            viewTime.text = sDateFormat.format(Date(mTime))
        } else {
            viewTime.text = null
        }
    }

    /**
     * Skips the row when either argument is null. Otherwise it refreshes the button, then the size
     * and time, then the title.
     */
    override fun bindView(view: View?, context: Context, cursor: Cursor?) {
        view?:return
        cursor?:return
        updateImageButton(view, listView.choiceMode, cursor)
        updateTimeAndSize(view, cursor)
        updateFileTitle(view, cursor)
    }

    /**
     * Returns the file Uri together with its current length in bytes as read from disk, not from
     * FILE_SIZE. The result is null when there is no cursor, when the path is missing or
     * unreadable, or when the file no longer exists.
     */
    fun getItemWithSize(position: Int): Pair<Uri, Long>? {
        val cursor = super.getItem(position) as? Cursor
        if (cursor != null) {
            val index = cursor.getColumnIndex("FILE_PATH".toString())
            val filePath = if (index >= 0) {
                try {
                    cursor.getString(index)
                } catch (ex: Exception) {
                    null
                }
            } else {
                null
            }
            filePath?.let {
                val file = File(it)
                // Returning inside the inline let leaves the whole function, so a missing file
                // gives null.
                if (!file.exists()) return null
                val uri = Uri.fromFile(file)
                return uri to file.length()
            }
        }
        return null
    }

    /**
     * Inflates without attaching to the parent; bindView fills in the contents.
     */
    override fun newView(context: Context, cursor: Cursor?, parent: ViewGroup?): View {
        return LayoutInflater.from(context).inflate(R.layout.item_jaldevel_file_list, parent, false)
    }

    /**
     * Uses the same path lookup and existence check as getItemWithSize, but returns only the Uri.
     */
    override fun getItem(position: Int): Uri? {
        val cursor = super.getItem(position) as? Cursor
        if (cursor != null) {
            val index = cursor.getColumnIndex("FILE_PATH".toString())
            val filePath = if (index >= 0) {
                try {
                    cursor.getString(index)
                } catch (ex: Exception) {
                    null
                }
            } else {
                null
            }
            filePath?.let {
                val file = File(it)
                if (!file.exists()) return null
                return Uri.fromFile(file)
            }
        }
        return null
    }

    override fun hasStableIds(): Boolean {
        return false
    }
}
