/*
 * Reads the saved search history from ConfigStore2 preferences as a JSON string and parses it with
 * Gson. It returns at most count records, newest record_time first. A missing or empty string
 * gives an empty list. A parse or sort failure also gives an empty list, and no exception is
 * thrown.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import com.jaldevel.drive.dynamic.business.db.shareresource.model.SearchRecord
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2
import com.jaldevel.drive.kernel.craft.UseCase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.Tag

private const val KEY_SEARCH_RECORDS = "key_search_records"

@Tag("GetSearchRecordUseCase")
class GetSearchRecordUseCase(
    count: Int
) : UseCase<List<SearchRecord>, () -> List<SearchRecord>> {

    override val action: () -> List<SearchRecord> = {
        val searchRecords = mutableListOf<SearchRecord>()
        val jsonString = ConfigStore2.prefs.getString(KEY_SEARCH_RECORDS)
        if (!jsonString.isNullOrEmpty() && jsonString.isNotEmpty()) {
            // Failures in this block are caught here, including malformed JSON or a null parse
            // result. onSuccess runs only when the block finishes, so any failure leaves
            // searchRecords empty.
            kotlin.runCatching {
                val type = object : TypeToken<MutableList<SearchRecord>>() {}.type
                val list = Gson().fromJson<MutableList<SearchRecord>>(jsonString, type)
                list.sortByDescending { it.record_time }
                // For example, 12 stored records with count 5 give the 5 newest. With 3 stored
                // records, all 3 are returned in descending time order.
                if (list.size > count) {
                    list.subList(0, count)
                } else {
                    list
                }
            }.onSuccess {
                searchRecords.addAll(it)
            }
        }
        searchRecords
    }
}
