/*
 * Static factory that returns a new ResourceGroupJoinedFragment on each call, never a shared
 * instance.
 */
package com.cyviren.compass.resource.group.ui.home;

import org.jetbrains.annotations.NotNull;

public final class JoinedFragmentFactory {
    @NotNull
    public final static ResourceGroupJoinedFragment createJoinedFragment() {
        return new ResourceGroupJoinedFragment();
    }
}
