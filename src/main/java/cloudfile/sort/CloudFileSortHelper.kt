package cloudfile.sort

import com.cyviren.compass.files.ui.selection.SortPreferences
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract.FilesContract

/**
 * The cloud file lists' sort order, kept in [SortPreferences]: its ORDER BY clause and sort type,
 * and the two-mode form of the older sort menu (mode 0 by name, mode 1 by time).
 */
class CloudFileSortHelper {

    private val preferences = SortPreferences()

    /** The ORDER BY clause of the stored sort type. */
    fun getSortOrder(): String = preferences.getSortKey()

    /** The stored sort type (1..8, see [SortPreferences]). */
    fun getSortType(): Int = preferences.getSortType()

    /** 0 while the lists sort by name, 1 otherwise. */
    fun getSortMode(): Int = if (getSortType() == NAME_ASC || getSortType() == NAME_DESC) 0 else 1

    /** Stores mode 0 as name ascending and any other mode as time descending. */
    fun setSortMode(mode: Int) {
        preferences.setSortType(typeOfMode(mode))
    }

    /** The ORDER BY clause that [mode] sorts by. */
    fun getSortRuleByMode(mode: Int): String =
        if (mode == 0) FilesContract.SORT_BY_NAME_ASC else FilesContract.SORT_BY_TIME_DESC

    private fun typeOfMode(mode: Int) = if (mode == 0) NAME_ASC else TIME_DESC

    private companion object {
        const val TIME_DESC = 2
        const val NAME_ASC = 3
        const val NAME_DESC = 4
    }
}
