/*
 * Declares an empty interface with no constants or methods.
 */
package com.cyviren.compass.sharelink.io.model;

public interface ShareErrorCode$Rest {
}
