package com.torsavio.united.core.os.cursor

/** The non-blank conditions joined with AND, as a function of the list. */
fun joinNonBlankAnd(conditions: Collection<String>) = conditions.joinNonBlankAnd()
