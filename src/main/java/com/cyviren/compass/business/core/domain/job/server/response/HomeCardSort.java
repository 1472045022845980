/*
 * Carries the ordered list of card names read from the JSON key home_card_sort, on top of the
 * inherited node fields.
 */
package com.cyviren.compass.business.core.domain.job.server.response;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class HomeCardSort extends NodeInfo {
    @SerializedName("home_card_sort")
    @NotNull
    private String[] homeCardSort;

    /**
     * Returns the stored array itself, and Gson leaves it null when the key is absent, whatever
     * the NotNull mark says.
     */
    @NotNull
    public final String[] getHomeCardSort() {
        return this.homeCardSort;
    }
}
