/*
 * Offers a dispatch call taking an int and any number of route targets.
 */
package com.lanbevo.route;

import org.jetbrains.annotations.NotNull;

public final class RouteDispatcher {

    public final void dispatch(int i, @NotNull RouteTarget... routeTargetArr) {
        throw null;
    }
}
