package com.cyviren.compass.account.constant;

/**
 * Declares no constants or methods, so implementing it adds nothing.
 */
public interface AccountErrorCode {

}
