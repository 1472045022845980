/*
 * Plain Exception subclass; message defaults unless null is passed explicitly.
 */
package com.cyviren.compass.crash

class CustomOOMException(message: String? = "Custom OOM Exception") : Exception(message)
