package com.jaldevel.drive.kernel.android.ext

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * 弱引用委托属性
 */
internal class WeakReferenceProperty<T>(initializer: () -> T) {

    /**
     * The initializer runs once, at construction, and is never re-run.
     */
    private var reference: WeakReference<T> = WeakReference(initializer.invoke())

    /**
     * Returns null once the referent has been garbage-collected.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return reference.get()
    }

    /** The referent, or null once it has been garbage-collected. */
    fun get(): T? = reference.get()
}
