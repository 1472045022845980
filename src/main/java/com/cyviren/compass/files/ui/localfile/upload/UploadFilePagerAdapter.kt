package com.cyviren.compass.files.ui.localfile.upload

import android.database.Cursor
import android.database.MatrixCursor
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torsavio.united.core.os.livedata.LiveDataUtils

/**
 * ViewPager2 adapter for the file type filter tabs (7 tabs, index 0-6).
 *
 * The tab fragments are held in [fragments]. When the full cursor is updated,
 * each tab receives the rows whose FILE_NAME matches its type via [isTypeMatch].
 *
 * Index 0 ("All") receives the original cursor unfiltered.
 */
class UploadFilePagerAdapter(
    activity: FragmentActivity,
    onSelectedChanged: () -> Unit
) : FragmentStateAdapter(activity) {

    companion object {
        /**
         * Fixed tab count; createFragment indexes fragments directly, so fragments must hold at
         * least this many entries before the pager asks for them
         */
        private const val COUNT = 7
    }

    /** Tab fragments, indexed by file type. */
    val fragments = mutableListOf<UploadFileListFragment>()

    /**
     * Filter cursor by file type for the given [type] index.
     * Returns a new MatrixCursor with only matching rows, preserving original column structure.
     * For type 0 (All), returns the original cursor unchanged.
     *
     * @param type Tab index (0=All, 1=PDF, 2=Word, 3=Excel, 4=PPT, 5=TXT, 6=Other)
     * @param cursor Full source cursor with 6 columns (see [UploadFileColumns])
     */
    private fun filterCursorByType(type: Int, cursor: Cursor?): Cursor? {
        if (cursor == null) return null

        if (type == TYPE_ALL) {
            return cursor
        }

        val matrixCursor = MatrixCursor(UploadFileColumns.columnNames)
        // An empty source gives an empty cursor, not null; ids restart at 0 in every filtered
        // cursor
        if (cursor.moveToFirst()) {
            var id = 0
            do {
                val fileName = cursor.readString("FILE_NAME") ?: ""
                val isTargetType = isTypeMatch(type, fileName)

                // continue in a do-while jumps to the condition, so moveToNext still runs for
                // skipped rows
                if (!isTargetType) {
                    continue
                }
                matrixCursor.addRow(
                    arrayOf(
                        id,
                        fileName,
                        cursor.readString("FILE_PATH") ?: "",
                        cursor.readInt("FILE_IS_UPLOAD") ?: 0,
                        cursor.readLong("FILE_SIZE") ?: 0L,
                        cursor.readLong("FILE_TIME") ?: System.currentTimeMillis()
                    )
                )
                id++
            } while (cursor.moveToNext())
        }
        return matrixCursor
    }

    // Reads a column by name; a missing column or a read failure gives null
    private fun Cursor.readString(column: String): String? {
        val index = getColumnIndex(column)
        if (index < 0) return null
        return try {
            getString(index)
        } catch (e: Exception) {
            null
        }
    }

    // Reads a column by name as Int; a missing, empty or unparsable value gives null
    private fun Cursor.readInt(column: String): Int? {
        val index = getColumnIndex(column)
        if (index < 0) return null
        return try {
            // Read as a string and parsed, so a non-numeric value gives null instead of throwing
            // out of the filter
            val value = getString(index)
            if (value.isNullOrEmpty()) null else value.toInt()
        } catch (e: Exception) {
            null
        }
    }

    // Reads a column by name as Long; a missing, empty or unparsable value gives null
    private fun Cursor.readLong(column: String): Long? {
        val index = getColumnIndex(column)
        if (index < 0) return null
        return try {
            val value = getString(index)
            if (value.isNullOrEmpty()) null else value.toLong()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Called when the full file cursor is updated from [UploadFileSelectViewModel].
     * Filters the cursor per-tab and dispatches to each fragment.
     */
    fun dispatchCursor(cursor: Cursor?) {
        // Iterates fragments, not COUNT, so a fragment's list position must equal its type
        // constant; tab 0 receives the very same cursor object as the source
        fragments.forEachIndexed { index, fragment ->
            val filteredCursor = filterCursorByType(index, cursor)
            LiveDataUtils.setValueSafely(fragment.cursorLiveData, filteredCursor)
        }
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int = COUNT
}
