/*
 * Empty marker interface that declares no constants or methods.
 */
package com.jaldevel.drive.unzip.preview.cloudunzip;

public interface CloudUnzipParams {
}
