package com.cyviren.compass.shareresource.ui.adapter;

import com.cyviren.compass.shareresource.model.ShareResourceDataItem;

import org.jetbrains.annotations.NotNull;

public final class ShareResourceDefaults {
    /**
     * A single placeholder item whose fields are all zero or null, built once. Every call to the
     * getter returns this same instance, so any change made to it is visible to all callers.
     */
    @NotNull
    private static final ShareResourceDataItem emptyShareResourceItem = new ShareResourceDataItem(0,
                                                                                                 new ShareResourceDataItem.ShareUser(null, null, 0L, 0, 15, null),
                                                                                                 new ShareResourceDataItem.ShareInfo(0L, null, 0L, 0L, null, null,
                                                                                                                                     0L, 0L, 0L, 0L, null, null, null,
                                                                                                                                     0L, 13311, null),
                                                                                                 new ShareResourceDataItem.ResourceInfo(0L, 0, 0, null, 0, 0, 0, 0,
                                                                                                                                        0L, 0L, null, 0, null, 0, 0, 0,
                                                                                                                                        0, null, null, null, 1048559, null),
                                                                                                 new ShareResourceDataItem.YoutubeInfo(0L, null, null, 0, 0, 31, null)
    );

    @NotNull
    public static final ShareResourceDataItem getEmptyShareResourceItem() {
        return emptyShareResourceItem;
    }
}
