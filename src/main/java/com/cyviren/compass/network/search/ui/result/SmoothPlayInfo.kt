/*
 * Groups a file's name, server url and size in bytes.
 */
package com.cyviren.compass.network.search.ui.result

data class SmoothPlayInfo(
    val fileName: String,
    val serverUrl: String,
    val fileSize: Long
)
