package com.torsavio.android.gaea.safemode

/**
 * Where a crash or an intercept check comes from: the app's start, or an exception the app
 * caught itself.
 */
enum class SafeScene {
    APP_START,
    APP_EXCEPTION
}
