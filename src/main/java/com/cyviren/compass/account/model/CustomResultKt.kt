/*
 * Builds failures and reads error details through null-safe extensions, so callers can query a
 * possibly null result. A null or successful result reports error code 0.
 */
package com.cyviren.compass.account.model

import android.os.Bundle
import com.cyviren.compass.util.receiver.ErrorType

internal fun createFailure(
        type: ErrorType?,
        errorCode: Int,
        opCode: Int,
        data: Bundle?
) = CustomResult.CustomFailure(type, errorCode, opCode, data)

fun CustomResult<out Any?>?.getErrorCode() = this?.failure?.errorCode ?: 0

fun CustomResult<out Any?>?.isNetworkError() = (this?.failure?.errorType) == ErrorType.NETWORK_ERROR

/**
 * Returns true when any argument equals the error code. For example, code 404 with arguments (401,
 * 404) gives true, and a success matches only when 0 is passed.
 */
fun CustomResult<out Any?>?.containsError(vararg errors: Int): Boolean {
    return errors.filter { it == getErrorCode() }
            .size.takeIf { it > 0 }
            ?.let { true } ?: false
}
