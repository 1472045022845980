/*
 * Wraps ShareResourceLiveDataProvider.getSerialList as a use case and passes the constructor
 * arguments through unchanged.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.ShareResourceLiveDataProvider
import com.jaldevel.drive.shareresource.domain.job.server.response.SerialResponse
import com.torsavio.kotlin.service.Result

class GetSerialListUseCase(
    context: Context,
    shareId: Long,
    maxCount: Int?,
    uk: Long,
    path: String
) : UseCase<LiveData<Result<SerialResponse>>, () -> LiveData<Result<SerialResponse>>> {

  /**
   * Each call to action makes a new provider call with the same arguments. A null maxCount is
   * forwarded as it is.
   */
  override val action: () -> LiveData<Result<SerialResponse>> = {
    ShareResourceLiveDataProvider.getSerialList(
        context,
        shareId,
        maxCount,
        uk,
        path
    )
  }
}
