/*
 * Adds subscribe-time versioning to MediatorLiveData. Every setValue, including ones made from
 * addSource callbacks, increments a counter. observeForever stores each observer inside a wrapper
 * holding the counter at subscription, and the wrapper forwards only values set later. Removal by
 * the raw observer finds that wrapper because wrapper equality looks only at the inner observer.
 */
package com.cyviren.compass.unpeeklivedata

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

/**
 * 加入版本控制，只有当数据版本号大于订阅者订阅时的版本号才分发数据
 */
open class AntiBackFlowMediatorLiveDataBase<T> : MediatorLiveData<T>() {

    /**
     * Starts at -1, so the first setValue makes it 0. An observer added before any value snapshots
     * -1 and receives that first value.
     */
    private val version = AtomicInteger(-1)

    @JvmField
    protected var allowNullValue = false // if true,空值数据同样分发给订阅者（仍作版本号判断）

    private fun wrapObserver(observer: Observer<in T>, version: Int): MediatorVersionedObserver {
        return MediatorVersionedObserver(observer, version)
    }

    /**
     * If an equal wrapper is already registered, LiveData keeps the existing one, so re-adding the
     * same observer does not refresh its snapshot.
     */
    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(wrapObserver(observer, version.get()))
    }

    override fun removeObserver(observer: Observer<in T>) {
        if (observer is AntiBackFlowMediatorLiveDataBase<*>.MediatorVersionedObserver) {
            super.removeObserver(observer)
        } else {
            super.removeObserver(wrapObserver(observer, -1))
        }
    }

    override fun setValue(value: T?) {
        version.getAndIncrement()
        super.setValue(value)
    }

    inner class MediatorVersionedObserver(private val observer: Observer<in T>, private var version: Int) : Observer<T> {
        override fun equals(other: Any?): Boolean {
            val a = other as? AntiBackFlowMediatorLiveDataBase<*>.MediatorVersionedObserver
            return this.observer == a?.observer
        }

        override fun hashCode(): Int {
            return Objects.hash(observer)
        }

        override fun onChanged(value: T?) {
            // Null values are dropped unless allowNullValue is set; the version test applies in
            // both cases.
            if (version < this@AntiBackFlowMediatorLiveDataBase.version.get() && (
                            value != null ||
                                    allowNullValue)) {
                observer.onChanged(value)
            }
        }
    }
}
