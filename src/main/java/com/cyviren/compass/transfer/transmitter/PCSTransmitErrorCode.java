/*
 * Empty interface; implementing it adds no constants or methods.
 */
package com.cyviren.compass.transfer.transmitter;

public interface PCSTransmitErrorCode {
}
