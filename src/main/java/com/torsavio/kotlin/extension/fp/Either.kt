/*
 * Holds either a Left or a Right value; map transforms only a Right and mapLeft only a Left,
 * passing the other side through unchanged.
 */
package com.torsavio.kotlin.extension.fp

sealed class Either<out A, out B> {
    data class Left<out A>(val value: A) : Either<A, Nothing>() {
        override fun toString() = "Left($value)"
    }

    data class Right<out B>(val value: B) : Either<Nothing, B>() {
        override fun toString() = "Right($value)"
    }

    /**
     * A Left is returned as is, since its Nothing right side fits any C.
     */
    fun <C> map(transform: (B) -> C): Either<A, C> = when (this) {
        is Either.Left -> this
        is Either.Right -> Either.Right(transform(this.value))
    }

    fun <C> mapLeft(transform: (A) -> C): Either<C, B> = when (this) {
        is Either.Left -> Either.Left(transform(this.value))
        is Either.Right -> this
    }
}
