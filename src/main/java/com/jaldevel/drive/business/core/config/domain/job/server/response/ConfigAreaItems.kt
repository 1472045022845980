package com.jaldevel.drive.business.core.config.domain.job.server.response

/*
 * The node types of the remote config areas under the names that ConfigResponse gives them; each
 * stands in the tree as the server response class named here.
 */
typealias UserCenterActivityBanner = com.cyviren.compass.business.core.domain.job.server.response.UserCenterActivityBannerNodeResponse
typealias HomeActivityBanner = com.cyviren.compass.business.core.domain.job.server.response.HomeActivityBannerNodeResponse
typealias HomeGuideVideo = com.cyviren.compass.business.core.domain.job.server.response.HomeThirdVideoNodeResponse
typealias CommonSimpleSetting = com.cyviren.compass.business.core.domain.job.server.response.NodeValue
typealias DownloadSdk = com.cyviren.compass.business.core.domain.job.server.response.DownloadSdkItem
typealias PreloadVideo = com.cyviren.compass.business.core.domain.job.server.response.VideoCacheConfig
typealias HomeCard = com.cyviren.compass.business.core.domain.job.server.response.HomeCardSort
typealias NewVersionUpdate = com.cyviren.compass.business.core.domain.job.server.response.NodeNumber
typealias WorkManager = com.cyviren.compass.business.core.domain.job.server.response.IntervalConfig
typealias OpenAppActivity = com.cyviren.compass.business.core.domain.job.server.response.AdInfo
