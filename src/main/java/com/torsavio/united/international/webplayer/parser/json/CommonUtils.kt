/*
 * Helpers used by the JSON parsing code: a check that a string holds real text, evaluation of a
 * JavaScript expression with Rhino, reading a raw resource as text, SHA-1 hex digests and parsing
 * clock-style durations into seconds. Each function stands alone with no shared state, and most of
 * them turn a failure into an empty or zero result instead of throwing.
 */
package com.torsavio.united.international.webplayer.parser.json

import android.content.ContextWrapper
import android.util.Log
import androidx.annotation.VisibleForTesting
import java.io.BufferedReader
import java.io.InputStreamReader
import java.security.MessageDigest
import kotlin.io.readLines
import kotlin.io.use
import org.mozilla.javascript.Context

object CommonUtils {

    /**
     * False for null or blank input, and for the literal words "null" and "undefined" even with
     * spaces around them, e.g. " undefined " is rejected.
     */
    fun isUsableString(string: String?) = string?.isNotBlank() == true
            && string.trim()
        .toString() != "null"
            && string.trim()
        .toString() != "undefined"

    fun executeJs(command: String): String {
        return runCatching {
            val context = Context.enter()
            try {
                // Level -1 makes Rhino interpret the script instead of generating JVM bytecode.
                context.optimizationLevel = -1

                // A fresh scope on every call, so no variables carry over between commands.
                val sharedScope = context.initStandardObjects()

                val result = context.evaluateString(sharedScope, command, "<cmd>", 1, null).toString()
                Log.e("YoutubeEnvInitializer", "executeJs: OK\t$result")
                return@runCatching result
            } finally {
                // Each enter() needs a matching exit() on this thread, even when evaluation
                // throws.
                Context.exit()
            }
        }.onFailure {
            Log.e("YoutubeEnvInitializer", "executeJs: ERROR\t${it.message}")
        }.getOrNull() ?: ""
    }

    @VisibleForTesting
    fun readRawResource(context: ContextWrapper, rawId: Int): String {
        val inputStream = context.resources.openRawResource(rawId)
        return inputStream.use {
            try {
                // Lines are joined with "\n", so a trailing newline is lost; a read error yields
                // "".
                BufferedReader(InputStreamReader(it, "utf-8")).readLines().joinToString("\n")
            } catch (e: Exception) {
                ""
            }
        }
    }

    fun String.sha1Hex(): String {
        return runCatching {
            val digest = MessageDigest.getInstance("SHA-1")
            digest.update(this.toByteArray())
            val messageDigest = digest.digest()
            val hexString = StringBuffer()
            messageDigest.forEach {
                // Masking with 0xff drops the sign, so byte -1 becomes "ff", and byte 10 becomes
                // "a", which is padded to "0a".
                val hex = Integer.toHexString(0xff and it.toInt())
                if (hex.length < 2) {
                    hexString.append(0)
                }
                hexString.append(hex)
            }
            return@runCatching hexString.toString()
        }.getOrNull() ?: ""
    }

    // Converts "s", "m:s" or "h:m:s" into seconds; 0 when it can't be parsed.
    fun String.parseTimeToSeconds(): Long {
        val split = this.split(":")

        return runCatching {
            when (split.size) {
                1 -> split[0].toLong()
                2 -> split[0].toLong() * 60 + split[1].toLong()
                // "1:02:03" gives 3600 + 120 + 3 = 3723; four or more parts, or any non-numeric
                // part, give 0.
                3 -> split[0].toLong() * 60 * 60 + split[1].toLong() * 60 + split[2].toLong()
                else -> 0L
            }
        }.getOrElse { 0 }
    }
}
