package com.cyviren.compass.network.search.component.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.parseResponse
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.network.search.component.server.response.ResMatchByUrlResponse

private const val RESOURCE_PATH = "/api/resource/"

/**
 * Synchronous: blocks the calling (job) thread until the answer is parsed; null when there is no
 * usable answer.
 */
private val matchByUrl: (Int, String, CommonParameters) -> ResMatchByUrlResponse? =
    { sourceType, url, commonParameters ->
        RetrofitApiFactory.create(commonParameters, RESOURCE_PATH, IApi::class.java)
            .matchByUrl(sourceType, url)
            .execute()
            .parseResponse()
    }

private val matchByFeature: (Int, String, Long, CommonParameters) -> ResMatchByUrlResponse? =
    { sourceType, featureKey, durationMs, commonParameters ->
        RetrofitApiFactory.create(commonParameters, RESOURCE_PATH, IApi::class.java)
            .matchByFeature(sourceType, featureKey, durationMs)
            .execute()
            .parseResponse()
    }

fun matchByUrlRequest(): (sourceType: Int, url: String, commonParameters: CommonParameters) -> ResMatchByUrlResponse? =
    matchByUrl

fun matchByFeatureRequest(): (
    sourceType: Int,
    featureKey: String,
    durationMs: Long,
    commonParameters: CommonParameters
) -> ResMatchByUrlResponse? = matchByFeature
