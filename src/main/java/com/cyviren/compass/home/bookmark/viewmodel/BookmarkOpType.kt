/*
 * Lists the two modes a bookmark edit can run in, adding or editing.
 */
package com.cyviren.compass.home.bookmark.viewmodel

/**
 * 书签操作类型
 */
internal enum class BookmarkOpType {
    ADD,
    EDIT
}
