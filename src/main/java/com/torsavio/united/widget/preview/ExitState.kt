package com.torsavio.united.widget.preview

/**
 * <pre>
 *     description : 定义三个阶段，分别是收起半屏到退出进度变化时，中间触发的动画效果变化
 * </pre>
 */
internal enum class ExitState {

    EXIT_START, // 开始关闭
    EXIT_PROGRESS, // 关闭过程中
    EXIT_END // 关闭结束，但还未调用最后的关闭流程

}
