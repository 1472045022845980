/*
 * Opens a cursor from the fragment's cloud file cache service on first request and caches it.
 * getCursor keeps returning the cached cursor until closeCursor clears it, so the next call
 * queries the service again.
 */
package com.cyviren.compass.files.ui.cloudfile.extension

import android.database.Cursor
import com.cyviren.compass.ui.widget.BaseFragment
import service.cloud.file.cache.CloudFileCacheService

class FileCursorHolder(private val fragment: BaseFragment) {
    private var cursor: Cursor? = null

    fun closeCursor() {
        if (cursor == null) {
            return
        }
        try {
            cursor?.apply {
                if (!isClosed) {
                    close()
                }
            }
        } catch (ignored: Exception) {
        }
        cursor = null
    }

    fun getCursor(): Cursor? {
        if (cursor != null) {
            return cursor
        }
        // If the service is missing, the cursor stays null and the next call tries again.
        val cacheService = fragment.getService("cloud_file_service") as CloudFileCacheService?
        if (cacheService != null) {
            cursor = cacheService.queryCursor()
        }
        return cursor
    }

    fun isCursorNull(): Boolean {
        return null == cursor
    }
}
