/*
 * ShareMultiBaseItem subtype carrying one int index, fixed at construction and read through
 * getIndex.
 */
package com.cyviren.compass.share.multi.sharelink;

public final class ShareMultiIndexItem extends ShareMultiBaseItem {

    private final int index;

    public ShareMultiIndexItem(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
