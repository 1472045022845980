package com.cyviren.compass.sharelink.domain

/**
 * 被动分享列表仓库，用于处理数据库操作
 */
interface ShareLinkRepository
