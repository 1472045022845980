/*
 * Looks up a single CloudFile by server path for the current session and hands it back as
 * LiveData. The method builds a case-insensitive single-row query and a fetcher that turns the
 * cursor's first row into a CloudFile. It then gives both, together with the returned LiveData, to
 * a FetchLoader registered on the LoaderManager of a store owner wrapped around the lifecycle
 * owner.
 */
package com.jaldevel.drive.cloudfile.storage.db

import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.loader.app.LoaderManager
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.db.UserSession
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.torsavio.kotlin.database.QueryParams
import com.torsavio.kotlin.database.extension.CursorLoaderCallback
import com.torsavio.kotlin.database.extension.FetchLoader
import com.torsavio.kotlin.database.extension.LifecycleViewModelStoreOwner
import com.torsavio.kotlin.database.extension.context
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.extension.CursorIterator
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e

class CloudFileRepository {
    fun queryCloudFileByServerPath(
        context: Context,
        owner: LifecycleOwner,
        serverPath: String
    ): LiveData<CloudFile> {
        val bduss = UserSession.getBduss()
        val uri = CloudFileContract.FilesContract.getFilesUri(bduss)
        // 转义单引号，避免路径中的引号破坏查询语句
        val escapedPath = serverPath.replace("'", "''")
        // This is an exact match, so only a row whose server_path equals the path qualifies, and
        // only the first row is kept.
        val query = uri.select().singleWhere("server_path = '$escapedPath' COLLATE NOCASE")
        val parser: Cursor.() -> CloudFile = { CloudFile.FACTORY.createFormCursor(this) }
        // 取游标中的第一条记录，出错时关闭游标并返回 null
        val fetcher: (Cursor) -> CloudFile? = { cursor ->
            try {
                // An empty cursor yields null without building an iterator.
                if (cursor.count > 0) CursorIterator(cursor, parser).asSequence().firstOrNull() else null
            } catch (e: Throwable) {
                e.e()
                // On any failure the error is logged, the cursor is closed and null is returned.
                cursor.close()
                null
            }
        }
        val loaderContext = owner.context
        val storeOwner = LifecycleViewModelStoreOwner(owner)
        val data = MutableLiveData<CloudFile>()
        // Without a context no loader starts, and the returned LiveData is not filled here.
        if (loaderContext != null) {
            val loaderManager = LoaderManager.getInstance(storeOwner)
            val loader = FetchLoader(loaderContext, QueryParams(query), data, fetcher)
            // Limits how often reloaded results are delivered to one per 1000 ms.
            loader.setUpdateThrottle(1000L)
            val callback = CursorLoaderCallback(loaderManager, loader)
            // The id sums the lifecycle, query, fetcher class and CloudFile class hashes, so the
            // same path from the same owner reuses the existing loader, while a different path
            // usually gets its own.
            loaderManager.initLoader(
                storeOwner.lifecycle.d("lifecycle").hashCode() +
                    query.hashCode().d("query") +
                    fetcher.javaClass.hashCode().d("lambda") +
                    CloudFile::class.hashCode().d("type"),
                null,
                callback
            )
        }
        return data
    }
}
