package com.torsavio.kotlin.service.extension

import android.os.ResultReceiver

/*
 * The same answers as in ResultReceiver.kt, for callers that pass the receiver as an argument.
 */
fun right(receiver: ResultReceiver?, result: Any? = null) = receiver.right(result)

fun wrong(receiver: ResultReceiver?, errorMessage: String? = null) = receiver.wrong(errorMessage)

fun networkWrong(receiver: ResultReceiver?, errorMessage: String? = null) =
    receiver.networkWrong(errorMessage)

fun serverWrong(receiver: ResultReceiver?, errorCode: Int?, informationMsg: String? = null, data: Any? = null) =
    receiver.serverWrong(errorCode, informationMsg, data)
