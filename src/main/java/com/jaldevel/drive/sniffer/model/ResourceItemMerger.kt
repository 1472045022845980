/*
 * Returns a copy of the receiver in which any size, duration, width or height equal to zero is
 * taken from the other item; nonzero receiver values and all other fields are kept.
 */
package com.jaldevel.drive.sniffer.model

infix fun ResourceItem.mergeResourceItems(other: ResourceItem): ResourceItem {
    return copy(
        size = if (size == 0L) other.size else size,
        duration = if (duration == 0L) other.duration else duration,
        width = if (width == 0) other.width else width,
        height = if (height == 0) other.height else height,
    )
}
