/*
 * Declares an empty interface with no members, so it serves only as a type.
 */
package com.cyviren.compass.unzip.preview.cloudunzip;

public interface CloudUnzipParams {
}
