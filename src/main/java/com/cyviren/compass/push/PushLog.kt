package com.cyviren.compass.push

import com.torsavio.kotlin.extension.d

/** Debug log of the push code: the message is built by the caller's lambda. */
internal fun logD(message: () -> String) {
    message().d("push")
}
