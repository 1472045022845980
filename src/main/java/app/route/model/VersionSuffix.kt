/*
 * String helpers that test for, or strip, a trailing -AUTO or -DEV version suffix.
 */
package app.route.model

fun String.removeAutoSuffix() = if (contains("-AUTO")) this.removeSuffix("-AUTO") else this
fun String.removeDevSuffix() = if (contains("-DEV")) this.removeSuffix("-DEV") else this
fun String.isAutoVersion() = endsWith("-AUTO")
fun String.isDevVersion() = this.endsWith("-DEV")
