package cloudfile.search

import com.jaldevel.drive.files.diff.helper.FileDiffHelper

/**
 * How the cloud file search runs: once the local file list is complete (the diff has finished),
 * files are searched by name in the local database, so queries over the search results filter by
 * name as well; before that the search goes to the server and lists the whole category.
 */
object SearchMode {

    @JvmStatic
    fun isNameFilterEnabled(): Boolean = FileDiffHelper.isLocalSearchAvailable()
}
