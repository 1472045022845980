/*
 * Holds a fixed two-entry integer map, 0 to 10 and 1 to 9; getCodeMap returns the same instance on
 * every call.
 */
package com.cyviren.compass.network.search.model;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class SearchCodeMap {

    @NotNull
    private final static HashMap<Integer, Integer> codeMap = MapsKt.hashMapOf(
            new Pair<>(0, 10),
            new Pair<>(1, 9)
    );

    @NotNull
    public final static HashMap<Integer, Integer> getCodeMap() {
        return codeMap;
    }
}
