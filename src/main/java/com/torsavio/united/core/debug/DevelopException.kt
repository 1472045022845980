/*
 * Unchecked exception built from either a message or a wrapped cause.
 */
package com.torsavio.united.core.debug

class DevelopException : RuntimeException {
    constructor(message: String) : super(message)

    constructor(throwable: Throwable) : super(throwable)
}
