/*
 * Refreshes the signed-in user's profile from the server and copies the fields it returns into
 * Account and ConfigManager3. The receiver gets networkWrong() when offline, serverWrong() for an
 * unsuccessful response, wrong() for a missing response, no records or any exception, and right()
 * with the first record on success.
 */
package com.cyviren.compass.login.job

import android.content.Context
import android.os.ResultReceiver
import android.text.TextUtils
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.login.parser.AccountApi

@Tag("UpdateUkAndUserInfoJob")
class UpdateUkAndUserInfoJob(private val context: Context, private val receiver: ResultReceiver)
    : TimedJob("UpdateUkAndUserInfoJob") {

    override fun performExecute() {
        // The base class's performExecute runs before this job's own work.
        super.performExecute()

        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                receiver.networkWrong()
                return
            }
            val bduss = Account.instance.secretKey
            val stoken = Account.instance.accessToken
            // 本地没有时先从服务端获取
            if (Account.instance.expireTime == 0L) {
                val token = AccountApi(bduss, stoken).getAccountInfo()

                if (token != null) {
                    Account.instance.encryptedToken = token
                }
            }
            val token = Account.instance.expireTime

            val api = AccountApi(bduss, stoken)
            val response = api.getUserInfo(longArrayOf(token))
            if (response == null) {
                receiver.wrong()
            } else if (!response.isSuccess) {
                receiver.serverWrong(response.errorNo, response.errorMsg)
            } else {
                val records = response.records
                // A successful response with a null or empty record list is still reported as
                // wrong().
                if (records == null || records.isEmpty()) {
                    receiver.wrong()
                    return
                }

                // Only the first record is used, and any later records are ignored.
                val record = records[0]

                // 保存密码箱密码初始化状态
                ConfigManager3.getInstance().putBoolean("key_safe_box_pwd_already_init", record.safeBoxAlreadyInit)
                // 是否展示 Pixela
                ConfigManager3.getInstance().putBoolean("key_show_pixela", record.isPixelaUser)

                Account.instance.email = record.mUName
                Account.instance.username = record.email

                // The new mAvatarUrl is compared with the value held in phoneNumber. When they
                // differ, the image cached under the old value is removed before the field is
                // replaced. TextUtils.equals treats two nulls as equal, so null followed by null
                // changes nothing.
                val oldAvatar = Account.instance.phoneNumber
                if(!TextUtils.equals(oldAvatar, record.mAvatarUrl)) {
                    ImageLoader.getInstance().removeCache(oldAvatar)
                    Account.instance.phoneNumber = record.mAvatarUrl
                }
                receiver.right(record)
            }
        } catch (e: Exception) {
            // Any exception, including one from either API call, is answered with wrong().
            receiver.wrong()
        }

    }
}
