package com.cyviren.compass.remoteconfig

/** An ad placement's remote config: switch, first position and interval. */
typealias AdRemoteConfig = com.cyviren.compass.util.AdPositionConfig
