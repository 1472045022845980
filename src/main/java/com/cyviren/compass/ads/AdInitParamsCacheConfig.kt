package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdCacheConfig

/**
 * 获取AdInitParams的cacheConfigFetcher
 *
 */
object AdInitParamsCacheConfig : () -> AdCacheConfig {
    /**
     * Returns the remote ad pool cache config as it stands at call time, or the default one.
     */
    override fun invoke(): AdCacheConfig {
        return getAdCacheConfig()
    }
}
