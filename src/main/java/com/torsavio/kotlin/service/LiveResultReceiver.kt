package com.torsavio.kotlin.service

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Travels to a job inside an Intent; the job's answer (see extension/ResultReceiver.kt) comes back
 * on the main thread and is set on the LiveData of asLiveData() as a Result. Subclasses read the
 * data of a right() answer from the reply Bundle in getData.
 */
open class LiveResultReceiver<T> : ResultReceiver(Handler(Looper.getMainLooper())) {

    private val liveData = MutableLiveData<Result<T>>()

    fun asLiveData(): LiveData<Result<T>> = liveData

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    protected open fun getData(resultData: Bundle?): T = resultData?.get(Result.RESULT) as T

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        liveData.value = toResult(resultCode, resultData)
    }

    internal fun toResult(resultCode: Int, resultData: Bundle?): Result<T> {
        resultData?.classLoader = javaClass.classLoader
        return when (resultCode) {
            Result.CODE_RIGHT -> Result.Success(getData(resultData))
            Result.CODE_NETWORK_WRONG -> Result.NetworkError(resultData)
            Result.CODE_SERVER_WRONG -> Result.ServerError(
                resultData?.takeIf { it.containsKey(Result.ERROR_NUMBER) }?.getInt(Result.ERROR_NUMBER),
                resultData?.getString(Result.ERROR),
                resultData?.takeIf { it.containsKey(Result.RESULT) }?.let { getData(it) }
            )
            else -> Result.UnknownError(resultData)
        }
    }
}
