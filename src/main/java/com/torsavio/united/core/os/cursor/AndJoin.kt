package com.torsavio.united.core.os.cursor

/**
 * 把非空串连接起来，没有就是一个空
 */
internal fun Collection<String>.joinNonBlankAnd() = filter { it.isNotBlank() }.joinToString(separator = " AND ")
