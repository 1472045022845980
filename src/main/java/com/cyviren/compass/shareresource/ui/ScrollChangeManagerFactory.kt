/*
 * A singleton no-argument function that returns a new RvScrollChangeManager on every call, so
 * callers never share an instance through it.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.util.RvScrollChangeManager
import kotlin.jvm.internal.Lambda

private object ScrollChangeManagerFactory : Lambda<RvScrollChangeManager>(0), () -> RvScrollChangeManager {

    override fun invoke(): RvScrollChangeManager = RvScrollChangeManager()
}
