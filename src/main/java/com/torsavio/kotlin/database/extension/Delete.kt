package com.torsavio.kotlin.database.extension

import android.content.Context
import android.net.Uri
import com.torsavio.kotlin.extension.e

/**
 * uri.delete(context).where(columns or selection).values(arguments) deletes the matching rows of
 * the provider and returns their count (-1 when the provider fails).
 */
fun Uri.delete(context: Context): Delete = Delete(this, context)

class Delete(private val uri: Uri, private val context: Context) {

    /** Columns compared with the values: one column with many values matches any of them. */
    fun where(vararg columns: Any): Where = Where(columns.map(Any::toString), null)

    /** A selection with ? placeholders that the values fill. */
    fun where(selection: String): Where = Where(emptyList(), selection)

    inner class Where(private val columns: List<String>, private val selection: String?) {

        fun values(vararg arguments: Any?): Int = run(arguments.toList())

        fun values(arguments: Collection<Any?>): Int = run(arguments.toList())

        @JvmName("valuesOf")
        fun values(arguments: Array<out Any?>): Int = run(arguments.toList())

        private fun run(arguments: List<Any?>): Int {
            val where = when {
                selection != null -> selection
                columns.size == 1 && arguments.size != 1 ->
                    "${columns[0]} IN (${arguments.joinToString { "?" }})"
                else -> columns.joinToString(" AND ") { "$it = ?" }
            }
            return try {
                context.contentResolver.delete(uri, where, arguments.map { it?.toString() }.toTypedArray())
            } catch (e: Exception) {
                e.e()
                -1
            }
        }
    }
}
