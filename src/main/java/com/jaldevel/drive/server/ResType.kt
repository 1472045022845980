/*
 * Maps each resource category to an integer code; ALL is zero.
 */
package com.jaldevel.drive.server

enum class ResType(val type: Int) {
    ALL(0),

    MOVIE(1),

    TV_SHOW(2),

    ANIME(3),

    ADULT(4);

    companion object
}
