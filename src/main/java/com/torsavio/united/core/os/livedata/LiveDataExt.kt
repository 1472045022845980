package com.torsavio.united.core.os.livedata

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.torsavio.kotlin.service.Result

/**
 * Hands each value to result while owner is alive; without an owner only the next value is
 * handed on and the observer is removed after it (a job answers once).
 */
fun <T> LiveData<T>.observeValue(owner: LifecycleOwner? = null, result: (T?) -> Unit) {
    if (owner != null) {
        observe(owner, Observer { result(it) })
    } else {
        observeOnce(action = result)
    }
}

/** The same as observeValue, for LiveData that carry a Result. */
fun <T> LiveData<T>.observeData(owner: LifecycleOwner? = null, result: (T?) -> Unit) =
    observeValue(owner, result)

/** Hands the next value to action, then stops observing. */
fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner? = null, action: (T?) -> Unit) {
    val observer = object : Observer<T> {
        override fun onChanged(value: T) {
            removeObserver(this)
            action(value)
        }
    }
    if (owner != null) observe(owner, observer) else observeForever(observer)
}

/** Hands the next Result to onComplete, then stops observing. */
@JvmName("observeResultOnce")
fun <T> LiveData<Result<T>>.observeOnce(owner: LifecycleOwner? = null, onComplete: (Result<T>?) -> Unit) =
    observeOnce<Result<T>>(owner, action = onComplete)

/** Hands the data of the next Result (null for a failure) to onResponse, then stops observing. */
fun <T> LiveData<Result<T>>.observeResult(owner: LifecycleOwner? = null, onResponse: (T?) -> Unit) =
    observeOnce<Result<T>>(owner) { onResponse(it?.data) }

/** Sets the value on the main thread, posts it from any other. */
fun <T> MutableLiveData<T>.updateValue(value: T) {
    if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
}

/** Hands every value to onChange while owner is alive, or for good without an owner. */
fun <T> LiveData<T>.observeChanges(owner: LifecycleOwner? = null, onChange: (T?) -> Unit) {
    val observer = Observer<T> { onChange(it) }
    if (owner != null) observe(owner, observer) else observeForever(observer)
}

/** The values of this LiveData turned by transform; a null value (no answer) is not handed on. */
fun <T, R> LiveData<T>.succeed(transform: (T) -> R): LiveData<R> {
    val result = androidx.lifecycle.MediatorLiveData<R>()
    result.addSource(this) { value -> if (value != null) result.value = transform(value) }
    return result
}

/** The results of this LiveData turned by transform (each value, failures too). */
fun <T, R> LiveData<T>.mapResult(transform: (T) -> R): LiveData<R> = map(transform)
