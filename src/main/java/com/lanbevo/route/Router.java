/*
 * Offers a resolve call from an int and an optional string to an object.
 */
package com.lanbevo.route;

import org.jetbrains.annotations.Nullable;

public class Router {

    @Nullable
    public final Object resolve(int i, @Nullable String str) {
        throw null;
    }
}
