package com.torsavio.kotlin.database.extension

import android.net.Uri

/**
 * What the provider leaves unnotified after a write through a uri of notify(): ALL never
 * notifies, EMPTY skips writes that touched no row.
 */
enum class Disable(val value: String) {
    ALL("DISABLE_ALL"),
    EMPTY("DISABLE_EMPTY")
}

fun Uri.notify(disable: Disable): Uri =
    buildUpon().appendQueryParameter("__notify__", disable.value).build()
