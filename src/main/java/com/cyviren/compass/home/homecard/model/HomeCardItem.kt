/*
 * Holds one home entry's name, URLs and click callback; selected sits outside the constructor, so
 * equals, hashCode and copy ignore it.
 */
package com.cyviren.compass.home.homecard.model

import android.content.Context

data class HomeCardItem(
    val name: String,
    val url: String,
    val iconUrl: String,
    val moreWebIconUrls: MutableList<String>? = ArrayList(),
    val onClick: (Context) -> Unit

) {

    var selected: Boolean = false

    override fun toString(): String =
        "VDUiItem(name=$name, url=$url, iconUrl=$iconUrl, moreWebIconUrls=$moreWebIconUrls, routeTo=$onClick)"
}
