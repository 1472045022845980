/*
 * Timed job that changes the safe box password on the server. After the network and key-material
 * checks, it takes the locally stored hash as the old password and hashes the new password with
 * the first element of the pair. It encrypts both hashes with the second element and calls
 * modifySafeBoxPwd. On success, only the stored hash is replaced, and the token and flags are left
 * as they are. A missing network, a null result or any exception goes to networkWrong. Any other
 * response goes to right with its error number and unblock value.
 */
package com.cyviren.compass.safebox.job

import android.content.Context
import android.os.ResultReceiver

import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.cyviren.compass.safebox.SafeBoxUtils
import com.cyviren.compass.safebox.domain.SafeBoxModifyPwdLocalResponse
import com.cyviren.compass.safebox.server.modifySafeBoxPwd

/**
 * 修改保险箱密码任务
 *
 */
@Tag("ModifySafeBoxPwdJob")
class ModifySafeBoxPwdJob(
    private val context: Context,
    private val newPwd: String,
    private val commonParams: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("ModifySafeBoxPwdJob") {

    override fun performExecute() {
        super.performExecute()
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                receiver.networkWrong()
                return
            }
            val pubSalt = SafeBoxUtils.fetchPubKeyAndSalt(commonParams)
            if (pubSalt == null) {
                receiver.networkWrong()
                return
            }
            // 获取旧Hash密码
            val hashedOldPwd = ConfigManager3.getConfig().getString("key_safe_box_hashed_pwd")
            // 生成新密码
            val hashedNewPwd = SafeBoxUtils.hashPasswordWithSalt(newPwd, pubSalt.first)
            val response = modifySafeBoxPwd(
                SafeBoxUtils.encryptPassword(hashedOldPwd, pubSalt.second),
                SafeBoxUtils.encryptPassword(hashedNewPwd, pubSalt.second),
                commonParams
            )
            if (response == null) {
                receiver.networkWrong()
                return
            }
            if (response.isSuccess) {
                val configManager = ConfigManager3.getConfig()
                // Saving the new hash keeps GetSafeBoxTokenJob's empty-password fallback and the
                // next modification in step with the server.
                configManager.putString("key_safe_box_hashed_pwd", hashedNewPwd)
            }
            // The response is sent even when isSuccess is false, so the caller must check errorNo
            // to see whether the change took effect.
            val localResponse = SafeBoxModifyPwdLocalResponse(response.errorNo, response.unblock)
            receiver.right(localResponse)
        } catch (e: Exception) {
            receiver.networkWrong()
        }
    }
}
