/*
 * Declares an empty interface with no constants or methods.
 */
package com.cyviren.compass.account.broadcast;

public interface Permissions {
}
