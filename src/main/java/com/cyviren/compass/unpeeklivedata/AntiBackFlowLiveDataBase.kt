/*
 * Suppresses replay of a value that was set before an observer subscribed. setValue bumps a
 * counter. observeForever wraps each observer together with the counter's value at that moment.
 * The wrapper forwards a change only once the counter has moved past that snapshot.
 */
package com.cyviren.compass.unpeeklivedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

/**
 * 加入版本控制，只有当数据版本号大于订阅者订阅时的版本号才分发数据
 */
open class AntiBackFlowLiveDataBase<T> : LiveData<T>() {

    private val version = AtomicInteger(-1)

    @JvmField
    protected var allowNullValue = false // if true,空值数据同样分发给订阅者（仍作版本号判断）

    private fun wrapObserver(observer: Observer<in T>, version: Int): VersionedObserver {
        return VersionedObserver(observer, version)
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(wrapObserver(observer, version.get()))
    }

    override fun removeObserver(observer: Observer<in T>) {
        if (observer is AntiBackFlowLiveDataBase<*>.VersionedObserver) {
            super.removeObserver(observer)
        } else {
            // A throwaway wrapper works as the lookup key because equals and hashCode compare only
            // the inner observer and ignore the version.
            super.removeObserver(wrapObserver(observer, -1))
        }
    }

    public override fun setValue(value: T?) {
        version.getAndIncrement()
        super.setValue(value)
    }

    inner class VersionedObserver(private val observer: Observer<in T>, private var version: Int) : Observer<T> {
        override fun equals(other: Any?): Boolean {
            val a = other as? AntiBackFlowLiveDataBase<*>.VersionedObserver
            return this.observer == a?.observer
        }

        override fun hashCode(): Int {
            return Objects.hash(observer)
        }

        /**
         * Example: after one setValue the counter is 0. A new observer snapshots 0, so the replay
         * LiveData sends on subscribing fails 0 < 0 and is dropped. The next setValue makes the
         * counter 1, and 0 < 1 passes.
         */
        override fun onChanged(value: T?) {
            if (version < this@AntiBackFlowLiveDataBase.version.get() && (
                            value != null ||
                                    allowNullValue)) {
                observer.onChanged(value)
            }
        }
    }
}
