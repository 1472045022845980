/*
 * Empty interface in the cloudunzip package; it declares no constants or members.
 */
package com.cyviren.compass.cloudunzip;

public interface CloudUnzipConstant {
}
