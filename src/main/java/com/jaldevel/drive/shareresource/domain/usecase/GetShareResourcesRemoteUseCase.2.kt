package com.jaldevel.drive.shareresource.domain.usecase

/**
 * Default page size used by the remote fetch use cases when no count is given.
 */
const val REMOTE_COUNT_ONE_FETCH = 12

const val HOME_CARD_COUNT = 8
const val MORE_COUNT = 11
const val FEED_COUNT = 12
const val HOLLYWOOD_HEADER_COUNT = 20
const val HOLLYWOOD_MORE_COUNT = 5
