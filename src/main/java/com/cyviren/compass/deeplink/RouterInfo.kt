/*
 * Holds a parsed link's route key, raw query string and an optional, mutable source tag.
 */
package com.cyviren.compass.deeplink

data class RouterInfo(val page: String, val params: String, var from: String?)
