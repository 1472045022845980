package com.torsavio.kotlin.extension.fp

/** Function types that Compose.kt chains: LambdaN takes N arguments and returns the last type. */
typealias Lambda1<A, B> = (A) -> B
typealias Lambda2<A, B, C> = (A, B) -> C
typealias Lambda3<A, B, C, D> = (A, B, C) -> D
typealias Lambda4<A, B, C, D, E> = (A, B, C, D) -> E
typealias Lambda5<A, B, C, D, E, F> = (A, B, C, D, E) -> F
typealias Lambda6<A, B, C, D, E, F, G> = (A, B, C, D, E, F) -> G
typealias Lambda7<A, B, C, D, E, F, G, H> = (A, B, C, D, E, F, G) -> H
