package com.jaldevel.drive.kernel.base.utils.storage;

/**
 * The app's storage folders and free space under the name these callers import; the behaviour is
 * {@link com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider}'s.
 */
public final class CacheDirProvider extends com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider {

    private CacheDirProvider() {
    }
}
