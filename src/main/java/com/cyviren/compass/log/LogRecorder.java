package com.cyviren.compass.log;

/**
 * The log appender of one transmitter (Transmitter creates one per transfer).
 */
public class LogRecorder {
}
