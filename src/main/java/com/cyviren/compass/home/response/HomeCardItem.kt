package com.cyviren.compass.home.response

/**
 * One speed-dial entry of the home card, parsed by HomeEntryCache from the entries config.
 * The scheme is the link the entry opens.
 */
data class HomeCardItem(
    val featureId: String,
    val title: String,
    val imgUrl: String,
    val scheme: String
) {
    val id: String get() = featureId
    val name: String get() = title
    val iconUrl: String get() = imgUrl
    val url: String get() = scheme
}
