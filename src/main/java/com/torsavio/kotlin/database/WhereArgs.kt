/*
 * Wraps a Query and records WHERE arguments plus a separator word on it, returning the same query
 * for chaining.
 */
package com.torsavio.kotlin.database

@JvmInline
value class WhereArgs(private val query: Query) {

    fun and(vararg arguments: Any): Query {
        // Each call replaces any arguments and separator set earlier.
        query.whereArgs = arguments
        query.whereArgsSeparator = "AND"
        return query
    }

    fun inside(vararg arguments: Any): Query {
        query.whereArgs = arguments
        query.whereArgsSeparator = "IN"
        return query
    }

    fun or(vararg arguments: Any): Query {
        query.whereArgs = arguments
        query.whereArgsSeparator = "OR"
        return query
    }

    /**
     * Infix collection form of inside, copied into an array to match the vararg overloads.
     */
    infix fun inside(arguments: Collection<Any>): Query {
        query.whereArgs = arguments.toTypedArray()
        query.whereArgsSeparator = "IN"
        return query
    }
}
