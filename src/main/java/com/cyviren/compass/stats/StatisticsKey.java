/*
 * Declares a marker interface with no members of its own.
 */
package com.cyviren.compass.stats;

public interface StatisticsKey {
}
