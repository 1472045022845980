/*
 * Exposes the operation entries of one type as LiveData by wrapping
 * OperationEntryHelper.queryByType in a CursorLiveData.
 */
package com.cyviren.compass.home.tips.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.asSequence
import com.cyviren.compass.home.homecard.domain.OperationEntry
import com.cyviren.compass.home.homecard.usecase.OperationEntryHelper

class GetOperationEntryByTypeUseCase(
    private val context: Context, private val type: Int
) : UseCase<LiveData<List<OperationEntry>>, () -> LiveData<List<OperationEntry>>> {
    override val action: () -> LiveData<List<OperationEntry>> = {
        CursorLiveData({
            // Walks the cursor as a sequence and builds one OperationEntry per row, collecting the
            // results into a list for the LiveData.
            it.asSequence().map { OperationEntry(it) }.toList()
        }, query = {
            OperationEntryHelper.queryByType(context, type)
        })
    }
}
