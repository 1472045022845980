// Stand-in for the Rubik router runtime (renamed com.lanbevo here), which no registry serves:
// only the members that the generated rubik/ code and app.route.registry call.
package com.lanbevo.logger

import android.util.Log

/**
 * The router's log: [setDebugHandler] sets where debug lines go, [setErrorHandler] where errors
 * go; [errorHandler] gives the error handler. Until set, both write to android.util.Log.
 */
object Logger {
    private var debug: (String) -> Unit = { Log.d("Rubik", it) }
    private var error: (String, Throwable?) -> Unit = { msg, t -> Log.e("Rubik", msg, t) }

    fun setDebugHandler(handler: (String) -> Unit) {
        debug = handler
    }

    fun setErrorHandler(handler: (String, Throwable?) -> Unit) {
        error = handler
    }

    fun errorHandler(): (String, Throwable?) -> Unit = error

    fun debug(msg: String) = debug.invoke(msg)
}
