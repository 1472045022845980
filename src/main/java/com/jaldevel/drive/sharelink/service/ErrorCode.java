/*
 * Declares an empty interface in the share-link service package, with no codes defined.
 */
package com.jaldevel.drive.sharelink.service;

public interface ErrorCode {
}
