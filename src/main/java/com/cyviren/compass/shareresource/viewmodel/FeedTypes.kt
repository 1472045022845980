package com.cyviren.compass.shareresource.viewmodel

/** The feed key of a profile's shorts tab, for Kotlin callers that import it as a function. */
fun getShortsType(): String = ShareResourceTypes.getShortsType()
