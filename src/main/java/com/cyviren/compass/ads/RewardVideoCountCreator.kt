/*
 * Reads the reward_video_count remote config string and parses it as JSON into a
 * VideoPlaybackConfig, falling back to VideoPlaybackConfig.DEFAULT when the string is blank or
 * malformed.
 */
package com.cyviren.compass.ads

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DevelopException
import com.cyviren.compass.config.RemoteConfigHolder

internal object RewardVideoCountCreator : () -> VideoPlaybackConfig {
    override fun invoke(): VideoPlaybackConfig {
        val jsonString = RemoteConfigHolder.instance.getString("reward_video_count")
        // A blank string returns the default without calling Gson, so an unset key never reaches
        // the parser.
        if (jsonString.isBlank()) {
            return VideoPlaybackConfig.DEFAULT
        }
        return try {
            Gson().fromJson(jsonString, VideoPlaybackConfig::class.java)
        } catch (e: JsonSyntaxException) {
            e.e()
            // When Logger.enable is true, malformed JSON is rethrown wrapped in DevelopException
            // instead of falling back; only JsonSyntaxException is caught here.
            if (Logger.enable) {
                throw DevelopException(e)
            }
            VideoPlaybackConfig.DEFAULT
        }
    }

}
