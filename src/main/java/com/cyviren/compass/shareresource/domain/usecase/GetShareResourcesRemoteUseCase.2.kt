package com.cyviren.compass.shareresource.domain.usecase

/**
 * Page sizes: how many items each screen asks for per request.
 */
const val REMOTE_COUNT_ONE_FETCH = 12                   //远程单次拉取数目
const val FEED_COUNT = 12                               //胶片单次数目
const val MORE_COUNT = 11                               //更多界面单次数目
const val HOME_CARD_COUNT = 8                           //首页每次的卡片数目
const val HOLLYWOOD_HEADER_COUNT = 20                   //荷里活专辑头部单次数目
const val HOLLYWOOD_MORE_COUNT = 5                      //荷里活专辑尾部加载单次数目
