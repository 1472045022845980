package com.cyviren.compass.sharelink.service;

/**
 * Declares no members; it is used only as a type.
 */
public interface ErrorCode {
}
