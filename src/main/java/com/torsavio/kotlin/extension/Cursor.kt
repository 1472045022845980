/*
 * Extensions that read a Cursor into a count, collection, map or single value. Every reader except
 * asSequence wraps its work in use, so the cursor is closed afterwards even on error, and a caught
 * Throwable is logged with e() and turned into the fallback given to successOrDefault or
 * successOrNull.
 */
package com.torsavio.kotlin.extension

import android.database.Cursor
import androidx.annotation.WorkerThread

/**
 * next moves the cursor one row and hands back the same cursor, so read each row before taking the
 * next (hasNext only looks, as Kotlin's sequence functions may ask it more than once a row). An
 * error while looking ends the sequence instead of throwing.
 */
fun Cursor.asSequence(): Sequence<Cursor> {
    return Sequence {
        object : Iterator<Cursor> {
            override fun hasNext(): Boolean {
                return try {
                    // Starting before the first row with count 3, positions go -1, 0, 1, 2; at 2
                    // isLast is true, so next runs exactly three times. A cursor that has already
                    // moved continues from where it stands.
                    success(!this@asSequence.isClosed && this@asSequence.count > 0 && !this@asSequence.isLast && !this@asSequence.isAfterLast)
                } catch (e: Throwable) {
                    e.e()
                    failure(e)
                }.successOrDefault(false)
            }

            override fun next(): Cursor {
                this@asSequence.moveToNext()
                return this@asSequence
            }
        }
    }
}

@WorkerThread
inline fun Cursor.forEach(crossinline action: (cursor: Cursor) -> Unit): Int {
    // Returns the row count, not the number of rows visited, or -1 if anything threw.
    return try {
        success(use {
            val size = it.count
            if (size > 0) {
                asSequence().forEach(action)
            }
            size
        })
    } catch (e: Throwable) {
        e.e()
        failure(e)
    }.successOrDefault(-1)
}

@WorkerThread
fun <T, C : MutableCollection<in T>> Cursor.toCollection(destination: C, something: Cursor.() -> T): C? {
    return try {
        success(use {
            if (it.count > 0) {
                // Assigns the receiver lambda to a plain function type, shadowing the parameter,
                // before handing it to CursorIterator.
                val something: (Cursor) -> T = something
                CursorIterator(it, something).asSequence().toCollection(destination)
            } else {
                destination
            }
        })
    } catch (e: Throwable) {
        e.e()
        failure(e)
    }.successOrNull()
}

@WorkerThread
fun <T> Cursor.toList(something: Cursor.() -> T): List<T>? {
    return toCollection(ArrayList<T>(), something)
}

@WorkerThread
fun <K, V> Cursor.toMap(something: Cursor.() -> Pair<K, V>): Map<K, V>? {
    return try {
        success(use {
            val result = LinkedHashMap<K, V>()
            // An empty cursor gives an empty map; a repeated key overwrites the value but keeps
            // its first position in the LinkedHashMap.
            while (it.moveToNext()) {
                val pair: Pair<K, V> = something.invoke(it)
                result[pair.first] = pair.second
            }
            result
        })
    } catch (e: Throwable) {
        e.e()
        failure(e)
    }.successOrNull()
}

@WorkerThread
fun <T> Cursor.toOne(something: Cursor.() -> T): T? {
    return try {
        success(use {
            if (it.count > 0) {
                // A null result means an empty cursor, a failure or a row mapped to null, and
                // these cannot be told apart.
                CursorIterator(it, something).asSequence().firstOrNull()
            } else {
                null
            }
        })
    } catch (e: Throwable) {
        e.e()
        failure(e)
    }.successOrNull()
}

@WorkerThread
fun <T> Cursor.toSet(something: Cursor.() -> T): Set<T>? {
    // LinkedHashSet drops duplicate values and keeps first-seen order, whereas toList keeps every
    // row.
    return toCollection(LinkedHashSet<T>(), something)
}
