/*
 * Timed job that asks the server to destroy the safe box and, on success, resets the locally
 * stored safe box state. It checks connectivity first and then calls destroySafeBox. A missing
 * network, a null response or any exception goes to networkWrong. Otherwise the server's result is
 * wrapped in the same local response type that password creation uses and sent through right. This
 * happens whether or not the server reported success, so local state changes only on success.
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
import com.cyviren.compass.safebox.domain.SafeBoxCreateLocalResponse
import com.cyviren.compass.safebox.server.destroySafeBox

/**
 * 销毁保险箱任务
 *
 */
@Tag("DestroySafeJob")
class DestroySafeJob(
    private val context: Context,
    private val commonParams: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("DestroySafeJob") {
    override fun performExecute() {
        super.performExecute()
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                receiver.networkWrong()
                return
            }
            val response = destroySafeBox(commonParams)
            if (response == null) {
                receiver.networkWrong()
                return
            }
            // 销毁成功后清除本地保存的保险箱信息
            if (response.isSuccess) {
                val configManager = ConfigManager3.getConfig()
                // 清除已设置密码标志
                configManager.putBoolean("key_safe_box_pwd_already_init", false)
                // 清除本地保存的token
                configManager.putString("key_safe_box_token", "")
                // Clearing the hashed password matters because the token and modify jobs fall back
                // to this stored value.
                configManager.putString("key_safe_box_hashed_pwd", "")
                // The public key and salt entries are cleared through setString, while the other
                // entries use putString.
                configManager.setString("key_safe_box_pub_key", "")
                configManager.setString("key_safe_box_salt_key", "")
            }
            val localResponse = SafeBoxCreateLocalResponse(response.errorNo, response.secretToken, response.unlock)
            receiver.right(localResponse)
        } catch (e: Exception) {
            receiver.networkWrong()
        }
    }
}
