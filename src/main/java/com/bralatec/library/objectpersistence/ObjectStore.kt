/*
 * Forwards every read and write to the ObjectRepository singleton, fetched anew for the stored
 * context on each call, along with this store's encrypt flag.
 */
package com.bralatec.library.objectpersistence

import android.content.Context
import com.bralatec.library.objectpersistence.repository.ObjectRepository

/**
 * Reads and writes objects through [ObjectRepository].
 */
class ObjectStore(context: Context) {
    private val context = context
    /**
     * Nothing here sets it to true, so each call passes false.
     */
    private var encrypt = false

    /**
     * Keeps only the value and drops the Int status that getWithStatus returns.
     */
    fun <T> get(key: String, type: Class<T>): T? {
        return getWithStatus(key, type).second
    }

    fun <T> getWithStatus(key: String, type: Class<T>): Pair<Int, T?> {
        return ObjectRepository.getInstance(context).get(key, encrypt, type)
    }

    fun <T> put(key: String, obj: T?): Int {
        return ObjectRepository.getInstance(context).put(key, encrypt, obj)
    }

    suspend fun <T> putSuspend(key: String, obj: T?): Int {
        return ObjectRepository.getInstance(context).putSuspend(key, encrypt, obj)
    }
}
