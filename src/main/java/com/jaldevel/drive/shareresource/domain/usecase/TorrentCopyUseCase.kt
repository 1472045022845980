/*
 * Copies a torrent file to a target path through the share-resource service and reports the
 * outcome twice: a success flag goes to finish, and a TorrentCopyResponse or null goes to the
 * caller's LiveData. An already-existing torrent is reported as a success with a synthesized
 * response.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.domain.job.server.response.TorrentCopyData
import com.jaldevel.drive.shareresource.domain.job.server.response.TorrentCopyResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeNonNull

/**
 * Server error number for a torrent that already exists, which is handled as a success.
 */
private const val ERROR_NUM_TORRENT_EXIST = 31061

@Tag("TorrentCopyUseCase")
class TorrentCopyUseCase(
        context: Context,
        var fsId: String,
        var toPath: String,
        var serverFileName: String,
        private val liveData: MutableLiveData<TorrentCopyResponse?>,
        finish: (isSuccess: Boolean) -> Unit
) : UseCase<LiveData<TorrentCopyResponse?>, () -> LiveData<TorrentCopyResponse?>> {
    /**
     * Returns the caller's liveData right away. If the service is unavailable, neither finish nor
     * liveData is ever touched.
     */
    override val action: () -> LiveData<TorrentCopyResponse?> = {
        val resource = ComponentHolder.getInstance().getBaseActivityCallback()
                ?.getService(IShareResource::class.java.name) as IShareResource?
        resource?.torrentCopy(
                fsId,
                toPath,
                LoginUtils.getSessionParams(AccountManager.AccountSession, context)
        )?.observeNonNull {
            // A null emission is skipped entirely: finish is not called and liveData keeps its
            // previous value.
            if (it == null) {
                return@observeNonNull
            }
            when (it) {
                is Result.Success -> {
                    // finish runs before liveData is assigned, so code inside finish still sees
                    // the old value. Assigning value is a synchronous set, which LiveData requires
                    // on the main thread.
                    finish(true)
                    // Replaces the server-supplied name with the caller's serverFileName, so
                    // consumers always see the requested name.
                    it.data?.let { data -> data.serverFileName = serverFileName }
                    liveData.value = it.data
                }
                is Result.NetworkError -> {
                    finish(false)
                    liveData.value = null
                }
                is Result.ServerError -> {
                    if (it.errorNumber == ERROR_NUM_TORRENT_EXIST) {
                        //种子已经存在直接当作成功处理
                        finish(true)
                        // Builds a response from toPath and serverFileName, so observers handle it
                        // like a normal successful copy.
                        liveData.value = TorrentCopyResponse(TorrentCopyData("", toPath), serverFileName)
                    } else {
                        finish(false)
                        liveData.value = null
                    }
                }
                else -> {
                    // Any other result type is reported as a failure, the same as a network error.
                    finish(false)
                    liveData.value = null
                }
            }
        }
        liveData
    }
}
