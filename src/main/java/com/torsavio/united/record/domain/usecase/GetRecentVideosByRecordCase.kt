/*
 * Supplies a LiveData list of recent media items for one record id and operation type: the
 * repository query's cursor rows become items, which are narrowed to videos for one operation
 * type.
 */
package com.torsavio.united.record.domain.usecase

import androidx.lifecycle.LiveData
import android.content.Context
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.model.RecentMediaDataItem
import com.torsavio.united.record.ui.adapter.RecentMediaUtil.toMediaDataItems

class GetRecentVideosByRecordCase(
    private val context: Context,
    private val recordId: Long?,
    private val opType: Int?,
) : UseCase<LiveData<List<RecentMediaDataItem>>, () -> LiveData<List<RecentMediaDataItem>>> {
    private val repository = RecordRepository()

    override val action: () -> LiveData<List<RecentMediaDataItem>> = {
        CursorLiveData({ cursor ->
            val items = cursor.toMediaDataItems()
            // Operation type 3 keeps only the video items
            if (opType == 3) {
                // If conversion yields null, the result is null, not an empty list.
                items?.filter {it.media.isVideo()}
            } else {
                // A null opType or any type other than 3 keeps all items.
                items
            }
        }) {
            // recordId and opType are passed unchanged even when null, and 2000 is the limit
            // argument.
            repository.queryByTypeAndFsIdLimited(context, opType, recordId, 2000)
        }
    }
}
