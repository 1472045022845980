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

    /**
     * Does nothing either; takes whether the quota activity is a follow activity.
     */
    public static final void report(boolean isFollow) {
    }

}
