/*
 * Queries up to 2000 records matching opType and date, with either allowed to be null, and maps
 * each cursor to RecentMediaDataItem values through CursorLiveData. When opType is 3, items that
 * are not images are removed; otherwise the mapped list passes through unchanged.
 */
package com.torsavio.united.record.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.model.RecentMediaDataItem
import com.torsavio.united.record.ui.adapter.RecentMediaUtil.toMediaDataItems

class GetRecentImagesByDateUseCase(
    private val context: Context,
    private val date: Int?,
    private val opType: Int?
) : UseCase<LiveData<List<RecentMediaDataItem>>, () -> LiveData<List<RecentMediaDataItem>>> {
    private val repository = RecordRepository()

    override val action: () -> LiveData<List<RecentMediaDataItem>> = {
        CursorLiveData(
            {
                // 先把Cursor转换为数据模型集合，类型为3时只保留图片
                val list = it.toMediaDataItems()
                // For example, opType 3 with five rows of which two are images yields two items.
                // Any other opType, including null, returns the list as mapped, which may be null.
                if (opType == 3) {
                    list?.filter { item ->
                        item.media.isImage()
                    }
                } else {
                    list
                }
            },
            query = {
                repository.queryByTypeAndSubtypeLimited(context, opType, date, 2000)
            }
        )
    }
}
