package com.cyviren.compass.log;

/**
 * A log record whose fields a log generator reads; its type names the kind of record.
 */
public interface ILogField {

    String getLogType();
}
