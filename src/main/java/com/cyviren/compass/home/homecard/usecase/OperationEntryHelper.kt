/*
 * Reads and updates operation entries through the content resolver, always addressing the URI
 * built from the current account token. queryByType returns a cursor over entries of one type that
 * are active now and still unread (status 0). getLiveDataByType wraps that query in a
 * CursorLiveData that maps rows to OperationEntry objects. markAsRead sets status to 1, updates
 * the row matched by operation id and type, and notifies that URI only when a row changed.
 */
package com.cyviren.compass.home.homecard.usecase

import android.content.Context
import android.database.Cursor
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.system.TimeProvider
import com.cyviren.compass.account.Account
import com.cyviren.compass.home.homecard.domain.OperationEntry
import com.cyviren.compass.home.homecard.domain.OperationEntryContract
import com.cyviren.compass.home.homecard.domain.toContentValues
import com.torsavio.kotlin.extension.toList

object OperationEntryHelper {
    @WorkerThread
    private fun updateEntry(context: Context, entry: OperationEntry): Int {
        // Any exception from the provider is swallowed and reported as 0 rows updated, which
        // markAsRead treats as no change and so sends no notification.
        return runCatching {
            context.contentResolver.update(
                OperationEntryContract.operationEntriesUri(Account.accessToken),
                entry.toContentValues(),
                "${OperationEntryContract.operationId} = ? and ${OperationEntryContract.operationType} = ?",
                arrayOf(
                    entry.operationId.toString(),
                    entry.operationEntryType.toString()
                )
            )
        }.getOrDefault(0)

    }

    @WorkerThread
    fun getLiveDataByType(context: Context, type: Int): LiveData<List<OperationEntry>> {
        return CursorLiveData<List<OperationEntry>>(
            { it.toList { OperationEntry(this) }.orEmpty() }
        ) { queryByType(context, type) }
    }

    fun markAsRead(context: Context, entry: OperationEntry): Int {
        // The status is changed on the caller's object before the update runs, so it stays 1 even
        // when no row is updated.
        entry.status = 1
        val cnt = updateEntry(context, entry)
        if (cnt > 0) {
            context.contentResolver.notifyChange(
                OperationEntryContract.operationEntriesUri(Account.accessToken),
                null
            )
        }
        return cnt
    }

    @WorkerThread
    fun queryByType(context: Context, type: Int): Cursor? {
        // The time bounds are in seconds and both are exclusive: at 5,500 ms the current second is
        // 5, so an entry matches only if beginTime < 5 < endTime. Any error returns null instead
        // of a cursor.
        return runCatching {
            context.contentResolver.query(
                OperationEntryContract.operationEntriesUri(Account.accessToken),
                null,
                "${OperationEntryContract.operationType} = ? " +
                        "and ${OperationEntryContract.beginTime} < ? and ${OperationEntryContract.endTime} > ? " +
                        "and ${OperationEntryContract.status} = 0",
                arrayOf(
                    type.toString(),
                    (TimeProvider.currentTimeMillis() / 1000).toString(),
                    (TimeProvider.currentTimeMillis() / 1000).toString()
                ),
                null,
                null
            )
        }.getOrNull()
    }
}
