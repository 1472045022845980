/*
 * Tags which payload a SearchResult holds; parcelled by its name.
 */
package com.cyviren.compass.shareresource.model

enum class SearchResultType {
    SHARE_RESOURCE,
    D_SITE,
    SEED
}
