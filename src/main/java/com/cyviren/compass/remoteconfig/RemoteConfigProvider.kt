package com.cyviren.compass.remoteconfig

import com.cyviren.compass.config.RemoteConfigReader

/** Hands out the app's remote config (see [RemoteConfigReader]). */
object RemoteConfigProvider : RemoteConfigReader()
