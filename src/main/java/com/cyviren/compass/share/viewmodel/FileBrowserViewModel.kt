/*
 * Browses cloud directories from the local file database. Each directory is loaded by a
 * LoaderManager loader whose id is the hash of its path. That loader reads its cursor rows into
 * CloudFile objects on a background thread and posts them to listing together with the directory.
 * enterDirectory pushes the current directory onto a stack and navigateUp pops it. Before loading
 * the new directory, each of them destroys the loader of the directory being left. The owner
 * passed in supplies the LoaderManager, so those destroy calls only reach loaders started with the
 * same owner.
 */
package com.cyviren.compass.share.viewmodel

import android.app.Application
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelStoreOwner
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.viewmodel.BaseViewModel
import cloudfile.sort.CloudFileSortHelper
import java.util.Stack

class FileBrowserViewModel(application: Application) : BaseViewModel(application) {
    val rootFile = CloudFile("/")

    var currentFile: CloudFile = rootFile
        private set

    /**
     * Holds the directories left by enterDirectory, with the most recent on top; navigateUp pops
     * them. When it is empty there is nothing to go back to.
     */
    private val dirStack = Stack<CloudFile>()

    /**
     * Read once when the view model is built and given to every loader as its sort rule.
     */
    private val sortRule = CloudFileSortHelper().getSortOrder()

    /**
     * Posts the directory a listing belongs to along with its files, so observers can tell which
     * directory the list is for.
     */
    private val mutableListing = MutableLiveData<Pair<CloudFile, List<CloudFile>>>()
    val listing: LiveData<Pair<CloudFile, List<CloudFile>>> = mutableListing

    private fun <T> loadDirectory(owner: T, file: CloudFile)
            where T : LifecycleOwner, T : ViewModelStoreOwner {
        // The loader id is the path hash; for example "/Docs" and "/docs" give the same id and so
        // share one loader.
        val id = CloudFileHash.getPathHash(file)
        val args = Bundle().apply {
            putParcelable("com.jaldevel.EXTRA_URI", buildFilesUri2(file))

            putString("extra_sort_rule", sortRule)
        }
        val manager = LoaderManager.getInstance(owner)
        // Destroying first makes initLoader build a fresh loader with these args, instead of
        // reusing an existing loader with the same id, so every call queries again.
        manager.destroyLoader(id)
        manager.initLoader(
            id,
            args,
            CursorCallbacks(
                getApplication(),
                file,
                mutableListing
            )
        )
    }

    fun <T> navigateUp(owner: T) where T : LifecycleOwner, T : ViewModelStoreOwner {
        // With nothing pushed there is nowhere to return to, so nothing changes.
        if (dirStack.size <= 0) {
            return
        }
        // The left directory's loader goes, so that a reload of it can't post over this listing.
        LoaderManager.getInstance(owner).destroyLoader(CloudFileHash.getPathHash(currentFile))
        currentFile = dirStack.pop()
        loadDirectory(owner, currentFile)
    }

    /**
     * Answers from the current directory, not from the stack: true whenever currentFile does not
     * equal rootFile.
     */
    fun canNavigateUp(): Boolean {
        return !isRoot
    }

    val isRoot: Boolean
        get() = currentFile == rootFile

    fun <T> enterDirectory(owner: T, file: CloudFile) where T : LifecycleOwner, T : ViewModelStoreOwner {
        // The directory being left is pushed before currentFile changes, so navigateUp can return
        // to it.
        dirStack.add(currentFile)
        LoaderManager.getInstance(owner).destroyLoader(CloudFileHash.getPathHash(currentFile))
        currentFile = file
        loadDirectory(owner, file)
    }

    /**
     * Queries the current directory again through a new loader, because loadDirectory destroys the
     * old one first.
     */
    fun <T> reload(owner: T) where T : LifecycleOwner, T : ViewModelStoreOwner {
        loadDirectory(owner, currentFile)
    }

    /**
     * Makes sure the path ends with the path connector before building the query URI. If the
     * connector were "/", "/a" would become "/a/" and "/a/" would stay as it is.
     */
    private fun buildFilesUri2(file: CloudFile): Uri {
        val path = file.filePath
        val newPath =
            if (path.endsWith(PathUtils.PATH_CONNECTOR)) {
                file.filePath
            } else {
                file.filePath + PathUtils.PATH_CONNECTOR
            }
        return CloudFileContract.FilesContract.buildFilesUri(newPath, Account.nduss)
    }

    /**
     * Creates the loader for one directory. It passes along that directory and the listing
     * LiveData so the loader can post its results itself.
     */
    class CursorCallbacks(
        private val application: Application,
        private val currentFile: CloudFile,
        private val listing: MutableLiveData<Pair<CloudFile, List<CloudFile>>>,
    ) : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // loadDirectory only puts the URI and the sort rule into args. Projection, selection
            // and selection args therefore fall back to the contract's projection and to empty
            // values.
            val uri: Uri = args?.getParcelable("com.jaldevel.EXTRA_URI") ?: Uri.EMPTY
            val projection = args?.getStringArray("com.jaldevel.EXTRA_PROJECTION")
                ?: CloudFileContract.Query.PROJECTION
            val selection = args?.getString("com.jaldevel.EXTRA_SELECTION").orEmpty()
            val selectionArgs: Array<String> = args?.getStringArray(
                "com.jaldevel.EXTRA_SELECTION_ARGS"
            ) ?: emptyArray()
            val sortOrder = args?.getString("extra_sort_rule").orEmpty()
            val loader = DirectoryCursorLoader(application, uri, projection, selection, selectionArgs,
                sortOrder, listing, currentFile)
            // After the data changes, reloads happen at most once every 500 ms.
            loader.setUpdateThrottle(500)
            return loader
        }

        // Rows were already copied into the posted list in loadInBackground. The loader keeps the
        // cursor, and with it the observer that reloads on a change, and closes it itself.
        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) = Unit

        override fun onLoaderReset(loader: Loader<Cursor>) = Unit
    }

    class DirectoryCursorLoader(
        context: Context,
        uri: Uri,
        projection: Array<String>,
        selection: String,
        selectionArgs: Array<String>,
        sortOrder: String,
        private val listing: MutableLiveData<Pair<CloudFile, List<CloudFile>>>,
        private val currentFile: CloudFile,
    ) : CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder) {
        /**
         * Runs on the loader's background thread. It reads every row into a CloudFile, which
         * leaves the cursor past its last row, and returns the cursor to the loader.
         */
        override fun loadInBackground(): Cursor? {
            val cursor = super.loadInBackground() ?: return null
            val list = ArrayList<CloudFile>()
            while (cursor.moveToNext()) {
                val file = CloudFile.FACTORY.createFormCursor(cursor)
                list.add(file)
            }
            // postValue is used because this runs off the main thread.
            if (id == CloudFileHash.getPathHash(currentFile)) {
                listing.postValue(Pair(currentFile, list))
            }
            return cursor
        }
    }
}
