/*
 * Names the two kinds of M3U8 playlist that a parse result can carry.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

// M3U8列表类型
enum class M3U8PlayListType {
    MasterPlayList,// 带有分辨率的列表参数，需要根据网络质量来进行选取合适的位流
    MediaPlayList
}
