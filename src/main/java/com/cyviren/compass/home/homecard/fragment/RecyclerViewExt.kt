/*
 * Adds a RecyclerView property that is true once the extent plus the offset reaches the full
 * vertical range.
 */
package com.cyviren.compass.home.homecard.fragment

import androidx.recyclerview.widget.RecyclerView

val RecyclerView.isAtBottom: Boolean
    get() = this.computeVerticalScrollExtent() + this.computeVerticalScrollOffset() >=
            this.computeVerticalScrollRange()

fun ignoreFlag(ignore: Boolean) {}
