package com.jaldevel.drive.transfer.transmitter;

/**
 * 错误码类
 */
public interface PCSTransmitErrorCode {
}
