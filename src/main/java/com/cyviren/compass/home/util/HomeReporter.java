package com.cyviren.compass.home.util;

/**
 * A stateless utility whose only method takes a position and ignores it.
 */
public final class HomeReporter {

    /**
     * Does nothing.
     */
    public static final void report(int position) {
    }

}
