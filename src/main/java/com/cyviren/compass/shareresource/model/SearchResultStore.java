/*
 * Holds search results in two forms: a map that groups result items under integer type keys, and a
 * separately assigned flat list that stays null until it is set.
 */
package com.cyviren.compass.shareresource.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchResultStore {
    /**
     * LinkedHashMap keeps keys in insertion order; the getter returns this same mutable map, so
     * callers fill and clear it in place.
     */
    @NotNull
    private final Map<Integer, List<NewSearchResultItem>> resultsByType = new LinkedHashMap<>();
    @Nullable
    private List<NewSearchResultItem> searchResults;

    public final @NotNull Map<Integer, List<NewSearchResultItem>> getResultsByType() {
        return resultsByType;
    }

    public final @Nullable List<NewSearchResultItem> getSearchResults() {
        return searchResults;
    }

    public final void setSearchResults(@Nullable List<NewSearchResultItem> searchResults) {
        this.searchResults = searchResults;
    }
}
