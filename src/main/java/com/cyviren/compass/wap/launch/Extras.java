package com.cyviren.compass.wap.launch;

/**
 * 参数扩展
 */
public interface Extras {
}
