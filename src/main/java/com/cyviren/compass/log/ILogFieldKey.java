package com.cyviren.compass.log;

/**
 * Marks a group of log field keys (the transfer logs' keys extend it).
 */
public interface ILogFieldKey {
}
