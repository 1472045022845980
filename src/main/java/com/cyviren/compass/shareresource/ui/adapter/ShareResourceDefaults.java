package com.cyviren.compass.shareresource.ui.adapter;

import com.cyviren.compass.shareresource.model.ShareResourceDataItem;

import org.jetbrains.annotations.NotNull;

public final class ShareResourceDefaults {
    /**
     * A single placeholder item whose fields keep their defaults (zero, empty, no thumbs or cover),
     * built once. Every read returns this same instance, so any change made to it is visible to all
     * callers.
     */
    @NotNull
    public static final ShareResourceDataItem emptyShareResourceItem = new ShareResourceDataItem(0,
            new ShareResourceDataItem.ShareUser(),
            new ShareResourceDataItem.ShareInfo(0L, "", 0L, 0L, "", "", 0L, 0L, 0L, 0L, null, null, "", 0L),
            new ShareResourceDataItem.ResourceInfo(0L, 0, 0, "", 0, 0, 1, 0, 0L, 0L, "", 0, null, 0, 0, 0,
                    0, "", "", ""),
            new ShareResourceDataItem.YoutubeInfo()
    );

    @NotNull
    public static final ShareResourceDataItem getEmptyShareResourceItem() {
        return emptyShareResourceItem;
    }
}
