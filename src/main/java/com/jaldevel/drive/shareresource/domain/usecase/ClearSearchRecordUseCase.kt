/*
 * Deletes search records whose content equals any of the given strings and saves the rest back as
 * JSON. It returns true on success and false if any step throws.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import com.jaldevel.drive.dynamic.business.db.shareresource.model.SearchRecord
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2
import com.jaldevel.drive.kernel.craft.UseCase
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag

@Tag("ClearSearchRecordUseCase")
class ClearSearchRecordUseCase(
    var removeContents: List<String>
) : UseCase<Boolean, () -> Boolean> {
    override val action: () -> Boolean = {
        try {
            val searchRecords = GetSearchRecordUseCase(100).action()
            // Matches are collected first and removed afterwards, so the list is not changed while
            // it is being iterated. For example, records a, b, c with removeContents [b] are
            // stored as [a, c].
            val removeRecords = arrayListOf<SearchRecord>()
            for (item in searchRecords) {
                if (removeContents.contains(item.content)) {
                    removeRecords.add(item)
                }
            }
            searchRecords.removeAll(removeRecords)
            ConfigStore2.getInstance().putString("key_search_records", Gson().toJson(searchRecords))
            true
        } catch (e: Throwable) {
            false
        }
    }
}
