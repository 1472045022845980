/*
 * Declares an empty interface with no members.
 */
package com.cyviren.compass.service;

public interface Actions {
}
