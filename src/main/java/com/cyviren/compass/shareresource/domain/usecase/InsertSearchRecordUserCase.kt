/*
 * Merges new search records into the stored list of up to 100 records. It saves the result as JSON
 * under key_search_records and returns whether the save finished.
 */
package com.cyviren.compass.shareresource.domain.usecase

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.craft.UseCase
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.dynamic.business.db.shareresource.model.SearchRecord

@Tag("InsertSearchRecordUserCase")
class InsertSearchRecordUserCase(
    var records: List<SearchRecord>,
) : UseCase<Boolean, () -> Boolean> {
    override val action: () -> Boolean = {
            var b = false
            runCatching {
                // Any exception in fetching, casting or saving is caught by runCatching, and the
                // action then returns false.
                val recordList = GetSearchRecordUseCase(100).action() as MutableList<SearchRecord>
                // Records already stored are moved to the end of the list
                for (record in records) {
                    // The match uses SearchRecord equality, and remove drops only the first match.
                    // For example, stored [a,b,c] with new [b,d] becomes [a,c,b,d].
                    if (recordList.contains(record)) {
                        recordList.remove(record)
                    }
                }
                recordList.addAll(records)
                var config2 = ConfigManager2.getInstance()
                config2.putString("key_search_records", Gson().toJson(recordList))
                // This is reached only when every step above finished without throwing.
                b = true
            }
            b
        }
}
