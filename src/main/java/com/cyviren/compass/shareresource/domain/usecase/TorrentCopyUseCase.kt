/*
 * Copies a torrent entry identified by fsId into toPath through the IShareResource component. It
 * reports the outcome twice: as a success flag to finish and as a TorrentCopyResponse, or null on
 * failure, in the caller's LiveData. A server report that the torrent already exists also counts
 * as success.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeData
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.TorrentCopyData
import com.cyviren.compass.shareresource.domain.job.server.response.TorrentCopyResponse

@Tag("TorrentCopyUseCase")
class TorrentCopyUseCase(
    context: Context,
    var fsId: String,
    var toPath: String,
    var serverFileName: String,
    private val liveData: MutableLiveData<TorrentCopyResponse>,
    finish: (isSuccess: Boolean) -> Unit,
) : UseCase<LiveData<TorrentCopyResponse>, () -> LiveData<TorrentCopyResponse>> {

    /**
     * If the component is missing or torrentCopy returns null, finish never runs and the LiveData
     * is returned unchanged.
     */
    override val action: () -> LiveData<TorrentCopyResponse> = {
        val component =
            ComponentManager.getInstance().getBaseActivityCallback()
                ?.getComponent(IShareResource::class.java.name) as IShareResource?
        component?.torrentCopy(
            fsId, toPath,
            buildCommonParameters(Account, context)
        )?.observeData {
            // Null emissions are skipped, so neither finish nor the LiveData is touched.
            if (it == null) {
                return@observeData
            }
            when (it) {
                is Result.Success -> {
                    // finish runs before the value is set, so a finish callback that reads
                    // liveData still sees the previous value.
                    finish(true)
                    it.data?.apply {
                        // Copies this use case's serverFileName onto the response before it is
                        // published.
                        serverFileName = this@TorrentCopyUseCase.serverFileName
                    }
                    // setValue is synchronous and must run on the main thread, so this relies on
                    // observeData calling back there.
                    liveData.value = it.data
                }

                is Result.NetworkError -> {
                    finish(false)
                    liveData.value = null
                }

                is Result.ServerError -> {
                    when (it.errorNumber) {
                        // Treated as success: the response is built locally from toPath and
                        // serverFileName rather than taken from the server.
                        ERROR_NUM_TORRENT_EXIST -> {
                            finish(true)
                            // 已存在，认为是成功
                            liveData.value =
                                TorrentCopyResponse(TorrentCopyData("", toPath), serverFileName)
                        }

                        else -> {
                            finish(false)
                            liveData.value = null
                        }
                    }
                }

                else -> {
                    finish(false)
                    liveData.value = null
                }
            }
        }
        liveData
    }
}

/**
 * Server error number that the copy maps to a successful result.
 */
private const val ERROR_NUM_TORRENT_EXIST = 31061
