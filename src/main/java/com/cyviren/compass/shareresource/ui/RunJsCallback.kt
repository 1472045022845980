/*
 * Calls a named JavaScript function with one argument quoted as a string literal.
 */
package com.cyviren.compass.shareresource.ui

import com.google.gson.Gson

internal fun runJsCallback(
    fragment: SearchWebResultFragment,
    prefix: String,
    arg: String,
) {
    fragment.executeJs("$prefix(${Gson().toJson(arg)})")
}
