package com.lanbevo.route;

/**
 * A destination that RouteDispatcher.dispatch hands a route to.
 */
public interface RouteTarget {
}
