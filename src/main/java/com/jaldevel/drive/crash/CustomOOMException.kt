/*
 * An Exception subclass whose message defaults to a fixed text.
 */
package com.jaldevel.drive.crash

class CustomOOMException(message: String? = "SyneTor Custom OOM Exception"): Exception(message)
