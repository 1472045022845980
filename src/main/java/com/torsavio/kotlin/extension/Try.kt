package com.torsavio.kotlin.extension

import com.torsavio.kotlin.extension.fp.Either

/**
 * Outcome of a guarded call: success(value) is Right, failure(error) is Left.
 */
fun <T> success(value: T): Either<Throwable, T> = Either.Right(value)

fun failure(error: Throwable): Either<Throwable, Nothing> = Either.Left(error)

fun <T> Either<Any?, T>.successOrDefault(default: T): T = when (this) {
    is Either.Right -> value
    is Either.Left -> default
}

fun <T> Either<Any?, T>.successOrNull(): T? = when (this) {
    is Either.Right -> value
    is Either.Left -> null
}

/**
 * Iterates the rows of a cursor, mapping each with transform; the cursor is not closed here.
 */
class CursorIterator<T>(
    private val cursor: android.database.Cursor,
    private val transform: android.database.Cursor.() -> T
) : Iterator<T> {
    override fun hasNext(): Boolean =
        !cursor.isClosed && cursor.count > 0 && !cursor.isLast && !cursor.isAfterLast

    override fun next(): T {
        if (!cursor.moveToNext()) throw NoSuchElementException()
        return transform.invoke(cursor)
    }
}
