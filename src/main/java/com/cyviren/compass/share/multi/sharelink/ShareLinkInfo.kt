/*
 * Pairs a fixed short URL with a share list response that may be null or replaced later.
 */
package com.cyviren.compass.share.multi.sharelink

import com.cyviren.compass.sharelink.domain.job.server.response.ShareListResponse

class ShareLinkInfo(val shortUrl: String, var shareListResponse: ShareListResponse?)
