package com.torsavio.kotlin.service.extension

import android.os.ResultReceiver
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.service.Result

/**
 * A job's answers to the LiveResultReceiver of its caller, which turns each into a Result:
 * right -> Success, wrong -> UnknownError, networkWrong -> NetworkError, serverWrong ->
 * ServerError. A null receiver is a caller that waits for no answer.
 */
fun ResultReceiver?.right(result: Any? = null) {
    this?.send(Result.CODE_RIGHT, Bundle { Result.RESULT - result })
}

fun ResultReceiver?.wrong(errorMessage: String? = null) {
    this?.send(Result.CODE_WRONG, Bundle { Result.ERROR - errorMessage })
}

fun ResultReceiver?.networkWrong(errorMessage: String? = null) {
    this?.send(Result.CODE_NETWORK_WRONG, Bundle { Result.ERROR - errorMessage })
}

fun ResultReceiver?.serverWrong(errorCode: Int?, informationMsg: String? = null, data: Any? = null) {
    this?.send(Result.CODE_SERVER_WRONG, Bundle {
        Result.ERROR_NUMBER - errorCode
        Result.ERROR - informationMsg
        Result.RESULT - data
    })
}

