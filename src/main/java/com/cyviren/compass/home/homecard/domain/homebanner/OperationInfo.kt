/*
 * OperationInfo holds one banner entry parsed from remote config: a switch, target countries, a
 * sort weight, an image URL and a route path.
 */
package com.cyviren.compass.home.homecard.domain.homebanner

import androidx.annotation.Keep

@Keep
data class OperationInfo(
    var switch: Boolean = true,
    var country: List<String>? = emptyList(),
    var weight: Int = 0,
    var imgUrl: String? = null,
    var routePath: String? = null
)
