/*
 * Defines top-level function values for the share endpoints. Each one builds an IApi from the
 * caller's CommonParameters under the "/share/" path, runs one call synchronously with execute(),
 * and hands the HTTP response to parseResponse typed to the expected model. Most lambdas are
 * private and reached through getter functions; shareLinkDiffRequest and cancelShareRequest are
 * public vals. Nothing is shared between calls, since every invocation creates its own api
 * instance. Because execute() blocks the calling thread until the request finishes, each lambda
 * runs on whatever thread invokes it.
 */
package com.cyviren.compass.sharelink.domain.job.server

import com.jaldevel.drive.cloudfile.io.model.ManageResponse
import com.jaldevel.drive.kernel.util.encode.EncodeUtil
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.parseResponse
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.sharelink.domain.job.ShareListPara
import com.cyviren.compass.sharelink.domain.job.TransferShareListPara
import com.cyviren.compass.sharelink.domain.job.server.response.ShareLinkDiffResponse
import com.cyviren.compass.sharelink.domain.job.server.response.ShareLinkGetEmailContactsResponse
import com.cyviren.compass.sharelink.domain.job.server.response.ShareLinkPassCodeResponse
import com.cyviren.compass.sharelink.domain.job.server.response.ShareListResponse
import org.json.JSONArray

/**
 * The timestamp is sent to shareLinkDiff unchanged, and the result type is inferred from
 * parseResponse<ShareLinkDiffResponse>.
 */
val shareLinkDiffRequest = { timestamp: Long, parameter: CommonParameters ->
    val api = RetrofitApiFactory.create(parameter, "/share/", IApi::class.java)
    val response = api.shareLinkDiff(timestamp).execute()
    response.parseResponse<ShareLinkDiffResponse>()
}

/**
 * Copies the ids into a JSONArray in their given order; an empty LongArray still sends a request
 * carrying an empty JSON array.
 */
val cancelShareRequest: (ids: LongArray, parameter: CommonParameters) -> Response? = { ids, parameter ->
    val jsonArray = JSONArray()
    ids.forEach {
        // Each id goes in as a numeric JSON element, so the array is built as numbers rather than
        // as quoted strings.
        jsonArray.put(it)
    }
    val api = RetrofitApiFactory.create(parameter, "/share/", IApi::class.java)
    val response = api.cancelShare(jsonArray).execute()
    response.parseResponse<Response>()
}

/**
 * The sign value is built from shareUk's decimal text plus a fixed suffix and then passed through
 * EncodeUtil.encode. For example, shareUk 42 gives "42_SIGN_SALT_PLACEHOLDER" before encoding, and
 * the raw shareUk is sent beside it.
 */
private val passCodeRequest: (Long, CommonParameters) -> ShareLinkPassCodeResponse? = { shareUk, commonParameters ->
    val curTime = (shareUk.toString() + "_SIGN_SALT_PLACEHOLDER")
    val encodeValue = EncodeUtil.encode(curTime)

    val api = RetrofitApiFactory.create(commonParameters, "/share/", IApi::class.java)
    val response = api.getPassCodeInfo(shareUk, encodeValue).execute()
    response.parseResponse<ShareLinkPassCodeResponse>()
}

/**
 * Returns the same lambda instance on every call, so callers receive a plain function value they
 * can invoke later.
 */
fun getPassCodeRequest(): (shareUk: Long, commonParameters: CommonParameters) -> ShareLinkPassCodeResponse? = passCodeRequest

/**
 * The mode and value arguments are forwarded to getEmailContacts as they are.
 */
private val emailContactsRequest: (Int, String, CommonParameters) -> ShareLinkGetEmailContactsResponse? = { mode, value, commonParameters ->
    val api = RetrofitApiFactory.create(commonParameters, "/share/", IApi::class.java)
    val response = api.getEmailContacts(mode, value).execute()
    response.parseResponse<ShareLinkGetEmailContactsResponse>()
}

fun getEmailContactsRequest(): (Int, String, CommonParameters) -> ShareLinkGetEmailContactsResponse? = emailContactsRequest

/**
 * The three strings are forwarded positionally as emails, type and from, so the argument order
 * must match.
 */
private val updateEmailContactsRequest: (String, String, String, CommonParameters) -> Response? = { emails, type, from, parameters ->
    val api = RetrofitApiFactory.create(parameters, "/share/", IApi::class.java)
    val response = api.updateEmailContacts(emails, type, from).execute()
    response.parseResponse<Response>()
}

fun getUpdateEmailContactsRequest(): (String, String, String, CommonParameters) -> Response? = updateEmailContactsRequest

/**
 * The link argument is nullable and is passed to sendEmail as null when absent; the other values
 * are forwarded unchanged.
 */
private val sendShareLinkEmailRequest: (String, Long, String, String, String, String?, CommonParameters) -> Response? = { method, shareId, emailList, lang, message, link, parameters ->
    val api = RetrofitApiFactory.create(parameters, "/share/", IApi::class.java)
    val response = api.sendEmail(method, shareId, emailList, lang, message, link).execute()
    response.parseResponse<Response>()
}

fun getSendShareLinkEmailRequest(): (String, Long, String, String, String, String?, CommonParameters) -> Response? = sendShareLinkEmailRequest

/**
 * Same as sendShareLinkEmailRequest but without a method or share id, going through
 * sendEmailForTask instead.
 */
private val sendShareLinkEmailNoIdRequest: (String, String, String, String?, CommonParameters) -> Response? = { emailList, lang, message, link, parameters ->
    val api = RetrofitApiFactory.create(parameters, "/share/", IApi::class.java)
    val response = api.sendEmailForTask(emailList, lang, message, link).execute()
    response.parseResponse<Response>()
}

fun getSendShareLinkEmailNoIdRequest(): (String, String, String, String?, CommonParameters) -> Response? = sendShareLinkEmailNoIdRequest

/**
 * The timestamp is in whole seconds by integer division, for example 1700000000123 ms becomes
 * 1700000000.
 */
private val shareListRequest: (ShareListPara, CommonParameters) -> ShareListResponse? = { para, parameters ->
    val timestamp = System.currentTimeMillis() / 1000
    if (para.shortUrl.isEmpty()) {
        val api = RetrofitApiFactory.create(parameters, "/share/", IApi::class.java)
        val response = api.listShareByShareId(para.shareId, para.uk, para.page, para.num,
            para.root, para.dir, timestamp, para.scene).execute()
        response.parseResponse<ShareListResponse>()
    } else {
        val api = RetrofitApiFactory.create(parameters, "/share/", IApi::class.java)
        // Paging, root, dir, timestamp and scene are sent identically on both branches; only the
        // share identifier differs.
        val response = api.listShareByShortUrl(para.shortUrl, para.page, para.num,
            para.root, para.dir, timestamp, para.scene).execute()
        response.parseResponse<ShareListResponse>()
    }
}


fun getShareListRequest(): (ShareListPara, CommonParameters) -> ShareListResponse? = shareListRequest

/**
 * 保存shareList接口分享的文件
 */
private val transferShareListRequest: (TransferShareListPara, CommonParameters) -> ManageResponse? =
    { para, parameters ->
        val fsidList = para.fsidList.toString()
        val map = para.path
        val api = RetrofitApiFactory.create(parameters, "/share/", IApi::class.java)
        val response = api.transferShare(
            para.shareId,
            para.uk,
            map,
            para.async,
            fsidList,
            para.ondup
        ).execute()
        response.parseResponse<ManageResponse>()
    }

/**
 * Exposes the transfer lambda, which sends fsidList as its toString() text and forwards shareId,
 * uk, path, async and ondup unchanged to transferShare.
 */
fun getTransferShareListRequest(): (TransferShareListPara, CommonParameters) -> ManageResponse? = transferShareListRequest
