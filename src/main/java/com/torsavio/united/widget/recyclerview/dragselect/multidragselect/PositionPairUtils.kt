package com.torsavio.united.widget.recyclerview.dragselect.multidragselect

/**
 * Positions in a multi-item grid as (row, column) pairs, rows of `step` columns each.
 */
object PositionPairUtils {

    /** Negative, zero or positive as [a] lies before, on or after [b]: row first, then column. */
    fun compare(a: Pair<Int, Int>, b: Pair<Int, Int>): Int {
        val byRow = a.first.compareTo(b.first)
        return if (byRow != 0) byRow else a.second.compareTo(b.second)
    }

    /** The cell after [position]: the next column, or the first column of the next row. */
    fun next(position: Pair<Int, Int>, step: Int): Pair<Int, Int> =
        if (position.second + 1 < step) Pair(position.first, position.second + 1)
        else Pair(position.first + 1, 0)

    /** The cell before [position]: the previous column, or the last column of the previous row. */
    fun previous(position: Pair<Int, Int>, step: Int): Pair<Int, Int> =
        if (position.second > 0) Pair(position.first, position.second - 1)
        else Pair(position.first - 1, maxOf(step - 1, 0))
}
