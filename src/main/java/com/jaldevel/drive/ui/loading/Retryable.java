/*
 * Callback run when the user asks to repeat a failed load.
 */
package com.jaldevel.drive.ui.loading;

public interface Retryable {
    /**
     * 当点击Retry按钮的时候调用retry()
     */
    void retry();
}
