/*
 * Reads saved search records, stored as a JSON array under a fixed config key, and returns at most
 * count of them, newest record_time first. A missing, empty or unparsable value yields an empty
 * list instead of an error.
 */
package com.cyviren.compass.shareresource.domain.usecase

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.craft.UseCase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.dynamic.business.db.shareresource.model.SearchRecord

private const val KEY_SEARCH_RECORDS = "key_search_records"

@Tag("GetSearchRecordUseCase")
internal class GetSearchRecordUseCase(count: Int) : UseCase<List<SearchRecord>, () -> List<SearchRecord>> {
    override val action: () -> List<SearchRecord> = action@{
        val list = mutableListOf<SearchRecord>()
        val json = ConfigManager2.getInstance().getString(KEY_SEARCH_RECORDS) ?: return@action list
        if (json.isNotEmpty()) {
            // Any exception from parsing, sorting or slicing is swallowed here, so control falls
            // through to the last line and returns the still empty list.
            runCatching {
                // 创建Gson实例，定义要解析的目标类型List<SearchRecord>
                val gson = Gson()
                val type = object : TypeToken<List<SearchRecord>>() {}.type
                val array = gson.fromJson<MutableList<SearchRecord>>(json, type)
                if (array.size > 1) {
                    // 按照时间降序
                    array.sortByDescending { it.record_time }
                }
                // For example, five stored records with count 3 keep the three newest after the
                // sort.
                val data = if (array.size > count) {
                    array.subList(0, count)
                } else {
                    array
                }
                // 读取成功
                list.addAll(data)
                return@action list
            }
        }
        list
    }
}
