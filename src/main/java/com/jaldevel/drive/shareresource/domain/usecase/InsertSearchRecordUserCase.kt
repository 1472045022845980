/*
 * Merges new search records into the stored search history and saves the whole list as JSON under
 * key_search_records, reporting whether the save went through.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import com.jaldevel.drive.dynamic.business.db.shareresource.model.SearchRecord
import com.jaldevel.drive.kernel.architecture.config.ConfigStore
import com.jaldevel.drive.kernel.craft.UseCase
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag

/**
 * 新增搜索记录
 */
@Tag("InsertSearchRecordUserCase")
class InsertSearchRecordUserCase(var records: List<SearchRecord>) : UseCase<Boolean, () -> Boolean> {

    /**
     * Any exception while reading, merging or saving gives false instead of propagating.
     */
    override val action: () -> Boolean = {
        runCatching {
            var cacheRecords = GetSearchRecordUseCase(100).action.invoke()
            records.forEach {
                // Dropping an equal stored record before the append moves a repeated search to the
                // end rather than keeping it at its old place.
                if (cacheRecords.contains(it)) {
                    cacheRecords.remove(it)
                }
            }
            cacheRecords.addAll(records)
            ConfigStore.getInstance().putString("key_search_records", Gson().toJson(cacheRecords))
            true
        }.getOrDefault(false)
    }

}
