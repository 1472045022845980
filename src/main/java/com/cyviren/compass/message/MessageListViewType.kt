package com.cyviren.compass.message

/**
 * Non-negative values are real message tabs; negative values are placeholder states.
 */
enum class MessageListViewType(val value: Int) {
    ALL(0),         // 全部消息
    RES(1),         // 资源消息
    SYS(2),         // 系统消息
    RES_EMPTY(-1),   // 资源消息空状态
    SYS_EMPTY(-2),    // 系统消息空状态
    NOT_SUPPORT(-3),  // 暂不支持此类型消息
    LOADING(-4)       // 加载中
}
