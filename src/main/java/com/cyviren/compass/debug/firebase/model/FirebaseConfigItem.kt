package com.cyviren.compass.debug.firebase.model

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

/**
 * FireBase配置实体
 */
class FirebaseConfigItem(val key: String, val value: FirebaseRemoteConfigValue, val mockValue: String)
