/*
 * Timed job that obtains a fresh safe box token by sending an encrypted password hash to
 * safeToken. After the network and key-material checks, it chooses a hash, encrypts it with the
 * second element of the fetched pair and calls the server. On success, it stores the token, the
 * time it was saved and the hash. A missing network, a null result or any exception goes to
 * networkWrong. Any other response is forwarded through right with its error number, token and
 * unblock value.
 */
package com.cyviren.compass.safebox.job

import android.content.Context
import android.os.ResultReceiver
import android.text.TextUtils

import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.cyviren.compass.safebox.SafeBoxUtils
import com.cyviren.compass.safebox.domain.SafeBoxTokenLocalResponse
import com.cyviren.compass.safebox.server.safeToken

/**
 * 获取保险箱令牌
 *
 */
@Tag("GetSafeBoxTokenJob")
class GetSafeBoxTokenJob(
    private val context: Context,
    private val pwd: String,
    private val commonParams: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetSafeBoxTokenJob") {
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
            // An empty pwd reuses the hash stored by an earlier create, token or modify job, so
            // the token can be refreshed without asking the user. A non-empty pwd is hashed with
            // the pair's first element, exactly as CreateSafeBoxPwdJob does.
            val hashedPwd = if (TextUtils.isEmpty(pwd)) {
                ConfigManager3.getConfig().getString("key_safe_box_hashed_pwd")
            } else {
                SafeBoxUtils.hashPasswordWithSalt(pwd, pubSalt.first)
            }
            val response = safeToken(
                SafeBoxUtils.encryptPassword(hashedPwd, pubSalt.second),
                commonParams
            )
            if (response == null) {
                receiver.networkWrong()
                return
            }
            // Storing the hash again after a success keeps the empty-pwd fallback above in step
            // with the password the server just accepted.
            if (response.isSuccess) {
                val configManager = ConfigManager3.getConfig()
                configManager.putString("key_safe_box_token", response.secretToken)
                configManager.putLong("key_last_save_token_time", System.currentTimeMillis())
                // 保存已加密的用户密码
                configManager.putString("key_safe_box_hashed_pwd", hashedPwd)
            }
            val localResponse = SafeBoxTokenLocalResponse(response.errorNo, response.secretToken, response.unblock)
            receiver.right(localResponse)
        } catch (e: Exception) {
            receiver.networkWrong()
        }
    }
}
