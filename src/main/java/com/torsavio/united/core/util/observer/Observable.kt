package com.torsavio.united.core.util.observer

/**
 * Contravariant interface with no members; T may appear only in input positions.
 */
interface Observable<in T> {
}
