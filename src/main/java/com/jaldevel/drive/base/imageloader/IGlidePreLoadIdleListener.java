/*
 * Single callback for when image preloading becomes idle.
 */
package com.jaldevel.drive.base.imageloader;

/**
 * 空闲状态的回调
 */
public interface IGlidePreLoadIdleListener {

    void onPreLoadIdle();
}
