/*
 * Callback that reports a single boolean visibility change.
 */
package com.cyviren.compass;

public interface AppVisibilityListener {
    /**
     * 回调方法
     *
     * @param visibility
     */
    public void onVisibilityChanged(boolean visibility);
}
