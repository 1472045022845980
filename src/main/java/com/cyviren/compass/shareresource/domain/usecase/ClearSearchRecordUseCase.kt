/*
 * Removes saved search records whose content matches any entry of removeContents and writes the
 * remaining records back as JSON under key_search_records.
 */
package com.cyviren.compass.shareresource.domain.usecase

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.craft.UseCase
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag

@Tag("ClearSearchRecordUseCase")
class ClearSearchRecordUseCase(
    var removeContents: List<String>
) : UseCase<Boolean, () -> Boolean> {
    override val action: () -> Boolean = {
        try {
            val searchList = GetSearchRecordUseCase(100).action.invoke().toMutableList()
            val removeList = searchList.filter {
                return@filter removeContents.contains(it.content)
            }
            searchList.removeAll(removeList)
            ConfigManager2.getInstance().putString("key_search_records", Gson().toJson(searchList))
            // An empty removeContents still rewrites the list and returns true; any Throwable
            // while reading, filtering or saving yields false instead.
            true
        } catch (t: Throwable) {
            false
        }
    }

}
