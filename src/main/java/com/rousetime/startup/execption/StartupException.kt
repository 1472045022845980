/*
 * Unchecked exception built either from a nullable message or from a cause.
 */
package com.rousetime.startup.execption

/**
 * 初始化异常
 */
class StartupException : RuntimeException {
    constructor(message: String?) : super(message)
    constructor(t: Throwable) : super(t)
}
