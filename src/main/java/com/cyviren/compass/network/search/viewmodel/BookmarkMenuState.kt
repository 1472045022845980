package com.cyviren.compass.network.search.viewmodel

/**
 * State of the bookmark menu in the search UI.
 */
enum class BookmarkMenuState {

    IDLE,

    ACTIVE,

    INACTIVE
}
