package com.jaldevel.drive.kernel.craft

/**
 * One piece of the app's logic that a screen runs: [action] does the work and hands back its
 * result, T (often a LiveData the screen observes). Some actions hand back null when they can't
 * run (no service to ask), so A may return T or T?.
 */
interface UseCase<T, out A : Function<T?>> {
    val action: A
}
