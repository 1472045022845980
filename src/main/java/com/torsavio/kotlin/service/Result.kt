package com.torsavio.kotlin.service

import android.os.Bundle

/**
 * Outcome of a job, as the LiveResultReceiver of the caller hands it on: the job answers through
 * right, wrong, networkWrong or serverWrong (see extension/ResultReceiver.kt) and each of those
 * arrives as one of the subclasses below.
 */
sealed class Result<T>(
    open val data: T? = null,
    open val errorNumber: Int? = null,
    open val errorMessage: String? = null,
    open val errorData: Bundle? = null
) {
    /** The job answered right(data). */
    data class Success<T>(override val data: T) : Result<T>(data)

    /** The job failed on the network (networkWrong). */
    class NetworkError<T> @JvmOverloads constructor(override val errorData: Bundle? = null) :
        Result<T>(errorData = errorData)

    /** The server answered with an error number (serverWrong). */
    data class ServerError<T> @JvmOverloads constructor(
        override val errorNumber: Int?,
        override val errorMessage: String? = null,
        override val data: T? = null
    ) : Result<T>(data, errorNumber, errorMessage)

    /** Any other failure (wrong); errorData holds the reply Bundle, with the message under ERROR. */
    class UnknownError<T> @JvmOverloads constructor(override val errorData: Bundle? = null) :
        Result<T>(errorMessage = errorData?.getString(ERROR), errorData = errorData)

    companion object {
        /** Reply Bundle key of the data of right(). */
        const val RESULT = "com.torsavio.RESULT"
        /** Reply Bundle key of an error message. */
        const val ERROR = "com.torsavio.ERROR"
        /** Reply Bundle key of a server error number. */
        const val ERROR_NUMBER = "com.torsavio.ERROR_NUMBER"

        /** Result codes that the job sends through its ResultReceiver. */
        const val CODE_RIGHT = 1
        const val CODE_WRONG = 2
        const val CODE_NETWORK_WRONG = 3
        const val CODE_SERVER_WRONG = 4
    }
}
