/*
 * Keeps the file-list sort type as an int in ConfigManager3 and maps it to a label, a direction
 * and a sort key. Each getter reads the config again, so a setSortType call shows up on the next
 * read. Unknown values fall back to time descending for the label and the key, and isAscending
 * reports false for them.
 */
package com.cyviren.compass.files.ui.selection

import android.content.Context
import com.valnetec.drive.R
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3

/**
 * Sort types: 1/2 time, 3/4 name, 5/6 size, 7/8 type; odd is ascending, even descending.
 */
class SortPreferences {

    fun getSortType(): Int {
        // The default of 2 means time descending.
        return ConfigManager3.getInstance().getInt("tab_file_sort_type", 2)
    }

    fun setSortType(sortType: Int) {
        // Stored without a range check; the getters' fallbacks handle other values.
        ConfigManager3.getInstance().putInt("tab_file_sort_type", sortType)
    }

    fun getSortLabel(context: Context): String {
        // Each ascending and descending pair shares one label, so the label does not show the
        // direction.
        return when (getSortType()) {
            1, 2 -> context.resources.getString(R.string.sort_by_time_text)
            3, 4 -> context.resources.getString(R.string.sort_by_filename_text)
            5, 6 -> context.resources.getString(R.string.sort_by_file_size)
            7, 8 -> context.resources.getString(R.string.sort_by_file_type)
            else -> context.resources.getString(R.string.sort_by_time_text)
        }
    }

    fun isAscending(): Boolean {
        val type = getSortType()
        // Only 1, 3, 5 and 7 count as ascending; an odd value outside 1 to 8, such as 9, gives
        // false.
        return type == 1 || type == 3 ||
                type == 5 || type == 7
    }

    fun getSortKey(): String {
        return when (getSortType()) {
            1 -> CloudFileContract.FilesContract.SORT_BY_TIME_ASC
            2 -> CloudFileContract.FilesContract.SORT_BY_TIME_DESC
            3 -> CloudFileContract.FilesContract.SORT_BY_NAME_ASC
            4 -> CloudFileContract.FilesContract.SORT_BY_NAME_DESC
            5 -> CloudFileContract.FilesContract.SORT_BY_SIZE_ASC
            6 -> CloudFileContract.FilesContract.SORT_BY_SIZE_DESC
            7 -> CloudFileContract.FilesContract.SORT_BY_TYPE_ASC
            8 -> CloudFileContract.FilesContract.SORT_BY_TYPE_DESC
            else -> CloudFileContract.FilesContract.SORT_BY_TIME_DESC
        }
    }
}
