package com.cyviren.compass.shareresource.viewmodel

/**
 * 获取精选内容的请求参数
 *
 * @property isPullRefresh 是否为下拉刷新
 * @property requestPage 请求的页码
 * @property isInitQuery 是否为初始化查询
 * @property resType 请求的资源类型
 * @property hotOrderType 请求的热门排序类型
 * @property extId 分类ID
 * @property insertYoutubeSubscribedPostList 是否插入油管已关注的帖子列表
 */
data class RichRequestParam(
    val isPullRefresh: Boolean,
    val requestPage: Int,
    val isInitQuery: Boolean = false,
    val resType: Int? = null,
    val hotOrderType: String? = null,
    val extId: Int? = null,
    val insertYoutubeSubscribedPostList: Boolean = false
)
