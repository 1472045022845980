/*
 * Runs an IntentScope block on an Intent, new or given, and returns it.
 */
package com.torsavio.kotlin.extension

import android.content.Intent

fun Intent.invoke(action: IntentScope.() -> Unit): Intent {
    action.invoke(IntentScope(this))
    return this
}

fun Intent(action: IntentScope.() -> Unit): Intent {
    return Intent().invoke(action)
}
