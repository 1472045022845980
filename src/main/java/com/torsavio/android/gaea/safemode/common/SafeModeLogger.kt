package com.torsavio.android.gaea.safemode.common

/** The safe-mode log, under the package some callers import it from. */
typealias SafeModeLogger = com.torsavio.android.gaea.safemode.utils.SafeModeLogger
