package com.torsavio.kotlin.database

import android.net.Uri

/**
 * A query on a provider uri, built by uri.select(...) and run by the extensions toCursor, toOne,
 * toList, count. QueryParams turns it into the arguments of ContentResolver.query.
 */
class Query(val uri: Uri, val columns: Array<out Any>? = null) {
    var whereColumns: Array<out Any>? = null
    var whereArgs: Array<out Any>? = null
    var whereArgsSeparator: String? = null
    var singleWhere: String? = null
    val sort = mutableListOf<String>()
    var limit: Int? = null
    var offset: Int? = null
    var groupBy: Array<out Any>? = null
    var having: String? = null

    fun where(vararg columns: Any): WhereArgs {
        whereColumns = columns
        return WhereArgs(this)
    }

    fun singleWhere(where: String): Query = apply { singleWhere = where }

    fun sort(order: String): Query = apply { sort.add(order) }

    fun asc(column: Any): Query = apply { sort.add("$column ASC") }

    fun desc(vararg columns: Any): Query = apply { columns.forEach { sort.add("$it DESC") } }

    /** A null limit or offset leaves the query unbounded. */
    fun limit(limit: Int?): Query = apply { this.limit = limit }

    fun offset(offset: Int?): Query = apply { this.offset = offset }

    fun groupBy(vararg columns: Any): Query = apply { groupBy = columns }

    fun having(having: String): Query = apply { this.having = having }
}
