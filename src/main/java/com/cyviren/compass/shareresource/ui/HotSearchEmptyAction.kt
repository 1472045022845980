/*
 * A singleton no-argument function that does nothing and returns Unit, for places that require a
 * callback.
 */
package com.cyviren.compass.shareresource.ui

import kotlin.jvm.internal.Lambda

private object HotSearchEmptyAction : Lambda<Unit>(0), () -> Unit {

    override fun invoke() = Unit
}
