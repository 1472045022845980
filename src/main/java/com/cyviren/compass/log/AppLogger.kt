package com.cyviren.compass.log

import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.torsavio.kotlin.extension.d

/**
 * Login-flow logging: every event carries the id of the current login session (logId, also sent
 * to the login pages and with feedback) and the last login type recorded.
 */
object AppLogger {

    @Volatile
    private var logId: String = RequestCommonParams.getLogId()

    @Volatile
    private var loginType: String = ""

    /** The id of the current login session. */
    fun getLogId(): String = logId

    /** Starts a new login session, with a new id. */
    fun refreshLogId() {
        logId = RequestCommonParams.getLogId()
    }

    /** Remembers how the user is logging in; the later events carry it. */
    fun recordLoginType(type: String) {
        loginType = type
        logEvent("login_event_login_type", type)
    }

    fun logEvent(key: String, value: String? = null) {
        "$key logId=$logId type=$loginType value=$value".d()
        StatisticsLogForMutilFields.getInstance().logEvent(key, logId, loginType, value.orEmpty())
    }

    fun log(key: String, value: String?) = logEvent(key, value)

    fun event(key: String, value: String?) = logEvent(key, value)
}
