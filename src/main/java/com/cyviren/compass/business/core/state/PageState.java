/*
 * Immutable snapshot of paging state: page size, page number, total, a loading flag and optional
 * extras, all fixed in the constructor and read through getters. getCount and getSize return the
 * same field.
 */
package com.cyviren.compass.business.core.state;

import android.os.Bundle;

import org.jetbrains.annotations.Nullable;

public final class PageState {
    private final int size;
    private final int page;
    private final int total;
    private final boolean loading;
    /**
     * Null when the caller has no extra data to attach.
     */
    @Nullable
    private final Bundle extras;

    public PageState(int size, int page, int total, boolean loading, @Nullable Bundle extras) {
        this.size = size;
        this.page = page;
        this.total = total;
        this.loading = loading;
        this.extras = extras;
    }

    public final int getSize() {
        return size;
    }

    public final int getTotal() {
        return total;
    }

    @Nullable
    public final Bundle getExtras() {
        return extras;
    }

    /**
     * No separate count is stored, so this returns size exactly as getSize does.
     */
    public final int getCount() {
        return size;
    }

    public final int getPage() {
        return page;
    }

    public final boolean isLoading() {
        return loading;
    }
}
