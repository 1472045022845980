/*
 * Callback run when the retry listener set on the failure view is clicked.
 */
package com.cyviren.compass.ui.loading;

import androidx.annotation.Keep;

@Keep
public interface Retryable {

    void retry();

}
