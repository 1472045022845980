/*
 * Sealed state with exactly two singleton values, Idle and Ready.
 */
package com.cyviren.compass.home.bookmark.viewmodel

sealed class BookmarkViewState {
    object Idle : BookmarkViewState()
    object Ready : BookmarkViewState()
}
