/*
 * Holds one named resolution choice, an untyped payload and a mutable selected flag.
 */
package com.cyviren.compass.embedded.player.model

data class ResolutionData(
    val name: String,
    val data: Any,
    var isSelected: Boolean = false
)
