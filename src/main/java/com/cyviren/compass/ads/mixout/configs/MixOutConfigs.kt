package com.cyviren.compass.ads.mixout.configs

import com.google.gson.JsonObject
import com.cyviren.compass.ads.mixout.UniversalMixOutAdScene
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.util.GsonUtils

/**
 * The remote "mix_out_ad_config": for each scene key, the weights of the insert, reward and native
 * ads, in that order, e.g. {"middle_video_paster": [2, 1, 1]}. A scene that is missing or can't be
 * read has all weights 0. The scene's total is how many shows it has asked for in this process.
 */
object MixOutConfigs {
    private val totalCounts = HashMap<String, Int>()

    fun getConfigCounts(scene: UniversalMixOutAdScene, sceneConfigKey: String): IntArray {
        return runCatching {
            val config = GsonUtils.gson.fromJson(
                RemoteConfigHolder.getString("mix_out_ad_config"), JsonObject::class.java
            )
            val counts = config?.getAsJsonArray(sceneConfigKey) ?: return IntArray(0)
            IntArray(counts.size()) { i -> counts[i].asInt.coerceAtLeast(0) }
        }.getOrDefault(IntArray(0))
    }

    /** Whether any ad kind of the scene has a weight above 0. */
    fun isAnyEnabled(scene: UniversalMixOutAdScene): Boolean =
        getConfigCounts(scene, scene.sceneConfigKey).any { it > 0 }

    fun getTotalCount(sceneConfigKey: String): Int = synchronized(totalCounts) {
        totalCounts[sceneConfigKey] ?: 0
    }

    /** Counts one more show request of the scene. */
    fun refresh(sceneConfigKey: String) {
        synchronized(totalCounts) {
            totalCounts[sceneConfigKey] = (totalCounts[sceneConfigKey] ?: 0) + 1
        }
    }
}
