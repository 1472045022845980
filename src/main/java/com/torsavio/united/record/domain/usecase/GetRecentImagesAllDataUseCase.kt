/*
 * Loads up to 2000 records of type 2 from the repository through a CursorLiveData and regroups
 * them into sections by each item's sectionId. The mapping lambda turns the cursor into media
 * items and groups them in cursor order. It builds one RecentImagesSection per group, titled from
 * the first item's sectionCTime. Items whose extra or sectionId is null get a null key and are
 * dropped by filterNotNull.
 */
package com.torsavio.united.record.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.toArrayList
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.model.RecentImagesSection
import com.torsavio.united.record.ui.adapter.RecentMediaUtil.formatSectionTitle
import com.torsavio.united.record.ui.adapter.RecentMediaUtil.toMediaDataItems

/**
 * 把所有类型的图片全部获取回来，并按照分组的方式组装后返回
 * 包含：照片（image）
 *
 */
class GetRecentImagesAllDataUseCase(
    private val context: Context,
) : UseCase<LiveData<List<RecentImagesSection>>, () -> LiveData<List<RecentImagesSection>>> {
    private val repository = RecordRepository()

    override val action: () -> LiveData<List<RecentImagesSection>> = {
        CursorLiveData(
            {
                val list = arrayListOf<RecentImagesSection>()
                // If toMediaDataItems returns null, the safe calls skip everything and an empty
                // list is emitted.
                it.toMediaDataItems()?.groupBy { section ->
                    section.extra?.sectionId
                }?.asSequence()
                    ?.map { entry ->
                        entry.key?.let { section ->
                            // 超过8个数据的，第8个数据显示为“更多”按钮
                            if (entry.value.size > 8) {
                                // For a section of 12 items, index 7 (the eighth) gets jumpMore =
                                // true and sectionSize = 12. All 12 items still stay in the
                                // section's list.
                                val moreItem = entry.value[7]
                                moreItem.extra?.jumpMore = true
                                moreItem.extra?.sectionSize = entry.value.size
                            }
                            // groupBy keeps the order in which items first appear, so the title
                            // comes from the first item of that group in cursor order.
                            RecentImagesSection(
                                entry.value.toMutableList(),
                                formatSectionTitle(
                                    context,
                                    entry.value[0].extra?.sectionCTime
                                ),
                                section
                            )
                        }
                    }?.filterNotNull()?.let {
                        list.addAll(it.toArrayList())
                    }
                // The emitted list is never null, only possibly empty.
                return@CursorLiveData list
            },
            query = {
                repository.queryByTypeLimited(context, 2, limit = 2000)
            }
        )
    }
}
