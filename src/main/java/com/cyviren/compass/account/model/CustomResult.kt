/*
 * Wraps either a success value or a CustomFailure in one untyped field. Whether a result succeeded
 * depends only on the runtime type of that field: anything that is not a CustomFailure, null
 * included, counts as success.
 */
package com.cyviren.compass.account.model

import android.os.Bundle
import com.cyviren.compass.util.receiver.ErrorType
import java.io.Serializable

class CustomResult<T> internal constructor(private val value: Any?) : Serializable {

    /**
     * Yields the stored failure, or null for any successful result.
     */
    val failure: CustomFailure?
        get() = if (!isSuccess && value is CustomFailure) value else null

    val isSuccess: Boolean
        get() = value !is CustomFailure

    override fun toString(): String {
        return when (value) {
            is CustomFailure -> value.toString()
            else -> "Success($value)"
        }
    }

    class CustomFailure(@JvmField val errorType: ErrorType?,
                        @JvmField val errorCode: Int,
                        @JvmField val opCode: Int,
                        @JvmField val data: Bundle?)
        : Serializable {

        override fun equals(other: Any?): Boolean {
            // Equality compares the error type and the two codes and ignores the data bundle.
            return other is CustomFailure && errorType == other.errorType && errorCode == other.errorCode && opCode == other.opCode
        }

        override fun hashCode(): Int {
            // With a non-null error type, only its hash is used; otherwise the sum of the codes is
            // used, e.g. code 5 and opCode 3 give 8. Equal failures share all three fields, so
            // they always hash alike.
            return errorType?.hashCode() ?: (0 + errorCode + opCode)
        }

        override fun toString(): String {
            // Only the error type name is shown, giving "Failure(null)" when the type is null.
            return "Failure(${errorType?.name})"
        }
    }

    companion object {
        /**
         * Delegates to the top-level createFailure builder and wraps its CustomFailure.
         */
        fun <T> createFailure(
                errorType: ErrorType?, errorCode: Int, opCode: Int, data: Bundle?
        ): CustomResult<T> = CustomResult(
                com.cyviren.compass.account.model.createFailure(errorType, errorCode, opCode, data)
        )

        fun <T> createSuccess(t: T?): CustomResult<T> = CustomResult(t)
    }
}
