/*
 * Holds stroke width, color, dash width and dash gap, all defaulting to zero.
 */
package com.cyviren.compass.business.widget.style

data class Stroke(var width: Int = 0, var color: Int = 0, var dashWidth: Float=0f, var dashGap: Float=0f)
