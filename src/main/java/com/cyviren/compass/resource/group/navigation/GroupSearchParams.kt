package com.cyviren.compass.resource.group.navigation

/**
 * 资源组搜索页面的是参数封装
 * @param groupId      资源组id
 * @param searchId     搜索id
 */
class GroupSearchParams(val groupId: String, val searchId: String)
