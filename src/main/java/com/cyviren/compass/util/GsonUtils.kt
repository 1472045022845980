/*
 * Holds one lazily built Gson instance shared across the process.
 */
package com.cyviren.compass.util

import com.google.gson.Gson

object GsonUtils {
    private val gsonLazy = lazy { Gson() }
    val gson by gsonLazy
}
