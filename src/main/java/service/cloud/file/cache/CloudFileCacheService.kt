package service.cloud.file.cache

import android.content.Context
import android.database.Cursor
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.cyviren.compass.account.Account
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor

/**
 * The root folder's listing from the cloud file cache, read ahead at start (refresh) so the file
 * list can show it before its own loader delivers. Registered as "cloud_file_service".
 */
class CloudFileCacheService(private val context: Context) {
    @Volatile
    private var rootCache: Cursor? = null

    /** Reads the root listing again, on a background thread; the old cursor is closed. */
    fun refresh() {
        Thread({
            val cursor = queryCursor()
            val old = synchronized(this@CloudFileCacheService) {
                rootCache.also { rootCache = cursor }
            }
            old?.close()
        }, "cloud-file-cache").start()
    }

    /** The listing read by the last refresh, or null before one has finished. */
    fun getRootCache(): Cursor? = rootCache

    /** The root listing now, directories first, by name, as the file list's rows (CloudFile models); null without a session. */
    fun queryCursor(): Cursor? {
        val ndus = Account.secretKey
        if (ndus.isEmpty()) return null
        return try {
            context.contentResolver.query(
                CloudFileContract.FilesContract.getDirectoryFilesUri("/", ndus),
                CloudFileContract.Query.PROJECTION, null, null,
                CloudFileContract.FilesContract.SORT_BY_NAME
            )?.let { ModelCursor(it, CloudFile.FACTORY) }
        } catch (e: RuntimeException) {
            null
        }
    }
}
