/*
 * Works like the by-date lookup, but selects up to 2000 records by opType and recordId, the latter
 * passed as the repository's fsId argument. The cursor is mapped to RecentMediaDataItem values,
 * and for opType 3 only image items are kept.
 */
package com.torsavio.united.record.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.model.RecentMediaDataItem
import com.torsavio.united.record.ui.adapter.RecentMediaUtil.toMediaDataItems

class GetRecentImagesByRecordCase(
    private val context: Context,
    private val recordId: Long?,
    private val opType: Int?
) : UseCase<LiveData<List<RecentMediaDataItem>>, () -> LiveData<List<RecentMediaDataItem>>> {
    private val repository = RecordRepository()

    override val action: () -> LiveData<List<RecentMediaDataItem>> = {
        CursorLiveData(
            {
                val list = it.toMediaDataItems()
                // Only opType 3 filters to images; null or other types return the mapped list,
                // which may itself be null.
                if (opType == 3) {
                    list?.filter { item ->
                        item.media.isImage()
                    }
                } else {
                    list
                }
            },
            query = {
                repository.queryByTypeAndFsIdLimited(
                    context,
                    opType,
                    recordId,
                    limit = 2000
                )
            }
        )
    }
}
