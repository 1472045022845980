package com.torsavio.kotlin.extension.fp

/**
 * First enhance type by composing the block
 */

infix operator fun <A, B, C> Lambda1<A, B>.plus(
    block: Lambda1<B, C>
): Lambda1<A, C> = { block(this(it)) }

/**
 * Second enhance type by composing the block
 */

infix operator fun <A, B, C, D> Lambda2<A, B, C>.plus(
    block: Lambda1<C, D>
): Lambda2<A, B, D> = { a, b -> block(invoke(a, b)) }

/**
 * Third enhance type by composing the block
 */

infix operator fun <A, B, C, D, E> Lambda3<A, B, C, D>.plus(
    block: Lambda1<D, E>
): Lambda3<A, B, C, E> = { a, b, c -> block(invoke(a, b, c)) }

/**
 * 4 enhance type by composing the block
 */

infix operator fun <A, B, C, D, E, F> Lambda4<A, B, C, D, E>.plus(
    block: Lambda1<E, F>
): Lambda4<A, B, C, D, F> = { a, b, c, d -> block(invoke(a, b, c, d)) }

/**
 * 5 enhance type by composing the block
 */

infix operator fun <A, B, C, D, E, F, G> Lambda5<A, B, C, D, E, F>.plus(
    block: Lambda1<F, G>
): Lambda5<A, B, C, D, E, G> = { a, b, c, d, e -> block(invoke(a, b, c, d, e)) }

/**
 * 6 enhance type by composing the block
 */

infix operator fun <A, B, C, D, E, F, G, H> Lambda6<A, B, C, D, E, F, G>.plus(
    block: Lambda1<G, H>
): Lambda6<A, B, C, D, E, F, H> = { a, b, c, d, e, f -> block(invoke(a, b, c, d, e, f)) }

/**
 * 7 enhance type by composing the block
 */

infix operator fun <A, B, C, D, E, F, G, H, I> Lambda7<A, B, C, D, E, F, G, H>.plus(
    block: Lambda1<H, I>
): Lambda7<A, B, C, D, E, F, G, I> =
    { a, b, c, d, e, f, g -> block(invoke(a, b, c, d, e, f, g)) }
