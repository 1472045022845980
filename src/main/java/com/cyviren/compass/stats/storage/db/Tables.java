/*
 * Declares an empty interface Tables with no constants or methods.
 */
package com.cyviren.compass.stats.storage.db;

public interface Tables {
}
