/*
 * Runs as a timed job that sets the safe box password: it checks connectivity, fetches a
 * key-and-salt pair, hashes the password with the pair's first element, encrypts that hash with
 * the second element and sends it through createSafeBoxPwd. On success, the init flag, the
 * returned token, the save time and the hashed password are written to ConfigManager3 storage. A
 * missing network, missing key material, a null response or any exception is reported through
 * networkWrong. Any other response reaches the receiver through right, whether or not the server
 * accepted it.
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
import com.cyviren.compass.safebox.domain.SafeBoxCreateLocalResponse
import com.cyviren.compass.safebox.server.createSafeBoxPwd

/**
 * 设置保险箱密码任务
 *
 */
@Tag("CreateSafeBoxPwdJob")
class CreateSafeBoxPwdJob(
    private val context: Context,
    private val pwd: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("CreateSafeBoxPwdJob") {

    override fun performExecute() {
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                receiver.networkWrong()
                return
            }
            // A null pair means the key material could not be fetched, and this is reported the
            // same way as a missing network.
            val pubSalt = SafeBoxUtils.fetchPubKeyAndSalt(commonParameters)
            if (pubSalt == null) {
                receiver.networkWrong()
                return
            }
            // The hash, not the plain password, is what gets stored after success, so
            // GetSafeBoxTokenJob and ModifySafeBoxPwdJob can reuse it later without the user
            // typing the password again.
            val hashedPwd = SafeBoxUtils.hashPasswordWithSalt(pwd, pubSalt.first)
            val encryptedPwd = SafeBoxUtils.encryptPassword(hashedPwd, pubSalt.second)
            val response = createSafeBoxPwd(encryptedPwd, commonParameters)
            if (response == null) {
                receiver.networkWrong()
                return
            }
            // 服务器接口成功情况下保存hashed_token令牌
            if (response.isSuccess) {
                val configManager = ConfigManager3.getConfig()
                configManager.putBoolean("key_safe_box_pwd_already_init", true)
                configManager.putString("key_safe_box_token", response.secretToken)
                configManager.putLong("key_last_save_token_time", System.currentTimeMillis())
                // 保存已加密的用户密码
                configManager.putString("key_safe_box_hashed_pwd", hashedPwd)
            }
            // The result is forwarded even when isSuccess is false, so the caller must read
            // errorNo to tell a server rejection from a success.
            val localResponse = SafeBoxCreateLocalResponse(response.errorNo, response.secretToken, response.unlock)
            receiver.right(localResponse)
        } catch (e: Exception) {
            // Every exception, including failures inside hashing or encryption, is reported to the
            // caller as a network error.
            receiver.networkWrong()
        }
    }
}
