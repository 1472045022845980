package com.jaldevel.drive.account.constant;

/**
 * Declares no members, so implementing it adds no constants.
 */
public interface AccountErrorCode {

}
