package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdCacheConfig

/**
 * 获取AdInitParams的cacheConfigFetcher
 *
 */
object AdInitParamsCacheConfig : () -> AdCacheConfig? {
    /**
     * Returns the package-level adCacheConfig as it stands at call time, which may be null.
     */
    override fun invoke(): AdCacheConfig? {
        return adCacheConfig
    }
}
