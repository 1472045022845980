/*
 * Base exception for ad errors, pairing an integer code with the message.
 */
package com.torsavio.united.international.ads.adx.model

open class AdxAdError(val code: Int = 0, message: String = "") : Exception(message)
