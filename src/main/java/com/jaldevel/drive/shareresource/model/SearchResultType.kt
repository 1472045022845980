/*
 * Tags which payload a SearchResult carries; the constant names are written into parcels.
 */
package com.jaldevel.drive.shareresource.model

enum class SearchResultType {
    SHARE_RESOURCE,
    D_SITE,
    SEED
}
