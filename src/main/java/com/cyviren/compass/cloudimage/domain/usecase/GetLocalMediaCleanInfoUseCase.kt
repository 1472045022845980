/*
 * Reports a count and a formatted total size for the local media rows behind the
 * V_LOCAL_MEDIA_SUCCESS shard. A CursorLiveData runs an aggregate query that counts local paths
 * and sums file sizes. Its mapping lambda then turns the single result row into a Pair of the
 * count and a size string. The query lambda looks up the shard URI by name each time it builds the
 * cursor.
 */
package com.cyviren.compass.cloudimage.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.asSequence
import com.cyviren.compass.cloudimage.model.LocalMediaContract
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.util.ShardUriLoader

class GetLocalMediaCleanInfoUseCase(
        private val context: Context,
        uid: String
) : UseCase<LiveData<Pair<Int, String>>, () -> LiveData<Pair<Int, String>>> {
    override val action: () -> LiveData<Pair<Int, String>> = {
        getSuccessUploadMediaInfo(uid, context)
    }

    private fun getSuccessUploadMediaInfo(
            accessToken: String?,
            context: Context
    ): LiveData<Pair<Int, String>> {
        return CursorLiveData({ cursor ->
            val row = cursor.asSequence().first()
            val countIndex = row.getColumnIndex("count")
            // A missing column, null or empty text, or text that fails to parse as an Int all fall
            // back to 0.
            val fileCount = (if (countIndex >= 0) {
                try {
                    val value = row.getString(countIndex)
                    if (value.isNullOrEmpty()) null else value.toInt()
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }) ?: 0
            val sizeIndex = row.getColumnIndex("size")
            // The size sum gets the same fallback but is parsed as a Long, since summed byte sizes
            // can pass the Int range. For example, a stored "abc" yields 0L.
            val sizeValue = (if (sizeIndex >= 0) {
                try {
                    val value = row.getString(sizeIndex)
                    if (value.isNullOrEmpty()) null else value.toLong()
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }) ?: 0L
            val size = FileSizeFormatter.formatSize(
                    sizeValue,
                    1
            )

            Pair(fileCount, size)
        }) {
            // If no shard URI is registered under this name, the builder returns null instead of a
            // cursor.
            val function =
                    ShardUriLoader.getShardUri("com.cyviren.compass.cloudimage", "V_LOCAL_MEDIA_SUCCESS")
                            ?: return@CursorLiveData null
            // A null token becomes an empty string before the URI is built.
            select(function.invoke(accessToken.orEmpty()),
                    LocalMediaContract.LOCAL_PATH.count().AS("count"),
                    LocalMediaContract.FILE_SIZE.sum().AS("size"))
                    .toCursor(context)
        }
    }
}
