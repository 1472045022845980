package com.jaldevel.drive.kernel.craft

/**
 * One piece of the app's logic that a screen runs: [action] does the work and hands back its
 * result, T (often a LiveData the screen observes).
 */
interface UseCase<T, out A : Function<T>> {
    val action: A
}
