package com.bralatec.library.objectpersistence.utils

/**
 * A value holder that the store keeps for a key while someone observes it.
 */
class CacheEntry<T>(val liveData: ObservableLiveData<T>) {

    fun isAlive(): Boolean = liveData.hasObservers()
}
