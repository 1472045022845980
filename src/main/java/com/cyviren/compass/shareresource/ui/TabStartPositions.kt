/*
 * A singleton no-argument function that returns a new mutable list of three entries, each -1, on
 * every call.
 */
package com.cyviren.compass.shareresource.ui

import kotlin.jvm.internal.Lambda

private object TabStartPositions : Lambda<MutableList<Int>>(0), () -> MutableList<Int> {

    override fun invoke(): MutableList<Int> = mutableListOf(-1, -1, -1)
}
