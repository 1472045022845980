/*
 * Wraps getSerialList as a use case: the action passes the context, share id, max count, uk and
 * path through and returns whatever LiveData that call gives, which may be null.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.shareresource.domain.getSerialList
import com.cyviren.compass.shareresource.domain.job.server.response.SerialResponse

internal class GetSerialListUseCase(
    context: Context, shareId: Long, maxCount: Int?, uk: Long, path: String
) : UseCase<LiveData<Result<SerialResponse>>?, () -> LiveData<Result<SerialResponse>>?> {
    override val action: () -> LiveData<Result<SerialResponse>>? = {
        getSerialList(context, shareId, maxCount, uk, path)
    }
}
