/*
 * One init step that sets the KernelFlags flag to false.
 */
package com.cyviren.compass.business.paths;

import com.jaldevel.drive.kernel.core.settings.KernelFlags;

public final class KernelBootstrap {
    public static final void init() {
        KernelFlags.setFlag(false);
    }
}
