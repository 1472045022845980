/*
 * Makes blocking calls to account and passport endpoints. Each method builds a URL from a
 * configured host or the account base URL, fills in request parameters, and builds one request or
 * a list of requests through the base class. It then runs them through ApiRequestBuilder with a
 * parser that turns the reply into a model or a string. Passport endpoints start from
 * PassportCommonParams, and the others start from an empty NetParams. No method catches the
 * declared exceptions.
 */
package com.cyviren.compass.login.parser

import com.jaldevel.drive.base.network.BaseNetworkApi
import com.jaldevel.drive.base.network.parser.BaseSimpleResultParser
import com.jaldevel.drive.kernel.ClientInfo
import com.jaldevel.drive.kernel.architecture.net.NetParams
import com.jaldevel.drive.kernel.architecture.net.NetResponse
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.base.request.ApiRequestBuilder
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.login.model.AvatarUpdateResponse
import com.cyviren.compass.login.model.LoginProtectResponse
import com.cyviren.compass.login.model.MD5ListDataResponse
import com.cyviren.compass.login.model.MD5ListResponse
import com.cyviren.compass.login.model.PassportResponse
import com.cyviren.compass.login.model.RSAKeyResponse
import com.cyviren.compass.login.model.RSAPublicKey
import com.cyviren.compass.login.model.ServerPublicKeyResponse
import com.cyviren.compass.login.model.UserInfoResponse

import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException

import org.json.JSONArray
import org.json.JSONException

@Tag("AccountApi")
class AccountApi(host: String?, token: String?) : BaseNetworkApi(host, token) {

    @Throws(
        RemoteException::class,
        IOException::class,
        KeyManagementException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        UnrecoverableKeyException::class,
        JSONException::class
    )
    fun uploadAvatar(fileName: String?, data: ByteArray): AvatarUpdateResponse? {
        val url = AppConfig.FeHostConfig.host + "/passport/avatarupload"
        // size is the byte count as a decimal string, so a 2048-byte image sends "2048". The two
        // timestamps come from separate clock reads and can differ by a millisecond.
        val params = PassportCommonParams().apply {
            put("size", data.size.toString())
            put("local_ctime", System.currentTimeMillis().toString())
            put("local_mtime", System.currentTimeMillis().toString())
        }
        // The file name and raw bytes go to upload along with the built request, and the passport
        // parser maps the reply onto AvatarUpdateResponse.
        return ApiRequestBuilder<AvatarUpdateResponse>().upload(
            fileName,
            data,
            buildRequest(url, params),
            PassportResponseParser(AvatarUpdateResponse::class.java)
        )
    }

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun getLoginProtect(): LoginProtectResponse? {
        val url = AppConfig.FeHostConfig.host + "/passport/getloginprotect"
        val params = PassportCommonParams()
        return ApiRequestBuilder<LoginProtectResponse>().execute(
            buildRequest(url, params),
            PassportResponseParser(LoginProtectResponse::class.java)
        )
    }

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun getStaticMd5List(): MD5ListResponse? {
        val url = AppConfig.FeHostConfig.host + "/nodeapi/login/getstaticlist"
        // Uses the list-returning buildRequests and a simple parser given a freshly built
        // MD5ListResponse, instead of the passport parser.
        return ApiRequestBuilder<MD5ListResponse>()
            .execute(
                buildRequests(url, NetParams()),
                BaseSimpleResultParser(MD5ListResponse(MD5ListDataResponse("", "")))
            )
    }

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun getAccountInfo(): String? {
        val url = AppConfig.getAccountBaseUrl() + "account/uinfo"
        // GetMyUKParser turns the account info reply into a String. The request carries no extra
        // parameters.
        return ApiRequestBuilder<String>()
            .execute(buildRequest(url, NetParams()), GetMyUKParser())
    }

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun getRsaPublicKey(): RSAKeyResponse? {
        val url = AppConfig.FeHostConfig.host + "/nodeapi/getpublickey"
        // Follows the same pattern as getStaticMd5List: no parameters, and a parser given a new
        // RSAKeyResponse instance.
        return ApiRequestBuilder<RSAKeyResponse>().execute(
            buildRequests(url, NetParams()),
            BaseSimpleResultParser(RSAKeyResponse(RSAPublicKey("")))
        )
    }

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun getServerPublicKey(): ServerPublicKeyResponse? {
        val url = AppConfig.FeHostConfig.host + "/passport/getpubkey"
        val params = PassportCommonParams()
        val requests = buildRequests(url, params)
        // the first request is sent as POST
        requests?.getOrNull(0)?.apply {
            setMethod("POST")
        }
        return ApiRequestBuilder<ServerPublicKeyResponse>().execute(
            requests,
            PassportResponseParser(ServerPublicKeyResponse::class.java),
        )
    }

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun getUserInfo(list: LongArray?): UserInfoResponse? {
        // A null or empty id list returns null before any URL or request is built.
        if (list == null || list.isEmpty()) return null

        val url = AppConfig.getAccountBaseUrl() + "user/getinfo"
        // Ids are serialized as a JSON array, so longArrayOf(1, 2) sends user_list as "[1,2]".
        val array = JSONArray()
        list.forEach { id ->
            array.put(id)
        }
        val params = NetParams().apply {
            put("app_id", ClientInfo.appConstants.getAppId())
            put("app_name", "sampleapp")
            put("user_list", array.toString())
            put("need_relation", "0")
            put("need_secret_info", "1")
        }
        return ApiRequestBuilder<UserInfoResponse>().execute(
            buildRequest(url, params),
            BaseSimpleResultParser(UserInfoResponse())
        )
    }

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun modifyUsername(username: String?) {
        val url = AppConfig.FeHostConfig.host + "/passport/account/modify"
        val params = PassportCommonParams()
        params.put("uname", username)
        // The parsed PassportResponse is discarded, and this method returns nothing to its caller.
        ApiRequestBuilder<PassportResponse>().execute(
            buildRequest(url, params),
            PassportResponseParser(PassportResponse::class.java)
        )
    }

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun fetchUrlText(url: String): String? {
        // The caller's URL is used exactly as given, with no host prefix and no parameters. The
        // body comes back as raw text.
        return ApiRequestBuilder<String>()
            .execute(buildRequests(url, NetParams()), StringResultParser())
    }

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun setLoginProtect(op: String?, type: Int): PassportResponse? {
        val url = AppConfig.FeHostConfig.host + "/passport/setloginprotect"
        // type travels as its decimal string, so 1 becomes "1". op is passed through unchanged.
        val params = PassportCommonParams().apply {
            put("op", op)
            put("type", type.toString())
        }
        return ApiRequestBuilder<PassportResponse>().execute(
            buildRequest(url, params),
            PassportResponseParser(com.cyviren.compass.login.model.PassportResponse::class.java)
        )
    }

    /**
     * Returns the response body without parsing it, or null when no response object is passed in.
     */
    class StringResultParser : IApiResultParseable<String> {
        @Throws(IOException::class)
        override fun parse(netResponse: NetResponse?): String? {
            return netResponse?.getBody()
        }
    }
}
