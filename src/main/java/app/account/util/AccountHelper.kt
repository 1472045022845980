/*
 * Exposes the signed-in account's access token and builds common request parameters from that
 * account and a given Android context.
 */
package app.account.util

import android.content.Context
import com.jaldevel.drive.network.base.CommonParameters
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters

object AccountHelper {
    fun getAccessToken(): String = Account.accessToken

    fun getCommonParameters(context: Context): CommonParameters =
        buildCommonParameters(Account, context)
}
