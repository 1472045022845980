/*
 * Carries a bookmark, possibly null, together with an operation type, as one of three sealed
 * kinds: create, rename or delete.
 */
package com.cyviren.compass.home.bookmark.viewmodel

import com.cyviren.compass.home.bookmark.model.BookMark

internal sealed class BookmarkOperation {
    val mark: BookMark?
    val opType: BookmarkOpType

    class Create(mark: BookMark?, type: BookmarkOpType) : BookmarkOperation(mark, type)
    class Rename(
        mark: BookMark?,
        type: BookmarkOpType
    ) : BookmarkOperation(mark, type)

    class Delete(
        mark: BookMark?,
        type: BookmarkOpType
    ) : BookmarkOperation(mark, type)

    /**
     * The private constructor lets only the nested subclasses set both fields.
     */
    private constructor(mark: BookMark?, type: BookmarkOpType) {
        this.mark = mark
        this.opType = type
    }
}
