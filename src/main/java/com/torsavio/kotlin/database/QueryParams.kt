/*
 * Turns a wrapped Query into the parts of an Android content query: a URI carrying grouping,
 * having and limit as query parameters, plus projection, selection, selection arguments and sort
 * order.
 */
package com.torsavio.kotlin.database

import android.net.Uri
import kotlin.jvm.JvmInline

@JvmInline
value class QueryParams(private val query: Query) {

    fun buildUri(): Uri {
        val groupBy = query.groupBy
        var uri = query.uri
        if (groupBy != null) {
            uri = uri.buildUpon().appendQueryParameter("__groupby__", groupBy.joinToString())
                .build()
            // A having clause is added only when groupBy is set, and is otherwise dropped.
            query.having?.let { having ->
                uri = uri.buildUpon().appendQueryParameter("__having__", having).build()
            }
        }
        // The limit is only passed on for sorted queries
        if (query.sort.isNotEmpty()) {
            // With offset 20 and limit 10 the parameter is "20,10"; without an offset it is just
            // "10".
            query.limit?.let { limit ->
                val s = query.offset?.let { offset ->
                    "${offset},${limit}"
                } ?: limit.toString()
                uri = uri.buildUpon().appendQueryParameter("__limit__", s).build()
            }
        }
        return uri
    }

    fun projection(): Array<String>? {
        val columns = query.columns
        // Null columns give a null projection.
        return columns?.map(Any::toString)?.toTypedArray()
    }

    fun sort(): String? {
        if (query.sort.isEmpty()) return null
        return query.sort.joinToString()
    }

    fun where(): String? {
        return when {
            // A raw where string takes precedence over the column list.
            query.singleWhere != null -> query.singleWhere
            // Only the first column is used, with one placeholder per argument: columns [id] and
            // three args give "id IN (?, ?, ?)".
            query.whereArgsSeparator == "IN" ->
                "${query.whereColumns?.firstOrNull()} ${query.whereArgsSeparator} (${query.whereArgs?.joinToString { "?" }})"

            else -> {
                val separator = " ${query.whereArgsSeparator} "
                // Columns [a, b] with separator AND give "a = ? AND b = ?".
                query.whereColumns?.joinToString(transform = {
                    "$it = ?"
                }, separator = separator)
            }
        }
    }

    fun whereArgs(): Array<String>? {
        return query.whereArgs?.map { it.toString() }?.toTypedArray()
    }

}
