/*
 * Wraps each IApi endpoint in a function-typed value. Each value builds an IApi through
 * IApiFactory from the given CommonParameters and a path prefix, runs the call synchronously with
 * execute(), and passes the raw response to ResponseParser, returning a nullable result. Because
 * execute() blocks the calling thread, these values should be invoked off any UI thread. The
 * get...Server functions at the end expose the same values.
 */
package com.cyviren.compass.login.job.server

import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.IApiFactory
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.login.job.server.response.AccountRecordListResponse
import com.cyviren.compass.login.job.server.response.InviteNewbieCodeResponse
import com.cyviren.compass.login.job.server.response.UnRegisterCheckResponse
import com.cyviren.compass.login.job.server.response.WebMasterInfoResponse
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.response.ApiResponse

/**
 * The JvmName rename stops this property's getter from compiling to the same JVM signature as the
 * getLoginHistoryServer() function below.
 */
@get:JvmName("getLoginHistoryServerValue") val loginHistoryServer: (commonParameters: CommonParameters) -> AccountRecordListResponse? =
    { commonParameters ->
        val response = IApiFactory.create(RetrofitApiFactory,
            commonParameters, "/passport/", IApi::class.java).getLoginHistory(LocaleUtils.getLanguage()).execute()
        ResponseParser.parse(response)
    }

val deleteLoginRecord: (commonParameters: CommonParameters, id: Int) -> Response? = { commonParameters, id ->
    val response = IApiFactory.create(RetrofitApiFactory,
        commonParameters, "/passport/", IApi::class.java).deleteLoginRecord(id).execute()
    ResponseParser.parse(response)
}

val loginOffCheck: (CommonParameters) -> UnRegisterCheckResponse? = { commonParameters ->
    val response = IApiFactory.create(
        RetrofitApiFactory,
        commonParameters,
        "/passport/",
        IApi::class.java
    ).loginOffCheck().execute()
    ResponseParser.parse(response)
}

val loginOffConfirm: (CommonParameters, String, String) -> UnRegisterCheckResponse? =
    { commonParameters, token, reason ->
        val response = IApiFactory.create(
            RetrofitApiFactory,
            commonParameters,
            "/passport/",
            IApi::class.java
        ).confirmLoginOff(token, reason).execute()
        ResponseParser.parse(response)
    }

val reportBindEmailDialogShow: (CommonParameters) -> Response? = { commonParameters ->
    val response = IApiFactory.create(
        RetrofitApiFactory,
        commonParameters,
        "/passport/",
        IApi::class.java
    ).reportBindEmailDialog().execute()
    ResponseParser.parse(response)
}

/**
 * Renamed for the same getter clash as loginHistoryServer. Only this endpoint uses
 * "/api/activity/" and wraps its payload in ApiResponse.
 */
@get:JvmName("getInviteNewbieCodeServerValue") val inviteNewbieCodeServer: (CommonParameters, String) -> ApiResponse<InviteNewbieCodeResponse>? =
    { commonParameters, activityId ->
        val response = IApiFactory.create(
            RetrofitApiFactory,
            commonParameters,
            "/api/activity/",
            IApi::class.java
        ).getInviteNewbieCode(activityId).execute()
        ResponseParser.parse(response)
    }

/**
 * The property name already starts with get, so its getter is getGetWebMasterInfo and needs no
 * rename next to getWebMasterInfoServer().
 */
val getWebMasterInfo: (CommonParameters) -> WebMasterInfoResponse? = { commonParameters ->
    val response = IApiFactory.create(
        RetrofitApiFactory,
        commonParameters,
        "/api/webmaster/",
        IApi::class.java
    ).getWebMasterInfo().execute()
    ResponseParser.parse(response)
}

/**
 * Each accessor returns the stored function value without invoking it, and the caller supplies the
 * arguments.
 */
fun getLoginHistoryServer() = loginHistoryServer

fun getDeleteLoginRecordServer() = deleteLoginRecord

fun getLoginOffCheckServer() = loginOffCheck

fun getLoginOffConfirmServer() = loginOffConfirm

fun getReportBindEmailDialogShowServer() = reportBindEmailDialogShow

fun getInviteNewbieCodeServer() = inviteNewbieCodeServer

fun getWebMasterInfoServer() = getWebMasterInfo
