package com.lanbevo.router.exception

/**
 * If Rubik not registered.
 * <p>
 * Please call Rubik.init() method.
 */
class RubikNotInitException : Exception() {
    /**
     * The no-argument Exception constructor leaves message null, so this text appears only through
     * toString.
     */
    override fun toString(): String {
        return "RubikNotInitException please call Rubik.init() first!"
    }
}
