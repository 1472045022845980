package com.torsavio.united.core.util.scheduler

/**
 * Declaration order sets the ordinals: HIGH is 0 and LOW is 2.
 */
enum class ThreadPriority {
    // 高优先级
    HIGH,

    // 中优先级
    MIDDLE,

    // 低优先级
    LOW
}
