/*
 * A singleton no-argument function that returns a new empty mutable list of tabs on every call, so
 * no list is shared.
 */
package com.cyviren.compass.shareresource.ui

import com.google.android.material.tabs.TabLayout
import kotlin.jvm.internal.Lambda

private object TabListFactory : Lambda<MutableList<TabLayout.Tab>>(0), () -> MutableList<TabLayout.Tab> {

    override fun invoke(): MutableList<TabLayout.Tab> = mutableListOf()
}
