/*
 * Wraps either a success value or a CustomFailure in one untyped field, and decides success only
 * by whether that field is a CustomFailure. Callers create instances through the companion's
 * success and failure functions. The failure function passes its four arguments to
 * ErrorResultFactory.create and wraps whatever that returns.
 */
package com.jaldevel.drive.account.model

import android.os.Bundle
import com.jaldevel.drive.util.receiver.ErrorType
import java.io.Serializable

class CustomResult<T>(private val value: Any?) : Serializable {
    /**
     * A null value counts as success, because null is not a CustomFailure.
     */
    val isSuccess: Boolean
        get() = value !is CustomFailure

    // 失败时返回失败信息，成功则为null
    fun getFailureOrNull(): CustomFailure? {
        return if (!isSuccess && value is CustomFailure) {
            value
        } else {
            null
        }
    }

    override fun toString(): String {
        return when (value) {
            is CustomFailure -> value.toString()
            else -> "Success($value)"
        }
    }

    companion object {
        /**
         * Only the runtime type of the value is checked, so passing a CustomFailure here yields a
         * result that reads as failed.
         */
        fun <T> success(value: T): CustomResult<T> {
            return CustomResult(value)
        }

        fun <T> failure(errorType: ErrorType?, errorCode: Int, opCode: Int, data: Bundle?): CustomResult<T> {
            return CustomResult(ErrorResultFactory.create(errorType, errorCode, opCode, data))
        }
    }

    class CustomFailure(
        @JvmField val errorType: ErrorType?,
        @JvmField val errorCode: Int,
        @JvmField val opCode: Int,
        @JvmField val data: Bundle?
    ) : Serializable {
        /**
         * Equality ignores data, so two failures that differ only in their Bundle are equal.
         */
        override fun equals(other: Any?): Boolean {
            return other is CustomFailure && errorType == other.errorType &&
                    errorCode == other.errorCode && opCode == other.opCode
        }

        override fun hashCode(): Int {
            // This agrees with equals because data is not used. For example, a null errorType with
            // errorCode 5 and opCode 3 hashes to 8.
            return if (errorType != null) errorType.hashCode() else errorCode + opCode
        }

        override fun toString(): String {
            return "Failure(" + errorType?.name + ')'
        }
    }
}
