/*
 * Declares an empty public interface; it defines no constants or methods.
 */
package com.cyviren.compass.transfer.transmitter.constant;

public interface UploadExceptionCode {
}
