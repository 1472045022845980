/*
 * Bridges ResultReceiver callbacks into a MutableLiveData: each success or failure becomes a
 * CustomResult that is posted to the live data and also passed to the optional onFinish callback.
 * The handler defaults to the main looper.
 */
package com.cyviren.compass

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyviren.compass.account.model.CustomResult
import com.cyviren.compass.util.receiver.ActivityResultReceiver
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType

/**
 * 获取一个普通的回调
 */
fun MutableLiveData<CustomResult<Bundle?>>.asNormalResultReceiver(
    handler: Handler = Handler(Looper.getMainLooper()),
    activityResultReceiver: ActivityResultReceiver? = null,
    onFinish: ((isSuccess: Boolean, result: CustomResult<Bundle?>) -> Unit)? = null
): ResultReceiver =
    object : BaseResultReceiver<MutableLiveData<CustomResult<Bundle?>>>(this, handler, activityResultReceiver) {
        override fun onSuccess(reference: MutableLiveData<CustomResult<Bundle?>>, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // postValue may be called from any thread, and values posted in quick succession can
            // collapse so that observers see only the last one.
            val result = CustomResult.createSuccess<Bundle?>(resultData)
            postValue(result)
            onFinish?.invoke(true, result)
        }

        override fun onFailed(
            reference: MutableLiveData<CustomResult<Bundle?>>,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // The failure keeps errType, errno and the result bundle, with -1 as the third code.
            val result = CustomResult.createFailure<Bundle?>(errType, errno, -1, resultData)
            postValue(result)
            onFinish?.invoke(false, result)
            // The base class decides the returned Boolean, but only after the result has been
            // posted and onFinish has run.
            return super.onFailed(reference, errType, errno, resultData)
        }
    }

/**
 * MutableLiveData -->  LiveData
 */
fun <T> MutableLiveData<T>.asLiveData(): LiveData<T> {
    // Returns the same instance upcast to LiveData, so callers see no setters, though the value is
    // not copied.
    return this
}
