// Stand-in for the Rubik router runtime (renamed com.lanbevo here), which no registry serves:
// only the members that the generated rubik/ code and app.route.registry call.
package com.lanbevo.logger

import android.util.Log

/**
 * The router's log: [e] sets where debug lines go, [f] where errors go; [d] gives the error
 * handler. Until set, both write to android.util.Log.
 */
object Logger {
    private var debug: (String) -> Unit = { Log.d("Rubik", it) }
    private var error: (String, Throwable?) -> Unit = { msg, t -> Log.e("Rubik", msg, t) }

    fun e(handler: (String) -> Unit) {
        debug = handler
    }

    fun f(handler: (String, Throwable?) -> Unit) {
        error = handler
    }

    fun d(): (String, Throwable?) -> Unit = error

    fun debug(msg: String) = debug.invoke(msg)
}
