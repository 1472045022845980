/*
 * Receives either a string on success or a long code on error.
 */
package com.jaldevel.drive.document.office.tiny;

public interface ITinyConverterCallback {
    void onSucceed(String str);

    void onError(long j);
}
