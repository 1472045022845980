/*
 * Wraps each IApi call in a function value that builds the service from CommonParameters, runs the
 * call with execute() and converts the reply via parseResponse into a nullable result. Invite and
 * page-tips calls pass the "/api/" path to the factory, while record and operation-entry calls
 * pass "/rest/1.0/". Because execute() blocks until the reply arrives, callers must run these off
 * the Android main thread.
 */
package com.cyviren.compass.home.homecard.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.parseResponse
import com.cyviren.compass.home.homecard.server.response.OperationEntriesResponse
import com.cyviren.compass.home.homecard.server.response.PageTipsResponse
import com.cyviren.compass.home.response.GetRecordResponse
import com.cyviren.compass.home.response.ReceivedRecordResponse
import com.cyviren.compass.network.request.RetrofitApiFactory as ApiFactory
import com.cyviren.compass.response.ApiResponse

/**
 * The JvmName keeps this property's getter from clashing on the JVM with the
 * getFissionReportServer() function below, which would otherwise have the same name and signature.
 */
@get:JvmName("getFissionReportServerValue") val fissionReportServer: (String, CommonParameters) -> Response? =
    { code, commonParameters ->
        ApiFactory.create(commonParameters, "/api/", IApi::class.java).fissionReport(code)
            .execute().parseResponse()
    }

/**
 * Renamed for the same reason as fissionReportServer, since getCheckInviteCodeServer() is also
 * declared below.
 */
@get:JvmName("getCheckInviteCodeServerValue") val checkInviteCodeServer: (String, CommonParameters) -> Response? =
    { code, commonParameters ->
        ApiFactory.create(commonParameters, "/api/", IApi::class.java).checkInviteCode(code)
            .execute().parseResponse()
    }

/**
 * A new service instance is created on every invocation, so changed CommonParameters take effect
 * on the next call.
 */
val getPageTips: (CommonParameters) -> PageTipsResponse? =
    { commonParameters -> ApiFactory.create(commonParameters, "/api/", IApi::class.java).getPageTips().execute().parseResponse() }

// 返回一个转化后内容的接口
val getReceivedRecordServer: (CommonParameters) -> ReceivedRecordResponse? =
    { commonParameters ->
        ApiFactory.create(commonParameters, "/rest/1.0/", IApi::class.java).getReceivedRecord()
            .execute().parseResponse()
    }

/**
 * Same flow as getReceivedRecordServer, but calls the getrecord endpoint.
 */
val getRecordServer: (CommonParameters) -> GetRecordResponse? =
    { commonParameters ->
        ApiFactory.create(commonParameters, "/rest/1.0/", IApi::class.java).getRecord()
            .execute().parseResponse()
    }

/**
 * Unlike the other wrappers, the parsed result keeps its ApiResponse envelope.
 */
private val fetchOperationEntriesJobServer:
        (CommonParameters) -> ApiResponse<OperationEntriesResponse>? = { commonParameters ->
    ApiFactory.create(commonParameters, "/rest/1.0/", IApi::class.java)
        .getOperationEntriesData()
        .execute()
        .parseResponse()
}

/**
 * Returns the function value itself, not a response; the caller invokes it with a code and
 * parameters.
 */
fun getCheckInviteCodeServer() = checkInviteCodeServer

fun getFissionReportServer() = fissionReportServer

fun getPageTipsServer() = getPageTips
