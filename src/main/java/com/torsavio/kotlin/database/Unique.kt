/*
 * Builds the SQL text of a UNIQUE constraint, either as a table-level clause over listed columns
 * or as a bare column-level keyword, with an optional conflict clause.
 */
package com.torsavio.kotlin.database

class Unique(
    private val conflict: String? = null,
    private vararg val columns: Column
) : Constraint() {

    @Deprecated(message = "using Column instead of String")
    constructor(conflict: String? = null, columnString: Array<String>?) : this(conflict,
        *columnString?.map { Column(it) }?.toTypedArray() ?: emptyArray()
    )

    override fun toString(): String {
        return buildString {
            if (columns.isNotEmpty()) {
                // The leading comma lets this clause follow column definitions directly; the
                // columns are joined with ", ".
                append(",UNIQUE(${columns.joinToString()})")
            } else {
                append("UNIQUE")
            }
            if (conflict != null) {
                append(" ON CONFLICT $conflict")
            }
        }
    }

}
