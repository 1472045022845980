package com.torsavio.united.international.webplayer.core.player

/**
 * The web player's states, errors, qualities and speeds, with the names the IFrame player gives
 * them ([PlaybackQuality.value], [PlaySpeedRate.value]).
 */
object PlayerConstants {

    enum class PlayerState {
        UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
    }

    enum class PlayerError {
        UNKNOWN, INVALID_PARAMETER_IN_REQUEST, HTML_5_PLAYER, VIDEO_NOT_FOUND, VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
    }

    enum class PlaybackQuality(val value: String) {
        TINY("tiny"),
        SMALL("small"),
        MEDIUM("medium"),
        LARGE("large"),
        HD720("hd720"),
        HD1080("hd1080"),
        HIGH_RES("highres"),
        AUTO("auto"),
        DEFAULT("default")
    }

    enum class PlaySpeedRate(val value: Float) {
        RATE_0_25(0.25f),
        RATE_0_5(0.5f),
        RATE_0_75(0.75f),
        RATE_1(1f),
        RATE_1_25(1.25f),
        RATE_1_5(1.5f),
        RATE_1_75(1.75f),
        RATE_2(2f)
    }

    fun parsePlaybackQuality(quality: String?): PlaybackQuality =
        com.torsavio.united.international.webplayer.core.player.parsePlaybackQuality(quality)

    fun parsePlaySpeedRate(rate: String?): PlaySpeedRate =
        com.torsavio.united.international.webplayer.core.player.parsePlaySpeedRate(rate)
}

/** The quality the player names [quality] ("hd720", ...); DEFAULT for any other name. */
fun parsePlaybackQuality(quality: String?): PlayerConstants.PlaybackQuality =
    PlayerConstants.PlaybackQuality.values().firstOrNull { it.value.equals(quality, ignoreCase = true) }
        ?: PlayerConstants.PlaybackQuality.DEFAULT

/** The rate the number [rate] ("1.5", ...) stands for; normal speed for anything else. */
fun parsePlaySpeedRate(rate: String?): PlayerConstants.PlaySpeedRate {
    val value = rate?.toFloatOrNull() ?: return PlayerConstants.PlaySpeedRate.RATE_1
    return PlayerConstants.PlaySpeedRate.values().firstOrNull { it.value == value }
        ?: PlayerConstants.PlaySpeedRate.RATE_1
}

fun toSpeedValue(rate: PlayerConstants.PlaySpeedRate): Float = rate.value
