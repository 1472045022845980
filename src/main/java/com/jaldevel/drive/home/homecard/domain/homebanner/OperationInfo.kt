/*
 * One remote banner entry: its on switch, target countries, sort weight, image and route path.
 */
package com.jaldevel.drive.home.homecard.domain.homebanner

data class OperationInfo(
    var switch: Boolean = true,
    var country: List<String>? = emptyList(),
    var weight: Int = 0,
    var imgUrl: String? = null,
    var routePath: String? = null
)
