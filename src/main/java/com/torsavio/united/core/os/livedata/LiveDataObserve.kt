package com.torsavio.united.core.os.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations

/*
 * More observe shorthands. The forms without an owner take the next value only (a job answers
 * once) and then stop observing; the forms with an owner follow every value while it lives.
 */

fun <T> LiveData<T>.observe(result: (T?) -> Unit) = observeOnce(action = result)

fun <T> LiveData<T>.subscribe(result: (T?) -> Unit) = observeOnce(action = result)

fun <T> LiveData<T>.doOnLiveDataResult(result: (T?) -> Unit) = observeOnce(action = result)

fun <T> LiveData<T>.observeWithoutOwner(result: (T?) -> Unit) = observeOnce(action = result)

fun <T> LiveData<T>.observeOptionalOwner(owner: LifecycleOwner? = null, result: (T?) -> Unit) =
    observeOnce(owner, result)

fun <T> LiveData<T>.observeWithOwner(owner: LifecycleOwner, result: (T?) -> Unit) =
    observe(owner, Observer { result(it) })

fun <T> LiveData<T>.observeWith(owner: LifecycleOwner, result: (T?) -> Unit) =
    observe(owner, Observer { result(it) })

/** Observes forever with [observer], which is first removed so that it never observes twice. */
fun <T> LiveData<T>.observeForeverSafely(observer: Observer<T>) {
    removeObserver(observer)
    observeForever(observer)
}

fun <T, R> LiveData<T>.map(transform: (T) -> R): LiveData<R> = Transformations.map(this) { transform(it) }

fun <T, R> LiveData<T>.mapValue(transform: (T) -> R): LiveData<R> = map(transform)

/**
 * Watches one LiveData at a time for its next value: observing another one drops what is still
 * pending on the previous one.
 */
open class SingleObserver<T> {
    private var source: LiveData<T>? = null
    private var pending: Observer<T>? = null

    @JvmOverloads
    fun observe(liveData: LiveData<T>?, owner: LifecycleOwner? = null, observer: (T) -> Unit) {
        clear()
        liveData ?: return
        val once = object : Observer<T> {
            override fun onChanged(value: T) {
                liveData.removeObserver(this)
                if (pending === this) {
                    pending = null
                    source = null
                }
                observer(value)
            }
        }
        source = liveData
        pending = once
        if (owner != null) liveData.observe(owner, once) else liveData.observeForever(once)
    }

    /** Stops waiting for the pending value. */
    fun clear() {
        pending?.let { source?.removeObserver(it) }
        pending = null
        source = null
    }
}

/** [SingleObserver] under the name some callers use. */
class LiveDataMediator<T> : SingleObserver<T>()

/** Stops [observer] from observing this LiveData. */
fun <T> LiveData<T>.detachObserver(observer: Observer<T>) = removeObserver(observer)

/** Takes the next value, which may be null, as the receiver of [action]. */
fun <T> LiveData<T>.observeNullable(action: T?.() -> Unit) = observeOnce { it.action() }

/** Follows every non-null value while [owner] lives. */
fun <T> LiveData<T>.observeNonNull(owner: LifecycleOwner, result: (T) -> Unit) =
    observe(owner, Observer { if (it != null) result(it) })
