/*
 * Reports a conversion outcome: the html path on success, or a numeric error code.
 */
package com.cyviren.compass.document.office.tiny;

public interface ITinyConverterCallback {
    void onSucceed(String htmlPath);

    void onError(long errorCode);
}
