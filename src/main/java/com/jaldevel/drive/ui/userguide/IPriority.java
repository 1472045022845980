package com.jaldevel.drive.ui.userguide;

/**
 * 优先级接口
 */
public interface IPriority {
}
