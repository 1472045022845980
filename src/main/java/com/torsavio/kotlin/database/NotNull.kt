/*
 * Renders a NOT NULL constraint, with ON CONFLICT and the clause when one is given.
 */
package com.torsavio.kotlin.database

class NotNull @JvmOverloads constructor(private val conflict: String? = null) : Constraint() {
    override fun toString(): String = "NOT NULL${conflict?.let { " ON CONFLICT $it" } ?: ""}"
}
