package com.cyviren.compass.network.search.domain.job

import com.cyviren.compass.network.search.component.server.response.ResMatchByUrlResponse

/**
 * Returns the response itself, so the whole response becomes the success payload.
 */
internal fun ResMatchByUrlResponse.matchByFeatureResponse(): Any? = this
