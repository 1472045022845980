/*
 * Four outcomes of an intercept check, named by verification result.
 */
package com.cyviren.compass.login.model

enum class InterceptStatus {
    VERIFY_VALID, VERIFY_INVALID, DO_NOT_VERIFY, DO_NOT_INTERCEPT
}
