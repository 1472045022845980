package com.torsavio.android.gaea.safemode.common

/** The safe-mode process helper, under the package some callers import it from. */
typealias ProcessUtils = com.torsavio.android.gaea.safemode.utils.ProcessUtils
