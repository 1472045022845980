package com.bralatec.library.objectpersistence.utils

import com.google.gson.Gson

/**
 * Turns the stored objects into JSON text and back (Gson).
 */
class JsonCodec private constructor() {

    private val gson = Gson()

    fun <T> encode(value: T): String = gson.toJson(value)

    fun <T> decode(json: String, type: Class<T>): T? = gson.fromJson(json, type)

    companion object {
        val instance: JsonCodec by lazy { JsonCodec() }
    }
}
