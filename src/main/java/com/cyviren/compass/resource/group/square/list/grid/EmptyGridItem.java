/*
 * FeedItem placeholder built by passing an empty string to the superclass.
 */
package com.cyviren.compass.resource.group.square.list.grid;

public final class EmptyGridItem extends FeedItem {
    public EmptyGridItem() {
        super("");
    }
}
